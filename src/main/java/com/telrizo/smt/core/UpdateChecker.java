/*
 * Asks the server for the latest version, compares it with the installed version code, and then
 * does one of four things: installs an already downloaded APK whose MD5 matches, forces a download
 * behind a non-cancellable progress dialog, offers an optional update that hands the version to
 * UpdateService, or reports that there is no update. In the success handler the `next` callback
 * continues the caller's flow on every path except a forced update or the install of a cached APK,
 * where control stops at the download or the installer. Forced downloads run in the inner
 * AsyncTask, which writes the APK into the user's download directory, reports percent progress to
 * the shared progressDialog field, checks the MD5 and then launches the installer.
 */
package com.telrizo.smt.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.R;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.ProgressDialog;
import com.telrizo.smt.entity.Version;
import com.telrizo.smt.service.UpdateService;
import com.telrizo.smt.utils.FileUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.JsonHandler;
import com.telrizo.smt.utils.Md5Util;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateChecker {

    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Shared between checkUpdate, which creates and shows it for forced updates, and
     * DownloadApkTask, which updates and dismisses it; it stays null until the first forced
     * download.
     */
    ProgressDialog progressDialog;

    private BaseActivity activity;

    public UpdateChecker(BaseActivity activity) {
        this.activity = activity;
    }

    public void checkUpdate(final Runnable next) {
        // The local code is read before the request, so the response callback compares against the
        // version installed at call time.
        final int versionCode = getVersionCode(activity);
        HttpConfig.post(MyApplication.getInstance(), "/api/checkVersion", new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.getBoolean("success")) {
                    final Version ver = response.getObject("result", Version.class);
                    if (ver != null) {
                        File downloadDir = new File(FileUtils.getUserDiskDir(activity), "download");
                        // This is the same path DownloadApkTask writes to, so an APK downloaded
                        // earlier is found here on a later check.
                        final File apkFile = new File(downloadDir, ver.getVerName() + ".apk");
                        // Because && binds tighter than ||, the update is forced when the server
                        // marks it mandatory and the local code is below verCode, or whenever the
                        // local code is below lastMust; e.g. local 5, verCode 7 not mandatory,
                        // lastMust 6 still forces it.
                        if (ver.getMust() && versionCode < ver.getVerCode() || versionCode < ver.getLastMust()) {
                            if (apkFile.exists()) {
                                try {
                                    // A cached file is installed only if its MD5 equals the
                                    // server's; on a mismatch or read error the code falls through
                                    // to a fresh download, which overwrites the file.
                                    if (Md5Util.getFileMD5String(apkFile).equals(ver.getMd5())) {
                                        installApk(activity, apkFile);
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dialog cannot be cancelled, so the user cannot skip a forced
                            // update; it must be assigned before downloadApk, because
                            // onProgressUpdate reads the field.
                            progressDialog = ProgressDialog.newInstance("软件下载");
                            progressDialog.setCancelable(false);
                            progressDialog.show(activity.getSupportFragmentManager(), "");
                            downloadApk(ver);
                        } else if (versionCode < ver.getVerCode()) {
                            if (apkFile.exists()) {
                                try {
                                    if (Md5Util.getFileMD5String(apkFile).equals(ver.getMd5())) {
                                        installApk(activity, apkFile);
                                        return;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cancel just continues with next; OK hands the Version to
                            // UpdateService as an intent extra and also continues, so the service
                            // downloads while the app goes on.
                            ConfirmDialog.newInstance("软件更新", "检测到新版本，立即更新吗？")
                                    .setCancellistener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (next != null) {
                                                next.run();
                                            }
                                        }
                                    })
                                    .setOklistener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, UpdateService.class);
                                            intent.putExtra("version", ver);
                                            activity.startService(intent);
                                            if (next != null) {
                                                next.run();
                                            }
                                        }
                                    }).show(activity.getSupportFragmentManager(), "");
                        } else {
                            // When the app is already up to date, a leftover APK at the cache path
                            // is deleted so an old download is never installed later.
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            Toast.makeText(activity, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
                            if (next != null) {
                                next.run();
                            }
                        }
                    } else {
                        // A successful response without a result object is treated the same as no
                        // update.
                        Toast.makeText(activity, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
                        if (next != null) {
                            next.run();
                        }
                    }
                } else {
                    // A response whose success flag is false continues silently, with no message.
                    if (next != null) {
                        next.run();
                    }
                }
            }
        });
    }

    /**
     * 获取当前程序的版本号
     */
    public int getVersionCode(Context context) {
        //获取packagemanager的实例
        int versionCode = 0;
        // The package is looked up by a fixed name; if it is not found the method returns 0, so
        // any positive server verCode counts as newer.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo("com.telrizo.smt", 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void downloadApk(Version version) {
        // Runs DownloadApkTask; doInBackground runs off the main thread and onPostExecute delivers
        // the result back on it.
        new DownloadApkTask().execute(version);
    }

    /**
     * 安装应用程序
     */
    public static void installApk(Context context, File apk) {
        if (MyApplication.debug) {
            System.out.println(apk + "=========apk.exists()=========" + apk.exists());
        }
        // A missing file is ignored without any message.
        if (apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri contentUri = FileProvider.getUriForFile(context, "com.telrizo.smt.fileProvider", apk);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 异步下载
     */
    class DownloadApkTask extends AsyncTask<Version, Integer, File> {
        /**
         * 可变长的输入参数，与AsyncTask.exucute()对应
         */
        @Override
        protected File doInBackground(Version... params) {
            try {
                Version version = params[0];
                File downloadDir = new File(FileUtils.getUserDiskDir(activity), "download");
                // The directory may not exist yet on a first download, so it is created before the
                // output stream is opened.
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                File apkFile = new File(downloadDir, version.getVerName() + ".apk");
                // The download URL is the server base URL plus the relative path from the Version.
                URL url = new URL(HttpConfig.BASE_URL + version.getPath());
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(0);
                InputStream is = http.getInputStream();
                FileOutputStream fos = new FileOutputStream(apkFile);
                int sum = 0;
                byte[] current = new byte[2048];
                int len = 0;
                // Copies the stream in 2048-byte chunks, publishing progress after each chunk.
                while ((len = is.read(current)) != -1) {
                    fos.write(current, 0, len);
                    sum += len;
                    // Percent is bytes read so far divided by the server-reported fileSize; e.g.
                    // 1048576 of 4194304 bytes gives 25.
                    int progress = (int) (((double) sum / ((double) version.getFileSize())) * 100);
                    publishProgress(progress);
                }
                is.close();
                fos.close();
                // On an MD5 mismatch the bad file is deleted and null is returned, so
                // onPostExecute reports failure and the next check will not find a corrupt cached
                // APK.
                if (!Md5Util.getFileMD5String(apkFile).equals(version.getMd5())) {
                    apkFile.delete();
                    return null;
                }
                // A final 100 is published only after the checksum passes.
                publishProgress(100);
                return apkFile;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any URL or I/O failure ends here with null, which onPostExecute treats as a failed
            // download.
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * 用于异步更新ui
         */

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread; values[0] is the percent computed in doInBackground.
            progressDialog.update(values[0]);
        }

        /*
        * 下载后的返回结果
        * */
        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // On success the dialog is dismissed if it is still showing and the installer is
            // launched; on failure the toast appears only while the dialog is still showing.
            if (file != null) {
                if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
                    progressDialog.dismiss();
                }
                installApk(activity, file);
            } else if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(activity, "软件下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

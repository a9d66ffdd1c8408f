/*
 * Downloads an app update in the background and passes the file to the installer, with a progress
 * notification. A start intent that carries a serializable "version" extra sets up the
 * notification and runs DownloadApkTask with that Version. The task streams the APK from
 * HttpConfig.BASE_URL plus the version path into a download folder and reports percentages, which
 * onProgressUpdate hands to updateNotification. Before the task returns the file, hasOwnSignature
 * checks its signature, and onPostExecute passes only a non-null file to UpdateChecker.installApk.
 * initNotification must run before updateNotification or cancelNotification, because it sets the
 * builder and notificationManager fields those methods use.
 */
package com.telrizo.smt.service;

import android.app.Notification;
import com.telrizo.smt.utils.HttpConfig;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telrizo.smt.R;
import com.telrizo.smt.core.UpdateChecker;
import com.telrizo.smt.entity.Version;
import com.telrizo.smt.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {
    Notification mN;
    NotificationManager mNm;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Every notify and cancel uses this one id, so each progress step replaces the same
     * notification instead of adding a new one.
     */
    private int NOTIFY_ID = 1000;

    /**
     * Holds the last percentage given to updateNotification. It starts at 0, so a first report of
     * 0 causes no redraw.
     */
    private int preProgress;

    public UpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the intent is null, has no extras or lacks the "version" key, neither the
        // notification nor the download starts.
        if (null!=intent && null!=intent.getExtras() && intent.getExtras().containsKey("version")){
            Version version=(Version)intent.getSerializableExtra("version");
            initNotification();
            if (null!=version){
                new DownloadApkTask().execute(version);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Posts a notification at 0 of 100 under NOTIFY_ID. The "update" channel id given to the
     * builder must match the channel created below, or nothing shows on Android 8 and later.
     */
    public void initNotification(){
        builder=new NotificationCompat.Builder(this, "update")
                .setSmallIcon(R.drawable.logo)
                .setContentText("0%")
                .setContentTitle("视觅通更新")
                .setProgress(100,0,false);
        notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only on a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("update", "视觅通更新", NotificationManager.IMPORTANCE_LOW));
        }
        notificationManager.notify(NOTIFY_ID,builder.build());
    }

    /**
     * Redraws only when the percentage rises, so the many equal values from successive 2048-byte
     * chunks post nothing new. For example, reports of 3, 3, 4 redraw at 3 and at 4. preProgress
     * is stored even when no redraw happens.
     */
    public void updateNotification(long progress){
        int currProgress=(int)progress;
        if (preProgress<currProgress){
            builder.setContentText(progress+"%");
            builder.setProgress(100,(int)progress,false);
            notificationManager.notify(NOTIFY_ID,builder.build());
        }
        preProgress=(int)progress;
    }

    public void cancelNotification(){
        notificationManager.cancel(NOTIFY_ID);
    }

    /**
     * Accepts the APK only if its archive info can be read, it has at least one signature, its
     * package name equals this app's, and its signature array equals the installed app's element
     * by element in the same order. Every other case, including this package not being found,
     * returns false.
     */
    private boolean hasOwnSignature(File apk){
        PackageManager pm=getPackageManager();
        PackageInfo archive=pm.getPackageArchiveInfo(apk.getAbsolutePath(),PackageManager.GET_SIGNATURES);
        if (archive==null || archive.signatures==null || archive.signatures.length==0
                || !getPackageName().equals(archive.packageName)){
            return false;
        }
        try {
            PackageInfo own=pm.getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
            return own.signatures!=null && Arrays.equals(own.signatures,archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The download runs off the main thread. Progress values and the resulting file come back on
     * the main thread, where the notification and the installer are called.
     */
    class DownloadApkTask extends AsyncTask<Version,Integer,File> {



        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (null !=file){
                UpdateChecker.installApk(UpdateService.this,file);
            }
        }

        @Override
        protected File doInBackground(Version... params) {
            try {
                Version version=params[0];
                File dest = new File(FileUtils.getUserDiskDir(UpdateService.this),"download");
                if (!dest.exists()){
                    dest.mkdirs();
                }
                // The target is the version name plus ".apk" inside the download folder.
                // FileOutputStream overwrites an existing file of that name.
                dest=new File(dest,version.getVerName()+".apk");
                URL url=new URL(HttpConfig.BASE_URL + version.getPath());  //构造下载地址的URL对象
                HttpURLConnection conn=(HttpURLConnection)url.openConnection();  //利用这个URL对象构造一个HttpURLConnection对象
                conn.setConnectTimeout(0);  //不限制连接超时时间
                InputStream in=conn.getInputStream();   //由该HttpURLConnection对象产生一个InputStream输入字节流
                OutputStream out =new FileOutputStream(dest);  //写入本地安装包文件的输出字节流
                int len = 0;//每次接受的长度
                int total = 0;//累加接收数据的总长度
                byte[] bytes=new byte[2048];//存储接收的数据的字节数组
                while((len=in.read(bytes))!=-1){   //读入后写出到文件
                    out.write(bytes,0,len);
                    total += len;//累加每次接收数据的总长度
                    // The percent is received bytes over the expected size, truncated. For
                    // example, 3072 of 10240 bytes gives 0.3 * 100 = 30.
                    int progress = (int) (((double) total / (double)version.getFileSize())*100);//计算进度条
                    publishProgress(progress);//发送进度条前进的数字
                }
                in.close();
                out.close();
                // The check runs after both streams are closed, so it reads the complete file. A
                // file that fails is deleted, and returning null means nothing is installed.
                if (!hasOwnSignature(dest)){
                    dest.delete();
                    return null;
                }
                // Puts the bar at 100 even if the last value computed in the loop was lower.
                publishProgress(100);
                return dest;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after a URL or I/O error. onPostExecute then receives null and skips
            // installation.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is a percentage; it is unboxed and widened to long for updateNotification.
            updateNotification(values[0]);
        }
    }

}

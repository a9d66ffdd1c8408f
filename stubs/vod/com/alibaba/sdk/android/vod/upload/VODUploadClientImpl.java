// Stand-in for the Aliyun VOD upload SDK's client, whose video service can't be had here: it uploads each
// queued file, in order, on a thread of its own, with a PUT of its bytes to <smt.vod>/vod/upload (the
// system property smt.vod points it at the stand-in server), and reports each step to the callback.
// Credentials (the access key id, or a file's upload auth) go along; a file that the service refuses,
// or that can't be read, fails with the service's message; cancelled, failed and uploaded files are not
// sent again until resumeFile.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.common.VodUploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VODUploadClientImpl implements VODUploadClient {
    private final List<UploadFileInfo> files = new ArrayList<>();
    private final Set<UploadFileInfo> done = new HashSet<>();
    private final Map<UploadFileInfo, String> auths = new HashMap<>();
    private VODUploadCallback callback;
    private String accessKeyId;
    private volatile VodUploadStateType status = VodUploadStateType.INIT;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback) {
        // The secret, security token and expiry time are dropped here, and only the key id is
        // later sent as the auth. The Aliyun VOD upload SDK instead needs the secret and token to
        // sign its requests, and it raises onUploadTokenExpired when the token runs out, which
        // this stub never calls.
        init(accessKeyId, accessKeySecret, callback);
    }

    @Override
    public void init(String accessKeyId, String accessKeySecret, VODUploadCallback callback) {
        this.accessKeyId = accessKeyId;
        init(callback);
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        synchronized (files) {
            files.add(new UploadFileInfo(filePath, vodInfo != null ? vodInfo : new VodInfo()));
        }
    }

    @Override
    public void addFile(String filePath, String title, String desc, String cover) {
        addFile(filePath, title, desc, cover, null);
    }

    @Override
    public void addFile(String filePath, String title, String desc, String cover, VodInfo vodInfo) {
        VodInfo info = vodInfo != null ? vodInfo : new VodInfo();
        info.setTitle(title);
        info.setDesc(desc);
        info.setCoverUrl(cover);
        addFile(filePath, info);
    }

    @Override
    public void deleteFile(int index) {
        synchronized (files) {
            done.remove(files.remove(index));
        }
    }

    @Override
    public void clearFiles() {
        synchronized (files) {
            files.clear();
            done.clear();
        }
    }

    @Override
    public List<UploadFileInfo> listFiles() {
        synchronized (files) {
            return new ArrayList<>(files);
        }
    }

    @Override
    public void cancelFile(int index) {
        synchronized (files) {
            done.add(files.get(index));
        }
    }

    @Override
    public void resumeFile(int index) {
        synchronized (files) {
            done.remove(files.get(index));
        }
    }

    @Override
    public synchronized void start() {
        if (status != VodUploadStateType.STARTED) {
            status = VodUploadStateType.STARTED;
            new Thread(this::uploadAll, "vod-upload").start();
        }
    }

    /** Stops after the file being sent; start sends the rest. */
    @Override
    public void stop() {
        status = VodUploadStateType.STOPED;
    }

    @Override
    public void pause() {
        status = VodUploadStateType.PAUSED;
    }

    @Override
    public void resume() {
        if (status == VodUploadStateType.PAUSED) {
            start();
        }
    }

    @Override
    public void resumeWithAuth(String uploadAuth) {
        synchronized (files) {
            for (UploadFileInfo info : files) {
                auths.put(info, uploadAuth);
            }
        }
        resume();
    }

    @Override
    public void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        // As in init, only the new key id is kept here, and the secret, token and expiry time are
        // ignored. The Aliyun VOD upload SDK signs its resumed requests with the new secret and
        // token.
        this.accessKeyId = accessKeyId;
        resume();
    }

    @Override
    public VodUploadStateType getStatus() {
        return status;
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        synchronized (files) {
            // The upload address is ignored here: every file goes to the smt.vod server, with only
            // this auth attached. The Aliyun VOD upload SDK instead sends the file to the storage
            // address that it is given.
            auths.put(info, uploadAuth);
        }
    }

    private void uploadAll() {
        while (status == VodUploadStateType.STARTED) {
            UploadFileInfo next = null;
            synchronized (files) {
                for (UploadFileInfo info : files) {
                    if (!done.contains(info)) {
                        next = info;
                        break;
                    }
                }
                if (next == null) {
                    status = VodUploadStateType.STOPED;
                    return;
                }
                done.add(next);
            }
            upload(next);
        }
    }

    private void upload(UploadFileInfo info) {
        callback.onUploadStarted(info);
        File file = new File(info.getFilePath());
        String auth;
        synchronized (files) {
            auth = auths.containsKey(info) ? auths.get(info) : accessKeyId;
        }
        try {
            VodInfo vod = info.getVodInfo();
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("smt.vod") + "/vod/upload?fileName="
                    + URLEncoder.encode(file.getName(), "UTF-8") + "&title=" + URLEncoder.encode(String.valueOf(vod.getTitle()), "UTF-8")
                    + (auth == null ? "" : "&auth=" + URLEncoder.encode(auth, "UTF-8"))).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setFixedLengthStreamingMode(file.length());
            byte[] buf = new byte[8192];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    callback.onUploadProgress(info, sent, file.length());
                }
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    reply.write(buf, 0, n);
                }
            }
            JSONObject res = new JSONObject(reply.toString("UTF-8"));
            if (res.optBoolean("success")) {
                callback.onUploadSucceed(info);
            } else {
                callback.onUploadFailed(info, res.optString("code"), res.optString("msg"));
            }
        } catch (Exception e) {
            callback.onUploadFailed(info, e.getClass().getSimpleName(), e.getMessage());
        }
    }
}

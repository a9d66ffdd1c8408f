// Stand-in for the Aliyun VOD upload SDK's client (see VODUploadClientImpl).
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.common.VodUploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.util.List;

/**
 * Declares the calls only: queueing files, starting, pausing and resuming uploads, and refreshing
 * credentials; no behaviour lives here.
 */
public interface VODUploadClient {
    void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback);

    void init(String accessKeyId, String accessKeySecret, VODUploadCallback callback);

    void init(VODUploadCallback callback);

    void addFile(String filePath, VodInfo vodInfo);

    void addFile(String filePath, String title, String desc, String cover);

    void addFile(String filePath, String title, String desc, String cover, VodInfo vodInfo);

    void deleteFile(int index);

    void clearFiles();

    List<UploadFileInfo> listFiles();

    void cancelFile(int index);

    void resumeFile(int index);

    void start();

    void stop();

    void pause();

    void resume();

    void resumeWithAuth(String uploadAuth);

    void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime);

    VodUploadStateType getStatus();

    void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress);
}

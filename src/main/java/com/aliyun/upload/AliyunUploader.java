package com.aliyun.upload;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.common.VodUploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.util.List;

/**
 * Aliyun Video Uploader. A wrapper class for VODUploadClient.
 */
public class AliyunUploader {
    /**
     * Every public method below delegates to this client.
     */
    private VODUploadClient uploader;

    public AliyunUploader(Context context) {
        // Only the application context is handed on, so the client does not keep the caller's
        // context.
        uploader = new VODUploadClientImpl(context.getApplicationContext());
    }

    /**
     * AliyunUploaderCallback, receives the events forwarded from VODUploadCallback
     */
    AliyunUploaderCallback aliyunUploaderCallback;

    /**
     * Implemented by the caller. Each method receives the matching event from VODUploadCallback,
     * called on whatever thread the client uses for its callbacks.
     */
    public interface AliyunUploaderCallback {

        /**
         * 文件上传成功的回调函数
         *
         * @param uploadInfo 文件相关信息
         */
        public void onUploadSucceed(UploadFileInfo uploadInfo);

        /**
         * 文件上传失败的回调函数
         *
         * @param uploadInfo 文件相关信息
         * @param code       错误码
         * @param message    错误信息
         */
        public void onUploadFailed(UploadFileInfo uploadInfo, String code, String message);


        /**
         * 文件上传进度的回调函数
         *
         * @param uploadInfo  文件相关信息
         * @param uploadedSize  已上传字节
         * @param totalSize   总字节
         */
        public void onUploadProgress(UploadFileInfo uploadInfo, long uploadedSize, long totalSize);


        /**
         * 上传凭证过期的通知
         */
        public void onUploadTokenExpired();


        /**
         * 上传自动重试
         *
         * @param errorCode    错误码
         * @param errorMessage 错误消息
         */
        public void onUploadRetry(String errorCode, String errorMessage);


        /**
         * 凭证过期后，刷新凭证完成，上传继续回调
         */
        public void onUploadRetryResume();


        /**
         * 文件上传启动时回调函数
         *
         * @param uploadFileInfo 文件信息
         */
        public void onUploadStarted(UploadFileInfo uploadFileInfo);
    }

    /**
     * One adapter instance is passed to every init overload. Each event is forwarded only while a
     * callback is set, so a null callback drops events instead of throwing. Only the first three
     * events are logged, and at error level.
     */
    private VODUploadCallback vodUploadCallback = new VODUploadCallback() {
        @Override
        public void onUploadSucceed(UploadFileInfo fileInfo) {
            Log.e("AliyunUploader", "onUploadSucceed ");
            if (aliyunUploaderCallback != null) {
                aliyunUploaderCallback.onUploadSucceed(fileInfo);
            }
        }

        @Override
        public void onUploadFailed(UploadFileInfo fileInfo, String code, String message) {
            Log.e("AliyunUploader", "onUploadFailed ");
            if (aliyunUploaderCallback != null) {
                aliyunUploaderCallback.onUploadFailed(fileInfo, code, message);
            }
        }

        @Override
        public void onUploadProgress(UploadFileInfo fileInfo, long uploadedSize, long totalSize) {
            Log.e("AliyunUploader", "onUploadProgress ");
            if (aliyunUploaderCallback != null) {
                aliyunUploaderCallback.onUploadProgress(fileInfo, uploadedSize, totalSize);
            }
        }

        // After expiry, new credentials are given through resumeWithToken or resumeWithAuth.
        // onUploadRetryResume reports that the upload has continued.
        @Override
        public void onUploadTokenExpired() {
            if (aliyunUploaderCallback != null) {
                aliyunUploaderCallback.onUploadTokenExpired();
            }
        }

        @Override
        public void onUploadRetry(String errorCode, String errorMessage) {
            if (aliyunUploaderCallback != null) {
                aliyunUploaderCallback.onUploadRetry(errorCode, errorMessage);
            }
        }

        @Override
        public void onUploadRetryResume() {
            if (aliyunUploaderCallback != null) {
                aliyunUploaderCallback.onUploadRetryResume();
            }
        }

        @Override
        public void onUploadStarted(UploadFileInfo uploadFileInfo) {
            if (aliyunUploaderCallback != null) {
                aliyunUploaderCallback.onUploadStarted(uploadFileInfo);
            }
        }
    };


    /**
     * 使用STS鉴权方式的初始化上传接口
     * @param accessKeyId OSS账号的AccessKeyId
     * @param accessKeySecret OSS账号的AccessKeySecret
     * @param securityToken OSS账号的临时token
     * @param expiredTime 凭证过期时间
     * @param aliyunUploaderCallback  callback to notify upload event.
     */
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expiredTime, AliyunUploaderCallback aliyunUploaderCallback) {
        // The callback is stored before the client is initialised, so events raised from then on
        // reach it. Every init overload replaces any earlier callback.
        this.aliyunUploaderCallback = aliyunUploaderCallback;
        uploader.init(accessKeyId, accessKeySecret, securityToken, expiredTime, vodUploadCallback);
    }

    /**
     * 使用AK/SK的方式初始化上传
     * @param accessKeyId
     * @param accessKeySecret
     * @param aliyunUploaderCallback  callback to notify upload event.
     */
    public void init(String accessKeyId, String accessKeySecret, AliyunUploaderCallback aliyunUploaderCallback) {
        // Same as the STS overload but without a security token or expiry time.
        // onUploadTokenExpired is therefore not tied to these credentials here.
        this.aliyunUploaderCallback = aliyunUploaderCallback;
        uploader.init(accessKeyId, accessKeySecret, vodUploadCallback);
    }

    /**
     * 初始化上传，设置回调
     * @param aliyunUploaderCallback  callback to notify upload event.
     */
    public void init(AliyunUploaderCallback aliyunUploaderCallback) {
        this.aliyunUploaderCallback = aliyunUploaderCallback;
        // No credentials are given here. Per-file auth goes through setUploadAuthAndAddress, and
        // addFile needs a VodInfo in this mode.
        uploader.init(vodUploadCallback);
    }


    /**
     * 通过提交凭证方式添加上传文件
     *
     * @param filePath 文件路径
     * @param vodInfo  vod文件信息
     */
    public void addFile(String filePath, VodInfo vodInfo) {
        uploader.addFile(filePath, vodInfo);
    }

    /**
     * 通过本地方式添加上传文件
     *
     * @param filePath 文件路径
     * @param title    文件显示名称
     * @param desc     描述
     * @param cover    封面地址
     */
    public void addFile(String filePath, String title, String desc, String cover) {
        uploader.addFile(filePath, title, desc, cover);
    }

    /**
     * 扩展方式的添加上传文件
     *
     * @param filePath 文件路径
     * @param title    文件显示名称
     * @param desc     描述
     * @param cover    封面地址
     * @param vodInfo  vod文件信息，在提交凭证方式下需要设置
     */
    public void addFile(String filePath, String title, String desc, String cover, VodInfo vodInfo) {
        uploader.addFile(filePath, title, desc, cover, vodInfo);
    }

    /**
     * 删除指定的文件
     *
     * @param index 删除指定位置上的文件
     */
    public void deleteFile(int index) {
        // deleteFile, cancelFile and resumeFile all take a position in the client's file list.
        uploader.deleteFile(index);
    }

    /**
     * 清空文件
     */
    public void clearFiles() {
        uploader.clearFiles();
    }

    public List<UploadFileInfo> listFiles() {
        return uploader.listFiles();
    }

    /**
     * 取消上传指定文件
     *
     * @param index
     */
    public void cancelFile(int index) {
        uploader.cancelFile(index);
    }

    /**
     * 重新上传文件
     *
     * @param index
     */
    public void resumeFile(int index) {
        uploader.resumeFile(index);
    }


    /**
     * 开始上传
     */
    public void start() {
        uploader.start();
    }

    /**
     * 停止上传
     */
    public void stop() {
        uploader.stop();
    }

    /**
     * 暂停上传，正在上传的将被暂停
     */
    public void pause() {
        uploader.pause();
    }

    /**
     * 继续上传，暂停上传的文件将会继续上传
     */
    public void resume() {
        uploader.resume();
    }

    /**
     * 使用 uploadToken 继续上传
     *
     * @param uploadToken
     */
    public void resumeWithAuth(String uploadToken) {
        uploader.resumeWithAuth(uploadToken);
    }

    /**
     * 使用 sts 过期换取令牌，使用resume的方式继续上传
     */
    public void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        uploader.resumeWithToken(accessKeyId, accessKeySecret, securityToken, expireTime);
    }


    /**
     * 上传状态
     * @return  VodUploadStateType 当前的上传状态
     */
    public VodUploadStateType getStatus() {
        return uploader.getStatus();
    }

    /**
     * 设置上传地址与上传凭证
     * @param uploadFileInfo 要上传的文件信息
     * @param uploadAuth  上传凭证
     * @param uploadAddress  上传地址
     */
    public void setUploadAuthAndAddress(UploadFileInfo uploadFileInfo, String uploadAuth, String uploadAddress) {
        // Supplies the auth and address for one queued file, identified by its UploadFileInfo.
        uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
    }


}

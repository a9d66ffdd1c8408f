package com.aliyun.crop.callback;

/**
 * onError can also come synchronously from start() on the caller's thread. The others arrive
 * through the main-thread handler.
 */
public interface CropCallback {

    /**
     * 转码进度回调
     *
     * @param progress
     */
    void onProgress(int progress);


    /**
     * 转码错误
     *
     * @param error
     */
    void onError(int error);

    /**
     * 转码完成
     */
    void onComplete(long result);

    /**
     * 取消转码完成回调
     */
    void onCancelComplete();
}

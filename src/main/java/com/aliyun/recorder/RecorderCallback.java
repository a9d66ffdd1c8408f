/*
 * Callbacks for recorder events: setup ready, progress, a segment finished with its valid
 * duration, the final file path, the maximum duration reached, error codes, and a captured picture
 * as a bitmap or raw bytes.
 */
package com.aliyun.recorder;

import android.graphics.Bitmap;

public interface RecorderCallback {
    void onInitReady();

    void onProgress(long progress);

    /**
     * 录制完成时调用
     *
     * @param success 片段是否成功生成并加入项目
     */
    void onComplete(boolean success, long validDuration);

    /**
     * 完成最终视频文件生成后调用
     *
     * @param path 成功生成最终文件
     */
    void onFinish(String path);

    /**
     * 录制到达最大时长后调用
     *
     */
    void onMaxDuration();

    /**
     * 发生错误后调用
     */
    void onError(int errorCode);

    /**
     * 拍摄图片完成返回
     */
    void onPictureBack(Bitmap bitmap);

    void onPictureDataBack(byte[] data);
}

package com.aliyun.downloader;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * 下载监听
 */
public class DownloadCallback {
    /**
     * 下载开始
     *
     * @param id            任务ID
     * @param soFarBytes    当前下载的字节数
     * @param totalBytes    总共需要下载的字节数
     * @param percent       已下载的百分比
     */
    public void onStart(int id, long soFarBytes, long totalBytes, int percent) {
    }

    /**
     * 下载进展
     *
     * @param id            任务ID
     * @param soFarBytes    当前下载的字节数
     * @param totalBytes    总共需要下载的字节数
     * @param speed         当前下载的速度
     * @param percent       当前下载的百分比
     */
    public void onProgress(int id, long soFarBytes, long totalBytes, long speed, int percent) {
    }

    /**
     * 下载等待
     *
     * @param id            任务ID
     */
    public void onWait(int id) {
    }

    /**
     * 下载停止
     *
     * @param id            任务ID
     * @param soFarBytes    当前下载的字节数
     * @param totalBytes    总共需要下载的字节数
     * @param percent       当前下载的百分比
     */
    public void onStop(int id, long soFarBytes, long totalBytes, int percent) {
    }

    /**
     * 下载成功
     *
     * @param id            任务ID
     * @param filePath      下载文件保存的路径
     */
    public void onFinish(int id, String filePath) {
    }

    /**
     * 下载过程中错误
     *
     * @param task          下载任务
     * @param e             异常信息
     *
     */
    public void onError(BaseDownloadTask task, Throwable e) {
    }
}

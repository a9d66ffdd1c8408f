/*
 * Receives FileDownloader events for one task id and fans them out to the callbacks added for that
 * id and to the global callback. It also computes percentage and download speed for progress
 * events. When a download completes, each callback gets its own CompleteTask, and that task
 * detaches the callback afterwards. Completion, pause and error all call removeTask, which frees
 * the running slot and starts the next waiting task.
 */
package com.aliyun.downloader;

import android.os.AsyncTask;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载监听者
 */
class DownloadTaskListener extends FileDownloadListener {
    /**
     * 全局监听
     */
    private DownloadCallback globalListener = DownloadManager.getInstance().getGlobalListener();
    /**
     * 其他监听
     */
    private CopyOnWriteArrayList<DownloadCallback> listeners;

    private BaseDownloadTask task;

    /**
     * 开始下载的时间（上次）
     */
    private long startTime;
    /**
     * 开始下载时已下载的字节数
     */
    private long soFarBytes;

    private long speed;


    public DownloadTaskListener() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public void setTask(BaseDownloadTask task) {
        this.task = task;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        int percent = 0;
        if (totalBytes != 0) {
            // Example: 250 of 1000 bytes gives 25; the float division avoids integer truncation to
            // 0, and zero total bytes leaves 0.
            percent = (int) (soFarBytes / (float) totalBytes * 100);
        }
        for (DownloadCallback callback : listeners) {
            if (callback != null) {
                callback.onStart(task.getDownloadId(), soFarBytes, totalBytes, percent);
            }
        }
        if (globalListener != null) {
            globalListener.onStart(task.getDownloadId(), soFarBytes, totalBytes, percent);
        }
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        int percent = 0;
        if (totalBytes != 0) {
            percent = (int) (soFarBytes / (float) totalBytes * 100);
        }
        for (DownloadCallback callback : listeners) {
            if (callback != null) {
                callback.onStart(task.getDownloadId(), soFarBytes, totalBytes, percent);
            }
        }
        if (globalListener != null) {
            globalListener.onStart(task.getDownloadId(), soFarBytes, totalBytes, percent);
        }

        // The baseline for speed: bytes already present when the connection opened and the time it
        // opened.
        this.soFarBytes = soFarBytes;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        int percent = 0;
        if (totalBytes != 0) {
            percent = (int) (soFarBytes / (float) totalBytes * 100);
        }
        // Example: 100 bytes at connect and 5100 bytes 2.5 seconds later gives an interval of 2,
        // so speed is 2500 bytes per second. Under one second the interval is forced to 1 to avoid
        // dividing by zero.
        long interval = (System.currentTimeMillis() - startTime) / 1000;

        if (interval == 0) {
            interval = interval + 1;
        }
        long speed = (soFarBytes - this.soFarBytes) / interval;
        for (DownloadCallback callback : listeners) {
            if (callback != null) {
                callback.onProgress(task.getDownloadId(), soFarBytes, totalBytes, speed, percent);
            }
        }
        this.speed = speed;
        if (globalListener != null) {
            globalListener.onProgress(task.getDownloadId(), soFarBytes, totalBytes, speed, percent);
        }
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        for (DownloadCallback callback : listeners) {
            if (callback != null) {
                // A callback is skipped when the task is not registered with the manager, so it
                // gets neither onFinish nor onError.
                TaskInfo info = DownloadManager.getInstance().getTask(task.getId());

                if (info == null) {
                    continue;
                }
                // Each callback gets its own CompleteTask, so an archive download with two
                // callbacks is unpacked twice.
                CompleteTask completeTask = new CompleteTask(this, info, task, callback);
                completeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        if (globalListener != null) {
            // The global callback gets the raw download path at once, without waiting for
            // unpacking.
            globalListener.onFinish(task.getDownloadId(), task.getPath());
        }
        removeTask(task.getDownloadId());
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        notifyStop(task.getDownloadId(), soFarBytes,totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        for (DownloadCallback callback : listeners) {
            if (callback != null) {
                callback.onError(task, e);
            }
        }
        if (globalListener != null) {
            globalListener.onError(task, e);
        }
        removeTask(task.getDownloadId());
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }

    protected void notifyStop(int id, long soFarBytes, long totalBytes) {
        int percent = 0;
        if (totalBytes != 0) {
            percent = (int) (soFarBytes / (float) totalBytes * 100);
        }

        for (DownloadCallback callback : listeners) {
            if (callback != null) {
                callback.onStop(id, soFarBytes, totalBytes, percent);
            }
        }
        if (globalListener != null) {
            globalListener.onStop(id, soFarBytes, totalBytes, percent);
        }
        // A pause also frees the slot, so the next waiting task starts.
        removeTask(id);
    }

    /**
     * Reaches only the callbacks added for this id; the global callback is not told about waiting.
     */
    public void notifyWait(int id) {
        for (DownloadCallback callback : listeners) {
            if (callback != null) {
                callback.onWait(id);
            }
        }
    }

    public void addListener(DownloadCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(DownloadCallback listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * The next queued task is started without a new callback, so only callbacks already added for
     * its id are notified.
     */
    private void removeTask(int id) {
        DownloadManager.getInstance().removeRunning(id);
        TaskInfo nextInfo = DownloadManager.getInstance().nextWaiting();
        if (nextInfo != null) {
            DownloadManager.getInstance().startTask(nextInfo.getId());
        }
    }

}

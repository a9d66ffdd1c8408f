/*
 * Maps task ids to their download listeners and creates a listener the first time an id is
 * requested.
 */
package com.aliyun.downloader;

import android.util.SparseArray;

/**
 * 监听注册表
 */
class ListenerRegistry{

    private SparseArray<DownloadTaskListener> taskListeners;

    protected ListenerRegistry(){
        taskListeners = new SparseArray<>();
    }

    /**
     * 获取任务下载监听，不存在时新建
     * @param id 任务id
     * @return 任务下载监听
     */
    public DownloadTaskListener getTaskListener(int id) {
        DownloadTaskListener listener = taskListeners.get(id);
        if (listener == null) {
            listener = new DownloadTaskListener();
        }
        // Also stores an existing listener again, so repeated lookups always return the same
        // instance.
        taskListeners.put(id, listener);
        return listener;
    }


}

/*
 * Keeps the registry of download tasks and limits how many run at once. registerTask assigns each
 * task an id derived from its URL and save path and stores it in a sparse array. start either
 * launches a FileDownloader task wired to the id's DownloadTaskListener or puts the task in a FIFO
 * waiting queue once the running list is full. When a download stops, completes or fails, the
 * listener calls removeRunning and nextWaiting to free the slot and start the next queued task.
 * init must run before start or registerTask, because it creates the queue, running list, listener
 * registry and request headers.
 */
package com.aliyun.downloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.aliyun.common.utils.ShellUtils;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.common.utils.StringUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.Headers;

/**
 * 下载管理
 */
public class DownloadManager {
    private final static String TAG = DownloadManager.class.getSimpleName();

    /**
     * Process-wide singleton, replaced by init with the instance it is called on.
     */
    private static DownloadManager instance;

    private static Context context;

    /**
     * Static, so every instance shares the database created by the last init call.
     */
    private static DownloadDatabase database;

    private Map<String, String> headers;

    /**
     * 请求头
     */
    private Headers requestHeaders;

    /**
     * 配置
     */
    private DownloadConfig config;
    /**
     * 全局监听
     */
    private DownloadCallback globalListener;

    private List<FileDownloadConnectListener> connectListeners;

    /**
     * 任务id和监听对应
     */
    private ListenerRegistry listenerPool;

    /**
     * 等待中的任务队列
     */
    private Queue<TaskInfo> waitingQueue;

    // 正在运行的任务

    private List<TaskInfo> runningTasks;

    /**
     * 任务
     */
    private SparseArray<TaskInfo> tasks;

    private int autoRetryTimes;

    /**
     * The tasks array is created here rather than in init, so a fresh instance starts with no
     * registered tasks.
     */
    private DownloadManager() {
        tasks = new SparseArray<>();
        if (database == null && context != null) {
            initialize(context);
        }
    }

    public static DownloadManager getInstance() {
        // A new instance is also made when the database is still missing but a context is known,
        // so the constructor can initialize defaults.
        if (instance == null || ((database == null) && context != null)) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void init(DownloadConfig config) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
        FileDownloadLog.NEED_LOG = true;
        this.config = config;
        this.headers = config.getHeaders();
        this.database = new DownloadDatabase(config.getContext(), config.getDbVersion(),
                this.headers, config.getUpgradeListener());
        connectListeners = new ArrayList<>();
        listenerPool = new ListenerRegistry();
        autoRetryTimes = config.getRetryTimes();
        requestHeaders = config.getRequestHeaders();
        if (!StringUtils.isEmpty(config.getSaveRootPath()))
            FileDownloadUtils.setDefaultSaveRootPath(config.getSaveRootPath());
        waitingQueue = new LinkedList<>();
        // Synchronized because listener callbacks remove entries while start adds them.
        runningTasks = Collections.synchronizedList(new ArrayList<>());
        instance = this;
        // Restricts the save root to its owner. The path is quoted so spaces or shell characters
        // in it are passed as one argument.
        ShellUtils.execCommand("chmod 700 " + shellQuote(config.getSaveRootPath()), false);
    }

    /**
     * 把路径包在单引号里，防止被 shell 解释
     */
    private static String shellQuote(String path) {
        // Example: a'b becomes 'a'\''b': close the quote, emit an escaped quote, reopen. A null
        // path becomes the quoted text null.
        return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    public void startTask(int id) {
        start(id, null);
    }

    /**
     * 开始任务，达到最大并发时放入等待队列
     *
     * @param id       任务id
     * @param callback 任务监听，可为空
     */
    public void start(int id, DownloadCallback callback) {
        // 开始某个任务，如果任务未注册，则不做任何处理
        TaskInfo info = getTask(id);
        if (info != null) {
            // The registry returns the same listener for the same id, so every callback for a task
            // gathers on one listener; a null callback is ignored there.
            DownloadTaskListener tasklistener = listenerPool.getTaskListener(id);
            tasklistener.addListener(callback);
            // 已在下载中：只加监听，不再重复开始
            if (runningTasks.contains(info)) {
                return;
            }
            // 达到最大并发
            if (runningTasks.size() >= config.getMaxConcurrent()) {
                if (!waitingQueue.contains(info)) {
                    waitingQueue.offer(info);
                }
                tasklistener.notifyWait(id);
            } else {
                runningTasks.add(info);
                // The slot is taken before the download starts. Progress is reported up to 100
                // times, and failed connections retry the configured number of times.
                BaseDownloadTask task = FileDownloader.getImpl().create(info.getUrl())
                        .setPath(info.getPath()).setCallbackProgressTimes(100)
                        .setAutoRetryTimes(autoRetryTimes)
                        .setListener(tasklistener);

                // Copies every configured header, including repeated names, onto the request.
                for (int i = 0; i < requestHeaders.size(); i++) {
                    task.addHeader(requestHeaders.name(i), requestHeaders.value(i));
                }
                tasklistener.setTask(task);
                task.start();
            }
        } else {
            Log.e(TAG, "Task does not exist!");
        }

    }

    /**
     * Returns null when nothing is waiting; the queue is FIFO, so tasks start in the order they
     * were queued.
     */
    protected synchronized TaskInfo nextWaiting() {
        return waitingQueue.poll();
    }

    /**
     * Only the first running entry with this id is removed. Any exception from removal is
     * swallowed so the caller can still start the next waiting task.
     */
    protected synchronized void removeRunning(int id) {
        for (Iterator<TaskInfo> iterator = runningTasks.iterator(); iterator.hasNext(); ) {
            TaskInfo next = iterator.next();
            if (next != null && next.getId() == id) {
                try {
                    iterator.remove();
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * 根据任务id，获取任务
     *
     * @param id 任务id
     * @return Task
     */
    public TaskInfo getTask(int id) {
        // Returns null for an unregistered id and when nothing has been registered at all.
        return tasks != null && tasks.size() > 0 ? tasks.get(id) : null;
    }

    /**
     * 任务是否在下载中
     *
     * @param id   任务id
     * @param path 保存路径
     * @return 是否在下载中
     */
    public boolean isInProgress(int id, String path) {
        boolean isInProgress = false;
        // Status comes from FileDownloader for the id and path, not from this class's running
        // list, so a queued task reports false.
        switch (getStatus(id, path)) {
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
                // 等待、已连接、下载中
                isInProgress = true;
                break;
        }
        return isInProgress;
    }

    /**
     * 根据id和保存路径获取任务状态
     *
     * @param id       任务ID
     * @param savePath 保存路径
     * @return 任务状态
     */
    public int getStatus(int id, String savePath) {
        return FileDownloader.getImpl().getStatus(id, savePath);
    }

    /**
     * 注册一个任务
     *
     * @param task 任务的相关信息
     */
    public TaskInfo registerTask(TaskInfo task, String url) {
        String savePath = task.getPath();
        // An empty URL returns null before any path or id is assigned.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(savePath)) {
            savePath = getDefaultPath(url);
            task.setPath(savePath);
        }
        ShellUtils.execCommand("chmod 600 " + shellQuote(savePath), false);
        // The same URL and path always give the same id, which is how duplicate registrations are
        // detected.
        int id = FileDownloadUtils.generateId(url, savePath);
        TaskInfo existed = getTask(id);
        // A duplicate registration returns the already stored TaskInfo, and the argument passed in
        // is dropped, so callers must use the returned object.
        if (existed != null) {
            task = existed;
        } else {
            task.setId(id);
            tasks.put(id, task);
        }
        return task;
    }

    private String getDefaultPath(String url) {
        String savePath = null;
        if (TextUtils.isEmpty(url) == false) {
            savePath = FileDownloadUtils.getDefaultSaveFilePath(url);

        }
        return savePath;

    }

    protected DownloadCallback getGlobalListener() {
        return globalListener;
    }

    public DownloadDatabase getDatabase() {
        if (database == null && context != null) {
            initialize(context);
        }
        return database;
    }


    /**
     * 首次加载时，初始化配置
     *
     * @param context 上下文
     */
    private void initialize(Context context) {
        // 配置存储地址
        File baseLocation = StorageUtils.getFilesDirectory(context);
        if (!baseLocation.exists()) {
            baseLocation.mkdirs();
        }
        // Fallback settings: up to 50 concurrent downloads, no headers, database version 1, files
        // saved under the app's files directory.
        DownloadConfig.Builder builder = new DownloadConfig.Builder(context)
                .setMaxConcurrent(50)
                .setHeaders(new HashMap<String, String>())
                .setDbVersion(1)
                .setUpgradeListener(null)
                .setSaveRootPath(baseLocation.getAbsolutePath());
        // Guarded so a database created in the meantime is not replaced.
        if (database == null) {
            init(builder.build());
        }
    }


}

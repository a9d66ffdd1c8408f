/*
 * Finishes one completed download for one callback on a background thread. For archive-type tasks
 * (file type 1) it moves the downloaded file aside, unpacks it into a directory under the default
 * save root, and records the task in the database only when unpacking returns a result. Other
 * tasks report the saved file and are recorded straight away. The result then reaches the callback
 * on the main thread, and the callback is detached from its owning listener.
 */
package com.aliyun.downloader;

import android.os.AsyncTask;

import com.aliyun.common.utils.StringUtils;
import com.aliyun.downloader.zip.ArchiveUnpacker;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;

class CompleteTask extends AsyncTask {
    final DownloadTaskListener owner;
    final TaskInfo info;
    final BaseDownloadTask task;
    final DownloadCallback listener;

    CompleteTask(DownloadTaskListener owner, TaskInfo info, BaseDownloadTask task,
                 DownloadCallback listener) {
        this.owner = owner;
        this.info = info;
        this.task = task;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        File result = null;
        // 如果是zip格式
        if (info.getFileType() == 1) {
            File rawFile = new File(task.getPath());
            File tmpArchive = new File(task.getPath() + "tmp");
            // The archive is moved to the download path plus "tmp" first, so unpacking never reads
            // from the path the download was written to; a failed rename skips unpacking and
            // yields null.
            boolean renameSuccess = rawFile.renameTo(tmpArchive);
            File outPath = new File(FileDownloadUtils.getDefaultSaveRootPath(),
                    StringUtils.subString(task.getPath()));
            // An output directory left by an earlier download is unpacked into again.
            if (outPath.mkdirs() || outPath.isDirectory()) {
                if (tmpArchive.exists() && renameSuccess) {
                    // A null result from the unpacker leaves the database untouched, and
                    // onPostExecute turns it into an error.
                    result = new ArchiveUnpacker(outPath, task.getDownloadId()).extract(tmpArchive);
                    if (result != null) {
                        DownloadDatabase db = DownloadManager.getInstance().getDatabase();
                        db.updateTask(info);
                    }
                }
            }
        } else {
            result = new File(info.getPath());
            DownloadDatabase db = DownloadManager.getInstance().getDatabase();
            db.updateTask(info);
        }
        // Null here means the archive could not be renamed, its output directory could not be
        // created, or unpacking failed.
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Reports the unpacked directory (or the file), and an error when unpacking failed.
        if (o != null) {
            listener.onFinish(task.getDownloadId(), ((File) o).getPath());
        } else {
            listener.onError(task, new IOException("unzip failed: " + task.getPath()));
        }
        // Removing the callback after reporting keeps a later completion of the same download id
        // from notifying it again.
        owner.removeListener(listener);
    }
}

package com.aliyun.recorder;

import android.os.AsyncTask;

import com.aliyun.common.utils.FileUtils;

/**
 * Deletes the files of clips that left the project, off the caller's thread.
 */
class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
    final ProjectClipManager owner;
    final String[] paths;

    DeleteFilesTask(ProjectClipManager owner, String[] paths) {
        this.owner = owner;
        this.paths = paths;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (String path : paths) {
            FileUtils.deleteFile(path);
        }
        return null;
    }
}

package com.aliyun.crop;

//进度回调
class ProgressTask implements Runnable {

    final int progress;
    final TranscodeRelay outer;

    ProgressTask(TranscodeRelay outer, int progress) {
        this.outer = outer;
        this.progress = progress;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, not when it was posted.
        if (outer.owner.listener != null) {
            outer.owner.listener.onProgress(progress);
        }
    }
}

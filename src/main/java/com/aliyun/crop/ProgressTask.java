/*
 * Forwards one progress value to the owner's listener on the main thread, reading the listener
 * when the task runs rather than when it was posted.
 */
package com.aliyun.crop;

//进度回调
class ProgressTask implements Runnable {

    final int progress;
    final TranscodeRelay relay;

    ProgressTask(TranscodeRelay relay, int progress) {
        this.relay = relay;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (relay.owner.listener != null) {
            relay.owner.listener.onProgress(progress);
        }
    }
}

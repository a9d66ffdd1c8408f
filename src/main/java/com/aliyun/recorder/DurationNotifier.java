/*
 * Runnable posted by onDuration that reports the segment position to the listener. When the
 * project total passes the value from projectManager.getWidth() while recording is started, it
 * also reports onMaxDuration and stops the recorder.
 */
package com.aliyun.recorder;

class DurationNotifier implements Runnable {
    final NativeRecorderCallback owner;
    final long position;
    final long totalDuration;

    DurationNotifier(NativeRecorderCallback owner, long position, long total) {
        this.owner = owner;
        this.position = position;
        this.totalDuration = total;
    }

    @Override
    public void run() {
        if (owner.recorder.listener != null) {
            owner.recorder.listener.onProgress(position);
        }
        //达到时长上限时停止录制
        if (totalDuration > owner.recorder.projectManager.getWidth()) {
            if (owner.recorder.started) {
                if (owner.recorder.listener != null) {
                    owner.recorder.listener.onMaxDuration();
                }
                owner.recorder.stop();
                // Cleared after stop so that later progress posts past the limit do not stop the
                // recorder again.
                owner.recorder.started = false;
            }
        }
    }
}

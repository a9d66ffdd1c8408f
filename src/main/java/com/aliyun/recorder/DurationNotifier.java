package com.aliyun.recorder;

class DurationNotifier implements Runnable {
    final NativeRecorderCallback owner;
    final long positionSeconds;
    final long totalDuration;

    DurationNotifier(NativeRecorderCallback owner, long ts, long sud) {
        this.owner = owner;
        this.positionSeconds = ts;
        this.totalDuration = sud;
    }

    @Override
    public void run() {
        if (owner.recorder.listener != null) {
            owner.recorder.listener.onProgress(positionSeconds);
        }
        //达到时长上限时停止录制
        if (totalDuration > owner.recorder.projectManager.getWidth()) {
            if (owner.recorder.started) {
                if (owner.recorder.listener != null) {
                    owner.recorder.listener.onMaxDuration();
                }
                owner.recorder.stop();
                owner.recorder.started = false;
            }
        }
    }
}

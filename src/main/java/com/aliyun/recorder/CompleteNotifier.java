/*
 * Runnable that reports the end of a recorded segment to the recorder's listener, with the success
 * flag and the clip's end time. NativeRecorderCallback posts it to the main handler.
 */
package com.aliyun.recorder;

import com.aliyun.common.project.Clip;

class CompleteNotifier implements Runnable {
    final NativeRecorderCallback owner;
    final boolean success;
    final Clip clip;

    CompleteNotifier(NativeRecorderCallback owner, boolean success,
                     Clip clip) {
        this.owner = owner;
        this.success = success;
        this.clip = clip;
    }

    @Override
    public void run() {
        owner.recorder.listener
                .onComplete(success, clip.getEndTime());
    }
}

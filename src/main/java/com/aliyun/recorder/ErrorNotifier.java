/*
 * Runnable that forwards a native recorder error code to the recorder listener on the handler's
 * thread, and skips the call when no listener is set.
 */
package com.aliyun.recorder;

class ErrorNotifier implements Runnable {
    final NativeRecorderCallback owner;
    final int errorCode;

    ErrorNotifier(NativeRecorderCallback owner, int errorCode) {
        this.owner = owner;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (owner.recorder.listener != null) {
            owner.recorder.listener.onError(errorCode);
        }
    }
}

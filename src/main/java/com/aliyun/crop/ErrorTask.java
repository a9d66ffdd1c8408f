package com.aliyun.crop;

//错误回调
class ErrorTask implements Runnable {

    final int errorCode;
    final TranscodeRelay outer;

    ErrorTask(TranscodeRelay outer, int errorCode) {
        this.outer = outer;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {

        if (outer.owner.listener != null) {
            outer.owner.listener.onError(errorCode);
        }

        // Reset after the listener is notified, so start() called inside onError is rejected with
        // -1006.
        synchronized (outer.owner.lock){
            outer.owner.state = 0;
        }
    }
}

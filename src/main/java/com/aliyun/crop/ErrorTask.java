/*
 * Runs on the main thread, forwarding a transcoder error to the owner's listener and then setting
 * state back to 0. Because the reset comes after onError, a start made inside onError still gets
 * -1006.
 */
package com.aliyun.crop;

//错误回调
class ErrorTask implements Runnable {

    final int errorCode;
    final TranscodeRelay relay;

    ErrorTask(TranscodeRelay relay, int errorCode) {
        this.relay = relay;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {

        if (relay.owner.listener != null) {
            relay.owner.listener.onError(errorCode);
        }

        synchronized (relay.owner.lock){
            relay.owner.state = 0;
        }
    }
}

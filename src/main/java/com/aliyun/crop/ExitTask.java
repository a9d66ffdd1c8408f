/*
 * Runs on the main thread when the transcoder exits and releases the transcoder first. Then, under
 * the owner's lock, it reports onComplete if state is 1 or onCancelComplete if state is 2.
 */
package com.aliyun.crop;

//完成或取消回调
class ExitTask implements Runnable {

    final long result;
    final TranscodeRelay relay;


    ExitTask(TranscodeRelay relay, long result) {
        this.relay = relay;
        this.result = result;
    }

    @Override
    public void run() {
        relay.owner.transcoder.release();

        synchronized (relay.owner.lock){

            if(relay.owner.listener != null && relay.owner.state == 1){

                // State is set to 0 before the callback and the lock is reentrant, so a listener
                // may start a new crop from inside onComplete.
                relay.owner.state = 0;

                relay.owner.listener.onComplete(result);
            }else if(relay.owner.listener != null && relay.owner.state == 2){

                relay.owner.state = 0;
                relay.owner.listener.onCancelComplete();
            }
        }
    }
}

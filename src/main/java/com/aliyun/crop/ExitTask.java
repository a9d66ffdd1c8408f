package com.aliyun.crop;

//完成或取消回调
class ExitTask implements Runnable {

    final long result;
    final TranscodeRelay outer;


    ExitTask(TranscodeRelay outer, long result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        // The transcoder is released before the state is examined.
        outer.owner.transcoder.release();

        synchronized (outer.owner.lock){

            // State 1 means a normal finish and state 2 a finish after cancel. The listener is
            // called while `lock` is held.
            if(outer.owner.listener != null && outer.owner.state == 1){

                outer.owner.state = 0;

                outer.owner.listener.onComplete(result);
            }else if(outer.owner.listener != null && outer.owner.state == 2){

                outer.owner.state = 0;
                outer.owner.listener.onCancelComplete();
            }
        }
    }
}

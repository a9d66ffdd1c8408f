/*
 * Adapts the native transcoder's callbacks to CropCallback by posting a ProgressTask, ErrorTask or
 * ExitTask to the owner's main handler. Listener calls and state resets therefore happen on the
 * main thread, in the order the events were posted.
 */
package com.aliyun.crop;

import com.duanqu.transcode.NativeTranscode;

class TranscodeRelay implements NativeTranscode.TranscodeCallback {

    final CropperImpl owner;

    TranscodeRelay(CropperImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progressInt) {
        owner.mainHandler.post(new ProgressTask(this, progressInt));
    }

    @Override
    public void onError(int errorCode) {
        owner.mainHandler.post(new ErrorTask(this, errorCode));
    }

    @Override
    public void onExit(long result) {
        owner.mainHandler.post(new ExitTask(this, result));
    }
    
    @Override
    public void onPartComplete(int part) {
        if (owner.listener != null) {
        }
    }
}

/*
 * Receives captured picture buffers from the camera controller and converts each one in its own
 * PictureProcessTask on the shared AsyncTask thread pool, so the callback returns without doing
 * the conversion itself.
 */
package com.aliyun.recorder;

import android.hardware.Camera;
import android.os.AsyncTask;

import com.qu.preview.callback.OnPictureCallBack;

import java.nio.ByteBuffer;

class PictureCallbackAdapter implements OnPictureCallBack {
    final RecorderImpl owner;

    PictureCallbackAdapter(RecorderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onPictureBufferBack(int w, int h, Camera.CameraInfo cameraInfo, ByteBuffer buffer) {
        new PictureProcessTask(this, buffer, w, h, cameraInfo)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

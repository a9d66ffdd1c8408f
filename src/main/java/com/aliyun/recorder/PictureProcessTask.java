/*
 * Background task that passes a captured picture's raw bytes to the recorder callbacks. When the
 * owner's wantBitmap flag is set, it also builds a rotated and mirrored Bitmap from those bytes.
 * Both callbacks run on the pool thread.
 */
package com.aliyun.recorder;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;

import java.nio.ByteBuffer;

class PictureProcessTask extends AsyncTask {
    final PictureCallbackAdapter host;
    final ByteBuffer data;
    final int w;
    final int h;
    final Camera.CameraInfo cameraInfo;

    PictureProcessTask(PictureCallbackAdapter host, ByteBuffer data, int w, int h,
                              Camera.CameraInfo cameraInfo) {
        this.host = host;
        this.data = data;
        this.w = w;
        this.h = h;
        this.cameraInfo = cameraInfo;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (host.owner.callbacks != null) {
            host.owner.callbacks.onPictureDataBack(data.array());
            if (host.owner.wantBitmap) {
                Bitmap fb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // copyPixelsFromBuffer reads from the buffer's position and needs w*h*4 bytes for
                // ARGB_8888 (640x480 needs 1,228,800), so the buffer is rewound to start the read
                // at its first byte.
                data.rewind();
                fb.copyPixelsFromBuffer(data);
                Bitmap picture =
                        host.owner.rotateAndMirror(fb,
                                host.owner.getRotationFromCamera(cameraInfo));
                //刷新照片
                host.owner.callbacks.onPictureBack(picture);
            }
        }
        return null;
    }
}

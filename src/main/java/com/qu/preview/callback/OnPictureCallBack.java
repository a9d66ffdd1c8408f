package com.qu.preview.callback;

import android.hardware.Camera;

import java.nio.ByteBuffer;

/**
 * A frame read back from the preview as RGBA, w by h, with the camera that took it.
 */
public interface OnPictureCallBack {
    void onPictureBufferBack(int w, int h, Camera.CameraInfo cameraInfo, ByteBuffer buffer);
}

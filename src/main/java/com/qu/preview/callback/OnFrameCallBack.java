package com.qu.preview.callback;

import android.hardware.Camera;

/**
 * Each camera preview frame (NV21, width by height), e.g. for face detection.
 */
public interface OnFrameCallBack {
    void onFrameBack(byte[] data, int width, int height, Camera.CameraInfo cameraInfo);
}

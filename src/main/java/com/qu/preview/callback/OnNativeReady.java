package com.qu.preview.callback;

/**
 * Called on the GL thread once the native preview handle exists.
 */
public interface OnNativeReady {
    void onNativeReady();
}

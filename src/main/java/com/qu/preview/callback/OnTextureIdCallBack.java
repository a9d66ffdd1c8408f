package com.qu.preview.callback;

/**
 * Lets the client draw an effect on each preview frame: returns the texture to show instead, or 0 to keep
 * the camera's.
 */
public interface OnTextureIdCallBack {
    int onTextureIdBack(int textureId, int width, int height, float[] matrix);
}

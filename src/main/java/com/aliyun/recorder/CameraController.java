/*
 * Sets up a camera preview. Settings and callbacks are held here until startPreview builds the
 * CamView, while the CameraProxy carries camera controls such as fps, flash, zoom and focus. The
 * first startPreview creates the view from the surface, size and camera id and hands it the proxy
 * and the cached callbacks. Later calls resize the view and reopen the camera through the proxy
 * with the current size and id.
 */
package com.aliyun.recorder;

import android.graphics.Point;
import android.opengl.GLSurfaceView;

import com.aliyun.struct.recorder.FlashType;
import com.qu.preview.CamView;
import com.qu.preview.CameraProxy;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnNativeReady;
import com.qu.preview.callback.OnPictureCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

class CameraController {
    private GLSurfaceView surfaceView;
    private CamView camView;
    private CameraProxy cameraProxy;

    private int previewWidth;
    private int previewHeight;
    private OnNativeReady readyCallback;
    private OnPictureCallBack pictureCallback;
    private OnTextureIdCallBack textureCallback;
    private int cameraId;
    private int flashMode;

    CameraController(){
        cameraProxy = new CameraProxy();
    }

    public void setSurfaceView(GLSurfaceView surfaceView){
        this.surfaceView = surfaceView;
    }
    public void setCameraId(int cameraId){
        this.cameraId = cameraId;
    }

    /**
     * When autoAdjust is true, each side is rounded down to a multiple of 16; for example,
     * 1080x1920 becomes 1072x1920. With autoAdjust false, any non-multiple returns -1 and leaves
     * the stored size unchanged. The size takes effect at the next startPreview.
     */
    public int setPreviewSize(int width, int height, boolean autoAdjust) {

        if (width % 16 != 0) {
            if (!autoAdjust) {
                return -1;
            } else {
                width = width - width % 16;
            }
        }

        if (height % 16 != 0) {
            if (!autoAdjust) {
                return -1;
            } else {
                height = height - height % 16;
            }
        }

        previewHeight = height;
        previewWidth = width;

        return 0;
    }

    public void setFps(int fps) {
        cameraProxy.setFps(fps);
    }



    /**
     * The proxy receives the enum's name string, and its boolean result is returned.
     */
    public boolean setFlashMode(FlashType flashtype){
        switch (flashtype){
            case AUTO:
                flashMode = 1;
                break;
            case ON:
                flashMode = 2;
                break;
            case OFF:
                flashMode = 0;
                break;
            case TORCH:
                flashMode = 3;
                break;
                default:
                    break;
        }

        return cameraProxy.setFlashMode(flashtype.toString());
    }



    /**
     * Before startPreview the callback is cached and applied when the view is built; afterwards it
     * goes straight to the view. The texture and picture callback setters follow the same rule.
     */
    public void setNativeReadyCallback(OnNativeReady nativeReadyCallback){
        if(camView != null){
            camView.setOnNativeReadyListener(nativeReadyCallback);
        }else {
            this.readyCallback = nativeReadyCallback;
        }
    }

    /**
     * getHandle, setStartRecordTime and release call the view directly, so startPreview must have
     * run first.
     */
    public long getHandle() {
        return camView.getHandle();
    }

    public int getDirtyFreshCount() {
        return cameraProxy.dirtyFreshCount;
    }

    public void setStartRecordTime(long time) {
        camView.setStartRecordTime(time);
    }

    public void startPreview(){
        if (camView == null) {

            camView = new CamView(surfaceView, previewWidth, previewHeight);
            camView.setOnNativeReadyListener(readyCallback);

            camView.setCameraProxy(cameraProxy);

            camView.setDefaultCameraId(cameraId);
            camView.setOnTextureIdCallback(textureCallback);
            camView.setOnPictureCallBack(pictureCallback);
        } else {

            // On a later call, a size set since the first preview and a camera chosen by
            // switchCamera take effect by reopening the camera on the view's surface texture.
            camView.setPreviewSize(previewWidth, previewHeight);
            cameraProxy.setSurfaceTexture(camView.getSurfaceTexture());
            cameraProxy.openCam(previewWidth, previewHeight, cameraId);
        }
    }


    public int switchCamera(){
        // Stores the id the proxy returns, so the next startPreview reopens the camera that is now
        // selected.
        this.cameraId = cameraProxy.switchCamera();
        return cameraId;
    }


    public void setZoom(float zoom){
        cameraProxy.setZoom(zoom);
    }

    public int getCameraCount(){
        return cameraProxy.getCameraCount();
    }

    public void manualFocus (Point p){
        cameraProxy.manualFocus(p.x, p.y);
    }

    public void setFocusMode (int focusMode){
        cameraProxy.setFocusMode(focusMode);
    }

    public void setExposureCompensation(float ratio){
        cameraProxy.setExposureCompensationRatio(ratio);
    }

    /**
     * Both output size getters return 0 until startPreview has created the view.
     */
    public int getOutputWidth(){
        return camView != null ? camView.getOutputWidth() : 0;
    }

    public int getOutputHeight(){
        return camView != null ? camView.getOutputHeight() : 0;
    }

    public void closeCamera() {
        cameraProxy.closeCam();
    }

    public void release() {
        camView.release();
    }

    public void setFrameCallBack(OnFrameCallBack onFrameCallBack) {
        cameraProxy.setOnFrameCallBack(onFrameCallBack);
    }

    public void setTextureIdCallback(OnTextureIdCallBack callback) {
        if(camView != null){
            camView.setOnTextureIdCallback(callback);
        }else {
            this.textureCallback = callback;
        }
    }

    public void setPictureCallback(OnPictureCallBack callback) {
        if(camView == null) {
            this.pictureCallback = callback;
        }else {
            camView.setOnPictureCallBack(callback);
        }
    }
}

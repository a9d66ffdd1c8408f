package com.qu.preview;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.qu.preview.callback.OnFrameCallBack;

import java.io.IOException;
import java.util.List;

/**
 * Opens and drives the camera for CamView: the preview goes to the SurfaceTexture that CamView's
 * renderer gives, each preview frame to the frame callback. dirtyFreshCount is the number of frames for
 * which CamView must still set its preview window after the camera was opened.
 */
public class CameraProxy implements Camera.PreviewCallback {
    private static final String TAG = "CameraProxy";
    public int dirtyFreshCount;
    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private Camera.Size previewSize;
    private SurfaceTexture surfaceTexture;
    private OnFrameCallBack frameCallBack;
    private int fps;
    private int width;
    private int height;
    private int cameraId;

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                Log.e(TAG, "setPreviewTexture", e);
            }
        }
    }

    /**
     * Opens camera camId with the supported preview size nearest to width x height (either way round)
     * and starts its preview.
     */
    public void openCam(int width, int height, int camId) {
        closeCam();
        this.width = width;
        this.height = height;
        this.cameraId = camId;
        camera = Camera.open(camId);
        Camera.getCameraInfo(camId, cameraInfo);
        Camera.Parameters params = camera.getParameters();
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        previewSize = params.getPreviewSize();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                        < Math.abs(previewSize.width - longSide) + Math.abs(previewSize.height - shortSide)) {
                    previewSize = size;
                }
            }
        }
        params.setPreviewSize(previewSize.width, previewSize.height);
        if (fps > 0) {
            params.setPreviewFrameRate(fps);
        }
        camera.setParameters(params);
        setSurfaceTexture(surfaceTexture);
        camera.setPreviewCallback(this);
        camera.startPreview();
        dirtyFreshCount = 1;
    }

    /**
     * Opens the next camera with the same size; returns its id.
     */
    public int switchCamera() {
        openCam(width, height, (cameraId + 1) % Camera.getNumberOfCameras());
        return cameraId;
    }

    public void closeCam() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * "AUTO", "ON", "OFF" or "TORCH"; false when no camera is open or it lacks that mode.
     */
    public boolean setFlashMode(String mode) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        String flash = mode.toLowerCase();
        if (modes == null || !modes.contains(flash)) {
            return false;
        }
        params.setFlashMode(flash);
        camera.setParameters(params);
        return true;
    }

    /**
     * ratio 0 (none) to 1 (the camera's largest zoom).
     */
    public void setZoom(float ratio) {
        if (camera != null && camera.getParameters().isZoomSupported()) {
            Camera.Parameters params = camera.getParameters();
            params.setZoom((int) (ratio * params.getMaxZoom()));
            camera.setParameters(params);
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Focuses once now; the camera picks the area.
     */
    public void manualFocus(float x, float y) {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.autoFocus(null);
        }
    }

    /**
     * 0 focuses when asked, any other mode focuses continuously, where the camera can.
     */
    public void setFocusMode(int mode) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            String focus = mode == 0 ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(focus)) {
                params.setFocusMode(focus);
                camera.setParameters(params);
            }
        }
    }

    /**
     * ratio 0 (darkest) to 1 (brightest) of the camera's exposure compensation.
     */
    public void setExposureCompensationRatio(float ratio) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            int min = params.getMinExposureCompensation();
            params.setExposureCompensation(min + Math.round(ratio * (params.getMaxExposureCompensation() - min)));
            camera.setParameters(params);
        }
    }

    public void setOnFrameCallBack(OnFrameCallBack frameCallBack) {
        this.frameCallBack = frameCallBack;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (frameCallBack != null) {
            frameCallBack.onFrameBack(data, previewSize.width, previewSize.height, cameraInfo);
        }
    }

    public Camera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * The preview's width over its height, as the camera delivers it.
     */
    public float getAspect() {
        return previewSize == null ? 0f : (float) previewSize.width / previewSize.height;
    }
}

package com.telrizo.smt.video.preview;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Shows a camera's picture on a SurfaceView's holder: at once when the surface exists, else as
 * soon as it is created. A failure to attach is reported to the CapturePreviewInterface.
 */
public class CapturePreview implements SurfaceHolder.Callback {

    private final CapturePreviewInterface listener;
    private final SurfaceHolder holder;
    private Camera camera;
    private boolean surfaceReady = false;

    public CapturePreview(CapturePreviewInterface listener, SurfaceHolder holder) {
        this.listener = listener;
        this.holder = holder;
        holder.addCallback(this);
    }

    /**
     * Previews this camera, or nothing with null. The previous camera's preview is stopped by
     * whoever releases it.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null && surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            listener.onCapturePreviewFailed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}

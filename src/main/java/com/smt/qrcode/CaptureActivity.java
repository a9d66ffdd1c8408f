/*
 * Scans a QR code with the camera in portrait. The camera starts only once both the preview
 * surface exists and camera permission is granted, whichever comes last, and it stops on pause or
 * when the surface goes. Preview frames go one at a time to a worker thread that runs the ZXing QR
 * reader on their luminance. The first readable code stops the camera and finishes with RESULT_OK
 * and the text in extra "result". Refused permission or a camera that fails to open finishes the
 * activity.
 */
package com.smt.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrizo.smt.R;

import java.io.IOException;

/**
 * 扫描二维码：从相机预览帧中识别，识别成功后以RESULT_OK返回，extra "result"为二维码的文字
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;

    private SurfaceHolder holder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; the permission paths check it because
     * the camera needs the holder to draw into.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * 正在识别一帧时为true，其间到来的帧被跳过
     */
    private volatile boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without permission the request is sent and the camera starts from
        // onRequestPermissionsResult. With permission it starts here only if the surface already
        // exists; otherwise surfaceCreated starts it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (hasSurface) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released whenever the activity pauses; onResume or surfaceCreated opens it
        // again.
        stopCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    startCamera();
                }
            } else {
                // 没有相机权限无法扫描
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        stopCamera();
    }

    private void startCamera() {
        // Both onResume and surfaceCreated can call this for the same start, so a call while the
        // camera is open does nothing.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // 竖屏显示：预览旋转相机传感器的角度
            camera.setDisplayOrientation(info.orientation);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // 相机不可用（被占用或不存在）
            e.printStackTrace();
            // Any failure while opening or configuring releases whatever was opened and closes the
            // scanner.
            stopCamera();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames arriving for a camera that is about to be
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while one is being decoded are dropped, so at most one decode thread
        // runs.
        if (decoding) {
            return;
        }
        decoding = true;
        // The size is read here, on the callback's thread while the camera is open; the worker
        // uses only this copy.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // 识别在后台线程进行，不阻塞预览
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                // Only a failed decode clears the flag. After a success it stays true, so no more
                // frames are decoded before the activity finishes.
                if (text == null) {
                    decoding = false;
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopCamera();
                        setResult(RESULT_OK, new Intent().putExtra("result", text));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * 识别一帧NV21预览数据（亮度在前width*height字节），识别不出时返回null。
     * 二维码在任意旋转角度下都可识别，所以不必把帧转成竖向。
     */
    static String decode(byte[] data, int width, int height) {
        // The crop is the whole frame, so the luminance of every pixel in the leading width*height
        // bytes is read; the final false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = new QRCodeReader().decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

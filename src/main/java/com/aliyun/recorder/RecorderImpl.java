/*
 * Implements VideoRecorder. The constructor wires NativeReadyListener and PictureCallbackAdapter
 * into the camera controller, so native readiness and captured pictures come back through this
 * object's callbacks and wantBitmap fields. Pasters added by the caller are kept in pasters.
 * setTransformMatrix reuses or copies the first of them into activePasters, one per face matrix,
 * before it sets each face transform.
 */
package com.aliyun.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.aliyun.common.license.LicenseImpl;
import com.aliyun.common.logger.Logger;
import com.aliyun.struct.common.AliyunEncodeMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectBase;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.AliyunRender;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delegates camera work to cameraController, rendering and pasters to render, and encoding to core.
 */
class RecorderImpl implements VideoRecorder {

    /**
     * Encoder side: it supplies the clip manager, output path, quality and the start and stop of
     * each recorded segment.
     */
    AliyunRecorder core;

    /**
     * OpenGL渲染及相关资源链接器
     */
    AliyunRender render;

    /**
     * The caller's listener, also handed to core. It receives init-ready, picture and resume error
     * callbacks, so it must be set before resumeRecording can report an error.
     */
    RecorderCallback callbacks;
    /**
     * Read by PictureProcessTask on a pool thread; when false, only the raw picture bytes are
     * delivered.
     */
    boolean wantBitmap;

    /**
     * Checked once at construction and again for the paster feature in addEffectPaster.
     */
    LicenseImpl license;

    /**
     * 已添加的粘贴效果
     */
    private CopyOnWriteArrayList<EffectBase> pasters;
    /**
     * 激活的粘贴效果
     */
    private CopyOnWriteArrayList<EffectBase> activePasters;
    /**
     * 这个类包含所有的和相机有关的操作和切换
     */
    CameraController cameraController
            = new CameraController();

    public RecorderImpl(Context context) {
        render = new AliyunRender();
        pasters = new CopyOnWriteArrayList();
        activePasters = new CopyOnWriteArrayList();
        core = new AliyunRecorder(context.getApplicationContext());
        // These listeners point back to this instance, so readiness and picture events reach core,
        // render and callbacks.
        cameraController
                .setNativeReadyCallback(new NativeReadyListener(this));
        cameraController
                .setPictureCallback(new PictureCallbackAdapter(this));
        license = LicenseImpl.getInstance(context.getApplicationContext());
        license.checkLicense(context.getApplicationContext());
    }

    @Override
    public void setMediaInfo(MediaInfo info) {
        // The frame rate is reset to 25 each time media info is set; call setFrameRate afterwards
        // to change it.
        cameraController.setFps(25);
        int code = cameraController
                .setPreviewSize(info.getVideoWidth(),
                        info.getVideoHeight(),
                        info.isHWAutoSize());
        // A negative code from setPreviewSize means the size was rejected, and it is reported as
        // an IllegalArgumentException.
        if (code < 0) {
            throw new IllegalArgumentException(
                    "The width or height must be multiple of 16");
        }
    }

    @Override
    public ClipManager getConfig() {
        return this.core.getClipManager();
    }

    @Override
    public void setOutputPath(String path) {
        this.core.setOutputPath(path);
    }

    @Override
    public void setVideoQuality(VideoQuality quality) {
        this.core.setQuality(quality);
    }

    @Override
    public void setBitrate(int bitrate) {
        this.core.setGopSize(bitrate);
    }

    @Override
    public void setCameraType(CameraType type) {
        cameraController.setCameraId(type.getType());
    }

    @Override
    public void setPreviewDisplay(GLSurfaceView surfaceView) {
        this.cameraController.setSurfaceView(surfaceView);
    }

    @Override
    public void startPreview() {
        cameraController.startPreview();
    }

    @Override
    public void startRecording() {
        resumeRecording();
    }

    @Override
    public void stopRecording() {
        cameraController.release();
        core.release();
    }

    @Override
    public int addEffectPaster(EffectPaster paster) {
        int code = 0;
        // Without license feature 2, the paster is neither stored nor rendered, and -1001 is
        // returned.
        if (!license.checkLicenseFunction(2)) {
            code = -1001;
            Logger.getDefaultLogger().e("ERROR_LICENSE_FAILED");
            return code;
        }
        // The first paster stored here becomes the template that setTransformMatrix reuses and
        // copies for each face.
        pasters.add(paster);
        code = render.addPaster(paster.getResId(), paster.getPath(), paster.duration);
        return code;
    }

    @Override
    public void removeEffectPaster(EffectPaster paster) {
        // Every active paster, including the template when it is active, is deleted from the
        // renderer and the list is cleared, so setTransformMatrix rebuilds the face pasters on its
        // next call.
        for (EffectBase p : activePasters) {
            render.deletePaster(p.getResId());
        }
        activePasters.clear();
        pasters.remove(paster);
        Log.e("Paster", "size = " + pasters.size());
    }

    @Override
    public int addEffectFilter(EffectFilter effect) {
        return render.switchEff(effect.getPath());
    }

    @Override
    public int getDuration() {
        return core.getClipManager().getDuration();
    }

    @Override
    public int getCameraCount() {
        return cameraController.getCameraCount();
    }

    @Override
    public int getFrameCount() {
        return cameraController.switchCamera();
    }

    @Override
    public boolean setFlashMode(FlashType type) {
        return cameraController.setFlashMode(type);
    }

    @Override
    public void setZoom(float zoom) {
        cameraController.setZoom(zoom);
    }

    @Override
    public void setExposure(float exposure) {
        cameraController.setExposureCompensation(exposure);
    }

    @Override
    public void setBeautyLevel(int level) {
        render.setBeautyLevel(level);
    }

    @Override
    public void setPreviewSize(Point size) {
        cameraController.manualFocus(size);
    }

    @Override
    public void setRotation(int rotation) {
        core.setRotation(rotation);
    }

    @Override
    public void resumeRecording() {
        if (null != core) {
            this.core.setEncodeMode(AliyunEncodeMode.HardwareEncode);
            // A positive dirty fresh count reports error -2001 to callbacks and skips core.start,
            // but the encode mode stays set.
            if (cameraController.getDirtyFreshCount() > 0) {
                callbacks.onError(-2001);
                return;
            }
            core.start();
        }
    }

    @Override
    public void pauseRecording() {
        if (null != core) {
            core.stop();
        }
    }

    @Override
    public void release() {
        core.stitchClips();
    }

    @Override
    public void switchCamera() {
        cameraController.switchCamera();
    }

    @Override
    public Uri getOutputUri() {
        return core.getClipManager().getProjectUri();
    }

    @Override
    public void setMuted(boolean mute) {
        render.setBeautyStatus(mute);
    }

    @Override
    public void setRecordCallback(RecorderCallback callback) {
        this.callbacks = callback;
        core.setRecordListener(callback);
    }

    @Override
    public void setFrameCallback(OnFrameCallBack callback) {
        this.cameraController.setFrameCallBack(callback);
    }

    @Override
    public int setTransformMatrix(float[][] matrixs) {
        // Returns -1 without changes when no matrices are given or no paster has been added.
        // Otherwise it makes the active paster count match the matrix count and returns 0.
        if (matrixs != null && activePasters != null && pasters.size() != 0) {
            EffectBase firstPaster = pasters.get(0);
            int count = activePasters.size();
            // An empty array is replaced by one six-value matrix with all entries zero, so the
            // first paster still gets one face slot.
            if (matrixs.length == 0) {
                matrixs = new float[1][6];
            }
            // Shrink case: with 3 active pasters and 1 matrix, k runs from 1 to 2 and two pasters
            // are removed from the tail and deleted; the one that remains gets the matrix.
            if (activePasters.size() >= matrixs.length) {
                for (int k = matrixs.length; k < count; k++) {
                    EffectBase p = activePasters
                            .remove(activePasters.size() - 1);
                    render.deletePaster(p.getResId());
                }

                for (int j = 0; j < matrixs.length; j++) {
                    render.setFace(matrixs[j], activePasters
                            .get(j).getResId());
                }
            } else {
                // Grow case: with 1 active paster and 3 matrices, faceCount is 2, and each pass
                // adds a new EffectPaster built from the first paster's path and registered with
                // the renderer.
                int faceCount = matrixs.length - activePasters.size();
                for (int i = 0; i < faceCount; i++) {
                    if (firstPaster instanceof EffectPaster) {
                        // The first slot reuses the template paster itself, which addEffectPaster
                        // already registered with the renderer, so no addPaster call is made for
                        // it.
                        if (activePasters.isEmpty()) {
                            activePasters.add(firstPaster);
                        } else {
                            EffectBase m = new EffectPaster(firstPaster.getPath());
                            activePasters.add(m);
                            render.addPaster(m.getResId(),
                                    m.getPath(),
                                    ((EffectPaster) m).duration);
                        }
                    }
                }
                for (int j = 0; j < matrixs.length; j++) {
                    render.setFace(matrixs[j],
                            activePasters.get(j).getResId());
                }
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Maps the camera's sensor orientation to a bitmap rotation. For the front camera, 90, 180,
     * 270 and 0 give 0, 90, 180 and 270. For the back camera, 90, 180 and 0 give 180, 90 and 270.
     * Any other orientation or facing, including back 270, yields 0.
     */
    int getRotationFromCamera(Camera.CameraInfo info) {
        int rotation = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            switch (info.orientation) {
                case 90: {
                    rotation = 0;
                    break;
                }
                case 180: {
                    rotation = 90;
                    break;
                }
                case 270: {
                    rotation = 180;
                    break;
                }
                case 0: {
                    rotation = 270;
                    break;
                }
                default:
                    break;
            }
        }
        //后置
        else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            switch (info.orientation) {
                case 90: {
                    rotation = 180;
                    break;
                }
                case 180: {
                    rotation = 90;
                    break;
                }
                case 0: {
                    rotation = 270;
                    break;
                }
            }
        }
        return rotation;
    }


    /**
     * Rotates by the given degrees and then flips horizontally; for example, rotation 90 turns a
     * 640x480 frame into a mirrored 480x640 bitmap.
     */
    final Bitmap rotateAndMirror(Bitmap fb, int rotation) {
        //对图片进行旋转和镜像
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(-1f, 1f);
        try {
            return Bitmap
                    .createBitmap(fb, 0, 0, fb.getWidth(), fb.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return fb;
        }
    }

    @Override
    public void setFrameRate(int fps) {
        cameraController.setFps(fps);
    }

    @Override
    public void setTextureIdCallback(OnTextureIdCallBack textureIdCallBack) {
        cameraController.setTextureIdCallback(textureIdCallBack);
    }
}

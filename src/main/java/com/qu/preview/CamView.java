/*
 * Shows a camera preview in a GLSurfaceView through a native renderer reached via NativePreview
 * and a handle. On surface creation it makes an external OES texture wrapped in a SurfaceTexture
 * that CameraProxy fills; each new camera frame requests a render, and drawFrame latches it and
 * draws it natively, optionally after an external texture callback. The native handle is created
 * on every surface change, after the previous one is released, and released on the GL thread when
 * the surface is destroyed. takePicture sets a flag so the next drawn frame is read back with
 * glReadPixels.
 */
package com.qu.preview;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.aliyun.common.gl.GLCore;
import com.aliyun.common.logger.Logger;
import com.qu.preview.callback.OnNativeReady;
import com.qu.preview.callback.OnPictureCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CamView {
    /**
     * Mode values sent to NativePreview.txtProceed to pick which texture source the native side
     * draws from.
     */
    private static final int PROCEED_NATIVE = 0;
    private static final int PROCEED_INPUT = 1;
    public static final String TAG = "CamView";
    GLSurfaceView glSurfaceView;
    CamRender render = null;
    /**
     * Stays -1 until surfaceChange creates the native preview.
     */
    long handle = -1;
    int outputWidth;
    int outputHeight;
    CameraProxy cameraProxy = null;
    private int expectedVideoWidth;
    private int expectedVideoHeight;
    private SurfaceTexture surfaceTexture = null;
    private long startTime;
    private OnPictureCallBack onPictureCallBack;
    private OnTextureIdCallBack onTextureIdBack;
    private OnNativeReady nativeReadyListener;
    /**
     * 当前绘制模式为用本地文理绘制时为PROCEED_NATIVE，为使用输入文理绘制时为PROCEED_INPUT
     */
    volatile int lastProceedMode = PROCEED_NATIVE;
    /**
     * True while a native handle exists, so the next surfaceChange releases it before making a new
     * one.
     */
    boolean needRelease = false;
    private boolean needTakePhoto;
    private int surfaceWidth;
    private int surfaceHeight;
    private ByteBuffer photoBuffer;
    /**
     * Microseconds since startTime for the frame being drawn, passed to NativePreview.draw.
     */
    private long timeOffset;

    public void setOnNativeReadyListener(OnNativeReady nativeReadyListener) {
        this.nativeReadyListener = nativeReadyListener;
    }

    public void setOnTextureIdCallback(OnTextureIdCallBack onTextureIdBack) {
        this.onTextureIdBack = onTextureIdBack;
    }

    public void setOnPictureCallBack(OnPictureCallBack onPictureCallBack) {
        this.onPictureCallBack = onPictureCallBack;
    }

    /**
     * Capture is deferred to the next frame drawFrame renders on the GL thread; onPictureCallBack
     * must be set by then, as takeFrame calls it directly.
     */
    public void takePicture() {
        needTakePhoto = true;
    }

    public void setStartRecordTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCameraProxy(CameraProxy cameraProxy) {
        this.cameraProxy = cameraProxy;
    }

    public void setDefaultCameraId(int cameraId) {
        render.setDefaultCameraId(cameraId);
    }

    /**
     * The new width only takes effect when outputWidth is recomputed on the next surface creation
     * or change.
     */
    public void setPreviewSize(int expectedVideoWidth, int expectedVideoHeight) {
        this.expectedVideoWidth = expectedVideoWidth;
        this.expectedVideoHeight = expectedVideoHeight;
    }

    public long getHandle() {
        return handle;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    private final SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

            Log.e(TAG, "record gl created");

        }

        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        // Release runs on the GL thread because native resources belong to the GL context;
        // resetting needRelease stops the next surfaceChange from releasing the same handle again.
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            CamView.this.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (GLCore.sReleaseLocker) {
                        NativePreview.release(handle);
                    }
                    lastProceedMode = PROCEED_NATIVE;
                    needRelease = false;
                    Log.e(TAG, "NativePreview release");
                    Log.d("GLCore", "CamView surfaceDestroyed");
                    GLCore.releaseGLContext();
                }
            });

        }
    };

    /**
     * render is built before init because setRenderer needs it, and GLSurfaceView allows
     * setRenderer only once, so init must not be called again.
     */
    public CamView(GLSurfaceView glSurfaceView, int expectedVideoWidth, int expectedVideoHeight) {
        this.glSurfaceView = glSurfaceView;
        this.glSurfaceView.setLongClickable(true);
        this.expectedVideoWidth = expectedVideoWidth;
        this.expectedVideoHeight = expectedVideoHeight;
        render = new CamRender();
        init();
        glSurfaceView.getHolder().addCallback(this.callback);
    }

    /**
     * GLES 2.0 context; frames are drawn only when requestRender is called, which onFrameAvailable
     * does.
     */
    public void init() {
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(render);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Only detaches the holder callback; afterwards surfaceDestroyed no longer releases the native
     * handle.
     */
    public void release() {
        this.glSurfaceView.getHolder().removeCallback(this.callback);
    }

    /**
     * Runs on the GL thread as the GLSurfaceView renderer, and also receives new-frame
     * notifications from the SurfaceTexture it creates.
     */
    class CamRender implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

        /**
         * -1 until createTextureObject allocates the external texture.
         */
        private int txtID = -1;
        private float[] surfaceTextureMatrix = new float[16];
        int cameraId;

        public void setDefaultCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
            // Without a CameraProxy no texture or SurfaceTexture is created, so setCameraProxy
            // must come before the surface is created.
            if (cameraProxy == null) {
                return;
            }
            outputWidth = expectedVideoWidth;
            // Height follows the view's aspect and is rounded down to a multiple of 16, e.g. width
            // 720 in a 1080x2340 view gives 720*2.1667=1560, then 1560-8=1552.
            outputHeight = (int) (outputWidth * ((float) glSurfaceView.getHeight() / glSurfaceView.getWidth()));
            outputHeight = outputHeight - (outputHeight % 16);
            createTextureObject();
            cameraProxy.setSurfaceTexture(surfaceTexture);
            glSurfaceView.post(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        /**
         * If the shared GL context is not ready, the work is handed to GLCore.useGLContext to run
         * from _onRequestReady instead of right away.
         */
        public void onSurfaceChanged(GL10 gl10, final int width, final int height) {
            Log.e(TAG, "record gl Changed");
            Logger.getDefaultLogger().d("window size: " + width + " X " + height);
            if (GLCore.isGLContextAvailable()) {
                surfaceChange(width, height);
            } else {
                GLCore.useGLContext(glSurfaceView, new GLCore.GLCoreRequester() {
                    @Override
                    public void _onRequestReady() {
                        surfaceChange(width, height);
                    }
                });
            }
        }

        /**
         * Order matters: release any old handle, init a new one, onCreate, notify the listener,
         * then onChange with the surface size. photoBuffer holds one RGBA frame, e.g. 1080x1920
         * needs 8,294,400 bytes; on OutOfMemoryError it returns before glViewport.
         */
        final void surfaceChange(int width, int height) {
            if (needRelease) {
                Log.i(TAG, "NativePreview release");
                synchronized (GLCore.sReleaseLocker) {
                    NativePreview.release(handle);
                }
                lastProceedMode = PROCEED_NATIVE;
                needRelease = false;
            }
            outputWidth = expectedVideoWidth;
            outputHeight = (int) (outputWidth * ((float) glSurfaceView.getHeight() / glSurfaceView.getWidth()));
            outputHeight = outputHeight - (outputHeight % 16);
            Log.i(TAG, "NativePreview init");
            // The platform SDK level is passed to the native side along with the output size.
            handle = NativePreview.init(outputWidth, outputHeight, Build.VERSION.SDK_INT);
            needRelease = true;
            Log.i(TAG, "NativePreview onCreate");
            NativePreview.onCreate(handle);
            // The listener sees a created handle but before onChange has given it the surface
            // size.
            if (nativeReadyListener != null) {
                nativeReadyListener.onNativeReady();
            }
            Log.i(TAG, "NativePreview onChange");
            NativePreview.onChange(handle, width, height);
            surfaceWidth = width;
            surfaceHeight = height;
            try {
                photoBuffer = ByteBuffer.allocate(width * height * 4);
            } catch (OutOfMemoryError err) {

                return;
            }
            GLES20.glViewport(0, 0, width, height);
        }


        /**
         * Reads the framebuffer just drawn into photoBuffer; the duplicate shares its content, so
         * the next capture overwrites what the callback received.
         */
        private void takeFrame() {
            ((Buffer) photoBuffer).rewind();
            Log.e(TAG, "before take");
            GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, photoBuffer);
            Log.e(TAG, "after take");
            ByteBuffer duplicate = photoBuffer.duplicate();
            Log.e(TAG, "after copy");
            onPictureCallBack.onPictureBufferBack(surfaceWidth, surfaceHeight, cameraProxy.getCameraInfo(), duplicate);
        }

        /**
         * updateTexImage latches the newest camera image into txtID and must run before anything
         * samples that texture.
         */
        final void drawFrame() {
            surfaceTexture.updateTexImage();
            timeOffset = (System.nanoTime() - CamView.this.startTime) / 1000;
            // Each pending count sends the current transform matrix and camera aspect to the
            // native side once, one per frame, until it reaches zero.
            if (cameraProxy.dirtyFreshCount > 0) {
                cameraProxy.dirtyFreshCount--;
                surfaceTexture.getTransformMatrix(surfaceTextureMatrix);
                float aspect = cameraProxy.getAspect();
                Log.i(TAG, "NativePreview setPrvWindow");
                NativePreview.setPrvWindow(handle, aspect, 0.5f, surfaceTextureMatrix);
            }
            int fxTxtId = txtID;

            // The callback may return a processed texture; a result of 0 or txtID means the camera
            // texture is drawn natively.
            if (onTextureIdBack != null) {
                fxTxtId = onTextureIdBack.onTextureIdBack(txtID, outputWidth, outputHeight, surfaceTextureMatrix);
            }
            //如果返回的textureId为0的话继续使用原来的textureid的fill帧绘制
            if (fxTxtId == 0) {
                fxTxtId = txtID;
            }
            // txtProceed is called only when the mode changes, not on every frame.
            if (fxTxtId == txtID) {
                if (lastProceedMode != PROCEED_NATIVE) {
                    NativePreview.txtProceed(handle, PROCEED_NATIVE);
                    Log.i(TAG, "PROCEED_NATIVE");
                }
                lastProceedMode = PROCEED_NATIVE;
            } else {
                if (lastProceedMode != PROCEED_INPUT) {
                    NativePreview.txtProceed(handle, PROCEED_INPUT);
                    Log.i(TAG, "PROCEED_INPUT");
                }
                lastProceedMode = PROCEED_INPUT;
            }
            NativePreview.draw(handle, fxTxtId, timeOffset);
            // Done after draw so the read pixels include this frame.
            if (needTakePhoto) {
                needTakePhoto = false;
                takeFrame();
            }
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        }

        public void onDrawFrame(GL10 gl10) {

            if (GLCore.isGLContextAvailable()) {
                drawFrame();
            } else {
                GLCore.useGLContext(glSurfaceView, new GLCore.GLCoreRequester() {
                    @Override
                    public void _onRequestReady() {
                        drawFrame();
                    }
                });
            }
        }

        /**
         * Closes the camera through the proxy; cameraProxy must be set.
         */
        public void finish() {
            cameraProxy.closeCam();
        }

        /**
         * Camera frames reach a SurfaceTexture only through an external OES texture, so txtID is
         * created with that target and clamped at the edges.
         */
        private void createTextureObject() {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            txtID = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, txtID);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            surfaceTexture = new SurfaceTexture(txtID);
            surfaceTexture.setOnFrameAvailableListener(this);

        }

        /**
         * Can be called off the GL thread; requestRender schedules onDrawFrame because the view
         * renders only when dirty.
         */
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            glSurfaceView.requestRender();
        }
    }


}

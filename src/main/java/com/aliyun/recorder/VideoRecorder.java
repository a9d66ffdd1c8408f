/*
 * Declares a camera recorder with preview, capture and encoding settings, beauty and effect
 * controls, and start, pause, resume and stop of recording. It also reads back the clips,
 * duration, frame count and output. Events come through the RecorderCallback; frames come through
 * the frame and texture callbacks.
 */
package com.aliyun.recorder;

import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.effect.EffectFilter;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

/**
 * Camera recording API covering preview, capture settings, effects and the recorded output.
 */
public interface VideoRecorder {
    /**
     * The ClipManager gives the total duration in ms of the recorded clips, their file paths in
     * recording order and the media size.
     */
    ClipManager getConfig();

    void setExposure(float value);

    void setBitrate(int value);

    void setPreviewSize(Point previewSize);

    void setPreviewDisplay(GLSurfaceView surfaceView);

    /**
     * All recorder events arrive through this callback.
     */
    void setRecordCallback(RecorderCallback recordCallback);

    void setVideoQuality(VideoQuality videoQuality);

    void setCameraType(CameraType cameraType);

    void setMediaInfo(MediaInfo mediaInfo);

    void setFrameCallback(OnFrameCallBack onFrameCallBack);

    /**
     * The callback may return a texture id to show in place of the camera's, or 0 to keep the
     * camera's.
     */
    void setTextureIdCallback(OnTextureIdCallBack onTextureIdCallBack);

    void setOutputPath(String path);

    void setMuted(boolean value);

    boolean setFlashMode(FlashType flashType);


    void startPreview();
    void setZoom(float cameraZoom);

    void setBeautyLevel(int smoothLevel);

    void removeEffectPaster(EffectPaster startPasterAnimationFilter);

    void startRecording();

    void setRotation(int rotation);

    void stopRecording();

    void setFrameRate(int frameRate) ;

    int getDuration();

    int getCameraCount();

    int getFrameCount();

    void pauseRecording();

    void resumeRecording();

    void release();

    void switchCamera();

    Uri getOutputUri();

    /**
     * These return an int whose meaning this interface does not define.
     */
    int addEffectFilter(EffectFilter effectFilter);

    int addEffectPaster(EffectPaster filter);

    int setTransformMatrix(float[][] value);
}

package com.telrizo.smt.video.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.telrizo.smt.video.camera.RecordingSize;
import com.telrizo.smt.video.configuration.CaptureConfiguration;
import com.telrizo.smt.video.preview.CapturePreview;
import com.telrizo.smt.video.preview.CapturePreviewInterface;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Records camera and microphone into one output file with MediaRecorder, within the
 * configuration's size, bit rate, duration and file size, and previews the camera on a holder
 * (portrait screen). The file holds one take: a second start throws AlreadyUsedException until
 * the take is discarded. Events go to a VideoRecorderInterface.
 */
public class VideoRecorder implements CapturePreviewInterface, MediaRecorder.OnInfoListener {

    private final VideoRecorderInterface listener;
    private final CaptureConfiguration configuration;
    private final String outputPath;
    private final SurfaceHolder holder;
    private final CapturePreview preview;

    private Camera camera;
    private int orientationHint;
    private MediaRecorder recorder;
    private boolean used = false;

    public VideoRecorder(VideoRecorderInterface listener, CaptureConfiguration configuration,
                         String outputPath, SurfaceHolder holder) {
        this.listener = listener;
        this.configuration = configuration;
        this.outputPath = outputPath;
        this.holder = holder;
        this.preview = new CapturePreview(this, holder);
    }

    /**
     * Opens the first camera facing the given way and previews it. False when there is none or
     * it can't be opened (e.g. in use by another app).
     */
    public boolean openCamera(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) != front) {
                continue;
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                return false;
            }
            // On a portrait screen the picture is turned by the sensor's angle (mirrored for the
            // front camera), and the file is marked with the same angle.
            camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
            orientationHint = info.orientation;
            preview.setCamera(camera);
            return true;
        }
        return false;
    }

    /** Ends a running take (keeping what was recorded) and frees the camera. */
    public void releaseCamera() {
        if (isRecording()) {
            stopRecording(null);
        }
        if (camera != null) {
            preview.setCamera(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void startRecording() throws AlreadyUsedException {
        if (used) {
            throw new AlreadyUsedException();
        }
        RecordingSize size = getRecordingSize(camera.getParameters());
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(size.width, size.height);
        recorder.setVideoEncodingBitRate(configuration.getVideoBitrate());
        recorder.setOrientationHint(orientationHint);
        recorder.setMaxDuration(configuration.getMaxCaptureDuration());
        recorder.setMaxFileSize(configuration.getMaxCaptureFileSize());
        recorder.setOutputFile(outputPath);
        recorder.setPreviewDisplay(holder.getSurface());
        recorder.setOnInfoListener(this);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            listener.onRecordingFailed("无法开始录制");
            return;
        }
        used = true;
        listener.onRecordingStarted();
    }

    /**
     * Ends the take; the message (may be null) says why it ended. MediaRecorder.stop() fails when
     * nothing usable was recorded (e.g. stopped at once): the take is then discarded.
     */
    public void stopRecording(String message) {
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        releaseRecorder();
        listener.onRecordingStopped(message);
        if (recorded) {
            listener.onRecordingSuccess();
        } else {
            discardRecording();
            listener.onRecordingFailed("录制时间太短，请重新录制");
        }
    }

    /** Drops the take so the next start records afresh. */
    public void discardRecording() {
        used = false;
        new File(outputPath).delete();
    }

    private void releaseRecorder() {
        recorder.reset();
        recorder.release();
        recorder = null;
        camera.lock();
    }

    /**
     * The supported video size closest to the configured one (video sizes are null when the
     * camera records at its preview sizes).
     */
    private RecordingSize getRecordingSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        RecordingSize best = new RecordingSize(configuration.getVideoWidth(), configuration.getVideoHeight());
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            int diff = Math.abs(s.width - configuration.getVideoWidth()) + Math.abs(s.height - configuration.getVideoHeight());
            if (diff < bestDiff) {
                bestDiff = diff;
                best = new RecordingSize(s.width, s.height);
            }
        }
        return best;
    }

    @Override
    public void onCapturePreviewFailed() {
        listener.onRecordingFailed("无法显示摄像头画面");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording("已达到最长录制时间");
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording("已达到最大文件大小");
        }
    }
}

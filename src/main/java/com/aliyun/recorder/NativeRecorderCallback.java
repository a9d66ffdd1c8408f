/*
 * Receives native recorder events and turns them into listener calls posted on the recorder's main
 * handler. Errors and progress are wrapped in ErrorNotifier and DurationNotifier. On exit, the
 * written file is probed with MediaMetadataRetriever and turned into a Clip, which is added to the
 * project before a CompleteNotifier reports the result.
 */
package com.aliyun.recorder;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.aliyun.common.project.Clip;
import com.aliyun.common.utils.FileUtils;
import com.qu.mp4saver.NativeRecorder;

class NativeRecorderCallback implements NativeRecorder.CallBack {
    final AliyunRecorder recorder;

    NativeRecorderCallback(AliyunRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(int errorCode) {
        Log.d("AliyunMediaRecorder", " recorder onError " + errorCode);
        this.recorder.mainHandler.post(new ErrorNotifier(this, errorCode));
    }

    @Override
    public void onDuration(long duration) {
        Log.e("AliyunMediaRecorder", "ts..." + duration);
        // The value is divided by 1000 before it is reported, so 2,500,000 becomes 2500; total
        // adds the duration of clips already in the project, so the limit check covers the whole
        // project.
        long ts = duration / 1000;
        long total = this.recorder.projectManager.getDuration() + ts;
        this.recorder.mainHandler.post(new DurationNotifier(this, ts, total));
        Log.v("duration", "duration" + duration);
    }

    @Override
    public void onExit(int code) {
        Log.d("AliyunMediaRecorder", "recorder onComplete");
        // Without a listener, nothing is probed or added to the project, so the written file is
        // never registered as a clip.
        if (this.recorder.listener != null) {
            Clip clip = new Clip();
            clip.setPath(this.recorder.currentFile);
            clip.setGop(this.recorder.gopSize);
            clip.setQuality(this.recorder.quality.ordinal());
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            boolean isSuccess = false;
            try {
                mediaMetadataRetriever.setDataSource(this.recorder.currentFile);
                String durationStr = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                clip.setEndTime(Long.parseLong(durationStr));
                // 产生的视频,rotation,宽高
                String rotationStr = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                int rotation = Integer.parseInt(rotationStr);
                clip.setRotation(rotation);
                String widthStr = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                int videoWidth = Integer.parseInt(widthStr);
                String heightStr = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                int videoHeight = Integer.parseInt(heightStr);
                // Sizes are stored as displayed: a 1280x720 stream with rotation 90 becomes a
                // 720x1280 clip.
                if (rotation == 90 || rotation == 270) {
                    clip.setMediaWidth(videoHeight);
                    clip.setMediaHeight(videoWidth);
                } else {
                    clip.setMediaWidth(videoWidth);
                    clip.setMediaHeight(videoHeight);
                }

                this.recorder.projectManager.addClip(clip);
                isSuccess = true;
            } catch (Exception e) {
                FileUtils.deleteFile(this.recorder.currentFile);
                e.printStackTrace();
            }
            this.recorder.mainHandler
                    .post(new CompleteNotifier(this, isSuccess, clip));
        }
    }
}

/*
 * Reacts to audio capture events for the recorder. Readiness starts recording, and so does failure
 * once the native audio stream has been quieted. A stop ends the native recorder once, and a start
 * time goes to the time listener.
 */
package com.aliyun.recorder;

import android.util.Log;

import com.aliyun.audio.AudioCapture;
import com.qu.mp4saver.NativeRecorder;

class RecorderEventAdapter implements AudioCapture.Listener {
    final AliyunRecorder recorder;

    RecorderEventAdapter(AliyunRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onStopped() {
        // Only state 1001 stops the native recorder and moves it to 1002, so a repeated onStopped
        // does nothing.
        if (recorder.state == 1001) {
            NativeRecorder.stop(recorder.recorderHandle);
            Log.e("AliyunMediaRecorder", "NativeRecorder.stop");
            recorder.state = 1002;
        }
    }

    @Override
    public void onReady() {
        recorder.startRecording();
    }

    @Override
    public void onFailed() {
        NativeRecorder.quietAudioStream(recorder.recorderHandle);
        recorder.startRecording();
    }

    @Override
    public void onStarted(long ts) {
        if (recorder.timeListener != null) {
            recorder.timeListener
                    .onRecordTime(ts);
        }
    }
}

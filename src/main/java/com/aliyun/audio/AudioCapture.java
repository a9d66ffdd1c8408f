/*
 * Captures 44.1 kHz mono 16-bit microphone PCM on a background thread and passes each filled
 * chunk, stamped with microseconds since capture began, to NativeRecorder under the current native
 * handle. start stores the listener, sizes a shared buffer and launches the thread. stop only
 * clears a volatile flag, so the thread ends its loop, releases the AudioRecord and calls
 * onStopped if asked. The handle is read on every chunk, so set it before audio should reach the
 * recorder.
 */
package com.aliyun.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.qu.mp4saver.NativeRecorder;

public class AudioCapture {

    private Listener listener;
    private int bufferSize;
    /**
     * Volatile so the capture thread's loop sees the false written by stop from another thread.
     */
    private volatile boolean recording = false;
    private byte[] buffer;
    private AudioRecord audioRecord;
    private long nativeHandle;
    private boolean notifyOnStop;

    public void start(Listener listener){
        this.listener = listener;
        recording = true;
        // Twice the platform minimum: a minimum of 4096 bytes gives 8192 bytes, about 93 ms of
        // mono 16-bit audio at 44100 Hz.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)*2;
        buffer = new byte[bufferSize];
        new RecordThread().start();
    }

    public void stop(boolean notify){
        // Read by the capture thread only after its loop exits.
        notifyOnStop = notify;
        recording = false;
    }

    public void setNativeHandle(long value){
        nativeHandle = value;
    }

    private class RecordThread extends Thread{
        private long startTime;

        /**
         * Cleared when startRecording throws; onStarted still fires, then onFailed, and the read
         * loop still runs until stop.
         */
        private boolean started = true;

        @Override
        public void run() {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSize);
            try {
                audioRecord.startRecording();
            }catch(Exception e){
                started = false;
            }
            if (startTime == 0) {
                startTime = System.nanoTime();
                if (listener!=null) {
                    listener.onStarted(startTime);
                    if(started) {
                        listener.onReady();
                    }else {
                        listener.onFailed();
                    }
                }
            }
            int read;
            while (recording) {
                try {
                    read = audioRecord.read(buffer, 0, bufferSize);
                } catch (Exception e) {
                    // A failed read counts as zero bytes, so the loop keeps polling instead of
                    // ending.
                    read = 0;
                }
                if (read > 0) {

                    long newTime = System.nanoTime();
                    // microseconds since capture start
                    long timestamp = (newTime - startTime) / 1000;
                    // A chunk read 2,500,000 ns after start is stamped 2500.
                    NativeRecorder.audioData(nativeHandle, timestamp, read, buffer);
                }
            }
            // Teardown errors are ignored so the stop notification still runs.
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }catch (Exception e){
            }
            if(listener != null && notifyOnStop) {
                listener.onStopped();
            }
            startTime = 0;
        }
    }

    public interface Listener{
        void onStopped();

        void onStarted(long time);

        void onReady();

        void onFailed();
    }
}

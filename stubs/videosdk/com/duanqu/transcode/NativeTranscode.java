// Stand-in for the video SDK's transcoder (com.duanqu.transcode), a native engine: a plain stand-in. No
// encoder is here, so a started transcode ends at once in an error (-1).
package com.duanqu.transcode;

public class NativeTranscode {
    private TranscodeCallback callback;

    public interface TranscodeCallback {
        void onProgress(int progress);

        void onError(int errorCode);

        void onExit(long result);

        void onPartComplete(int part);
    }

    public void NativeSetExtraParam(int key, int value) {
    }

    public void setElementParam(String source, long start, long duration, long fadeDuration, int scaleMode,
                                int left, int top, int width, int height) {
    }

    public int init(int videoType, int audioType, int width, int height, String output, String tmpDir) {
        return 0;
    }

    public void setCallback(TranscodeCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (callback != null) {
            callback.onError(-1);
        }
    }

    public void cancel() {
        if (callback != null) {
            callback.onExit(0);
        }
    }

    public void release() {
    }

    public void dispose() {
    }
}

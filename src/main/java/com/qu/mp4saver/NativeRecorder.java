/*
 * Static JNI bindings to a native recorder: init returns a long handle, and every other method
 * takes that handle as its first argument to configure sources, feed audio, set parameters, and
 * stop, cancel or release the session. CallBack declares the exit, duration and error
 * notifications an object passed to setCallBack can receive.
 */
package com.qu.mp4saver;

public class NativeRecorder {
    static public native long init();

    static public native int start(long handle, int width, int height, String file);

    static public native void vSource(long handle, long previewHandle);

    static public native void aSource(long handle, long pts);

    static public native void audioData(long handle, long pts, int size, byte[] data);

    static public native void quietAudioStream(long handle);

    static public native void setParam(long handle, int key, int value);

    static public native void setCallBack(long handle, Object obj);

    static public native void chooseStream(long handle, int v, int a);

    static public native void stop(long handle);

    static public native void cancel(long handle);

    static public native void release(long handle);

    public interface CallBack {
        void onExit(int code);

        void onDuration(long value);

        void onError(int value);
    }
}

// Stand-in for the video SDK's native preview (com.qu.preview), a renderer: a plain stand-in. Each init
// gives a new handle; it draws nothing.
package com.qu.preview;

import java.util.concurrent.atomic.AtomicLong;

public class NativePreview {
    private static final AtomicLong handles = new AtomicLong();

    public static long init(int width, int height, int sdkInt) {
        return handles.incrementAndGet();
    }

    public static void onCreate(long handle) {
    }

    public static void onChange(long handle, int width, int height) {
    }

    public static void setPrvWindow(long handle, float aspect, float center, float[] matrix) {
    }

    public static void txtProceed(long handle, int mode) {
    }

    public static void draw(long handle, int texture, long timeUs) {
    }

    public static void release(long handle) {
    }
}

// Stand-in for the video SDK's shared GL context (com.aliyun.common.gl): a renderer's part, plain here.
// The GL thread that asks for the context gets it at once and keeps it until it is released.
package com.aliyun.common.gl;

import android.opengl.GLSurfaceView;

public class GLCore {
    /** Held while a native GL handle is released. */
    public static final Object sReleaseLocker = new Object();
    private static volatile boolean available;

    public interface GLCoreRequester {
        void _onRequestReady();
    }

    public static boolean isGLContextAvailable() {
        return available;
    }

    public static void useGLContext(GLSurfaceView view, GLCoreRequester requester) {
        available = true;
        requester._onRequestReady();
    }

    public static void releaseGLContext() {
        available = false;
    }
}

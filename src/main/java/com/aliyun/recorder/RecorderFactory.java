/*
 * Holds one lazily created RecorderImpl and ignores later Context arguments until releaseInstance
 * drops the reference; that call does not release the recorder itself.
 */
package com.aliyun.recorder;

import android.content.Context;

public class RecorderFactory {
    private static RecorderImpl instance;

    public static VideoRecorder getInstance(Context ctx) {
        if (null == instance) {
            instance = new RecorderImpl(ctx);
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }
}

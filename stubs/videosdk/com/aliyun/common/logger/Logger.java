// Stand-in for the video SDK's logger (com.aliyun.common.logger): writes to the Android log.
package com.aliyun.common.logger;

import android.util.Log;

public class Logger {
    private static final Logger DEFAULT = new Logger("AliyunSDK");
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getDefaultLogger() {
        return DEFAULT;
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}

// Stand-in for the Aliyun VOD upload SDK's StringUtil: the one helper the app calls (is a string empty).
package com.alibaba.sdk.android.vod.upload.common.utils;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

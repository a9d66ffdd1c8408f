// Stand-in for the video SDK's string helpers (com.aliyun.common.utils).
package com.aliyun.common.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The file name of a path without its folder and extension: "/a/b/pack.zip" gives "pack". */
    public static String subString(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

// Stand-in for the video SDK's shell helper (com.aliyun.common.utils): runs one command in sh (or su).
package com.aliyun.common.utils;

public class ShellUtils {
    /** Runs the command and waits for it; returns its exit code, or -1 when it can't be run. */
    public static int execCommand(String command, boolean root) {
        try {
            return Runtime.getRuntime().exec(new String[]{root ? "su" : "sh", "-c", command}).waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}

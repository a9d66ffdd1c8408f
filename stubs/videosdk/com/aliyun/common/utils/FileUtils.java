// Stand-in for the video SDK's file helpers (com.aliyun.common.utils): the temp folder and deleting files.
package com.aliyun.common.utils;

import java.io.File;

public class FileUtils {
    public static String getTempDirectoryPath() {
        return System.getProperty("java.io.tmpdir");
    }

    /** Deletes the folder and all that it holds. */
    public static void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}

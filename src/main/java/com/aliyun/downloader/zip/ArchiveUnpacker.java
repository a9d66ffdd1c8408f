/*
 * Unpacks a zip archive into a fixed target directory through DirectoryZipExtractor, then deletes
 * the archive. On success it returns the directory. On an I/O failure it deletes both the archive
 * and the directory and returns null.
 */
package com.aliyun.downloader.zip;

import com.aliyun.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 
 * Unpack the archive to the target directory.
 * 
 */
public class ArchiveUnpacker {

    private final File   targetDir;
    private final long   downloadId;

    public ArchiveUnpacker(File targetDir, long downloadId) {
        this.targetDir = targetDir;
        this.downloadId = downloadId;
    }

    public File extract(File archive) {
        if (archive == null) {
            return null;
        }

        DirectoryZipExtractor zipExtractor = null;

        try {
            zipExtractor = new DirectoryZipExtractor(archive, targetDir);
            // Each call handles one entry, and the loop ends when no entries remain.
            while (zipExtractor.extractNextEntry()) {
                // do nothing
            }
        } catch (IOException e) {
            e.printStackTrace();
            archive.delete();
            FileUtils.deleteDirectory(targetDir); // 清空文件夹
            return null;
        } finally {
            // Runs on both paths; on success it closes the zip before the archive is deleted
            // below.
            if (zipExtractor != null) {
                zipExtractor.finish();
            }
        }

        archive.delete();

        return targetDir;
    }
}

/*
 * Places each zip entry under an output directory, dropping the first segment of the entry's name.
 * Any target that resolves outside that directory is skipped.
 */
package com.aliyun.downloader.zip;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

public final class DirectoryZipExtractor extends BaseZipExtractor {

    private final File outputDir;

    public DirectoryZipExtractor(File zipFile, File outputDir) throws IOException {
        super(zipFile);
        this.outputDir = outputDir;
    }

    @Override
    protected File resolveTarget(ZipEntry entry) {
        String path = entry.getName();
        // strip off the leading directory name
        int firstSlashIx = path.indexOf('/');
        if (firstSlashIx >= 0) {
            path = path.substring(firstSlashIx + 1);
        }
        File target = new File(outputDir, path);
        return isInsideOutputDir(target) ? target : null;
    }

    private boolean isInsideOutputDir(File target) {
        try {
            String base = outputDir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/out2" from matching the base
            // "/data/out". An I/O error counts as outside.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}

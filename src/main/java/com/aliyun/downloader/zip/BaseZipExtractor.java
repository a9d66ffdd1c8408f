/*
 * Reads a zip file entry by entry and writes each file entry to the location the subclass's
 * resolveTarget picks. Callers construct it, which opens the zip and takes its entry list. They
 * then call extractNextEntry until it returns false, and call finish to close the zip. Directory
 * entries, and entries with no target, are skipped but still count as handled.
 */
package com.aliyun.downloader.zip;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the entries of a zip file, using resolveTarget to determine
 * where to put each file specified in the zip.
 */
public abstract class BaseZipExtractor {

    private final ZipFile zipFile;
    private final Enumeration<?> entries;


    public BaseZipExtractor(File path) throws IOException {
        // Above API 24, entry names are decoded as Cp437 instead of with ZipFile's default
        // charset.
        if (Build.VERSION.SDK_INT > 24) {
            Charset cp437 = Charset.forName("Cp437");
            zipFile = new ZipFile(path, cp437);
        } else {
            zipFile = new ZipFile(path);
        }
        entries = zipFile.entries();
    }

    /**
     * Returns true whenever an entry was consumed, whether written or skipped, and false only when
     * none remain, so a loop visits each entry once.
     */
    public boolean extractNextEntry() throws IOException {
        if (!entries.hasMoreElements()) {
            return false;
        }

        ZipEntry entry = (ZipEntry) entries.nextElement();
        if (entry == null) {
            return false;
        }

        if (entry.isDirectory()) {
            // No need to create a directory up-front for each entry. Instead,
            // just ensure it exists when writing each file.
            return true;
        }

        File file = resolveTarget(entry);
        if (file == null) {
            // No target specified, skip it.
            return true;
        }

        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        // Both streams are closed even if the copy throws, but a failure mid-copy leaves a partial
        // file behind.
        InputStream input = zipFile.getInputStream(entry);
        FileOutputStream output = new FileOutputStream(file);
        try {
            copyStream(input, output);
        } finally {
            input.close();
            output.close();
        }
        return true;
    }

    protected abstract File resolveTarget(ZipEntry entry);

    public void finish() {
        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies in 4096-byte chunks until end of stream and returns the byte count; for example,
     * 10000 bytes takes reads of 4096, 4096 and 1808.
     */
    public static long copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        long size = 0;
        int read = -1;
        byte[] buffer = new byte[4096];

        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            size += read;
        }

        return size;
    }
}

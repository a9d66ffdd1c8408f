/*
 * Loads one file from the app's Android assets into memory. readAsset opens the asset, and
 * readBytes buffers it through copyStream into a byte array. The stream is closed after any read
 * attempt, whether or not the read succeeded.
 */
package com.duanqu.qupai.yunos.asset;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetLoader {

    private static final String TAG = "AssetLoader";

    /**
     * Returns null when the asset can't be opened or fully read. Each failure is logged rather
     * than thrown, so callers must check for null.
     */
    public static byte[] readAsset(AssetManager assetManager, String filename){
        byte[] buf = null;
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filename);
        } catch (IOException e) {
            Log.e(TAG, "failed to open asset: " + filename, e);
            return buf;
        }

        try {
            buf = readBytes(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "failed to read asset: " + filename, e);
        }finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "failed to close asset: " + filename, e);
            }
        }

        return buf;
    }

    public static byte[] readBytes(InputStream is) throws IOException{
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        copyStream(is, os);

        return os.toByteArray();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the number of bytes copied. A
     * null stream on either side copies nothing and returns 0. Neither stream is closed here.
     */
    public static long copyStream(InputStream is, OutputStream os) throws IOException {
        long total = 0;

        if (is == null || os == null) return total;

        byte[] bytes = new byte[4096];
        int count = 0;

        while ((count = is.read(bytes)) != -1) {
            os.write(bytes, 0, count);
            total += count;
        }

        return total;
    }
}

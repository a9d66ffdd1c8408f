/*
 * Finds the app's storage directories and turns a file, document or content Uri into a file-system
 * path. getPathByUri4kitkat handles the file scheme directly, then document Uris from the external
 * storage, downloads and media providers, then plain content Uris. The downloads, media and plain
 * content cases all read the _data column through getDataColumn.
 */
package com.telrizo.smt.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * 应用的文件目录，下载的安装包放在其中的download下
     */
    public static File getUserDiskDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * 拍照图片的缓存目录
     */
    public static File getDiskImageCacheDir(Context context) {
        File cache = context.getExternalCacheDir();
        File dir = new File(cache != null ? cache : context.getCacheDir(), "image");
        // Creates the image folder if it is missing and leaves an existing one as is.
        dir.mkdirs();
        return dir;
    }

    /**
     * 由Uri得到文件路径，得不到时返回null
     */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest, so image:42 gives split[0] image and split[1]
            // 42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The part before the colon is not used, and the rest is taken as a path under the
                // primary external storage directory.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // Here the whole first part must be a numeric download id, or Long.valueOf throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(split[0]));
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Any type other than image or video is looked up among audio. For example,
                // image:42 queries the images table for _id 42.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            // Other document providers give no path.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        // Only the _data column is requested, which for these providers holds the file path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and the cursor is closed in finally even when
            // getColumnIndexOrThrow throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }
}

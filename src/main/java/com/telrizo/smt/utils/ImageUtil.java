/*
 * Saves bitmaps as PNG files on external storage and loads or rescales images. Both save methods
 * first check that external storage is mounted and report success as a boolean instead of
 * throwing. convertToBitmap decodes a file at reduced resolution to fit a target size. zoomImage
 * stretches an in-memory bitmap to exact dimensions. No state is kept between calls.
 */
package com.telrizo.smt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片操作工具类
 */
public final class ImageUtil {

    /**
     * 保存图片到SD卡
     *
     * @param bitmap
     * @return 是否保存成功
     */
    public static boolean savePhotoToSDCard(Bitmap bitmap, String path, String fileName) {
        // Returns false without touching the disk if storage is not mounted. The directory at path
        // must already exist, since this overload does not create it.
        if (checkSDCardAvailable()) {
            File file = new File(path, fileName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                if (bitmap != null) {
                    // PNG is lossless, so the quality value does not change the output. If
                    // compress returns false, the method also returns false.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                        return true;
                    }
                }
            } catch (Exception e) {
                // Removes the partly written file so a failed save leaves nothing behind.
                file.delete();
                e.printStackTrace();
            } finally {
                try {
                    // Closing in finally runs after the success return as well as on failure
                    // paths.
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 保存图片到SD卡
     *
     * @param bitmap
     * @return 是否保存成功
     */
    public static boolean savePhotoToSDCard(Bitmap bitmap, String path) {
        if (checkSDCardAvailable()) {
            File file = new File(path);
            // Unlike the other overload, this one takes a full file path and creates missing
            // parent directories first. If they cannot be made, opening the stream throws and the
            // method returns false.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                if (bitmap != null) {
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 30, fileOutputStream)) {
                        fileOutputStream.flush();
                        return true;
                    }
                }
            } catch (Exception e) {
                file.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 检测SD卡是否存在
     *
     * @return
     */
    public static boolean checkSDCardAvailable() {
        // Only the read-write mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将路径转化为bitmap
     *
     * @param filePath
     * @return
     */
    @SuppressWarnings("resource")
    public final static Bitmap convertToBitmap(String filePath, int imgWidth,
                                               int imgHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        try {
            // The first pass reads only the image size into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(filePath, options);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;
            float inWidth = 0;
            float inHeight = 0;
            // Example: a 4000x3000 file with a 1000x1000 target gives ratios 4.0 and 3.0. A file
            // already within both bounds keeps both ratios at 0, which the decoder treats as 1,
            // meaning full size.
            if (originWidth > imgWidth || originHeight > imgHeight) {
                inWidth = originWidth / ((float) imgWidth);
                inHeight = originHeight / ((float) imgHeight);
            }
            options.inJustDecodeBounds = false;
            // The cast truncates, so a ratio of 1.5 decodes at full size. The decoder also rounds
            // other values down to a power of two, so 3 acts as 2 and the result can exceed the
            // target.
            options.inSampleSize = (int) Math.max(inWidth, inHeight);
            // If the file cannot be decoded this is null, createBitmap then throws, and the catch
            // makes the method return null.
            Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
            bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded
                    .getWidth(), decoded.getHeight(), null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 缩放图片
     *
     * @param bgimage
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Example: a 200x100 bitmap zoomed to 100x100 gets scales 0.5 and 1.0 and comes out
        // 100x100. bgimage must not be null.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The matrix scales the whole source, and true turns on filtering for smoother scaling.
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }
}

/*
 * Renders text as a QR code bitmap of the requested size, optionally with a logo drawn over its
 * center. zxing encodes the text into a module matrix at that size, and each cell becomes a black
 * or white ARGB pixel. The logo is then scaled and painted on top, and null is returned if
 * encoding fails.
 */
package com.telrizo.smt.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrUtils {

    /**
     * 生成二维码，logo不为空时画在中间
     */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 so non-ASCII text encodes correctly.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H is the highest error correction, which lets the code still scan with its center
        // covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major: pixel (x, y) is at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo's side is a fifth of the width, centered, so width 500 gives a 100-pixel
            // logo at (200, 200).
            int size = width / 5;
            Bitmap small = Bitmap.createScaledBitmap(logo, size, size, true);
            new Canvas(bitmap).drawBitmap(small, (width - size) / 2f, (height - size) / 2f, null);
        }
        return bitmap;
    }
}

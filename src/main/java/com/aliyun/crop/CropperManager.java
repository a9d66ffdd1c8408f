/*
 * Hands out one shared CropperImpl, created on the first getCropper call with that call's Context.
 * release disposes it and clears the field, so the next getCropper builds a fresh one.
 */
package com.aliyun.crop;

import android.content.Context;

import com.aliyun.crop.callback.Cropper;

public class CropperManager {


    /**
     * 单例
     */
    private static CropperImpl instance;

    /**
     * 获取Cropper
     */
    public static Cropper getCropper(Context ctx) {

        if (instance == null) {
            instance = new CropperImpl(ctx);
        }
        return instance;
    }

    /**
     * 释放
     */
    public static void release() {

        if (instance != null) {
            instance.dispose();
            instance = null;
        }
    }
}

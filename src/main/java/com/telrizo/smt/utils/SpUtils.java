/*
 * Reads and writes boolean and string settings in one private SharedPreferences file named by
 * FILE_NAME. Every method opens the file through the given Context on each call. The setters use
 * commit, which writes to disk before returning.
 */
package com.telrizo.smt.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    /**
     * 常量文件名
     */
    public static final String FILE_NAME = "sq_xx";

    /**
     * 获取boolean值
     *
     * @param mContext
     * @param key
     * @param defValue
     * @return
     */

    public static boolean getBoolean(Context mContext, String key,
                                     boolean defValue) {
        // mContext must not be null here, because it is used without a check.
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 设置boolean的值
     *
     * @param mContext
     * @param key
     * @param value
     */
    public static void setBoolean(Context mContext, String key, boolean value) {
        // A null context makes this a silent no-op.
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            sp.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * 获取String的值
     *
     * @param mContext
     * @param key
     * @return
     */

    public static String getString(Context mContext, String key, String defValue) {
        // With a null context the result is an empty string, not defValue.
        String result = "";
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            result = sp.getString(key, defValue);
        }
        return result;
    }

    /**
     * @param mContext
     * @param key
     * @param value
     */

    public static void setString(Context mContext, String key, String value) {
        // mContext must not be null here; unlike setBoolean, there is no check.
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }
}

/*
 * Masks a phone number for display; null gives an empty string and anything under 11 characters
 * comes back unchanged.
 */
package com.telrizo.smt.utils;

public class MobileUtil {

    /**
     * 显示用的手机号，中间四位隐藏：138****0001
     */
    public static String getMobile(String username) {
        if (username == null) {
            return "";
        }
        if (username.length() < 11) {
            return username;
        }
        // Keeps the first 3 characters and everything from index 7: 13800000001 gives 138****0001.
        return username.substring(0, 3) + "****" + username.substring(7);
    }
}

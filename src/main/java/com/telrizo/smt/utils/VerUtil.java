/*
 * Input checks for form fields: blank strings and phone numbers.
 */
package com.telrizo.smt.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class VerUtil {

    private static final Pattern TEL = Pattern.compile("1\\d{10}");

    public static boolean isEmpty(String s) {
        // Whitespace-only counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isValidTelNumber(String s) {
        // matches() needs the whole string to fit, so 12 digits or a leading + fail.
        return s != null && TEL.matcher(s).matches();
    }
}

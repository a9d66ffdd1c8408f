/*
 * Checks an 18-character ID number: 17 digits, then a check character (digit or X) that must equal
 * the one the weighted sum of the digits selects.
 */
package com.telrizo.smt.utils;

/**
 * 身份证号校验：18位，末位为校验码
 */
public class IdCardUtil {

    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIdCard(String id) {
        // The regex also ensures charAt(17) exists and that the first 17 characters are digits, so
        // each minus '0' is 0 to 9.
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHT[i];
        }
        // sum mod 11 indexes CHECK, so a sum of 24 gives 2 and thus X; a lowercase x is accepted
        // too.
        return Character.toUpperCase(id.charAt(17)) == CHECK[sum % 11];
    }
}

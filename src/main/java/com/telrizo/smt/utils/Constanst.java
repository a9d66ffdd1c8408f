/*
 * Holds a status value meaning success and the "first_open" key string.
 */
package com.telrizo.smt.utils;

public class Constanst {
    //成功返回STATE
    public static Integer STATE_OK=100;

    public static String FIRST_OPEN="first_open";
}

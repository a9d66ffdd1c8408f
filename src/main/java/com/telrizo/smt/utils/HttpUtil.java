/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.telrizo.smt.utils;

public class HttpUtil {
}

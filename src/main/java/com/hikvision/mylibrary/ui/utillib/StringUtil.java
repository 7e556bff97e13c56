/*
 * Null-or-empty checks on strings; a string of spaces counts as not empty.
 */
package com.hikvision.mylibrary.ui.utillib;

public class StringUtil {

    /** null或空串 */
    public static boolean empty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !empty(str);
    }
}

/*
 * Null-safe emptiness checks: a string of spaces counts as empty for isEmptyWithTrim, yet
 * isNotEmptyString also returns true for it.
 */
package com.obbelix.editor.utils;

public class StringUtils {

    /** null、空串或只有空白 */
    public static boolean isEmptyWithTrim(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 非 null 且非空串 */
    public static boolean isNotEmptyString(String s) {
        return s != null && s.length() > 0;
    }
}

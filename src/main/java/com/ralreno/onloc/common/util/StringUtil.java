package com.ralreno.onloc.common.util;

public class StringUtil {

    /** null 转为空串 */
    public static String repNull(String s) {
        return s == null ? "" : s;
    }

    /** null、空串或仅含空白时为 true */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }
}

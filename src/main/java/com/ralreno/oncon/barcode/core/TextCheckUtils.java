package com.ralreno.oncon.barcode.core;

/**
 * Checks of scanned and received texts.
 */
public class TextCheckUtils {

    /** Null, empty or only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}

package com.ralreno.core.util;

/**
 * Stored keys and file names in encoded form: the MD5 of the name, so a user's name or account
 * does not show in the settings files and any name gives a valid file name.
 */
public class KeyEncoder {

    public static String encode(String key) {
        return StringUtils.encode(key);
    }
}

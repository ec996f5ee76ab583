package com.ralreno.core.util;

/**
 * The AES helpers (CryptoUtil) under the name the settings store uses; text values are kept as
 * Base64.
 */
public class CryptUtil extends CryptoUtil {

    public static String encryptText(String text, String key) {
        return encryptEncoded(text, key);
    }

    public static String decryptText(String text, String key) {
        return decryptEncoded(text, key);
    }
}

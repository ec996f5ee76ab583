package com.ralreno.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text stored or sent in encoded form: URL-safe Base64 of the UTF-8 bytes, and back.
 */
public class EncodeUtils {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** Text that is not valid Base64 comes back as it is. */
    public static String decode(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}

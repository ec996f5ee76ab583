package com.ralreno.onloc.common.util;

import java.io.IOException;

/**
 * Base64 编解码（标准字母表，不换行）
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /** 内容不是合法的 Base64 时抛出 IOException */
    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}

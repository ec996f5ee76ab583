package com.ralreno.core.util;

/**
 * Stored keys in hashed form: the MD5 digest of bytes, and bytes as hex text (ByteCodec).
 */
public class EncodeUtil {

    public static byte[] digest(byte[] data) { return ByteCodec.md5(data); }
    public static String encode(byte[] data) { return ByteCodec.toHex(data); }
}

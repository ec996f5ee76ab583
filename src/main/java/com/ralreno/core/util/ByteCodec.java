/*
 * Computes MD5 digests of byte arrays and renders bytes as lower-case hex. digest, encode and
 * encrypt all return that same MD5, and the two string methods return the same hex.
 */
package com.ralreno.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password digests: the MD5 of the bytes, and bytes as lower-case hex text.
 */
public class ByteCodec {

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] digest(byte[] data) { return md5(data); }
    public static byte[] encode(byte[] data) { return md5(data); }
    public static byte[] encrypt(byte[] data) { return md5(data); }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte gives two digits, high nibble first; the masks make negative bytes work,
            // so -1 (0xff) gives ff.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data) { return toHex(data); }
    public static String bytesToString(byte[] data) { return toHex(data); }
}

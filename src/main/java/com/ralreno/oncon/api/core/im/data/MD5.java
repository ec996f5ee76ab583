/*
 * Hashes bytes with MD5 and renders them as hex. md5 turns the checked NoSuchAlgorithmException
 * into an unchecked IllegalStateException.
 */
package com.ralreno.oncon.api.core.im.data;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要；bytes2hex gives lower-case hex, used for table names and preference keys.
 */
public class MD5 {

	public static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String bytes2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// High nibble first, masked so sign extension is dropped: byte -1 (0xff) gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}

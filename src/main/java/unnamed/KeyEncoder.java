/*
 * Turns a storage key or file name into its MD5 digest as lowercase hex.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * 本地存储用的文件名和键: 原名的MD5(十六进制), 使存储中看不出原名.
 */
public class KeyEncoder {

    public static String encode(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On any failure, including a null key, the input is returned unchanged.
            return key;
        }
    }
}

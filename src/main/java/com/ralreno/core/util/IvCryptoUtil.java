package com.ralreno.core.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding and a given IV; the cipher text is Base64.
 */
public class IvCryptoUtil {

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** "" when the key or IV is not a valid AES key. */
    public static String encrypt(String data, String key, String iv) {
        try {
            return Base64Utils.encode(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Log.error(e);
            return "";
        }
    }

    /** "" when the text does not decrypt with the key and IV. */
    public static String decrypt(String data, String key, String iv) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64Utils.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.error(e);
            return "";
        }
    }
}

/*
 * Encrypts data with an RSA public key given as Base64 X.509 text. encryptEnterCode joins the
 * code, user and password with commas, takes the UTF-8 bytes and encrypts them through encrypt.
 */
package com.ralreno.core.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务端下发的公钥(RSA, X.509 编码的 Base64 文字)加密, PKCS1 填充.
 */
public class PublicKeyCipher {

    public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey)));
        // PKCS#1 padding caps the input at the key's byte length minus 11, for example 245 bytes
        // for a 2048-bit key, so longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** 认证码: "认证码,用户,密码" (UTF-8) 用公钥加密. */
    public static byte[] encryptEnterCode(String enterCode, String userId, String password, String publicKey)
            throws Exception {
        return encrypt((enterCode + "," + userId + "," + password).getBytes("UTF-8"), publicKey);
    }
}

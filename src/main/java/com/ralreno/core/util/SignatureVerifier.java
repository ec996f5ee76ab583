/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate as colon-separated
 * uppercase hex pairs and compares it with an expected fingerprint. Each constructor computes the
 * current fingerprint once. The expected fingerprint comes from the constructor or
 * setExpectedSignature, and verify returns false until it is set.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {
    private static final String TAG = "SignCheck";
    private Context context;
    private String currentSignature = null; // 当前的签名
    private String expectedSignature = null; // 真实的签名 SHA-1 值

    public SignatureVerifier(Context context, String expectedSignature) {
        this.context = context;
        this.expectedSignature = expectedSignature;
        this.currentSignature = computeSignature();
    }

    public SignatureVerifier(Context context) {
        this.context = context;
        // 自动计算出当前签名
        currentSignature = computeSignature();
    }

    /**
     * 将指定字节数组转换成16进制字符串
     */
    private String toHex(byte[] b) {
        StringBuilder hexString = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives ffffffff and only its
            // last two characters are kept. Single digits are padded, so byte 10 gives 0A, and
            // pairs are joined by colons, as in 0A:FF.
            String plainText = Integer.toHexString(b[i]);
            int len = plainText.length();
            if (len == 1) {
                plainText = "0" + plainText;
            }
            if (len > 2) {
                plainText = plainText.substring(len - 2, len);
            }
            hexString.append(plainText.toUpperCase());
            if (i < b.length - 1) {
                hexString.append(':');
            }
        }
        return hexString.toString();
    }

    /**
     * 验证当前的签名和真实的签名是否匹配
     */
    public boolean verify() {
        // The comparison is exact after trimming, so the expected value must use the same
        // uppercase, colon-separated form that toHex produces.
        if (expectedSignature != null) {
            // 去掉两端的空格
            currentSignature = currentSignature.trim();
            expectedSignature = expectedSignature.trim();
            return currentSignature.equals(expectedSignature);
        } else {
            Log.v(TAG, "未给定真实的签名 SHA-1 值");
            return false;
        }
    }

    public String computeSignature() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String packageName = context.getPackageName();
        try {
            // Requests the package's signing certificates; only the first entry of the array is
            // fingerprinted.
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] arr = pi.signatures;
        Signature signature = arr[0];
        InputStream is = null;
        byte[] b = signature.toByteArray();
        is = new ByteArrayInputStream(b);

        CertificateFactory cf = null;
        try {
            // X509 names the standard certificate type; the certificate's DER encoding is what
            // gets hashed below.
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) cf.generateCertificate(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageDigest md = null;
        String certSigned = null;
        try {
            md = MessageDigest.getInstance("SHA1");
            // certSigned is set only when hashing succeeds, so the method returns null otherwise.
            certSigned = toHex(md.digest(cert.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return certSigned;
    }

    public String getExpectedSignature() {
        return expectedSignature;
    }

    public void setExpectedSignature(String expectedSignature) {
        this.expectedSignature = expectedSignature;
    }
}

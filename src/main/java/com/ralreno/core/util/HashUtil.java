package com.ralreno.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Digests of files, as lower-case hex text.
 */
public class HashUtil {

    public enum Algorithm {
        MD5("MD5"), SHA1("SHA-1"), SHA256("SHA-256");

        final String name;

        Algorithm(String name) {
            this.name = name;
        }
    }

    /** The digest of the file's bytes; "" when the file cannot be read. */
    public static String getFileDigest(File file, Algorithm algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm.name);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                md.update(buf, 0, n);
            }
            return ByteCodec.toHex(md.digest());
        } catch (Exception e) {
            Log.error(e);
            return "";
        }
    }
}

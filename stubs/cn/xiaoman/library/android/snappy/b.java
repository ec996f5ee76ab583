// Stand-in for the obfuscated Snappy codec cn.xiaoman.library.android.snappy.b: hands on to the iq80 Snappy codec.
package cn.xiaoman.library.android.snappy;

import org.iq80.snappy.Snappy;

import java.nio.charset.StandardCharsets;

public class b {
    /** Compresses the text's UTF-8 bytes. */
    public static byte[] e(String text) {
        return Snappy.compress(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Decompresses a Snappy block. */
    public static byte[] B(byte[] compressed) {
        return Snappy.uncompress(compressed, 0, compressed.length);
    }
}

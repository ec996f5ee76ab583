package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class PackedDataInputStream extends DataInputStream {

    public PackedDataInputStream(InputStream in) {
        super(in);
    }

    // Booleans are packed eight per byte, least significant bit first
    public boolean[] readBooleanArray() throws IOException {
        int sz = readVarInt();
        if (sz < 0) {
            throw new IOException("Invalid boolean array length: " + sz);
        }
        // Grow the array as data actually arrives rather than trusting the declared length up front
        boolean[] res = new boolean[Math.min(sz, 8192)];
        int buf = 0;
        for (int i = 0; i < sz; i++) {
            if (i == res.length) {
                res = Arrays.copyOf(res, (int) Math.min((long) sz, (long) res.length * 2));
            }
            if (i % 8 == 0) buf = readByte();
            res[i] = (buf & 1) != 0;
            buf >>>= 1;
        }
        return res;
    }

    // Seven bits per byte, low group first; the high bit marks a following byte
    public int readVarInt() throws IOException {
        int i = readByte() & 0xFF;
        if ((i & 0x80) == 0) return i;
        // For example, bytes 0xAC 0x02 give 0x2C | (2 << 7) = 44 + 256 = 300.
        return (i & 0x7F) | ((readVarInt() << 7));
    }

}

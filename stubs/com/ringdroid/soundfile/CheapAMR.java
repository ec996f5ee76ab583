// Stand-in for ringdroid's AMR reader: counts the frames of an AMR-NB file ("#!AMR\n", then frames whose header byte gives the frame type and so the frame size, per RFC 4867).
package com.ringdroid.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CheapAMR {
    /** Speech bytes after the header byte, by frame type 0..15. */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private int numFrames;

    public void ReadFile(File file) throws java.io.FileNotFoundException, IOException {
        numFrames = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] magic = new byte[6];
            if (in.read(magic) != 6 || !"#!AMR\n".equals(new String(magic, "ISO-8859-1"))) {
                throw new IOException("not an AMR-NB file: " + file);
            }
            int header;
            while ((header = in.read()) >= 0) {
                long skip = FRAME_BYTES[(header >> 3) & 0x0F];
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0) return;
                    skip -= n;
                }
                numFrames += 4;
            }
        }
    }

    /** Frames of 5 ms, as the library counts them: four in each 20 ms AMR frame (200 a second). */
    public int getNumFrames() { return numFrames; }
}

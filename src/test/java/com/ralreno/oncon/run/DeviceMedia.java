package com.ralreno.oncon.run;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's media store (authority "media") as a phone's gallery answers it: the pictures in DCIM and the
 * videos there, newest first, with their paths (_data). UserRun registers it; its step file:PATH puts a file there.
 */
public class DeviceMedia extends ReadOnlyProvider {

    /** Where the device keeps a file of this name: pictures and videos in DCIM, other files in Download. */
    public static File place(String name) {
        boolean media = name.matches("(?i).*\\.(png|jpe?g|gif|mp4)$");
        File dir = Environment.getExternalStoragePublicDirectory(media ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * A video file's duration (ms), width and height, from its MP4 boxes (moov's mvhd, the first trak's tkhd with a
     * size), or null when it is no MP4.
     */
    public static long[] video(File file) {
        try {
            java.nio.ByteBuffer data = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath()));
            long[] found = new long[] {-1, 0, 0};
            boxes(data, 0, data.limit(), found);
            return found[0] < 0 ? null : found;
        } catch (java.io.IOException | RuntimeException e) {
            return null;
        }
    }

    private static void boxes(java.nio.ByteBuffer data, int from, int to, long[] found) {
        for (int at = from; at + 8 <= to; ) {
            long size = data.getInt(at) & 0xffffffffL;
            String type = new String(new byte[] {data.get(at + 4), data.get(at + 5), data.get(at + 6), data.get(at + 7)},
                    java.nio.charset.StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = data.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < header || at + size > to) {
                return;
            }
            int body = at + header;
            if (type.equals("moov") || type.equals("trak")) {
                boxes(data, body, (int) (at + size), found);
            } else if (type.equals("mvhd")) {
                boolean wide = data.get(body) == 1;
                long scale = data.getInt(body + (wide ? 20 : 12)) & 0xffffffffL;
                long duration = wide ? data.getLong(body + 24) : data.getInt(body + 16) & 0xffffffffL;
                found[0] = scale == 0 ? 0 : duration * 1000 / scale;
            } else if (type.equals("tkhd") && found[1] == 0) {
                int end = (int) (at + size);
                found[1] = (data.getInt(end - 8) >>> 16);
                found[2] = (data.getInt(end - 4) >>> 16);
            }
            at += size;
        }
    }

    /** How long a media file plays (ms): an AMR recording by its frames, a video by its header; 0 if unknown. */
    public static int duration(File file) {
        long[] video = video(file);
        if (video != null) {
            return (int) video[0];
        }
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            byte[] header = new byte[6];
            if (in.read(header) != 6 || !new String(header, "US-ASCII").equals("#!AMR\n")) {
                return 0;
            }
            int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
            int frames = 0;
            for (int mode; (mode = in.read()) >= 0; frames++) {
                in.skip(sizes[(mode >> 3) & 0xf]);
            }
            return frames * 20;
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean video = uri.getPath().contains("/video/");
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".mp4") == video) {
                    cursor.addRow(new Object[] {file.getAbsolutePath()});
                }
            }
        }
        return cursor;
    }
}

package com.ralreno.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The image files of the app: the camera and picked images (of the IM ImageCache it extends),
 * and bitmaps read from and written to files.
 */
public class ImageCache extends com.ralreno.oncon.app.im.util.ImageCache {
    private static final ImageCache INSTANCE = new ImageCache();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /** The bitmap of an image file; null when it cannot be read. Declares IOException as its caller expects. */
    public Bitmap loadBitmap(String path) throws IOException {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap to the file as JPEG, making its folder when missing. */
    public boolean saveBitmap(String path, Bitmap bitmap) throws IOException {
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}

package com.ralreno.core.util;

import android.graphics.BitmapFactory;

/**
 * Facts about image files.
 */
public class ImageUtil {

    /** Width and height of the image file, read from its header; {-1, -1} when unreadable. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}

package com.ralreno.core.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folder on external storage.
 */
public class ExternalStorageUtils {

    /** The app's external files folder; null while external storage is unavailable. */
    public static File getExternalStorageDir(Context context) {
        return context.getExternalFilesDir(null);
    }
}

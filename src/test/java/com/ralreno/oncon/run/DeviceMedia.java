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

package com.ralreno.core.util;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.util.Locale;

/**
 * Opening local files with the app that handles their type.
 */
public class MimeTypes {

    /** A view intent for the file, typed by its extension (any type when unknown). */
    public static Intent buildOpenFileIntent(String path) {
        String ext = FileUtils.getFileExtension(path).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(DeviceUtils.getFileUri(MyApplication.getInstance(), new File(path)), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

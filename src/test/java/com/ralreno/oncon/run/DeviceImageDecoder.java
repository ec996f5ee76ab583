package com.ralreno.oncon.run;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * A file decoded as Android decodes it: Robolectric's decodeFile leaves the image's type (outMimeType) unset,
 * where a device reads it from the file (here as decodeStream reads it). Registered in robolectric.properties.
 */
@Implements(BitmapFactory.class)
public class DeviceImageDecoder extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = ShadowBitmapFactory.decodeFile(pathName, options);
        if (options != null && options.outMimeType == null) {
            BitmapFactory.Options read = new BitmapFactory.Options();
            read.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(pathName)) {
                BitmapFactory.decodeStream(in, null, read);
                options.outMimeType = read.outMimeType;
            } catch (IOException e) {
                // no file: no type, as on a device
            }
        }
        return bitmap;
    }
}

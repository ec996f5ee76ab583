package com.ralreno.oncon.run;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * A picture file shown by its address (ImageView.setImageURI) is decoded as on a device: Robolectric's decoder reads
 * streams but not file descriptors, so the descriptor is read as a stream. Registered in robolectric.properties.
 */
@Implements(ImageDecoder.class)
public class DeviceImageFiles extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
            throws IOException {
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
    }
}

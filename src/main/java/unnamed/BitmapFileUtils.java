package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralreno.core.util.BitmapUtils;

import java.io.IOException;

/**
 * Writes edited pictures to files.
 */
public class BitmapFileUtils {

    /**
     * Writes bitmap to path (PNG for a .png path, else JPEG); with addToGallery the file is also
     * put in the gallery. A failed write throws.
     */
    public static void saveBitmap(Context context, String path, boolean addToGallery, Bitmap bitmap) throws IOException {
        if (bitmap == null || !BitmapUtils.saveBitmapToFile(path, bitmap)) {
            throw new IOException("cannot save bitmap to " + path);
        }
        if (addToGallery) {
            BitmapUtils.saveImageToGallery(context, path);
        }
    }
}

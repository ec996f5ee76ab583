package unnamed;

import android.graphics.Bitmap;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files for video covers and thumbnails, in the app's cache.
 */
public final class VideoFileHelper {

    /** A new, not yet existing JPEG path for a video cover. */
    public static String getVideoPath() {
        File dir = new File(MyApplication.getInstance().getCacheDir(), "video_cover");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Saves the bitmap as JPEG under a new path and returns the path, or "" when writing fails. */
    public static String saveBitmap(Bitmap bitmap) {
        String path = getVideoPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : "";
        } catch (IOException e) {
            com.ralreno.core.util.Log.error(e);
            return "";
        }
    }
}

/*
 * Decodes image files in two passes, size first and then pixels at a power-of-two sample, and can
 * turn the result upright by its EXIF tag. Bitmaps and drawables are written to files, where the
 * format follows the extension. Files are copied into the shared media collections by inserting a
 * row and then streaming the bytes into it. Saving to the app folder chains these steps: write the
 * file, then copy it to the gallery.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps: sizes in dp, decoding scaled and upright, saving to files and to the gallery, and
 * Base64 forms.
 */
public class BitmapUtils {
    /** The longer side of a bitmap decoded for display. */
    private static final int MAX_SIDE = 1280;

    /**
     * Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    // ---- decoding
    public static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the image size, so no pixels are allocated while the sample is
        // chosen.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        // The sample doubles while one more halving would still leave either side at or above the
        // target. A 4000x3000 file for 1280x1280 gives sample 2, because 2000 >= 1280; at 4 both
        // sides are below, so the bitmap is 2000x1500. A zero or negative target keeps sample 1.
        while (width > 0 && height > 0 && (o.outWidth / (sample * 2) >= width || o.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        // The second pass decodes the pixels at that sample; a file that cannot be decoded gives
        // null.
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap decodeForScreen(String path, Activity activity) {
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return decodeScaled(path, dm.widthPixels, dm.heightPixels);
    }

    /** The image scaled to at most MAX_SIDE, turned upright by its EXIF orientation when asked. */
    public static Bitmap loadScaledBitmap(String path, boolean upright) {
        Bitmap bitmap = decodeScaled(path, MAX_SIDE, MAX_SIDE);
        return upright ? rotate(bitmap, exifDegrees(path)) : bitmap;
    }

    /** The image turned upright; at full size when original is set, else scaled. */
    public static Bitmap loadBitmapRotated(String path, boolean original) {
        Bitmap bitmap = original ? BitmapFactory.decodeFile(path) : decodeScaled(path, MAX_SIDE, MAX_SIDE);
        return rotate(bitmap, exifDegrees(path));
    }

    private static int exifDegrees(String path) {
        // Only the three plain rotations map to degrees. Mirrored orientations, a missing tag and
        // an unreadable file all give 0, meaning no turn.
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        // A null bitmap or 0 degrees returns the same object, so callers cannot count on getting a
        // new bitmap.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // The matrix swaps width and height for 90 and 270 degrees; the filter flag smooths the
        // rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** The bitmap cropped to the largest centred circle. */
    public static Bitmap cropCircle(Bitmap bitmap) {
        // The side is the shorter edge. A 300x200 bitmap gives a 200 circle, and the image is
        // drawn at x -50 so that its centre lines up with the circle.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The opaque circle is drawn first. SRC_IN then keeps bitmap pixels only where the circle
        // is, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return out;
    }

    // ---- saving
    /** PNG for a .png path, else JPEG. */
    public static boolean saveBitmapToFile(String path, Bitmap bitmap) {
        File file = new File(path);
        // Missing parent folders are created before the file is opened.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The extension is matched ignoring case, so a.PNG is saved as PNG and a.webp as JPEG.
            // The quality of 90 applies to JPEG; PNG is lossless and ignores it.
            return bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
    }

    public static boolean saveDrawableToFile(String path, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return saveBitmapToFile(path, ((BitmapDrawable) drawable).getBitmap());
        }
        // A drawable without an intrinsic size reports -1. It still gets a 1x1 bitmap, since
        // createBitmap rejects sides of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return saveBitmapToFile(path, bitmap);
    }

    /** Saves the bitmap under the name in the app's save folder and adds it to the gallery. */
    public static String saveBitmapJpeg(Context context, Bitmap bitmap, String name) {
        // The name is appended as given, so it has to carry its own extension, and that extension
        // picks the format. The result of the gallery copy does not change the returned path.
        String path = PathUtils.getSaveDir() + name;
        if (saveBitmapToFile(path, bitmap)) {
            saveImageToGallery(context, path);
            return path;
        }
        return null;
    }

    /** The frame at the start of a video, as a JPEG file. */
    public static boolean saveVideoFrame(String videoPath, String imagePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            // A null frame returns false without writing a file.
            return frame != null && saveBitmapToFile(imagePath, frame);
        } catch (Exception e) {
            Log.error(e);
            return false;
        } finally {
            // release is wrapped on its own so that a failure there cannot replace the result or
            // exception of the block above.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    /** Copies an image file into the gallery (MediaStore). */
    public static Uri saveImage(Context context, String path, String mimeType) {
        return copyToMediaStore(context, path, mimeType == null ? "image/jpeg" : mimeType, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri saveImageToGallery(Context context, String path) {
        String ext = FileUtils.getFileExtension(path).toLowerCase();
        // jpg and a path without an extension both map to image/jpeg; png gives image/png.
        return saveImage(context, path, "image/" + (ext.isEmpty() || ext.equals("jpg") ? "jpeg" : ext));
    }

    public static Uri saveVideoToGallery(Context context, String path) {
        // The lower-cased extension, or mp4 when there is none, becomes the video MIME subtype.
        return copyToMediaStore(context, path, "video/" + (FileUtils.getFileExtension(path).isEmpty() ? "mp4" : FileUtils.getFileExtension(path).toLowerCase()),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private static Uri copyToMediaStore(Context context, String path, String mimeType, Uri collection) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = null;
        try {
            // The row is inserted first to get a URI to write into; a null URI means the store did
            // not create it.
            uri = context.getContentResolver().insert(collection, values);
            if (uri == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(path); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return uri;
        } catch (Exception e) {
            Log.error(e);
            // After any failure following the insert, the partly written row is deleted so the
            // gallery keeps no empty entry.
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            return null;
        }
    }

    // ---- Base64
    public static String bitmapToBase64Jpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG at quality 80, so any transparency is dropped.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64Utils.encode(out.toByteArray());
    }

    public static String toBase64(Bitmap bitmap) {
        return bitmapToBase64Jpeg(bitmap);
    }
}

/*
 * Produces JPEG thumbnails and size-limited copies of images, and cover frames of videos. Every
 * path ends in save, which writes at QUALITY and returns false when nothing was decoded or writing
 * failed. decode reads only the bounds to pick a power-of-two sample size, decodes at that size,
 * then scale shrinks the result so its long side equals the limit. The bitmap is fully in memory
 * before save opens and truncates dest, which is what lets src and dest be one file.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片压缩与缩略图：results are written as JPEG; the source may also be the destination.
 */
public class ThumbnailUtils {

    /** 缩略图最长边 */
    private static final int THUMB_SIZE = 320;
    /** 压缩图最长边 */
    private static final int COMPRESS_SIZE = 1280;
    /**
     * JPEG quality on the 0–100 scale of Bitmap.compress.
     */
    private static final int QUALITY = 80;

    /**
     * Decodes src at 1/sampleSize and writes it to dest. With keepSize the image is not
     * sub-sampled, only re-encoded.
     */
    public static boolean createImageThumbnail(String src, String dest, int sampleSize, boolean keepSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values below 1 become 1; BitmapFactory rounds other sizes down to a power of two, so 3
        // decodes like 2.
        options.inSampleSize = keepSize ? 1 : Math.max(1, sampleSize);
        return save(BitmapFactory.decodeFile(src, options), new File(dest));
    }

    /** 封面图：a frame of a video, or a small copy of an image. */
    public static boolean createThumb(Context context, File src, File dest) {
        Bitmap bitmap = null;
        // Any file BitmapFactory cannot size, not only video, goes to the retriever; if that fails
        // bitmap stays null and save returns false.
        if (!isImage(src)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(src.getAbsolutePath());
                bitmap = retriever.getFrameAtTime();
            } catch (Exception e) {
                Log.error(e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.error(e);
                }
            }
            bitmap = scale(bitmap, THUMB_SIZE);
        } else {
            bitmap = decode(src, THUMB_SIZE);
        }
        return save(bitmap, dest);
    }

    /** 压缩图片，最长边不超过COMPRESS_SIZE */
    public static boolean createCompress(Context context, File src, File dest) {
        return save(decode(src, COMPRESS_SIZE), dest);
    }

    private static boolean isImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A bounds-only decode allocates no pixels; for an unreadable file outWidth and outHeight
        // are -1.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Decodes with the largest power-of-two sample size that keeps the long side >= maxSide. */
    private static Bitmap decode(File file, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example: long side 4000, maxSide 1280: 4000/2=2000 passes, so sample becomes 2;
        // 4000/4=1000 fails, so decoding is at 2, about 2000 wide.
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return scale(BitmapFactory.decodeFile(file.getAbsolutePath(), options), maxSide);
    }

    private static Bitmap scale(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        // Example: a 2000x1500 bitmap with maxSide 1280 gives f=0.64 and a 1280x960 result.
        float f = (float) maxSide / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * f), Math.round(bitmap.getHeight() * f), true);
    }

    private static boolean save(Bitmap bitmap, File dest) {
        if (bitmap == null) {
            return false;
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            // Creates missing parent directories so FileOutputStream can open dest.
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (Exception e) {
            Log.error(e);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }
}

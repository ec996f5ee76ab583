package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralreno.core.util.BitmapUtils;

/**
 * Decodes pictures and video frames for thumbnails.
 */
public class BitmapLoader {

    /**
     * The image at path: with isSampleSize, decoded at 1/size of its size; otherwise scaled down
     * until its sides are at most size pixels.
     */
    public static Bitmap decodeSampled(String path, int size, boolean isSampleSize) {
        if (isSampleSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, size);
            return BitmapFactory.decodeFile(path, options);
        }
        return BitmapUtils.decodeScaled(path, size, size);
    }

    /** A frame of the video; kind is android.provider.MediaStore.Images.Thumbnails' MINI_KIND or MICRO_KIND. */
    public static Bitmap createVideoThumbnail(String path, int kind) {
        return android.media.ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    // ---- an instance for the photo editor: loads the picture being edited and makes its text stickers

    private Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /** The picture at path at its full size, upright by its EXIF orientation. */
    public Bitmap load(String path) {
        return BitmapUtils.loadBitmapRotated(path, true);
    }

    /** The picture at path decoded small enough for the view. */
    public Bitmap loadScaledToView(String path, ImageView view) {
        return BitmapUtils.decodeScaled(path, view.getWidth(), view.getHeight());
    }

    /** bitmap scaled down to fit the view, keeping its proportions; as it is when it already fits. */
    public Bitmap scaleToView(Bitmap bitmap, ImageView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * A text sticker for the sticker view: padding in dp around the text, left and top its place
     * in the view in pixels. Null for empty text.
     */
    public TextSticker createTextSticker(String text, TextStickerView view, int padding, int left, int top) {
        if (text == null || text.length() == 0) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return new TextSticker(text, 20 * density, padding * density, left, top);
    }
}

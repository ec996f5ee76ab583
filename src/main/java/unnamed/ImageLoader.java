/*
 * Adds face and bitmap helpers to the app's Glide-based loader, and looks up the current account's
 * faces through FaceManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GifFaceData;

/**
 * The app's image loader (com.ralreno.oncon.glide.ImageLoader) with the faces and local bitmaps.
 */
public class ImageLoader extends com.ralreno.oncon.glide.ImageLoader {

    /** 表情: 内置的按资源id, 其余按文件路径或地址; 动图照样播放 */
    public static void loadFace(Context context, String url, int resId, ImageView view, GifFaceData face) {
        // A null view is ignored, so callers need not check it.
        if (view == null) {
            return;
        }
        try {
            // Falls back to the application context when no context is given.
            Context ctx = context == null ? MyApplication.getInstance() : context;
            RequestOptions options = new RequestOptions().placeholder(R.drawable.face_loading).error(R.drawable.face_loading);
            // A null url means a built-in face, loaded by resource id; otherwise the path or
            // address is loaded. Both show face_loading while loading and on error.
            if (url == null) {
                Glide.with(ctx).load(resId).apply(options).into(view);
            } else {
                Glide.with(ctx).load(url).apply(options).into(view);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /** 按不超过给定高宽缩小读入的本地图片; 读不出时为null */
    public static Bitmap decodeBitmap(String path, int maxHeight, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image bounds, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while halving again still keeps both sides at or above their
        // limits. For example, a 4000x3000 (height x width) image with 1000x1000 limits gives
        // sample 2 and a 2000x1500 decode.
        while (options.outHeight / (sample * 2) >= maxHeight && options.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 当前账号的表情(按表情码); 还没有账号时为null */
    public static java.util.Map<String, GifFaceData> getFaceMap() {
        FaceManager faces = FaceManager.getCurrent();
        // Null when FaceManager has no current account.
        return faces == null ? null : faces.getFaceMap();
    }

    /** 当前账号中该表情码(图片名去掉扩展名)的表情; 没有时为null */
    public static GifFaceData findFace(String code) {
        java.util.Map<String, GifFaceData> faces = getFaceMap();
        return faces == null ? null : faces.get(code);
    }
}

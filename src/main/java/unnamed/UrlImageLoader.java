package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows an image that may already be cached at a local path, else loads it from its URL.
 */
public final class UrlImageLoader {

    public static void loadImage(Context context, String url, String path, int placeholder, ImageView view) {
        File file = new File(path);
        Glide.with(context).load(file.exists() ? file : url).placeholder(placeholder).error(placeholder).into(view);
    }
}

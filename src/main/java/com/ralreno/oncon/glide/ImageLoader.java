/*
 * Gives static entry points for loading images with Glide. Every URL overload ends in loadImage,
 * which loads the first non-empty source and falls back to the second on failure. loadHead
 * registers the head loaders once, then loads a HeadCacheKey with rounded corners and the user's
 * current signature. Each call catches its own errors and logs them, so callers never see an
 * exception.
 */
package com.ralreno.oncon.glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.InputStream;

/**
 * Loads images into views with Glide: a URL with a second source (another URL or a local
 * path) tried when the first is empty or fails, and the placeholder while loading or when both
 * fail; and users' head images by user id.
 */
public class ImageLoader {

    /**
     * The flag is checked both outside and inside the lock and is set only after registration
     * succeeds, so a failed attempt is tried again on the next call.
     */
    private static volatile boolean registered;

    /** Lets Glide load head images from a HeadCacheKey or a GroupCacheKey (HeadModelLoader). */
    public static void register(Context context) {
        if (!registered) {
            synchronized (ImageLoader.class) {
                if (!registered) {
                    try {
                        // prepend puts these loaders ahead of Glide's built-in ones for these
                        // model classes.
                        Glide.get(context).getRegistry()
                                .prepend(HeadCacheKey.class, InputStream.class, new HeadModelLoader.Factory())
                                .prepend(GroupCacheKey.class, InputStream.class, new HeadModelLoader.GroupFactory());
                        registered = true;
                    } catch (Throwable e) {
                        // head images then show their placeholder
                        Log.error(e);
                    }
                }
            }
        }
    }

    public static void loadImage(Context context, String url, String url2, int placeholder, ImageView view) {
        if (view == null) {
            return;
        }
        try {
            // With no context, the request falls back to the application, so it is not tied to any
            // activity's lifecycle.
            Context ctx = context == null ? MyApplication.getInstance() : context;
            // The same placeholder is shown while loading and after the last source fails.
            RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
            boolean hasUrl = !TextUtils.isEmpty(url), hasUrl2 = !TextUtils.isEmpty(url2);
            if (!hasUrl && !hasUrl2) {
                view.setImageResource(placeholder);
                return;
            }
            // When only url2 is set, it is loaded directly as the sole source.
            RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(ctx).load(hasUrl ? url : url2).apply(options);
            if (hasUrl && hasUrl2) {
                // The second request starts only when the first fails: if url fails and url2
                // loads, url2 is shown; if both fail, the placeholder appears.
                request = request.error(Glide.with(ctx).load(url2).apply(options));
            }
            request.into(view);
        } catch (Throwable e) {
            // Glide refuses a destroyed activity
            Log.error(e);
        }
    }

    public static void loadImage(String url, String url2, int placeholder, ImageView view) {
        loadImage(MyApplication.getInstance(), url, url2, placeholder, view);
    }

    public static void load(String url, String url2, int placeholder, ImageView view) {
        loadImage(MyApplication.getInstance(), url, url2, placeholder, view);
    }

    public static void load(Context context, String url, String url2, int placeholder, ImageView view) {
        loadImage(context, url, url2, placeholder, view);
    }

    public static void display(Context context, String url, String url2, int placeholder, ImageView view) {
        loadImage(context, url, url2, placeholder, view);
    }

    public static void displayImage(Context context, String url, String url2, int placeholder, ImageView view) {
        loadImage(context, url, url2, placeholder, view);
    }

    public static void display(String url, String url2, int placeholder, ImageView view) {
        loadImage(MyApplication.getInstance(), url, url2, placeholder, view);
    }

    /** The user's head image, with rounded corners, reloaded when its signature changes. */
    public static void loadHead(ImageView view, String userId) {
        if (view == null) {
            return;
        }
        try {
            register(MyApplication.getInstance());
            // The signature stays "0" until SignatureCache.invalidate gives the user a new one;
            // the changed value alters Glide's cache key, so the new head image is read instead of
            // the cached one.
            RequestOptions options = new RequestOptions().fitCenter().placeholder(AppSettings.defaultIconRes)
                    .transform(new CornerTransform())
                    .signature(new ObjectKey(SignatureCache.getInstance().getSignature(userId)));
            // The load goes through the application context, so a view's activity ending does not
            // stop this request.
            Glide.with(MyApplication.getInstance()).load(new HeadCacheKey(userId)).apply(options).into(view);
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}

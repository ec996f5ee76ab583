/*
 * Displays an image message in a BubbleImageView sized from the picture's real dimensions.
 * setMessage and bindThumbnail choose a local path and a download URL. loadImage shows the local
 * file if it exists; otherwise it shows a default picture and fetches the URL with Glide. For a
 * fetched image, ImageLoadListener saves it to the local path and posts SizeRefreshTask on this
 * view's handler, and that task calls setWH to resize the bubble. setWH reads only the image
 * bounds and maps them to layout params bounded by MIN_WIDTH and MAX_WIDTH.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import java.io.File;
import java.io.IOException;

import unnamed.NetworkClient;

public class MsgImageView extends LinearLayout implements MessageConsumer {
    /**
     * These pixel limits for side lengths are read from application resources once, when the class
     * is loaded.
     */
    private static final int MIN_WIDTH = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_min_w);
    private static final int MAX_WIDTH = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_max_w);
    public BubbleImageView bubbleImage;
    public TextView captionView;
    private Resources resources;
    private float density;
    private SIXmppMessage message;
    /**
     * An aspect ratio above this, computed by integer division, selects the fixed tall or wide
     * params.
     */
    private static final int MAX_RATIO = 3;
    /**
     * These static params are shared by every instance for the default, tall and wide cases. Only
     * the clamping case in setWH allocates new params.
     */
    private static final LayoutParams defaultLayoutParams = new LayoutParams(MIN_WIDTH, MAX_WIDTH);

    private static final LayoutParams tallLayoutParams =
            new LayoutParams(MIN_WIDTH, MAX_WIDTH);

    private static final LayoutParams wideLayoutParams =
            new LayoutParams(MAX_WIDTH, MIN_WIDTH);
    /**
     * new Handler() binds to the looper of the thread that built the view. Tasks posted through it
     * by ImageLoadListener run on that thread.
     */
    Handler handler;

    public MsgImageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_image, this);
        bubbleImage = findViewById(R.id.message_image_image);
        captionView = findViewById(R.id.message_image_text);
        resources = MyApplication.getInstance().getResources();
        density = resources.getDisplayMetrics().density;
        handler = new Handler();
    }

    /**
     * The bubble is sized from the file before the load starts, and Glide's disk cache is disabled
     * for this request.
     */
    private void loadLocalImage(final String path, boolean isReceive) {
        setWH(path);
        RequestOptions options = new RequestOptions();
        options.fitCenter().placeholder(isReceive ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing);
        Glide.with(MyApplication.getInstance())
                .load(path)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(bubbleImage);
    }

    /**
     * Used while a remote image is pending. It applies the default params, limits both axes to
     * MAX_WIDTH and fits the default picture inside.
     */
    private void showDefaultImage() {
        bubbleImage.setLayoutParams(defaultLayoutParams);
        bubbleImage.setMaxWidth(MAX_WIDTH);
        bubbleImage.setMaxHeight(MAX_WIDTH);
        bubbleImage.setImageResource(R.drawable.defaultpic);
        bubbleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    final void setWH(final String url) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This is a bounds-only decode: no pixel data is decoded, and only outWidth and
            // outHeight are filled.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, opts);

            // Dimensions are scaled by screen density before any comparison. For example, a
            // 400x300 image at density 2 gives w=800 and h=600.
            int h = (int) (opts.outHeight * density);
            int w = (int) (opts.outWidth * density);
            if (h == 0 || w == 0) {
                bubbleImage.setLayoutParams(defaultLayoutParams);
            } else {
                // Integer division means only a ratio of 4 or more picks the fixed params. For
                // example, 1000x300 gives w/h = 3 and goes to clamping, while 1200x300 gives 4 and
                // gets wideLayoutParams.
                if ((h / w) > MAX_RATIO) {
                    bubbleImage.setLayoutParams(tallLayoutParams);
                } else if ((w / h) > MAX_RATIO) {
                    bubbleImage.setLayoutParams(wideLayoutParams);
                } else {
                    // clamp the longer side and scale the other side by the same factor
                    if (h > w) {
                        // Small images are scaled up as well as large ones scaled down. For
                        // example, with MAX_WIDTH 500, h=1000 and w=600 become h=500 and
                        // w=(500/1000)*600=300.
                        int newH = h > MAX_WIDTH ? MAX_WIDTH : h < MIN_WIDTH ? MIN_WIDTH : h;
                        w = (int) (((double) newH / h) * w);
                        h = newH;
                    } else {
                        int newW = w > MAX_WIDTH ? MAX_WIDTH : w < MIN_WIDTH ? MIN_WIDTH : w;
                        h = (int) (((double) newW / w) * h);
                        w = newW;
                    }
                    bubbleImage.setLayoutParams(new LayoutParams(w, h));
                }
            }
        } catch (Throwable e) {
            bubbleImage.setLayoutParams(defaultLayoutParams);
            Log.error(e);
        }

    }

    /**
     * An existing local file is always used first. Otherwise a non-empty URL shows the default
     * image and starts a fetch. With neither, the bubble is left unchanged.
     */
    public void loadImage(final String localPath, final String imageUrl, boolean isReceive) {
        File localFile = null;
        if (!TextUtils.isEmpty(localPath)) {
            localFile = new File(localPath);
        }
        if ((localFile != null) && localFile.exists()) {
            loadLocalImage(localPath, isReceive);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            showDefaultImage();
            RequestOptions options = new RequestOptions();
            options.fitCenter().placeholder(isReceive ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing);
            // SIZE_ORIGINAL loads the image at full size rather than the view's size, so the
            // drawable the listener saves keeps its real dimensions. If localPath is empty, the
            // listener saves nothing.
            Glide.with(MyApplication.getInstance())
                    .load(imageUrl)
                    .apply(options)
                    .override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new ImageLoadListener(MsgImageView.this, localPath))
                    .into(bubbleImage);
        }
    }

    /**
     * Returns the cache path plus the name only if the canonical result lies strictly inside the
     * cache directory. A name that escapes it, such as one containing "../", or an I/O error
     * yields "", which loadImage treats as having no local file.
     */
    private static String cacheFilePath(String name) {
        String base = PathUtils.getCachePath();
        try {
            File baseDir = new File(base).getCanonicalFile();
            File target = new File(base + name).getCanonicalFile();
            if (target.getPath().startsWith(baseDir.getPath() + File.separator)) {
                return base + name;
            }
        } catch (IOException e) {
            Log.error(e);
        }
        return "";
    }

    /**
     * Uses the same path selection as setMessage, but the bubble direction comes from the caller's
     * position instead of the source type.
     */
    public void bindThumbnail(SIXmppMessage m, final int position) {
        try {
            message = m;
            bubbleImage.direction = position;

            String url = "";
            // A download URL is built only for thumbnail ids longer than 11 characters. A shorter
            // id can still name the cache file below, but nothing is fetched for it.
            if (!TextUtils.isEmpty(m.thumbnailFileId) && m.thumbnailFileId.length() > 11) {//正常缩略图
                url = NetworkClient.buildDownloadUrl(m.thumbnailFileId);
            }
            String localPath = "";
            // The full image path is preferred over the thumbnail path.
            if (!TextUtils.isEmpty(m.imagePath)) {
                localPath = m.imagePath;
            } else if (!TextUtils.isEmpty(m.thumbnailPath)) {
                localPath = m.thumbnailPath;
            }

            File localFile = null;
            if (!TextUtils.isEmpty(localPath)) {
                localFile = new File(localPath);
            }
            // Falls back to a cache file named after the thumbnail id. The same path goes to
            // ImageLoadListener as its save target, so a later bind finds the file locally.
            if ((localFile == null || !localFile.exists()) && !TextUtils.isEmpty(m.thumbnailFileId)) {
                localPath = cacheFilePath(m.thumbnailFileId);
            }
            loadImage(localPath,
                    url,
                    SIXmppMessage.SourceType.RECEIVE_MESSAGE == m.sourceType);
        } catch (Exception e) {

        }
    }

    @Override
    public void setMessage(SIXmppMessage m) {
        try {
            message = m;
            // Direction is reset to 0 on every call and set to 1 only for sent messages.
            bubbleImage.direction = 0;
            if (SIXmppMessage.SourceType.SEND_MESSAGE == m.sourceType) {
                bubbleImage.direction = 1;
            }
            String url = "";
            if (!TextUtils.isEmpty(m.thumbnailFileId) && m.thumbnailFileId.length() > 11) {//正常缩略图
                url = NetworkClient.buildDownloadUrl(m.thumbnailFileId);
            }
            String localPath = "";
            if (!TextUtils.isEmpty(m.imagePath)) {
                localPath = m.imagePath;
            } else if (!TextUtils.isEmpty(m.thumbnailPath)) {
                localPath = m.thumbnailPath;
            }
            File localFile = null;
            if (!TextUtils.isEmpty(localPath)) {
                localFile = new File(localPath);
            }
            if ((localFile == null || !localFile.exists()) && !TextUtils.isEmpty(m.thumbnailFileId)) {
                localPath = cacheFilePath(m.thumbnailFileId);
            }


            loadImage(localPath
                    , url
                    , SIXmppMessage.SourceType.RECEIVE_MESSAGE == m.sourceType);
        } catch (Exception e) {

        }
    }

    public MsgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}

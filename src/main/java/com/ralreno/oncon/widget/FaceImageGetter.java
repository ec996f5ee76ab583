package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralreno.core.util.EmojiResolver;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.data.GifFaceData;

import unnamed.ImageLoader;

/**
 * Resolves the img tags of a message's HTML: a number is a face drawable's resource id, any
 * other source a face code, drawn from the built-in faces or the downloaded face file. Faces are
 * as high as a line of the text view (when choosing a file, a little smaller).
 */
public class FaceImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;
    private final boolean isChooseFile;

    public FaceImageGetter(Context context) {
        this(context, null, false);
    }

    public FaceImageGetter(Context context, TextView textView, boolean isChooseFile) {
        this.context = context;
        this.textView = textView;
        this.isChooseFile = isChooseFile;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        try {
            if (TextUtils.isDigitsOnly(source)) {
                drawable = context.getResources().getDrawable(Integer.parseInt(source));
            } else if (ImageLoader.getFaceMap() != null) {
                GifFaceData face = ImageLoader.getFaceMap().get(source);
                if (face != null) {
                    String stem = face.image_name.indexOf('.') != -1
                            ? face.image_name.substring(0, face.image_name.indexOf('.')) : face.image_name;
                    drawable = face.isDefault() ? context.getResources().getDrawable(EmojiResolver.getFaceResId(stem))
                            : Drawable.createFromPath(FaceUtils.FACE_DIR + stem + "." + face.extension_name);
                }
            }
        } catch (Exception e) {
            drawable = null;
        }
        if (drawable != null) {
            int size = textView != null ? textView.getLineHeight()
                    : (int) (20 * context.getResources().getDisplayMetrics().density);
            if (isChooseFile) {
                size = size * 4 / 5;
            }
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}

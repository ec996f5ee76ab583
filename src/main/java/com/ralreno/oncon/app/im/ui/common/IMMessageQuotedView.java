/*
 * A horizontal strip of a text, a square image and a secondary text, built in code. The fields are
 * public so the quoted message's model can fill and show them, and loadImage or showImageRes sets
 * the picture.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.glide.ImageLoader;

/*
 * 消息中的引用内容: 文字, 图片和附加文字, 由被引用的消息自己填写(bindView)
 */
public class IMMessageQuotedView extends LinearLayout {

    public TextView textView;
    public ImageView imageView;
    public TextView secondaryView;

    public IMMessageQuotedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IMMessageQuotedView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48dp converted to pixels, for example 96 px at density 2, used for both sides of the
        // image.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        textView = new TextView(getContext());
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        secondaryView = new TextView(getContext());
        // Width 0 with weight 1 lets the text take whatever width the image and the secondary text
        // leave.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(imageView, new LayoutParams(size, size));
        addView(secondaryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void loadImage(String url) {
        ImageLoader.loadImage(getContext(), url, null, 0, imageView);
    }

    public void showImageRes(int resId) {
        imageView.setImageResource(resId);
    }
}

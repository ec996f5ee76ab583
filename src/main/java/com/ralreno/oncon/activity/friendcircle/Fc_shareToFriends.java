/*
 * Shows a shared link inside a post: the poster's words on top and, below, a tinted box holding a
 * square image and a title of at most two lines. setShare fills every part and keeps the url,
 * which the box's click listener reads later to open WebViewActivity. Before setShare runs, or
 * with an empty url, a tap does nothing.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.glide.ImageLoader;

/**
 * A shared link of a post: the poster's words above a box with the link's image and title; a tap
 * on the box opens the link.
 */
public class Fc_shareToFriends extends LinearLayout {
    private final TextView contentView;
    private final ImageView imageView;
    private final TextView titleView;
    private String url;

    public Fc_shareToFriends(Context context) {
        this(context, null);
    }

    public Fc_shareToFriends(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setBackgroundColor(0xfff3f3f5);
        // 44 dp converted to pixels by the screen density; at density 3 the image is 132 px
        // square.
        int size = (int) (44 * context.getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        box.addView(imageView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setMaxLines(2);
        // Zero width with weight 1 lets the title take all the box width left after the image.
        box.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /** source is the app the link was shared from; it is shown after the title when present. */
    public void setShare(String content, String title, String url, String image, String source) {
        this.url = url;
        contentView.setText(content);
        // Visibility is set on every call, so a reused view shows its text again after an empty
        // one hid it.
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        // For title "News" and source "App" the text is "News" with "App" on the next line, which
        // already fills the two-line limit.
        titleView.setText(TextUtils.isEmpty(source) ? title : title + "\n" + source);
        ImageLoader.loadImage(getContext(), image, "", R.drawable.defaultpic, imageView);
    }
}

/*
 * Shows a post's shared video as a cover image above its title, both filled by setData from the
 * post's mylVideoShare entry. A tap on the view hands that same entry to AppController to open the
 * video's personal space.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.glide.ImageLoader;

/**
 * A shared video of a post: its cover and title; a tap opens the video's personal space.
 */
public class Fc_MylVideoShareView extends LinearLayout {
    public MylVideoShareData videoInfo;
    private final ImageView coverView;
    private final TextView titleView;

    public Fc_MylVideoShareView(Context context) {
        this(context, null);
    }

    public Fc_MylVideoShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is twice the height of one image cell in a picture post's grid.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.fc_item_gv_item_iv_h) * 2));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any setData call do nothing.
                if (videoInfo != null) {
                    AppController.openVideoPersonalSpace(getContext(), videoInfo);
                }
            }
        });
    }

    public void setData(CircleBlog item) {
        // item.mylVideoShare must be non-null, since its fields are read right away; the adapter
        // uses this layout only for posts whose mylVideoShare is set.
        videoInfo = item.mylVideoShare;
        ImageLoader.loadImage(getContext(), videoInfo.coverUrl, "", R.drawable.defaultpic, coverView);
        titleView.setText(videoInfo.dynamicTitle);
    }
}

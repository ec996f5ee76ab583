package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import java.io.File;

/**
 * 视频消息视图: the video's cover with a play mark over it. While the video downloads, the click
 * handler swaps the play mark for the turning loadingImage.
 */
public class MsgVideoView extends FrameLayout implements MessageConsumer {

    public ImageView coverImage;
    public ImageView playImage;
    public ImageView loadingImage;

    public MsgVideoView(Context context) {
        this(context, null);
    }

    public MsgVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = getResources().getDimensionPixelSize(R.dimen.dp160);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(size, size));
        playImage = new ImageView(context);
        playImage.setImageResource(R.drawable.media_play);
        addView(playImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingImage = new ImageView(context);
        loadingImage.setImageResource(R.drawable.title_loading);
        loadingImage.setVisibility(GONE);
        addView(loadingImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // The local cover when there is one, else the cover's file id, which is its URL.
        Object cover = !TextUtils.isEmpty(message.thumbnailPath) && new File(message.thumbnailPath).exists()
                ? new File(message.thumbnailPath) : message.thumbnailFileId;
        Glide.with(getContext()).load(cover).into(coverImage);
    }
}

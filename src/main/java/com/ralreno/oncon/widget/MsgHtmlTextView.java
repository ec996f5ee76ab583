/*
 * Builds in code a vertical stack of three parts: a title line, a link row of icon, text and
 * arrow, and a content row of text and a cropped image. The views are public fields so a parsed
 * message model can fill them. setMessage passes this view to bindView on the result of
 * MessageParser.parse.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.MessageParser;

/**
 * The bubble of an HTML message. A rich link fills the icon, the text and the indicator line; a
 * dialog-box template fills the title, the content and its image.
 */
public class MsgHtmlTextView extends LinearLayout {

    public TextView titleView;
    public ImageView iconView;
    public TextView textView;
    public View indicatorView;
    public TextView contentView;
    public ImageView imageView;

    public MsgHtmlTextView(Context context) {
        this(context, null);
    }

    public MsgHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Eight times the dp6 dimension, shared by the link icon and the content image so the two
        // squares match.
        int imageSize = getResources().getDimensionPixelSize(R.dimen.dp6) * 8;
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout linkRow = new LinearLayout(context);
        linkRow.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        linkRow.addView(iconView, new LayoutParams(imageSize, imageSize));
        textView = new TextView(context);
        // Width 0 with weight 1 lets the text take all the room left beside the fixed icon and the
        // arrow.
        linkRow.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.arrow);
        // Kept only as a View, so code using the field can change its visibility or layout but not
        // its image without a cast.
        indicatorView = arrow;
        linkRow.addView(indicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(linkRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout contentRow = new LinearLayout(context);
        contentRow.setGravity(Gravity.CENTER_VERTICAL);
        contentView = new TextView(context);
        contentRow.addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        imageView = new ImageView(context);
        // Centre-crop fills the fixed square and cuts off the overflow of pictures that are not
        // square.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentRow.addView(imageView, new LayoutParams(imageSize, imageSize));
        addView(contentRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 由消息的内容模型（富链接、对话框模板）填充各控件 */
    public void setMessage(SIXmppMessage message) {
        MessageParser.parse(message).bindView(this);
    }

    /** 聊天记录中的气泡底色 */
    public void setRecordBG(int colorRes) {
        setBackgroundResource(colorRes);
    }
}

/*
 * Renders a link-card chat message: the message's extension parameters supply a title,
 * description, source, link and image, which fill an inflated card, and tapping the card opens the
 * link in WebViewActivity. All four constructors call initViews, so the child views are bound
 * before setMessage can run. setMessage reassigns the parsed fields on each call, and the click
 * listener reads the link field only when tapped. Long-click listeners and tags set on this view
 * are forwarded to the content card, so the card receives the gestures and carries the same tags.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;

import java.util.HashMap;

import unnamed.ImageLoader;

/**
 * 消息链接类型
 * 标题、内容、来源
 */
public class MsgLinkView extends LinearLayout implements MessageConsumer {

    public ImageView imageView;
    public TextView titleView, descView, sourceView;
    public LinearLayout contentLayout, sourceLayout, rootLayout;

    /**
     * Values from the latest setMessage call. The click listener reads link at tap time, so a tap
     * always uses the most recently bound link.
     */
    private String title, desc, link, imageUrl, source;
    private String messageId;

    public MsgLinkView(Context context) {
        super(context);
        initViews();
    }

    public MsgLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_link, this);
        imageView = (ImageView) findViewById(R.id.image);
        titleView =  (TextView) findViewById(R.id.title);
        descView =  (TextView) findViewById(R.id.desc);
        sourceView =  (TextView) findViewById(R.id.source);
        contentLayout =  (LinearLayout) findViewById(R.id.content);
        sourceLayout =  (LinearLayout) findViewById(R.id.sourceLL);
        rootLayout =  (LinearLayout) findViewById(R.id.rootLL);
        // Replaces the root's layout params from the XML: the width comes from
        // MsgTextHelper.getMsgWidthWithChooser and the height wraps the content.
        LayoutParams layoutParams= new LayoutParams(MsgTextHelper.getMsgWidthWithChooser(getContext()), LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setMessage(SIXmppMessage mMsg) {
        HashMap<String, String> params = MsgTextHelper
                .parseExtendParams(mMsg.textContent);
        // Any exception in the binding below is caught and ignored. Views set before the failure
        // keep their new values, and later ones keep whatever they showed before.
        try {
            messageId = mMsg.id;
            // Each key missing from the parsed map falls back to an empty string rather than null.
            title = params.containsKey("title") ? params.get("title") : "";
            titleView.setText(title);
            desc = params.containsKey("desc") ? params.get("desc") : "";
            descView.setText(desc);
            source = params.containsKey("source") ? params.get("source") : "";
            if (TextUtils.isEmpty(source)) {
                sourceLayout.setVisibility(View.GONE);
            } else {
                // A source that starts with "gz" is shown as the display name the IM controller
                // gives for it. Any other value is shown exactly as sent.
                String sourceName = source.startsWith("gz")
                        ? ImData.getInstance().getImController().getDisplayName(source)
                        : source;
                sourceView.setText(sourceName);
                sourceLayout.setVisibility(View.VISIBLE);
            }
            link = params.containsKey("link") ? params.get("link") : "";
            imageUrl = params.containsKey("img_url") ? params.get("img_url") : "";
            // Outgoing messages get the outgoing bubble and a right-aligned source line. Every
            // other source type gets the incoming bubble and left alignment.
            if (mMsg.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                contentLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
                sourceLayout.setGravity(Gravity.RIGHT);
            } else {
                contentLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
                sourceLayout.setGravity(Gravity.LEFT);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                // When the image URL equals the app_live_share_2_circle_icon string resource, the
                // local msg_61_icon drawable is shown and nothing is fetched, since the URL and
                // path are empty.
                if (TextUtils.equals(imageUrl, getContext().getString(R.string.app_live_share_2_circle_icon))) {
                    ImageLoader.loadImage(getContext(), "", "", R.drawable.msg_61_icon, imageView);
                } else {
                    final String name = !TextUtils.isEmpty(imageUrl) ? MessageUtils.getFileName(imageUrl) : "";
                    // The cache path puts the message id before the file name. For example, id
                    // "42" and name "a.png" give the file dir plus "42a.png", so the same image
                    // name in two messages maps to two files.
                    String iconFileUri = PathUtils.getFileDir() + messageId + name;
                    ImageLoader.loadImage(getContext(), imageUrl, iconFileUri, R.drawable.file_post, imageView);
                }
            }


            // A new listener replaces the previous one on each bind. It passes the current link as
            // the "url" extra.
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), WebViewActivity.class);
                    i.putExtra("url", link);
                    getContext().startActivity(i);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Redirects long clicks to the content card instead of this outer layout.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        contentLayout.setOnLongClickListener(l);
    }

    /**
     * The tag is stored on this view and on the card under the same key, so a handler given either
     * view can read it.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        contentLayout.setTag(key, tag);
    }


}

/*
 * Renders an article card. setMessage parses key/value parameters from the message text, keeps
 * title, brief, author, public account, detail URL and image URL in fields, and fills the inflated
 * views. The cover image goes through ImageLoader with a cache path built from the message id.
 * Tapping the card opens IMNewsDetailActivity with the stored fields. Tapping the author row opens
 * the public account through PublicAccountController. Long-click listeners and keyed tags are
 * redirected to the inner content layout.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.PublicAccountController;

import java.util.HashMap;

import unnamed.ImageLoader;

/**
 * 图文消息视图
 */

public class MsgImageTextView extends LinearLayout implements MessageConsumer {
    public TextView authorView;
    public LinearLayout authorLayout;
    public ImageView image;
    public TextView briefView;
    public TextView titleView;
    public LinearLayout contentLayout;

    public LinearLayout rootLayout;
    /**
     * These fields are rewritten on each setMessage and read by the click listeners at click time,
     * so a tap always uses the values of the last bound message.
     */
    private String msgId;
    private String detailUrl;
    private String brief;
    private String pubAccount;
    private String author;
    private String imageUrl;
    private String title;
    private PublicAccountController controller;

    public MsgImageTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_imagetext, this);
        image = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        briefView = findViewById(R.id.brief);
        authorView = findViewById(R.id.author);
        contentLayout = findViewById(R.id.content);
        authorLayout = findViewById(R.id.authorLL);
        rootLayout = findViewById(R.id.rootLL);

        // The card width is three fifths of BaseActivity.screenWidth in integer arithmetic,
        // multiplied first. For example, a 1080 px screen gives 3240 / 5 = 648 px.
        LayoutParams layoutParams = new LayoutParams(BaseActivity.screenWidth * 3/5, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
        // The controller is created once per view and reused by every author-row tap.
        controller = new PublicAccountController(getContext());
    }


    @Override
    public void setMessage(final SIXmppMessage message) {
        // This parse sits outside the try block, so an exception thrown by it reaches the caller.
        HashMap<String, String> msgExtendParams = MsgTextHelper.parseExtendParams(message.textContent);

        try {
            msgId = message.id;
            // A missing key becomes an empty string, so absent parameters never leave null in the
            // fields or the intent extras.
            title = msgExtendParams.containsKey("title")? msgExtendParams.get("title"):"";
            titleView.setText(title);
            brief = msgExtendParams.containsKey("brief")? msgExtendParams.get("brief"):"";
            briefView.setText(brief);
            pubAccount = msgExtendParams.containsKey("pub_account")? msgExtendParams.get("pub_account"):"";
            author = msgExtendParams.containsKey("author")? msgExtendParams.get("author"):"";
            // An empty or missing author hides the whole author row, which also removes its tap
            // target.
            if (TextUtils.isEmpty(author)) {
                authorLayout.setVisibility(GONE);
            } else {
                authorLayout.setVisibility(VISIBLE);
                authorView.setText(author);
            }
            detailUrl = msgExtendParams.containsKey("detail_url")? msgExtendParams.get("detail_url"):"";
            imageUrl = msgExtendParams.containsKey("image_url")? msgExtendParams.get("image_url"):"";
            // Sent cards get the outgoing background and a right-aligned author row. Every other
            // source type gets the incoming look.
            if(message.sourceType== SIXmppMessage.SourceType.SEND_MESSAGE){
                contentLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
                authorLayout.setGravity(Gravity.RIGHT);
            }else {
                contentLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
                authorLayout.setGravity(Gravity.LEFT);
            }

            // fileName stays empty without an image URL, so localPath is then just the cache path
            // plus the message id. For example, id "m1" and a URL whose getFileName result is
            // "a.jpg" give the cache path followed by "m1a.jpg".
            String fileName = "";
            if(!TextUtils.isEmpty(imageUrl)){
                fileName = MessageUtils.getFileName(imageUrl);
            }
            String localPath = PathUtils.getCachePath() + msgId + fileName;


            // The remote URL, the local cache path and R.drawable.file_post are all passed to
            // ImageLoader together.
            ImageLoader.loadImage(getContext(), imageUrl, localPath, R.drawable.file_post, image);
            // Each bind replaces the previous listener. isSend comes from the captured message,
            // while the other extras come from the fields.
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), IMNewsDetailActivity.class);
                    intent.putExtra("key_news_url", detailUrl);
                    intent.putExtra("key_news_title", title);
                    intent.putExtra("msgIdStr", msgId);
                    intent.putExtra("brief", brief);
                    intent.putExtra("pub_account", pubAccount);
                    intent.putExtra("author", author);
                    intent.putExtra("image_url", imageUrl);
                    intent.putExtra("isSend", message.sourceType== SIXmppMessage.SourceType.SEND_MESSAGE);
                    getContext().startActivity(intent);
                }
            });
            authorLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.openPublicAccount(pubAccount);
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Long-click listeners attach to contentLayout, the same area that handles taps, instead of
     * the outer LinearLayout.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        contentLayout.setOnLongClickListener(l);
    }

    /**
     * Keyed tags are stored on both this view and contentLayout, so code that receives
     * contentLayout in a callback, such as the redirected long-click, can read the same tag.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        contentLayout.setTag(key, tag);
    }

    public MsgImageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}

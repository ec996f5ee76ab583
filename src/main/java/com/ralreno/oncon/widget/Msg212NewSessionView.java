/*
 * Shows a new-session message with a title, content text and an icon, all filled by the
 * MessageParser result that setMessage binds to this view. Unlike the other message views it keeps
 * no reference to the message, and long presses and tags are routed to its inner root layout.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.group.announce.GroupAnnounce;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import unnamed.MessageParser;

public class Msg212NewSessionView extends LinearLayout implements MessageConsumer {
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;

    private GroupAnnounce announce;

    public Msg212NewSessionView(Context context) {
        super(context);
        initView();
    }

    public Msg212NewSessionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Msg212NewSessionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Msg212NewSessionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_212_newsession, this);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        iconView = findViewById(R.id.icon);
        rootLayout = findViewById(R.id.rootLL);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Nothing is stored; each call parses the message again and binds the fresh result.
        MessageParser.parse(message).bindView(this);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Long presses go to the inner root layout, and setTag below copies tags there too, so a
        // long-press handler reading tags from the view it receives finds them.
        rootLayout.setOnLongClickListener(l);
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        rootLayout.setTag(key, tag);
    }
}

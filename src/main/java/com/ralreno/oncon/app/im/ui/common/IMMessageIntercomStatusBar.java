/*
 * Shows a bar saying that people are in a multi-party intercom for a bound conversation. bind must
 * run before updateStatusText or refreshForUser reaches it, because the text reads the bound
 * conversation. setContactController must also be called first, because the first member's name
 * comes from it. On bind, visibility follows the conversation's unread count; on refreshForUser,
 * it follows whether threadId matches any thread's username.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.List;

/*
 *多方对讲
 *
 */
public class IMMessageIntercomStatusBar extends LinearLayout {

    @SuppressLint("NewApi")
    public IMMessageIntercomStatusBar(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public IMMessageIntercomStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IMMessageIntercomStatusBar(Context context) {
        super(context);
        initViews();
    }

    private TextView statusText;
    private ContactController contactController;
    private ChatConversation intercomGroup;
    /**
     * Both strings are read from the application's resources once, when the view is constructed.
     */
    private String etcText = MyApplication.getInstance().getString(R.string.etc);
    private String inConfText = MyApplication.getInstance().getString(R.string.im_intercom_in_conf);
    private String name;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.app_im_message_intercomstatusbar, this);
        statusText = findViewById(R.id.im_message_intercomstatus_TV);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void refreshForUser(List<SIXmppThreadInfo> threads, String threadId) {

        SIXmppThreadInfo confInfo = null;

        // Linear scan that stops at the first thread whose username equals threadId; an empty list
        // leaves confInfo null, so the bar is hidden.
        for (SIXmppThreadInfo tmpInfo : threads) {
            if (tmpInfo.username.equals(threadId)) {
                confInfo = tmpInfo;
                break;
            }
        }

        if (null == confInfo) {
            hide();
        }
        else {
            updateStatusText();
        }

    }

    public void updateStatusText() {
        this.setVisibility(VISIBLE);
        StringBuffer sb = new StringBuffer();
        // With an unread count of 1 the text is the first member's display name followed by the
        // in-conference text. With 3 it is that name, the etc text, then the in-conference text.
        // With 0 only the in-conference text remains.
        if (intercomGroup.getUnreadCount() >= 1 ) {
            sb.append(contactController.getDisplayName(intercomGroup.getMemberIds().get(0)));
        }
        if ( intercomGroup.getUnreadCount() > 1 ) {
            sb.append(etcText);
        }
        sb.append(inConfText);
        statusText.setText(sb.toString());
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public void bind(ChatConversation conference,String name) {
        this.intercomGroup = conference;
        this.name = name;
        // Only a positive unread count shows the bar on binding; zero or a negative count hides
        // it.
        if (conference.getUnreadCount() > 0 ) {
            updateStatusText();
        } else {
            hide();
        }
        this.setOnClickListener(clickListener);
    }

    public void setContactController(ContactController contactController) {
        this.contactController = contactController;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Renders a SIP chat message as two avatars, a type icon and a fixed caption; the message's own
 * text is never displayed. The avatars follow the message direction: for a received message
 * msg.from goes in the left avatar and the local user's mobile in the right one, and otherwise the
 * two swap places.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import unnamed.UserSession;

public class MsgSIPView extends LinearLayout implements MessageConsumer {
    public TextView messageText;
    public HeadImageView fromHead;
    public ImageView typeIcon;
    public HeadImageView toHead;

    public MsgSIPView(Context context) {
        super(context);
        initView();
    }

    public MsgSIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgSIPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates message_sip into this layout and caches its four child views; every constructor
     * calls it, so the fields are set before setMessage runs.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_sip, this);
        messageText = findViewById(R.id.message_sip_msg);
        fromHead = findViewById(R.id.message_sip_from);
        typeIcon = findViewById(R.id.message_sip_type);
        toHead = findViewById(R.id.message_sip_to);
    }


    @Override
    public void setMessage(SIXmppMessage msg) {
        if (msg.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
            fromHead.setMobile(msg.from);
            toHead.setMobile(UserSession.getInstance().getMobile());
        } else {
            fromHead.setMobile(UserSession.getInstance().getMobile());
            toHead.setMobile(msg.from);
        }
        // Calling equals on the constant sends a null textContent to the plain SIP branch instead
        // of throwing.
        if (MsgTextHelper.missedSipMsgInfo.equals(msg.textContent)) {
            typeIcon.setImageResource(R.drawable.ic_im_missed_sip);
            messageText.setText(R.string.missed_sip_msg_info);
        } else {
            typeIcon.setImageResource(R.drawable.ic_im_sip);
            messageText.setText(R.string.sip_msg_info);
        }
    }

}

/*
 * Shows the fixed message_secret_chat_tip layout as a chat row; setMessage ignores its argument,
 * so every bound message looks the same.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

public class MsgSecretChatTipView extends LinearLayout implements MessageConsumer {

    public MsgSecretChatTipView(Context context) {
        super(context);
        initView();
    }

    public MsgSecretChatTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgSecretChatTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MsgSecretChatTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Each of the four constructors calls this, so the tip is present however the view is created.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_secret_chat_tip, this);
    }

    /**
     * Nothing is read from the message, and the inflated tip stays unchanged when the row is
     * rebound.
     */
    @Override
    public void setMessage(SIXmppMessage msg) {
    }
}

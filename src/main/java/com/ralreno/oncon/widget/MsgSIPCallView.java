/*
 * Shows a call-record bubble whose layout side depends on whether the message was received or
 * sent. Each setMessage clears and re-inflates the left or right layout and looks up the icon and
 * text views again. It then hands TYPE_179 and TYPE_180 messages to MessageParser for binding, and
 * sets the icon and status text from MsgTextHelper for every other type.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;

import unnamed.MessageParser;

public class MsgSIPCallView extends LinearLayout implements MessageConsumer {

    /**
     * Reassigned on every setMessage, because the layout is inflated there rather than in the
     * constructors.
     */
    public ImageView callTypeIcon;
    public TextView callDescView;

    public MsgSIPCallView(Context context) {
        super(context);
    }


    public MsgSIPCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MsgSIPCallView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setMessage(SIXmppMessage message) {

        try {
            // Views from the previous bind are removed first; otherwise each inflate would add
            // another copy of the layout.
            removeAllViews();

            if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType) {
                LayoutInflater.from(getContext()).inflate(R.layout.message_sipcall_left, this);
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.message_sipcall_right, this);
            }

            callTypeIcon = (ImageView)findViewById(R.id.calltype);

            callDescView = (TextView)findViewById(R.id.calldesc);
            if (SIXmppMessage.ContentType.TYPE_179 == message.contentType
                    || SIXmppMessage.ContentType.TYPE_180 == message.contentType) {
                MessageParser.parse(message)
                        .bindView(this);
            } else {
                callTypeIcon.setImageResource(MsgTextHelper.getSipCallIconRes(message));
                callDescView.setText(MsgTextHelper.getSipCallStatusText(message));
                
            }
        } catch (Exception e) {
            // Any exception during inflation or binding is logged and swallowed, which can leave
            // the bubble partly filled.
            Log.e("MsgSIPCallView", "Failed to bind call message", e);
        }
    }
}

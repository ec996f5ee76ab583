/*
 * Shows an intercom message as one line of text. A received message shows the sender's display
 * name followed by the im_intercom_msg string; any other source type shows im_intercom_init_msg.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

public class IntercomMessageView extends LinearLayout implements MessageConsumer {

    public TextView nameView;
    /**
     * The owner must assign this before setMessage handles a received message, because it is used
     * without a null check.
     */
    public ContactController contactController;

    public IntercomMessageView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.message_intercom, this);
        nameView = (TextView) findViewById(R.id.message_intercom_name);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Every sourceType other than RECEIVE_MESSAGE takes the else branch and shows the fixed
        // string.
        if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
            nameView.setText(contactController.getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.im_intercom_msg));
        } else {
            nameView.setText(R.string.im_intercom_init_msg);
        }
    }
}

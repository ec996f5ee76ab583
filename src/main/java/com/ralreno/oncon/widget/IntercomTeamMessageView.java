/*
 * Shows a team intercom event as one line by matching the message text against two fixed prefixes.
 * A match shows the sender's display name followed by the create_team or close_team string. It
 * reuses the message_intercom layout.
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

public class IntercomTeamMessageView extends LinearLayout implements MessageConsumer {

    public TextView nameView;
    /**
     * Must be set before setMessage sees a matching message, because it is used without a null
     * check.
     */
    public ContactController contactController;


    public IntercomTeamMessageView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.message_intercom, this);
        nameView = (TextView) findViewById(R.id.message_intercom_name);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        String content = message.textContent;
        // A null body becomes an empty string so startsWith can run; an empty body matches neither
        // prefix.
        if (content == null) {
            content = "";
        }
        // The two prefixes differ only in their last subtype value. If neither matches, nameView
        // keeps the text it already had, which may come from a message shown earlier.
        if (content.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=1")) {
            nameView.setText(contactController.getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.create_team));
        } else if (content.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=32|||subtype=2")) {

            nameView.setText(contactController.getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.close_team));
        }
    }
}

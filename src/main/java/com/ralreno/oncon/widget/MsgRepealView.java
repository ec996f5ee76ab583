/*
 * Shows the notice that a message was recalled, naming who did it, and a re-edit link that stays
 * visible only for the remaining recall window. setMessage stores the message and builds the text
 * from an actor label plus the repeal string. When MessageUtils.canRecallMessage allows it,
 * setMessage shows the link and schedules a task that hides it after
 * MessageUtils.getRecallRemainingTime. Tapping the link dispatches the stored message through
 * ImData. isGroupChat must be set before setMessage, because it decides the actor label for
 * received messages.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.ContactController;

public class MsgRepealView extends LinearLayout implements MessageConsumer {

    public TextView messageView;
    public TextView reeditView;
    public boolean isGroupChat;
    SIXmppMessage message;
    Handler handler;
    Runnable hideReeditTask;

    public MsgRepealView(Context context) {
        super(context);
        initViews();
    }

    public MsgRepealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MsgRepealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void scheduleHideReedit() {
        // Any pending hide task is removed before posting again, so a rebind cannot leave an
        // earlier timer that hides the link too soon.
        handler.removeCallbacks(hideReeditTask);
        handler.postDelayed(hideReeditTask, MessageUtils.getRecallRemainingTime(message));
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_repeal, this);
        messageView = (TextView) findViewById(R.id.message_repeal_msg);
        messageView.setMaxWidth(MsgTextHelper.getMsgWidthWithOther(getContext()));
        reeditView = (TextView)findViewById(R.id.reedit);
        reeditView.setOnClickListener(v -> {
            if (message != null) {
                ImData.getInstance().dispatchSingleMessage(message);
            }
        });
        // The no-argument Handler is tied to the looper of the constructing thread, and the hide
        // task runs there.
        handler = new Handler();
        hideReeditTask = () -> reeditView.setVisibility(View.GONE);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        this.message = message;
        ContactController contactController = ImData.getInstance().getImController();
        String repealWord = getResources().getString(R.string.repeal_a_msg);
        String actor;
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
            actor = getResources().getString(R.string.you);
        } else {
            // Received messages show the sender's full display name only in group chats;
            // one-to-one chats use the generic other-side string.
            if (isGroupChat) {
                actor = contactController.getFullDisplayName(message.from);
            } else {
                actor = getResources().getString(R.string.the_other_side);
            }
        }
        // The actor label is joined to the repeal word directly, with no separator added here.
        messageView.setText(actor + repealWord);
        if (MessageUtils.canRecallMessage(message)) {
            reeditView.setVisibility(VISIBLE);
            scheduleHideReedit();
        } else {
            reeditView.setVisibility(GONE);
        }
    }

}

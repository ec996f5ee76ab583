/*
 * Shows the delivery state of an outgoing chat message as a coloured caption with an optional
 * icon, and opens the read list when tapped. bindMessage stores the message and contact id and
 * redraws at once. setStatus changes the bound message and schedules the redraw through
 * StatusHandler, so bindMessage must come first. updateStatusView maps each send status to text,
 * colour and icon visibility. A non-empty onconId is what enables the unread wording, the icon and
 * the tap action.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageReadListActivity;

/**
 * 用于展示消息发送状态
 *
 */
public class MsgSendStatusView extends LinearLayout implements View.OnClickListener {

    /**
     * True after a redraw that set a status caption; false for any status outside the four handled
     * cases.
     */
    public boolean hasStatus = false;
    private SIXmppMessage message;
    private TextView memo;
    private ImageView icon;
    private int position;
    private int selectedIndex = -1;

    private long updateTime = 0;

    private String onconId;


    /**
     * The only message code StatusHandler acts on; any other code is ignored.
     */
    private final static int MSG_UPDATE_STATUS = 0;

    @SuppressLint("HandlerLeak")
    private class StatusHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_STATUS:
                    updateStatusView();
                    break;
            }
        }
    }

    /**
     * Handler's no-argument constructor binds to the current thread's Looper, so redraws requested
     * by setStatus run on the thread that built the view.
     */
    private StatusHandler statusHandler = new StatusHandler();

    public MsgSendStatusView(Context context) {
        super(context);
        initView();
    }

    public MsgSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("NewApi")
    public MsgSendStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Passes the contact id and message id and waits for a result under REQUEST_UPDATE_MSG; the
     * cast requires the view's context to be an Activity.
     */
    private void startReadListActivity() {
        Intent i = new Intent(getContext(), IMMessageReadListActivity.class);
        i.putExtra("onconid", onconId);
        i.putExtra("msgId", message.id);
        ((Activity) getContext()).startActivityForResult(i, IMGroupMessageListActivity.REQUEST_UPDATE_MSG);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_sendstatus, this);
        memo = (TextView) findViewById(R.id.memo);
        icon = (ImageView) findViewById(R.id.icon);
        // The whole view takes clicks, and onClick decides by status whether anything happens.
        setOnClickListener(this);
    }

    private void updateStatusView() {
        // The icon is hidden at the start of each redraw, so a reused row does not keep it; only
        // the ARRIVED and READED branches show it again.
        icon.setVisibility(View.GONE);
        switch (message.status) {
            case STATUS_ERROR:
                memo.setText(R.string.im_unarrived);
                memo.setTextColor(Color.RED);
                hasStatus = true;
                break;
            case STATUS_SENT:
                memo.setText(R.string.send);
                memo.setTextColor(getContext().getResources()
                        .getColor(R.color.im_send));
                hasStatus = true;
                break;
            case STATUS_ARRIVED:
                if (AppSettings.readReceiptEnabled) {
                    if (!TextUtils.isEmpty(onconId)) {
                        memo.setTextColor(getContext().getResources()
                                .getColor(R.color.im_noread));
                        // With a contact id and read receipts on, an unread count is shown only
                        // when it is meaningful: noread_count "3" with showNoreadCount on gives
                        // the count string, while "0", an empty value or the setting off falls
                        // back to the generic partly-unread text.
                        if (!TextUtils.isEmpty(message.noread_count)
                                && !message.noread_count.equals("0")
                                && AppSettings.showNoreadCount) {
                            memo.setText(getContext().getString(
                                    R.string.msg_sendstatus_noread,
                                    message.noread_count));
                        } else {
                            memo.setText(R.string.msg_sendstatus_partnoread);
                        }
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        // Without a contact id, or with read receipts off, ARRIVED only reports
                        // that the message reached the server.
                        memo.setText(R.string.msg_sendstatus_toserver);
                        memo.setTextColor(getContext().getResources()
                                .getColor(R.color.im_send));
                    }
                } else {
                    memo.setText(R.string.msg_sendstatus_toserver);
                    memo.setTextColor(getContext().getResources().getColor(
                            R.color.im_send));
                }
                hasStatus = true;
                break;
            case STATUS_READED:
                memo.setText(R.string.msg_sendstatus_readed);
                memo.setTextColor(getContext().getResources().getColor(
                        R.color.im_send));

                if (!TextUtils.isEmpty(onconId)) {
                    icon.setVisibility(View.VISIBLE);
                }
                hasStatus = true;
                break;
            default:
                hasStatus = false;
                // Clearing the text keeps a reused row from showing the previous message's status.
                memo.setText("");
                break;
        }
    }

    public void setStatus(SIXmppMessage.SendStatus sendStatus, String noread_count) {
        // Changes the shared message object itself, so other holders of it see the new status and
        // noread_count.
        message.status = sendStatus;
        message.noread_count = noread_count;
        statusHandler.sendEmptyMessage(MSG_UPDATE_STATUS);
    }

    public void bindMessage(SIXmppMessage msg, String onconId) {
        this.message = msg;
        this.onconId = onconId;
        updateStatusView();
    }

    @Override
    public void onClick(View v) {
        // Only delivered or read messages react to a tap.
        switch (message.status) {
            case STATUS_ARRIVED:
            case STATUS_READED:
                // 开通中央云传阅读功能,单人聊天不提示
                if (AppSettings.readReceiptEnabled) {
                    if (!TextUtils.isEmpty(onconId)) {
                        startReadListActivity();
                    }
                }
                break;

            default:
                break;
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

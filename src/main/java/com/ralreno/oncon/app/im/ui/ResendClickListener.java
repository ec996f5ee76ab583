/*
 * Shows a dialog confirming a resend of the message picked from messages by the tapped view's
 * position tag. With no network the dialog shows only a warning and a confirm button. Otherwise it
 * offers cancel, resend and, for text messages in P2P threads, sending the text as an SMS. Resend
 * uses the group, batch or one-to-one send path according to threadType, then notifies the
 * callback.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.core.util.SmsSender;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.data.ImCoreManager;

import java.util.List;

import unnamed.MessageCallback;
import unnamed.NetworkUtil;

/**
 * 消息重发
 * 
 */
public class ResendClickListener implements View.OnClickListener {

	Context context;

	String threadId;
    SIXmppThreadInfo.Type threadType;
	MessageCallback callback;

    private List<SIXmppMessage> messages;

    NetworkUtil networkHelper;

    public ResendClickListener(Context context, List<SIXmppMessage> messages, String threadId, SIXmppThreadInfo.Type threadType, MessageCallback callback) {

        this.context = context;
        this.messages = messages;
		this.threadId = threadId;
        this.threadType = threadType;
		this.callback = callback;

        networkHelper = new NetworkUtil(context);
    }

	@Override
	public void onClick(View view) {
		// The Integer position tag must be set when the row is bound; a missing tag makes the
		// unboxing throw.
		int position = (Integer) view.getTag(R.id.tag_position);
		final SIXmppMessage message = messages.get(position);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.app_name);
        if (NetworkUtil.isNetworkConnected(context)) {
            dialog.setMessage(R.string.msg_resend_content);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });

            // The SMS option appears only for text messages in P2P threads, with message.to as the
            // recipient.
            if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT&& SIXmppThreadInfo.Type.P2P == threadType) {
                dialog.setNeutralButton(R.string.dialog_to_sendmessage,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                SmsSender.sendSms(context, message.to, message.textContent);
                            }
                        });
            }

            dialog.setPositiveButton(R.string.msg_sendstatus_resend,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Group resends pass true to sendMessage, batch threads use the
                            // connection's batch send, and every other type, P2P included, goes
                            // through the one-to-one chat for threadId.
                            if (SIXmppThreadInfo.Type.GROUP == threadType) {
                                ImCoreManager.getInstance().getGroupChatManager().createChat(threadId).sendMessage(message, true);
                            } else {
                                if (SIXmppThreadInfo.Type.BATCH == threadType) {
                                    ImCoreManager.getInstance().getConnection().sendBatchMsg(message);
                                } else {
                                    ImCoreManager.getInstance().getChatManager().createChat(threadId).sendMessage(message);
                                }
                            }

                            // Runs right after the send call, on the resend path only, not after
                            // cancel or SMS.
                            if(callback != null) {
                                callback.onResent();
                            }
                        }
                    });
        } else {
            // Without a network there is no resend button, and the only action closes the dialog.
            dialog.setMessage(R.string.im_warning_network_check2);

            dialog.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });
        }
		dialog.show();

	}


}

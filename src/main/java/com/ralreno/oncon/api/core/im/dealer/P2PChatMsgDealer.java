/*
 * Sorts one incoming one-to-one message by its trimmed body. Server receipts go to
 * MsgSender.sendSuccess. Peer receipts go to MsgManager.readed or arrivedSuccess. Everything else
 * is converted to an SIXmppMessage and passed to handleMessage. A message sent by this same
 * account from another terminal becomes an outgoing, arrived message filed under its receiver, and
 * it completes a pending recall when MsgSender lists its stanza id. Messages that cannot be
 * converted, or that are already stored, only get sendFeedbackMessage.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

/**
 * 单聊消息：server and peer receipts, recalls, and chat messages.
 */
public class P2PChatMsgDealer extends ChatMsgDealer {

    public void handleP2PMessage(Message message) {
        String body = OnconIMMessage.getMsgBody(message);
        // A null body becomes "" so the prefix checks below cannot throw, and trimming keeps
        // leading whitespace from defeating those prefix matches.
        body = body == null ? "" : body.trim();
        // Takes the text before the first "@" of the sender address, so a sender "u1@server/res"
        // gives peer "u1". The receipt branches use this value.
        String peer = message.getFrom().toString().split("@")[0];
        // 服务器回执：消息已发出
        if (body.startsWith("server_feedback_msg@@@ralreno-oncon@@@v1.0")
                || body.startsWith("server_feedback_client_msg@@@ralreno-oncon@@@v1.0")) {
            MsgSender.getInstance().sendSuccess(peer, message);
            // Receipts stop here, so they are never converted into an SIXmppMessage or stored.
            return;
        }
        // 对方回执：subtype=1已阅，否则已送达
        if (body.startsWith("m1_feedback_msg@@@ralreno-oncon@@@v1.0")) {
            // The test looks for "subtype=1" anywhere in the body, not in a parsed field. Any
            // other receipt counts as delivered.
            if (body.contains("subtype=1")) {
                MsgManager.getInstance().readed(peer, message);
            } else {
                arrivedSuccess(peer, message);
            }
            return;
        }
        SIXmppMessage im = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        // A stanza that does not convert is still answered, and nothing is stored.
        if (im == null) {
            sendFeedbackMessage(message);
            return;
        }
        // 本账号在其他终端发出的消息
        boolean mine = im.from.equals(ConnectionManager.getInstance().getUsername());
        // If the sender equals the logged-in username, the message was written on another terminal
        // of this account.
        if (mine) {
            // The sender is this account here, so the thread is keyed by the receiver, and the
            // message is re-marked as sent and arrived.
            im.threadId = im.to;
            im.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            im.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
            // The recall check runs only for this account's own messages. A stanza id found in
            // repealMessageHashMap ends processing through repealSuccess instead of storing.
            if (MsgSender.getInstance().repealMessageHashMap.containsKey(message.getStanzaId())) {
                MsgSender.getInstance().repealSuccess(im.threadId, message);
                return;
            }
        }
        // Duplicate guard: a message already in the database under this thread and id is answered
        // again but not re-stored. This applies, for example, when offline messages are delivered
        // twice.
        if (IMDataDB.getInstance().queryMessageOfThreadById(im.threadId, im.id) != null) {
            sendFeedbackMessage(message);
            return;
        }
        // The last argument is true only for messages from other users. Own-terminal messages pass
        // false.
        handleMessage(message, im, false, !mine);
        // After storing, own-terminal messages are also answered with sendFeedbackMessage.
        if (mine) {
            sendFeedbackMessage(message);
        }
    }
}

package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

/**
 * Shared steps of the message dealers: store a received message, tell the listeners, and answer
 * the server with a feedback message.
 */
public class BaseMsgDealer {

    /** 回执：告诉服务器消息已收到，否则服务器会重发。 */
    protected void sendFeedbackMessage(Message message) {
        MsgSender.getInstance().sendFeedbackMessage(message);
    }

    protected void setNewMsgFlag(SIXmppMessage message) {
        message.newMsgFlag = SIXmppMessage.NewMsgFlag_Y;
    }

    /**
     * Stores the message in thread threadId unless a message with its id is already there, then
     * notifies the receive listeners when needNotify, and sends feedback when needFeedback.
     */
    protected void handleReceivedMessage(String threadId, String nickname, SIXmppMessage im, Message message,
                                         boolean needNotify, SIXmppThreadInfo.Type type, boolean needFeedback) {
        if (im != null) {
            im.threadId = threadId;
            im.chatType = type;
            if (IMDataDB.getInstance().queryMessageOfThreadById(threadId, im.id) == null) {
                IMDataDB.getInstance().insertMessage(threadId, nickname, im, type);
            }
            if (needNotify) {
                MsgManager.notifyReceiveMessage(threadId, im);
            }
        }
        if (needFeedback) {
            sendFeedbackMessage(message);
        }
    }
}

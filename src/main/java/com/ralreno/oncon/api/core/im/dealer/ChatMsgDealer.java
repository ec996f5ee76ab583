package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import org.jivesoftware.smack.packet.Message;

/**
 * 单聊、群聊消息的共同处理。
 */
public class ChatMsgDealer extends BaseMsgDealer {

    /** 已阅回执 */
    protected void sendReadMessage(String to, String id, boolean isGroup) {
        MsgSender.getInstance().sendReadMessage(to, id, isGroup);
    }

    /** The server echoed a message this account sent: it has arrived. */
    protected void arrivedSuccess(String threadId, Message message) {
        MsgManager.getInstance().arrivedSuccess(threadId, message);
    }

    /**
     * Stores and announces a chat message of thread im.threadId. A received recall removes the
     * recalled message instead. Only received messages are marked new and answered with feedback;
     * an echo of this account's own message is not.
     */
    protected void handleMessage(Message message, SIXmppMessage im, boolean isGroup, boolean received) {
        if (received && im.contentType == SIXmppMessage.ContentType.TYPE_REPEAL) {
            MsgSender.getInstance().handleRepeal(im.threadId, message);
            return;
        }
        if (received) {
            setNewMsgFlag(im);
        }
        handleReceivedMessage(im.threadId, im.threadId, im, message, true,
                isGroup ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P, received);
    }
}

/*
 * Converts an incoming stanza into an SIXmppMessage, flags it as new, and files it as a P2P
 * message in the sender's thread through handleReceivedMessage. When conversion returns null, only
 * sendFeedbackMessage is called.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import org.jivesoftware.smack.packet.Message;

/**
 * 000消息（JSON[[...]]）：system messages from 900/901, kept in the sender's thread.
 */
public class ZZZMsgDealer extends BaseMsgDealer {

    public void handleMsg(Message message) {
        SIXmppMessage im = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        if (im == null) {
            sendFeedbackMessage(message);
            return;
        }
        setNewMsgFlag(im);
        handleReceivedMessage(im.from, im.from, im, message, true, SIXmppThreadInfo.Type.P2P, true);
    }
}

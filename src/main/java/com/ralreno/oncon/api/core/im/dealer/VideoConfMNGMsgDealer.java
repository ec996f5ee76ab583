/*
 * Converts an incoming video-conference management stanza into an SIXmppMessage, flags it as new,
 * and hands it to handleReceivedMessage as a P2P message in the sender's thread. A stanza that
 * cannot be converted only gets sendFeedbackMessage. The map argument is never read.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import org.jivesoftware.smack.packet.Message;

import java.util.HashMap;

/**
 * 视频会议管理消息（type=22）：kept in the thread of the user who sent it.
 */
public class VideoConfMNGMsgDealer extends BaseMsgDealer {

    public void handleVideoConfMessage(Message message, HashMap<String, String> map) {
        SIXmppMessage im = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        if (im == null) {
            sendFeedbackMessage(message);
            return;
        }
        setNewMsgFlag(im);
        // im.from is passed twice, so the message is filed under, and attributed to, its sender.
        handleReceivedMessage(im.from, im.from, im, message, true, SIXmppThreadInfo.Type.P2P, true);
    }
}

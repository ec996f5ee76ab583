/*
 * Feeds hand-built Smack stanzas to createSIXmppMessageBySmackMessage and checks the sender,
 * thread and content type of the message it returns. A group stanza from u123_phone gives sender
 * u123 and thread grp1, while one without a resource gives null. A one-to-one stanza takes its
 * thread from the sender's local part, and its extend-format body is typed as a location.
 */
package com.ralreno.oncon.api.core.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

/** Received stanzas become the app's messages: sender, conversation and content type. */
@RunWith(RobolectricTestRunner.class)
public class OnconIMMessageTest {

    @Test
    public void receivedStanzasNameSenderConversationAndType() throws Exception {
        // The group cases pass true as the last argument, and the one-to-one case passes false.
        SIXmppMessage group = OnconIMMessage.createSIXmppMessageBySmackMessage(
                stanza("grp1@conference.im/u123_phone", "hello"), SourceType.RECEIVE_MESSAGE, true);
        assertEquals("u123", group.from);
        assertEquals("grp1", group.threadId);
        assertEquals(ContentType.TYPE_TEXT, group.contentType);

        // a group stanza without the sender's resource is dropped
        assertNull(OnconIMMessage.createSIXmppMessageBySmackMessage(
                stanza("grp1@conference.im", "hello"), SourceType.RECEIVE_MESSAGE, true));

        // the location body as MsgSender writes it
        SIXmppMessage location = OnconIMMessage.createSIXmppMessageBySmackMessage(
                stanza("u9@im/phone", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=2|||coor=gcj02|||long=116.4|||lat=39.9|||loc=Beijing"),
                SourceType.RECEIVE_MESSAGE, false);
        assertEquals("u9", location.threadId);
        assertEquals(ContentType.TYPE_LOC, location.contentType);
    }

    /**
     * Each stanza is addressed to me@im with the fixed id s1; JidCreate.from takes both bare and
     * full JIDs, so the same helper builds every case.
     */
    private static Message stanza(String from, String body) throws Exception {
        Message message = new Message(JidCreate.from("me@im"), body);
        message.setFrom(JidCreate.from(from));
        message.setStanzaId("s1");
        return message;
    }
}

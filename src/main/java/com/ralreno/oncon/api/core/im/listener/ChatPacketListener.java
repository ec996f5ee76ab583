package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 单聊消息。
 */
public class ChatPacketListener extends MsgPacketListener {

    /**
     * One worker handles one-to-one messages in arrival order, so a recall or a receipt that comes
     * with the offline messages is handled after the message it names.
     */
    private int size = 1;

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        super.processStanza(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.p2p);
    }
}

package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 单聊消息。
 */
public class ChatPacketListener extends MsgPacketListener {

    /**
     * Up to 20 workers drain one-to-one messages in parallel, so handling order is not guaranteed.
     */
    private int size = 20;

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        super.processStanza(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.p2p);
    }
}

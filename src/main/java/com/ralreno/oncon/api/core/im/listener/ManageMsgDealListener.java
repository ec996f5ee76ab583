package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 管理消息（来自900、901）：group management, extended and 000 messages.
 */
public class ManageMsgDealListener extends MsgPacketListener {

    /**
     * One worker, so management messages are handled in arrival order.
     */
    private int size = 1;

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        super.processStanza(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.mng);
    }
}

package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Queues each group chat stanza after the base bookkeeping. It then starts or wakes a group-type
 * manager that may run up to 20 worker threads over the shared queue.
 */
public class GroupChatPacketListener extends MsgPacketListener {

    private int size = 20;

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        super.processStanza(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.group);
    }
}

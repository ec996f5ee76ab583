package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Queues each group subject stanza after the base bookkeeping. It then starts or wakes a
 * groupsubject-type manager that may run up to 10 worker threads over the shared queue.
 */
public class GroupSubjectPacketListener extends MsgPacketListener {

    private int size = 10;

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        super.processStanza(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.groupsubject);
    }
}

/*
 * Runs the base bookkeeping for each AI chat stanza and logs its id. It then queues the stanza as
 * a Message and starts or wakes a p2p manager thread. That thread is limited to one worker, so AI
 * messages are handled one at a time in queue order.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.core.util.Log;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class AIChatPacketListener extends MsgPacketListener {

    private int size = 1;

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        super.processStanza(stanza);
        Log.logInfo("ai消息[" + stanza.getStanzaId() + "]");
        messages.add((Message) stanza);
        process(size, ManageThread.Type.p2p);
    }
}

/*
 * Treats each stanza it receives as a heartbeat. It stores the receive time in the static
 * receivePingTime and reports status 0 to the ConnectionManager singleton.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 收到心跳PING
 */
public class IQPacketListener implements StanzaListener {

    /**
     * Epoch milliseconds of the latest stanza handled here, shared by all instances; it is 0 until
     * the first one arrives.
     */
    public static long receivePingTime;

    @Override
    public void processStanza(Stanza packet) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        receivePingTime = System.currentTimeMillis();
        Log.logInfo("IQPacketListener.stanza:" + packet.getStanzaId());
        ConnectionManager.getInstance().notifyStatusChanged(0);
    }

}

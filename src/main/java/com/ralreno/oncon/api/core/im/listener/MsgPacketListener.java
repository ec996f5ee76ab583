/*
 * Base listener that stamps lastRecvMsgTime and reports status 0 to ConnectionManager for every
 * message stanza. It also owns the synchronized queue that subclasses fill before calling process.
 * process wakes a live ManageThread, or starts a new one over the same queue when none exists or
 * the old one has terminated.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class MsgPacketListener implements StanzaListener {

    private static final String TAG = "MsgPacketListener";

    public static long lastRecvMsgTime;

    List<Message> messages = Collections
            .synchronizedList(new LinkedList<Message>());

    public ManageThread thread = null;

    public void process(int size, ManageThread.Type type) {

        try {
            // A live manager is only interrupted to end its sleep early. Its size and type stay as
            // first set, and later arguments are ignored until it terminates.
            if (null != thread && thread.getState() != Thread.State.TERMINATED) {
                try {
                    thread.interrupt();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                thread = new ManageThread(messages, type);
                thread.size = size;
                thread.start();
            }
        } catch (Exception e) {
            Log.logThrowable(e);
        }
    }

    @Override
    public void processStanza(Stanza stanza) throws SmackException.NotConnectedException,
            InterruptedException, SmackException.NotLoggedInException {
        lastRecvMsgTime = System.currentTimeMillis();
        Log.logDebug("processStanza:" + stanza.getStanzaId());
        ConnectionManager.getInstance().notifyStatusChanged(0);
    }

    /**
     * Only asks the manager loop to exit. A later process call after it terminates starts a new
     * manager over the remaining queue.
     */
    public void stop() {
        if (thread != null) {
            thread.stopThread = true;
        }
    }

}

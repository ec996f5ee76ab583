/*
 * Reads and writes the x element in the jabber:x:lastoffline namespace. Its text holds the
 * lastoffline flag, and the class comment says "1" means yes.
 */
package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.Message;

/**
 * 最后一条离线消息标志，"1"为是。
 */
public class LastOfflinePacket extends TextPacket {

    public static final String NAMESPACE = "jabber:x:lastoffline";

    public String lastoffline;

    public LastOfflinePacket(String lastoffline) {
        super("x", NAMESPACE);
        this.lastoffline = lastoffline;
    }

    @Override
    public String getText() {
        return lastoffline;
    }

    /** "" when the message has no such extension. */
    public static String getLastOfflineByMessage(Message msg) {
        LastOfflinePacket packet = (LastOfflinePacket) msg.getExtension("x", NAMESPACE);
        // Never returns null, so callers can compare the result with "1" directly.
        return packet == null || packet.lastoffline == null ? "" : packet.lastoffline;
    }
}

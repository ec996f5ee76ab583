/*
 * Carries the offline flag as the text of an x element in the jabber:x:offline namespace.
 * getOfflineByMessage reads it back from a received message.
 */
package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.Message;

/**
 * 离线消息标志，"1"为是。
 */
public class OfflinePacket extends TextPacket {

    public static final String NAMESPACE = "jabber:x:offline";

    public String offline;

    public OfflinePacket(String offline) {
        super("x", NAMESPACE);
        this.offline = offline;
    }

    @Override
    public String getText() {
        return offline;
    }

    /** "" when the message has no such extension. */
    public static String getOfflineByMessage(Message msg) {
        OfflinePacket packet = (OfflinePacket) msg.getExtension("x", NAMESPACE);
        // A missing extension and a null value both give "".
        return packet == null || packet.offline == null ? "" : packet.offline;
    }
}

/*
 * Adds the active value to a message as the text of an x element in the jabber:x:oncon_active
 * namespace.
 */
package com.ralreno.oncon.api.core.im.packet;

/**
 * 活跃标志。
 */
public class ActivePacket extends TextPacket {

    public static final String NAMESPACE = "jabber:x:oncon_active";

    /**
     * Can be null; getText returns it as it is.
     */
    public String active;

    public ActivePacket(String active) {
        super("x", NAMESPACE);
        this.active = active;
    }

    @Override
    public String getText() {
        return active;
    }
}

/*
 * Carries the arrived value as the text of an x element in the jabber:x:oncon_arrived namespace,
 * returned by getText.
 */
package com.ralreno.oncon.api.core.im.packet;

/**
 * 已送达标志。
 */
public class ArrivedPacket extends TextPacket {

    public static final String NAMESPACE = "jabber:x:oncon_arrived";

    /**
     * Not validated; the constructor stores whatever it is given.
     */
    public String arrived;

    public ArrivedPacket(String arrived) {
        super("x", NAMESPACE);
        this.arrived = arrived;
    }

    @Override
    public String getText() {
        return arrived;
    }
}

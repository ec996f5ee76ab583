/*
 * Holds quoted-message text as an x element in its own namespace; TextPacket writes it out by
 * calling getText.
 */
package com.ralreno.oncon.api.core.im.packet;

/**
 * 引用的消息。
 */
public class QuotePacket extends TextPacket {

    public static final String NAMESPACE = "jabber:x:oncon_quote";

    public String quote;

    public QuotePacket(String quote) {
        super("x", NAMESPACE);
        this.quote = quote;
    }

    @Override
    public String getText() {
        return quote;
    }
}

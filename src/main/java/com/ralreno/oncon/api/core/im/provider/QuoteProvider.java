/*
 * Builds a QuotePacket from the trimmed element text that TextPacketProvider reads.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.QuotePacket;

public class QuoteProvider extends TextPacketProvider<QuotePacket> {

    @Override
    protected QuotePacket create(String text) {
        return new QuotePacket(text);
    }
}

/*
 * Builds an AtPacket from the trimmed element text that TextPacketProvider reads.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.AtPacket;

public class AtProvider extends TextPacketProvider<AtPacket> {

    @Override
    protected AtPacket create(String text) {
        return new AtPacket(text);
    }
}

/*
 * Builds an ArrivedPacket from the trimmed element text that TextPacketProvider reads.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.ArrivedPacket;

public class ArrivedProvider extends TextPacketProvider<ArrivedPacket> {

    @Override
    protected ArrivedPacket create(String text) {
        return new ArrivedPacket(text);
    }
}

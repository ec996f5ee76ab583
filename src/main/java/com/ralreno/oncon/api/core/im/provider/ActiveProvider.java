/*
 * Builds an ActivePacket from the trimmed element text that TextPacketProvider reads.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.ActivePacket;

public class ActiveProvider extends TextPacketProvider<ActivePacket> {

    @Override
    protected ActivePacket create(String text) {
        return new ActivePacket(text);
    }
}

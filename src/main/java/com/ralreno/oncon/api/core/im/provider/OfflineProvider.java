/*
 * Builds an OfflinePacket from the trimmed element text that TextPacketProvider reads.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.OfflinePacket;

public class OfflineProvider extends TextPacketProvider<OfflinePacket> {

    @Override
    protected OfflinePacket create(String text) {
        return new OfflinePacket(text);
    }
}

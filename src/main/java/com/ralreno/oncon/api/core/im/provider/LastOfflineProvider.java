/*
 * Builds a LastOfflinePacket from the trimmed element text that TextPacketProvider reads.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.LastOfflinePacket;

public class LastOfflineProvider extends TextPacketProvider<LastOfflinePacket> {

    @Override
    protected LastOfflinePacket create(String text) {
        return new LastOfflinePacket(text);
    }
}

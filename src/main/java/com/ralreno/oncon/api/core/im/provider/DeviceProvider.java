/*
 * Builds a DevicePacket from the trimmed element text that TextPacketProvider reads.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.DevicePacket;

public class DeviceProvider extends TextPacketProvider<DevicePacket> {

    @Override
    protected DevicePacket create(String text) {
        return new DevicePacket(text);
    }
}

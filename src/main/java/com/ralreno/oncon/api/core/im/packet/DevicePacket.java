/*
 * Marks outgoing messages with the sending terminal type, in an x element of the
 * jabber:x:oncon_devicetype namespace. On incoming messages, getDeviceIdByMessage maps that value
 * to SIXmppMessage.Device.
 */
package com.ralreno.oncon.api.core.im.packet;

import com.ralreno.oncon.api.SIXmppMessage;

import org.jivesoftware.smack.packet.Message;

/**
 * 发送终端类型，每条发出的消息都带。
 */
public class DevicePacket extends TextPacket {

    public static final String NAMESPACE = "jabber:x:oncon_devicetype";
    public static final String ANDROID = "android";

    public String device;

    public DevicePacket() {
        // The no-argument form always tags the message as "android".
        this(ANDROID);
    }

    public DevicePacket(String device) {
        super("x", NAMESPACE);
        this.device = device;
    }

    @Override
    public String getText() {
        return device;
    }

    public static SIXmppMessage.Device getDeviceIdByMessage(Message msg) {
        DevicePacket packet = (DevicePacket) msg.getExtension("x", NAMESPACE);
        // Only the exact text "android" is recognized. Any other value, or a missing extension,
        // gives DEVICE_UNKNOWN.
        if (packet != null && ANDROID.equals(packet.device)) {
            return SIXmppMessage.Device.DEVICE_ANDROID;
        }
        return SIXmppMessage.Device.DEVICE_UNKNOWN;
    }
}

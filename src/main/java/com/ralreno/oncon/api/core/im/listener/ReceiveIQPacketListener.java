package com.ralreno.oncon.api.core.im.listener;

/**
 * IQ get from the server (its ping); counts as a heartbeat like every IQPacketListener.
 */
public class ReceiveIQPacketListener extends IQPacketListener {
}

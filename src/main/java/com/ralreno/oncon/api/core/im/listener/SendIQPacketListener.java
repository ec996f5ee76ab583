package com.ralreno.oncon.api.core.im.listener;

/**
 * IQ result answering an IQ this client sent; counts as a heartbeat like every IQPacketListener.
 */
public class SendIQPacketListener extends IQPacketListener {
}

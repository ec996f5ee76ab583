package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppSendMessageListener;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Registered as an SIXmppSendMessageListener. Its statusChanged overloads take a single message, a
 * send status with receive time, a creation time, or a batch.
 */
public class SendMessageQueue implements SIXmppSendMessageListener {
    private LinkedBlockingQueue<SIXmppMessage> queue = new LinkedBlockingQueue<>();
    /**
     * Volatile, so a write on one thread is visible to other threads without locking.
     */
    private volatile boolean running = false;
    private Thread worker;

    private void clearQueue() {
    }

    public void start() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onMessageFailed(String msgId) {
    }

    public void onMessageRead(String msgId) {
    }

    public void stop() {
    }

    @Override
    public void statusChanged(SIXmppMessage message, String threadId, String subId) {
    }

    @Override
    public void statusChanged(String toSendThreadId, String msgId, SIXmppMessage.SendStatus status, long resvtime) {
    }

    @Override
    public void statusChanged(String msgId, String threadid, long createTime) {
    }

    @Override
    public void statusChanged(List<SIXmppMessage> messages) {
    }
}

/*
 * Holds outgoing chat messages in a thread-safe LinkedBlockingQueue and offers ways to drop them
 * by conversation, message id or time, or all at once.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppSendMessageListener;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SendMessageQueue implements SIXmppSendMessageListener {
    private LinkedBlockingQueue<SIXmppMessage> queue = new LinkedBlockingQueue<>();
    private volatile boolean running = false;
    private Thread worker;

    private void clearQueue() {
    }

    /** Drops the queued messages of a conversation. */
    public void removeThread(String threadId) {
        // The queue's iterator is weakly consistent, so removing while iterating does not throw; a
        // null threadId removes nothing.
        for (SIXmppMessage m : queue) {
            if (threadId != null && threadId.equals(m.threadId)) {
                queue.remove(m);
            }
        }
    }

    /** Drops the queued messages with this id or of the conversation with this id. */
    public void removeMessages(String id) {
        for (SIXmppMessage m : queue) {
            if (id != null && (id.equals(m.id) || id.equals(m.threadId))) {
                queue.remove(m);
            }
        }
    }

    /** Drops the queued messages sent no later than time (ms, as text). */
    public void removeByTime(String time) {
        // A null or non-numeric time throws NumberFormatException before anything is removed. With
        // time "1000", messages at 999 and 1000 are dropped and one at 1001 stays.
        long t = Long.parseLong(time);
        for (SIXmppMessage m : queue) {
            if (m.time <= t) {
                queue.remove(m);
            }
        }
    }

    public void removeAll() {
        queue.clear();
    }

    public void release() {
        stop();
        queue.clear();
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

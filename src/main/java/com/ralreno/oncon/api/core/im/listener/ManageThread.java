/*
 * Drains a shared message queue with a pool of short-lived worker threads. Each message goes to
 * the dealer chosen by the Type given at construction. The manager loop starts a DealThread
 * whenever messages are queued and fewer than size workers are registered, and otherwise sleeps
 * for about a second. Each worker removes messages from the head of the queue until it looks
 * empty, then unregisters itself, which frees its slot. Shared atomic counters record how many
 * messages were handled and the longest and total handling time, for logging. The loop runs until
 * stopThread is set.
 */
package com.ralreno.oncon.api.core.im.listener;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupChatMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupMNGMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.P2PChatMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.ZZZMsgDealer;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.packet.Message;

public class ManageThread extends Thread {

    private static final String TAG = "ManageThread";

    Type type;
    /**
     * The owning listener appends to this synchronized list while workers remove index 0. Single
     * calls are atomic, but a size check followed by a remove is not.
     */
    List<Message> messages;
    /**
     * This is checked once per loop pass. It ends only the manager loop; running workers keep
     * draining the queue.
     */
    public boolean stopThread = false;

    /**
     * Upper bound on live workers. The listener sets it before start, for example 1 for AI chats
     * and 20 for group chats.
     */
    public int size = 20;
    /**
     * The manager compares the size of this list with size. Each worker removes itself when it
     * ends.
     */
    List<Thread> threads = Collections
            .synchronizedList(new LinkedList<Thread>());

    /**
     * Messages handled by all workers of this manager, used only in logs.
     */
    private AtomicLong count = new AtomicLong(0);
    /**
     * Longest single handling time in milliseconds, raised only through updateMax.
     */
    private AtomicLong max = new AtomicLong(0);
    /**
     * Sum of all handling times in milliseconds.
     */
    private AtomicLong total = new AtomicLong(0);

    public enum Type {
        p2p, group, mng, ext, groupsubject
    }

    public ManageThread(List<Message> msgs, Type t) {
        messages = msgs;
        type = t;
    }

    /**
     * Retries compareAndSet while t is larger than the stored value, so the largest value wins
     * under contention. For example, with max at 40 and two workers reporting 55 and 70, max ends
     * at 70 in either order.
     */
    private void updateMax(long t) {
        long cur;
        while (t > (cur = max.get()) && !max.compareAndSet(cur, t)) {
        }
    }

    @Override
    public void run() {
        while (!stopThread) {
            try {
                // An interrupt from the listener ends this sleep early, so new messages are picked
                // up without waiting the full second. The interrupt is caught below and the loop
                // continues.
                if (messages.size() == 0 || threads.size() >= size) {
                    Thread.sleep(1000);
                } else {
                    // There is no sleep on this path, so the loop starts workers back to back, up
                    // to size, while messages remain. A surplus worker finds the queue empty and
                    // exits.
                    if (threads.size() < size) {
                        DealThread thread = new DealThread();
                        // The worker is registered before it starts, so the next pass already
                        // counts it and the pool cannot grow past size.
                        threads.add(thread);
                        thread.start();
                    }
                }
            } catch (InterruptedException ignored) {
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Each worker creates its own dealer instances and shares the counters with all other workers
     * of the same manager.
     */
    class DealThread extends Thread {

        @Override
        public void run() {
            try {
                // Comparing ordinals here picks the same branch as comparing the enum constants.
                if (Type.p2p.ordinal() == type.ordinal()) {
                    P2PChatMsgDealer mP2PChatMsgDealer = new P2PChatMsgDealer();
                    while (messages.size() > 0) {
                        Message message = null;
                        try {
                            // Another worker may take the last element between the size check and
                            // this call. The exception is swallowed, message stays null, and the
                            // loop checks the size again.
                            message = messages.remove(0);
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                        if (message != null) {
                            long start = System.currentTimeMillis();
                            mP2PChatMsgDealer.handleP2PMessage(message);
                            // 是否是最后一条离线消息
                            if (OnconIMMessage.isLastOffline(message)) {
                                MsgManager.notifyReceiveLastOfflineMessage();
                            }
                            // The elapsed time covers both the dealer call and the last-offline
                            // notification.
                            long t = System.currentTimeMillis() - start;
                            updateMax(t);
                            // Each handled message adds 1 to count and its elapsed time to total.
                            // The logged size is the number of registered workers.
                            Log.logWithTag(TAG, "Type:" + type.ordinal() + ";count:"
                                    + count.addAndGet(1) + ";max:" + max.get()
                                    + ";total:" + total.addAndGet(t) + ";size:"
                                    + threads.size());
                        }
                    }
                } else if (Type.group.ordinal() == type.ordinal()) {
                    GroupChatMsgDealer mGroupChatMsgDealer = new GroupChatMsgDealer();
                    while (messages.size() > 0) {
                        Message message = null;
                        try {
                            message = messages.remove(0);
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                        if (message != null) {
                            long start = System.currentTimeMillis();
                            mGroupChatMsgDealer.handleGroupMessage(message);
                            // 是否是最后一条离线消息
                            if (OnconIMMessage.isLastOffline(message)) {
                                MsgManager.notifyReceiveLastOfflineMessage();
                            }
                            long t = System.currentTimeMillis() - start;
                            updateMax(t);
                            Log.logWithTag(TAG, "Type:" + type.ordinal() + ";count:"
                                    + count.addAndGet(1) + ";max:" + max.get()
                                    + ";total:" + total.addAndGet(t) + ";size:"
                                    + threads.size());
                        }
                    }
                } else if (Type.mng.ordinal() == type.ordinal()) {
                    GroupMNGMsgDealer mGroupMNGMsgDealer = new GroupMNGMsgDealer();
                    ExtMsgDealer mExtMsgDealer = new ExtMsgDealer();
                    ZZZMsgDealer mZZZMsgDealer = new ZZZMsgDealer();
                    while (messages.size() > 0) {
                        Message message = null;
                        try {
                            message = messages.remove(0);
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                        if (message != null) {
                            long start = System.currentTimeMillis();
                            String body = message.getBody();
                            // A null body becomes an empty string so the prefix checks cannot
                            // throw. Surrounding whitespace is removed before matching.
                            body = TextUtils.isEmpty(body) ? "" : body.trim();
                            // The prefixes are tried in this order and only the first match is
                            // dealt with. A body that matches none is still counted and can still
                            // trigger the last-offline notification.
                            if (body.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
                                mGroupMNGMsgDealer
                                        .handleGroupMNGMsg(message);
                            } else if (body.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
                                mExtMsgDealer.handleMsg(message);
                            } else if (OnconIMMessage.is000Msg(body)) {
                                mZZZMsgDealer.handleMsg(message);
                            }
                            // 是否是最后一条离线消息
                            if (OnconIMMessage.isLastOffline(message)) {
                                MsgManager.notifyReceiveLastOfflineMessage();
                            }
                            long t = System.currentTimeMillis() - start;
                            updateMax(t);
                            Log.logWithTag(TAG, "Type:" + type.ordinal() + ";count:"
                                    + count.addAndGet(1) + ";max:" + max.get()
                                    + ";total:" + total.addAndGet(t) + ";size:"
                                    + threads.size());
                        }
                    }
                } else if (Type.groupsubject.ordinal() == type.ordinal()) {
                    // Subject messages use the management dealer's subject handler. Unlike the
                    // other branches, they never trigger the last-offline notification.
                    GroupMNGMsgDealer mMsgDealer = new GroupMNGMsgDealer();
                    while (messages.size() > 0) {
                        Message message = null;
                        try {
                            message = messages.remove(0);
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                        if (message != null) {
                            long start = System.currentTimeMillis();
                            mMsgDealer.handleGroupSubjectMsg(message);
                            long t = System.currentTimeMillis() - start;
                            updateMax(t);
                            Log.logWithTag(TAG, "Type:" + type.ordinal() + ";count:"
                                    + count.addAndGet(1) + ";max:" + max.get()
                                    + ";total:" + total.addAndGet(t) + ";size:"
                                    + threads.size());
                        }
                    }
                }

            } catch (Throwable t) {
                // A failure ends this worker and can leave messages in the queue. The manager
                // starts a replacement on a later pass while the queue is non-empty.
                Log.logError(t);
            } finally {
                try {
                    // This runs on success and on failure, so the slot is always freed for a new
                    // worker.
                    threads.remove(this);
                } catch (Exception e) {
                }
            }
        }
    }

}

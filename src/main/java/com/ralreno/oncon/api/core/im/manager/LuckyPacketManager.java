/*
 * Passes lucky packet events (send, disburse, enter-account and overtime) to the listeners
 * registered in ListenerManager. Each notify method gets the shared lucky packet list, iterates a
 * copy of it and calls the matching callback on each non-null listener on the caller's thread. An
 * exception from one listener has its stack trace printed and delivery goes on to the next. The
 * singleton is created lazily with the same double-checked lock as the other managers.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import java.util.ArrayList;
import java.util.Iterator;

public class LuckyPacketManager extends BaseManager {

    private static LuckyPacketManager instance;
    /**
     * This monitor is used only while creating the instance.
     */
    private static final Object lock = new Object();

    /**
     * Created lazily on first use; lock guards creation.
     */
    public static LuckyPacketManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LuckyPacketManager();
                }
            }
        }
        return instance;
    }

    /**
     * 回调：分发红包
     *
     * @param message
     */
    public static void notifyDisburseLuckyPacket(LuckyPackeDisburseMessage message) {
        // This is the live list from ListenerManager, where the field is public and can be null;
        // in that case nothing is delivered.
        ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListener = ListenerManager.getInstance().getLuckyPacketListener();
        if (mLuckyPacketListener != null) {
            // Any exception outside a single listener call, such as one from the copy, ends the
            // method silently.
            try {
                // Iterating a copy means a listener that adds or removes listeners during its
                // callback does not change the loop.
                ArrayList<SIXmppLuckyPacketListener> tmpList = new ArrayList<>();
                tmpList.addAll(mLuckyPacketListener);
                Iterator<SIXmppLuckyPacketListener> iter = tmpList.iterator();
                SIXmppLuckyPacketListener mSIXmppLuckyPacketListener;
                while (iter.hasNext()) {
                    mSIXmppLuckyPacketListener = iter.next();
                    if (mSIXmppLuckyPacketListener != null) {
                        try {
                            // A throwing listener has its stack trace printed to standard error
                            // rather than through Log, and the loop moves on to the next listener.
                            mSIXmppLuckyPacketListener.luckyPacketMessageDisburse(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 回调：领取红包
     *
     * @param message
     */
    public static void notifyEnterAccountLuckyPacket(LuckyPackeEnterAccountMessage message) {
        // Dispatches the same way as notifyDisburseLuckyPacket, calling
        // luckyPacketMessageEnterAccount.
        ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListener = ListenerManager.getInstance().getLuckyPacketListener();
        if (mLuckyPacketListener != null) {
            try {
                ArrayList<SIXmppLuckyPacketListener> tmpList = new ArrayList<>();
                tmpList.addAll(mLuckyPacketListener);
                Iterator<SIXmppLuckyPacketListener> iter = tmpList.iterator();
                SIXmppLuckyPacketListener mSIXmppLuckyPacketListener;
                while (iter.hasNext()) {
                    mSIXmppLuckyPacketListener = iter.next();
                    if (mSIXmppLuckyPacketListener != null) {
                        try {
                            mSIXmppLuckyPacketListener.luckyPacketMessageEnterAccount(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 回调：红包过期
     *
     * @param message
     */
    public static void notifyOvertimeLuckyPacket(LuckyPackeOvertimeMessage message) {
        // Dispatches the same way, calling luckyPacketMessageOvertime; the message is passed on
        // without a null check.
        ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListener = ListenerManager.getInstance().getLuckyPacketListener();
        if (mLuckyPacketListener != null) {
            try {
                ArrayList<SIXmppLuckyPacketListener> tmpList = new ArrayList<>();
                tmpList.addAll(mLuckyPacketListener);
                Iterator<SIXmppLuckyPacketListener> iter = tmpList.iterator();
                SIXmppLuckyPacketListener mSIXmppLuckyPacketListener;
                while (iter.hasNext()) {
                    mSIXmppLuckyPacketListener = iter.next();
                    if (mSIXmppLuckyPacketListener != null) {
                        try {
                            mSIXmppLuckyPacketListener.luckyPacketMessageOvertime(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 回调：发送红包
     *
     * @param message
     */
    public static void notifySendLuckyPacket(LuckyPackeSendMessage message) {
        // Dispatches the same way, calling luckyPacketMessageSend; listeners run in the order they
        // were registered.
        ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListener = ListenerManager.getInstance().getLuckyPacketListener();
        if (mLuckyPacketListener != null) {
            try {
                ArrayList<SIXmppLuckyPacketListener> tmpList = new ArrayList<>();
                tmpList.addAll(mLuckyPacketListener);
                Iterator<SIXmppLuckyPacketListener> iter = tmpList.iterator();
                SIXmppLuckyPacketListener mSIXmppLuckyPacketListener;
                while (iter.hasNext()) {
                    mSIXmppLuckyPacketListener = iter.next();
                    if (mSIXmppLuckyPacketListener != null) {
                        try {
                            mSIXmppLuckyPacketListener.luckyPacketMessageSend(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}

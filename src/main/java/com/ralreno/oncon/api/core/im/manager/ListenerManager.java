/*
 * Holds one ArrayList per listener kind in a lazily created singleton, which the managers read
 * when they dispatch events. Add and remove methods change the lists directly, with no locking, so
 * callers such as IntercomManager and LuckyPacketManager copy a list before iterating it. Getters
 * return the live lists, so any change is seen by every holder of a reference. clear empties each
 * list in place and keeps the list objects.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppUserFriendListener;

import java.util.ArrayList;

/**
 * 监听器管理类（包括连接和消息监听器）
 */
public class ListenerManager {

    private static final String TAG = "ListenerManager";
    private static ListenerManager instance = null;
    private static final Object lock = new Object();
    /**
     * Set to null here and replaced in the constructor, so it is non-null once getInstance
     * returns.
     */
    private ArrayList<SIXmppConnectionListener> mConnectionListeners = null;
    private ArrayList<SIXmppGroupManagerListener> mGroupManagerListeners = new ArrayList<>();
    private ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners = new ArrayList<>();
    private ArrayList<SIXmppSendMessageListener> mSendMessageListeners = new ArrayList<>();
    /**
     * This field and the three below are public and non-final, so outside code can swap or null
     * them; their add and remove methods skip the call when the list or the listener is null.
     */
    public ArrayList<SIXmppRosterHeadUpdateListener> mRosterHeadUpdateListeners = new ArrayList<>();
    public ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = new ArrayList<>();
    public ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListeners;
    public ArrayList<SIXmppUserFriendListener> userFriendListeners;

    private ListenerManager() {
        mConnectionListeners = new ArrayList<SIXmppConnectionListener>();
        mLuckyPacketListeners = new ArrayList<>();
        userFriendListeners = new ArrayList<>();
    }

    /**
     * Created lazily on first use; lock guards creation.
     */
    public static ListenerManager getInstance() {
        // The outer check avoids the lock after creation; the inner check stops a thread that
        // waited on the lock from making a second instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ListenerManager();
                }
            }
        }
        return instance;
    }

    /**
     * There is no null check, so a null listener can be added. ArrayList keeps duplicates, so a
     * listener added twice appears twice.
     */
    public void addConnectionListener(SIXmppConnectionListener l) {
        mConnectionListeners.add(l);
    }

    /**
     * Ignores a null listener and does nothing if the list is null.
     */
    public void addGroupManagerListener(SIXmppGroupManagerListener l) {
        if (mGroupManagerListeners == null
                || l == null)
            return;

        mGroupManagerListeners.add(l);
    }

    public void addIntercomManageListener(SIXmppIntercomManageListener mIntercomManageListener) {
        if (mIntercomManageListeners != null
                && mIntercomManageListener != null) {
            mIntercomManageListeners.add(mIntercomManageListener);
        }
    }

    public void addLuckyPacketListener(SIXmppLuckyPacketListener l) {
        if (mLuckyPacketListeners != null && l != null) {
            mLuckyPacketListeners.add(l);
        }
    }

    /**
     * Logs each add at debug level. Like the connection and send lists, this list accepts null.
     */
    public void addReceiverMessageListener(SIXmppReceiveMessageListener l) {
        Log.debug(TAG, "addReceiverMessageListener:" + l);
        mReceiveMessageListeners.add(l);
    }

    public void addRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener rosterHeadUpdateListener) {
        if (mRosterHeadUpdateListeners != null && rosterHeadUpdateListener != null) {
            mRosterHeadUpdateListeners.add(rosterHeadUpdateListener);
        }
    }

    public void addSendMessageListener(SIXmppSendMessageListener l) {
        mSendMessageListeners.add(l);
    }

    public void addUserFriendListener(SIXmppUserFriendListener SIXmppUserFriendListener) {
        if (userFriendListeners != null && SIXmppUserFriendListener != null) {
            userFriendListeners.add(SIXmppUserFriendListener);
        }
    }

    /**
     * Empties each list in place, so references already handed out by the getters see the change.
     * A null list, possible for the public fields, makes this throw NullPointerException before
     * later lists are cleared.
     */
    public void clear() {
        Log.debug(TAG, "clear");
        mGroupManagerListeners.clear();
        mReceiveMessageListeners.clear();
        mSendMessageListeners.clear();
        mRosterHeadUpdateListeners.clear();
        mIntercomManageListeners.clear();
        mConnectionListeners.clear();
        mLuckyPacketListeners.clear();
        userFriendListeners.clear();
    }

    public ArrayList<SIXmppGroupManagerListener> getGroupManagerListener() {
        return mGroupManagerListeners;
    }

    /**
     * Returns the live list, not a copy; IntercomManager's notify methods copy it before
     * iterating.
     */
    public ArrayList<SIXmppIntercomManageListener> getIntercomManageListeners() {
        return mIntercomManageListeners;
    }

    /**
     * Returns the live lucky packet list, which LuckyPacketManager copies before each dispatch.
     */
    public ArrayList<SIXmppLuckyPacketListener> getLuckyPacketListener() {
        return mLuckyPacketListeners;
    }

    public ArrayList<SIXmppRosterHeadUpdateListener> getRosterHeadUpdateListeners() {
        return mRosterHeadUpdateListeners;
    }

    public ArrayList<SIXmppUserFriendListener> getUserFriendListener() {
        return userFriendListeners;
    }

    public ArrayList<SIXmppConnectionListener> getmConnectionListeners() {
        return mConnectionListeners;
    }

    /**
     * Logs the whole list's string form at debug level on every call.
     */
    public ArrayList<SIXmppReceiveMessageListener> getmReceiveMessageListeners() {
        Log.debug(TAG, "getmReceiveMessageListeners:" + mReceiveMessageListeners);
        return mReceiveMessageListeners;
    }

    public ArrayList<SIXmppSendMessageListener> getmSendMessageListeners() {
        return mSendMessageListeners;
    }

    /**
     * ArrayList.remove drops only the first equal entry; a listener that was never added leaves
     * the list unchanged.
     */
    public void removeConnectionListener(SIXmppConnectionListener connectionListener) {
        mConnectionListeners.remove(connectionListener);
    }

    public void removeGroupManagerListener(SIXmppGroupManagerListener l) {
        if (mGroupManagerListeners == null
                || l == null)
            return;

        mGroupManagerListeners.remove(l);
    }

    public void removeIntercomManageListener(SIXmppIntercomManageListener l) {
        if (mIntercomManageListeners != null && l != null) {
            mIntercomManageListeners.remove(l);
        }
    }

    public void removeLuckyPacketListener(SIXmppLuckyPacketListener l) {
        if (mLuckyPacketListeners != null && l != null) {
            mLuckyPacketListeners.remove(l);
        }
    }

    public void removeReceiverMessageListener(SIXmppReceiveMessageListener l) {
        Log.debug(TAG, "removeReceiverMessageListener:" + l);
        mReceiveMessageListeners.remove(l);
    }

    public void removeRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener rosterHeadUpdateListener) {
        if (mRosterHeadUpdateListeners != null && rosterHeadUpdateListener != null) {
            mRosterHeadUpdateListeners.remove(rosterHeadUpdateListener);
        }
    }

    public void removeSendMessageListener(SIXmppSendMessageListener l) {
        mSendMessageListeners.remove(l);
    }

    public void removeUserFriendListener(SIXmppUserFriendListener rosterHeadUpdateListener) {
        if (userFriendListeners != null && rosterHeadUpdateListener != null) {
            userFriendListeners.remove(rosterHeadUpdateListener);
        }
    }

    /**
     * Replaces the list object, so a list returned earlier by getmReceiveMessageListeners no
     * longer gets adds or removes. Passing null makes later add, remove and clear calls throw
     * NullPointerException.
     */
    public void setmReceiveMessageListeners(ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners) {
        this.mReceiveMessageListeners = mReceiveMessageListeners;
    }

}

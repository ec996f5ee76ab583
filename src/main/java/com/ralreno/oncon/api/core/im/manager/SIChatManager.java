/*
 * Caches XMPP chat objects by thread id: one-to-one Chats on the account domain and multi-user
 * rooms on the conference domain. The Smack managers are injected through the setters; until they
 * are set, the create methods return null. The Chat map is guarded by the instance monitor in
 * createChat, and the room map by the static lock. clear empties both caches.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppAccout;

import java.util.HashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.jid.impl.JidCreate;

public class SIChatManager {

    private static volatile SIChatManager instance = null;

    private static final Object lock = new Object();

    /**
     * Filled only by createChat, one Chat per thread id.
     */
    private HashMap<String, Chat> mChats = null;

    /**
     * Every access is made while holding the static lock.
     */
    private HashMap<String, MultiUserChat> mGroupChats = null;

    private ChatManager mChatManager = null;

    private MultiUserChatManager multiUserChatManager = null;

    private SIChatManager() {
        mChats = new HashMap<String, Chat>();
        mGroupChats = new HashMap<String, MultiUserChat>();
    }

    public static SIChatManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SIChatManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        if (mChats != null)
            mChats.clear();
        if (mGroupChats != null)
            synchronized (lock) {
                mGroupChats.clear();
            }
    }

    /**
     * Returns the cached Chat if there is one. Otherwise it creates a Chat for the bare JID
     * threadid@domain with no message listener; for example, "1001" becomes "1001@" plus the
     * domain. Nothing is cached when no ChatManager is set or creation throws, so a later call
     * tries again.
     */
    public synchronized Chat createChat(String threadid) {
        if (mChats.containsKey(threadid)) {
            return mChats.get(threadid);
        } else {
            Chat chat = null;
            if (mChatManager != null) {
                try {
                    chat = mChatManager.createChat(JidCreate.entityBareFrom(threadid + "@" + SIXmppAccout.domain), null);
                    mChats.put(threadid, chat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return chat;
        }
    }

    /**
     * Builds the room for threadid@conferenceDomain without caching it. It returns null when no
     * manager is set or the id does not form a valid JID.
     */
    public MultiUserChat createGroupChat(String threadid) {
        MultiUserChat chat = null;
        try {
            if (multiUserChatManager != null) {
                chat = multiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(threadid + "@" + SIXmppAccout.conferenceDomain));
            }
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            return null;
        }
        return chat;
    }

    /**
     * Lookup only: a thread id that was never added gives null, and no room is created.
     */
    public MultiUserChat getGroupChat(String threadid) {
        synchronized (lock) {
            if (mGroupChats.containsKey(threadid)) {
                return mGroupChats.get(threadid);
            }
        }
        return null;
    }

    /**
     * Checks and creates under the lock, which every access to the group map takes. A null
     * result is cached as well, so the thread keeps returning null until clear is called.
     */
    public MultiUserChat getGroupChatWithAdd(String threadid) {
        synchronized (lock) {
            if (mGroupChats.containsKey(threadid)) {
                return mGroupChats.get(threadid);
            }
            MultiUserChat groupChat = createGroupChat(threadid);
            mGroupChats.put(threadid, groupChat);
            return groupChat;
        }
    }

    /**
     * First entry wins: a room already stored for the thread, even a null one, is not replaced.
     */
    public void putGroupChat(String threadid, MultiUserChat chat) {
        synchronized (lock) {
            if (mGroupChats.containsKey(threadid)) {
                return;
            }
            mGroupChats.put(threadid, chat);
        }
    }

    public void setChatManager(ChatManager chatManager) {
        this.mChatManager = chatManager;
    }

    public void setMultiChatManager(MultiUserChatManager multiUserChatManager) {
        this.multiUserChatManager = multiUserChatManager;
    }

}

/*
 * Holds a lazily created singleton and two static notifiers that pass friend-join and
 * friend-authorization messages to ListenerManager's user-friend listeners.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppUserFriendListener;

import java.util.ArrayList;

public class UserFriendManager extends BaseManager {

    private static UserFriendManager instance = null;

    private static final Object lock = new Object();

    public static UserFriendManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserFriendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Iterates a copy and skips null entries. There is no per-listener catch, so a listener that
     * throws ends the loop and the exception is silently dropped.
     */
    public static void notifyUserFriendJoin(SIXmppMessage msg) {
        ArrayList<SIXmppUserFriendListener> msgSendListeners = ListenerManager.getInstance().getUserFriendListener();
        if (msgSendListeners == null) {
            return;
        }
        try {
            ArrayList<SIXmppUserFriendListener> copy = new ArrayList<SIXmppUserFriendListener>();
            copy.addAll(msgSendListeners);

            for (SIXmppUserFriendListener userFriendListener : copy) {
                if (userFriendListener == null) {
                    continue;
                }
                userFriendListener.userFriendJoin(msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as notifyUserFriendJoin, calling userFriendAuth; a throwing listener stops
     * delivery to the rest, with nothing logged.
     */
    public static void notifyUserFriendAuth(SIXmppMessage msg) {
        ArrayList<SIXmppUserFriendListener> msgSendListeners = ListenerManager.getInstance().getUserFriendListener();
        if (msgSendListeners == null) {
            return;
        }
        try {
            ArrayList<SIXmppUserFriendListener> copy = new ArrayList<SIXmppUserFriendListener>();
            copy.addAll(msgSendListeners);

            for (SIXmppUserFriendListener userFriendListener : copy) {
                if (userFriendListener == null) {
                    continue;
                }
                userFriendListener.userFriendAuth(msg);
            }
        } catch (Exception e) {
        }
    }

}

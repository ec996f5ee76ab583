package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;

import java.util.ArrayList;

/**
 * Delivers contact head-image updates to the listeners held by ListenerManager.
 */
public class RosterManager {

    /**
     * Works on a copy so a listener may unregister itself during the callback.
     */
    public static void notifyRosterHeadUpdate(String uid, String version) {
        ArrayList<SIXmppRosterHeadUpdateListener> listeners = ListenerManager.getInstance().getRosterHeadUpdateListeners();
        if (listeners == null) {
            return;
        }
        for (SIXmppRosterHeadUpdateListener listener : new ArrayList<SIXmppRosterHeadUpdateListener>(listeners)) {
            try {
                listener.rosterHeadUpdate(uid, version);
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }
}

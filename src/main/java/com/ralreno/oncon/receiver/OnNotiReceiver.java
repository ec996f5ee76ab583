package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the app's local notifications (broadcast actions such as "ONCON_MYENTER_CHANGEED")
 * and calls the listeners added for the action, with the action (or the notification's data, extra "noti")
 * as argument. The receiver is
 * registered by the caller with an IntentFilter for the same actions.
 */
public class OnNotiReceiver extends BroadcastReceiver {

    public interface NotiListener {
        void finishNoti(String noti);
    }

    /** A NotiListener that takes the notification under the name onNotification. */
    public interface OnNotificationListener extends NotiListener {
        void onNotification(String notification);

        @Override
        default void finishNoti(String noti) {
            onNotification(noti);
        }
    }

    private final HashMap<String, List<NotiListener>> listeners = new HashMap<>();

    public synchronized void addListener(String action, NotiListener listener) {
        if (action == null || listener == null) {
            return;
        }
        List<NotiListener> list = listeners.get(action);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(action, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void addNotiListener(String action, NotiListener listener) { addListener(action, listener); }
    public void bindListener(String action, NotiListener listener) { addListener(action, listener); }
    public void bind(String action, NotiListener listener) { addListener(action, listener); }
    public void registerListener(String action, NotiListener listener) { addListener(action, listener); }
    public void registerNotification(String action, OnNotificationListener listener) { addListener(action, listener); }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        List<NotiListener> list;
        synchronized (this) {
            list = listeners.get(action);
            list = list == null ? null : new ArrayList<>(list);
        }
        if (list == null) {
            return;
        }
        for (NotiListener listener : list) {
            try {
                listener.finishNoti(intent.hasExtra("noti") ? intent.getStringExtra("noti") : action);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }
}

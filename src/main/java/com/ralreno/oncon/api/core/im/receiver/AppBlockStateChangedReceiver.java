package com.ralreno.oncon.api.core.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

/**
 * android.app.action.APP_BLOCK_STATE_CHANGED: the user blocked or unblocked this app's
 * notifications. When they are allowed again the message states are fetched, since notices may
 * have been missed meanwhile.
 */
public class AppBlockStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean blocked = intent.getBooleanExtra("android.app.extra.BLOCKED_STATE", false);
        Log.info("AppBlockStateChangedReceiver", "blocked:" + blocked);
        if (!blocked && ConnectionManager.hasInit() && ConnectionManager.getInstance().isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    MsgManager.getInstance().getMsgStatus();
                }
            }.start();
        }
    }
}

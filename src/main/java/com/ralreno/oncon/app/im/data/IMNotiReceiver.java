/*
 * Handles the heartbeat broadcast by restoring account details when the stored username is empty,
 * making sure the IM singletons exist, and asking ImCoreManager to connect only while
 * AppSettings.canUseApp() allows it; other actions are ignored.
 */
package com.ralreno.oncon.app.im.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;

public class IMNotiReceiver extends BroadcastReceiver {
    public static final String ACTION_HEARTBEAT = "ONCON_IM_HEARTBEAT";
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (ACTION_HEARTBEAT.equals(intent.getAction())) {
            if (TextUtils.isEmpty(ImCoreManager.getInstance().getAccount().getUsername())) {
                ImCoreManager.getInstance().setAccountInfo();
            }

            // These calls are made for their side effect of creating each singleton before a
            // connection is requested.
            MsgNotifier.getInstance();
            ImData.getInstance();
            MessageCache.getInstance();
            if (AppSettings.canUseApp()) {
                Log.info("IMNotiReceiver.onReceive 调用XMPPConnection连接管理线程连接");
                ImCoreManager.getInstance().requestConnect(true, false);
            } else {
                Log.info("IMNotiReceiver.onReceive 处于后台");
            }
        }
    }
}

/*
 * On phone state broadcasts, runs the same sync check as the network receiver, but only when a
 * sync check is needed and the app may be used; failures are printed and ignored.
 */
package com.ralreno.oncon.app.sip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.app.im.util.NetworkManager;

/**
 * 监听电话状态变化
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver{


    NetworkManager networkManager = new NetworkManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 触发数据同步检查
        if(AppSettings.needsSyncCheck() && AppSettings.canUseApp()) {
            try {
                networkManager.onReceive(context, intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

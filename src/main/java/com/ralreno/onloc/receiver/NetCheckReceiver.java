package com.ralreno.onloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;

/**
 * 网络恢复时，若有定位规则则确保定位服务在运行
 */
public class NetCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()
                && MyApplication.getInstance().settings.getLocationRule() != null) {
            AppUtil.startOnLocService(context);
        }
    }
}

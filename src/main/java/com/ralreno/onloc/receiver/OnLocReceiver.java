package com.ralreno.onloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 定位闹钟（"LOC_ACTION_ALARM"）到点：启动定位服务上报一次，服务随后安排下一次闹钟
 */
public class OnLocReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("LOC_ACTION_ALARM".equals(intent.getAction())) {
            context.startService(new Intent(context, OnLocService.class));
        }
    }
}

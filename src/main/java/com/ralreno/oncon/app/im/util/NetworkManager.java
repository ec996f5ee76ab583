package com.ralreno.oncon.app.im.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.im.data.ImCoreManager;

/**
 * 数据同步检查：on a network change, phone state change or the periodic tick, asks the IM
 * connection thread to check the connection and reconnect when it is down.
 */
public class NetworkManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MessageUtils.isNetworkAvailable(context)) {
			ImCoreManager.getInstance().requestConnect(true, false);
		}
	}
}

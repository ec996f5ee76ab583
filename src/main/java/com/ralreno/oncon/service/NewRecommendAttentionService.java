/*
 * Started service that, when a network is connected, starts a ContactSyncThread if the user's
 * stored attention time is empty or at least a day old, then stops itself. The user name is read
 * once, in onCreate.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactSyncThread;

import unnamed.NetworkUtil;
import unnamed.UserSession;

public class NewRecommendAttentionService extends BaseService{
	String username;
	NetworkUtil netHelper;
	@Override
	public void onCreate() {
		super.onCreate();
		username = UserSession.getInstance().getUsername();
		netHelper = new NetworkUtil(NewRecommendAttentionService.this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (netHelper.hasConnectedNetwork()) {
			String lastSyncTime = MyApplication.getInstance().settings
					.getAttentionTime(username);
			if (TextUtils.isEmpty(lastSyncTime)) {
				new ContactSyncThread().start();
			} else {
				// The stored time is read as epoch milliseconds, for example 1000 stored and now
				// 86,401,000 gives exactly 86,400,000 ms, one day, so a sync starts. A non-numeric
				// value makes Long.valueOf throw NumberFormatException.
				long lastSyncTimeL = Long.valueOf(lastSyncTime);
				// 时间间隔大于等于一天联系人同步
				if (System.currentTimeMillis() - lastSyncTimeL >= 86400000L) {
					new ContactSyncThread().start();
				}
			}
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}

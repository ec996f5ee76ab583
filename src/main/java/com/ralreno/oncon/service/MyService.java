package com.ralreno.oncon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ralreno.analytics.WakeLockHelper;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.data.IMNotiReceiver;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppStateTracker;
import unnamed.NetworkUtil;
import unnamed.UserSession;

public class MyService extends BaseService {
	private static String ACTION = "ACTION_MYIM";
	private ImAlarmReceiver alarmReceiver = null;
	private static MyService instance = null;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	private void resetAlarm(){
		// Cancelling first keeps at most one pending alarm for this PendingIntent.
		alarmManager.cancel(alarmIntent);
		// 300000 ms is 5 minutes.
		long triggerTime = System.currentTimeMillis()+ 300000L;
		// API 23+ uses setExactAndAllowWhileIdle so the alarm still fires in Doze; 19–22 need
		// setExact because set is inexact there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
		} else{
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
		}
	}

	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isRunning(){
		return instance == null ? false:true;
	}
	@Override
	public void onCreate() {
		instance = this;
		alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		alarmReceiver = new ImAlarmReceiver();
		// The alarm's broadcast comes from the system, so the receiver is registered with the
		// context (a local registration never sees it); only this app's own PendingIntent reaches it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			MyApplication.getInstance().registerReceiver(alarmReceiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			MyApplication.getInstance().registerReceiver(alarmReceiver, new IntentFilter(ACTION));
		}
		// Request code 0 and the same action give the same PendingIntent each time, so cancel() in
		// resetAlarm and onDestroy matches it.
		alarmIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0,
				new Intent(ACTION),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		resetAlarm();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().unregisterReceiver(alarmReceiver);
		alarmManager.cancel(alarmIntent);
		instance = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.print("flag:"+flags+";startId:"+startId);
		AppStateTracker.markActive();
		return super.onStartCommand(intent, flags, startId);
	}

	class ImAlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The wake lock is held only while the checks and re-arming run.
			PowerManager.WakeLock wl = WakeLockHelper.createWakeLock(context);
			wl.acquire();
			String imUsername = UserSession.getInstance().getImUsername();
			boolean hasNet = NetworkUtil.isNetworkConnected(context);
			Log.print("imusername:"+imUsername+";hasNet:"+hasNet);
			// The alarm is re-armed whenever the IM user name is non-empty; otherwise the
			// five-minute chain stops until onCreate runs again. Each poll with a connection is the IM
			// heartbeat: IMNotiReceiver checks the XMPP connection (a ping, or a reconnect).
			if(!TextUtils.isEmpty(imUsername)){
				if(hasNet){
					AppStateTracker.markActive();
					context.sendBroadcast(new Intent(IMNotiReceiver.ACTION_HEARTBEAT).setPackage(context.getPackageName()));
				}
				resetAlarm();
			}
			wl.release();
		}
	}
}

/*
 * Keeps a cached copy of the friend list in step with the phone's contacts. onCreate registers
 * observers and queues a first sync, and contact changes are debounced through a handler on the
 * main looper. Each MSG_SYNC reloads the friends from ContactDao and writes them to a cache keyed
 * by the friends cache prefix plus the current user name. onDestroy unregisters both observers.
 */
package com.ralreno.oncon.service;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.CacheWriter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;

import unnamed.ContactDao;
import unnamed.UserSession;

/**
 * 监听手机通讯录变化，并将好友列表写入本地缓存
 */
public class SyncContactChangeService extends BaseService {
	/**
	 * Reused on every sync: it is cleared and refilled, so it holds only the latest query result.
	 */
	private ArrayList<FriendData> friends = new ArrayList<FriendData>();
	public ContentObserver contactsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			handler.removeMessages(MSG_SYNC);
			// Debounce: each contacts change restarts the 10 s wait, so a burst of edits gives one
			// sync 10 s after the last one.
			handler.sendEmptyMessageDelayed(MSG_SYNC, DELAY_MILLIS);
		}
	};
	/**
	 * A call-log change only cancels a pending sync and never schedules one.
	 */
	private ContentObserver callLogObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			handler.removeMessages(MSG_SYNC);
		}
	};

	private static final int MSG_SYNC = 1;
	private static final int DELAY_MILLIS = 10000;
	/**
	 * Built on the thread that constructs the service, the main thread, so syncFriends runs there
	 * and not on a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_SYNC){
				syncFriends();
			}
			super.handleMessage(msg);
		}
	};
	private ContactDao friendManager;
	public void syncFriends(){
		friends.clear();
		friends.addAll(friendManager.queryFriends(""));
		CacheWriter.write(friends, AppSettings.friendsCachePrefix
				+ UserSession.getInstance().getUsername(), MyApplication.getInstance());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
		// Set before the first sync can run: the message posted by the new thread is handled on
		// the main looper only after onCreate returns, and observer changes wait 10 s.
		friendManager = ContactDao.getInstance(MyApplication.getInstance());
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SYNC);
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(callLogObserver);
		getContentResolver().unregisterContentObserver(contactsObserver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return flags;
	}

}

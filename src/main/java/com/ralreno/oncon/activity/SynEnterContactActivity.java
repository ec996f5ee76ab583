/*
 * Lets a logged-in user start either a normal or a full contact sync, and shows a progress bar
 * until the result arrives by local broadcast. A tap sends MSG_START_SYNC or MSG_START_FULL_SYNC
 * to SyncHandler, which reveals the matching bar, and then starts the contact, related and
 * public-account syncs. SyncResultReceiver is registered in setListeners and unregistered in
 * onDestroy, and it turns each refreshAction broadcast into MSG_SYNC_RESULT. The handler then
 * hides both bars and toasts the outcome, and the bars' visibility doubles as the busy flag that
 * blocks a second sync.
 */
package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ralreno.core.util.TextCodec;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.PublicAccountController;

import java.lang.ref.WeakReference;

import unnamed.UserSession;

// 同步通讯录activity
public class SynEnterContactActivity extends BaseActivity {
	/**
	 * A broadcast must use this exact action to reach SyncResultReceiver, since it is the only
	 * action in the receiver's filter.
	 */
	public static String refreshAction = "com.example.rhtx.synentercontact.refresh";
	/**
	 * Carries the result code as a String: "0" gives a success toast, "-2" gives no toast, and
	 * anything else gives a failure toast.
	 */
	public static final String SYNC_RESULT_EXTRA = "sync_result";
	private static final int MSG_START_SYNC = 1;
	private static final int MSG_START_FULL_SYNC = 2;
	private static final int MSG_SYNC_RESULT = 3;
	
	ProgressBar refreshProgress, fullRefreshProgress;
	private SyncHandler handler = new SyncHandler(this); 
	SyncResultReceiver resultReceiver, spareReceiver;

	/**
	 * Hands the result to the handler as a message instead of touching views itself, so all view
	 * changes happen in handleMessage.
	 */
	class SyncResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String resultCode = intent.getStringExtra(SYNC_RESULT_EXTRA);
            if(action.equals(refreshAction)) {
            	Message msg = new Message();
            	msg.what = MSG_SYNC_RESULT;
            	msg.obj = resultCode;
                handler.sendMessage(msg);
            }
		}

	}
	
	/**
	 * Static and holding the activity only weakly, so queued messages do not keep a finished
	 * activity reachable; once the activity is collected, handleMessage does nothing.
	 */
	static class SyncHandler extends Handler {
		WeakReference<SynEnterContactActivity> activityRef;
		
		SyncHandler(SynEnterContactActivity activity) {
			activityRef = new WeakReference<SynEnterContactActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SynEnterContactActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_START_SYNC:
				activity.refreshProgress.setVisibility(View.VISIBLE);
				break;
			case MSG_START_FULL_SYNC:
				activity.fullRefreshProgress.setVisibility(View.VISIBLE);
				break;
			case MSG_SYNC_RESULT:
				// Both bars are hidden because a single result message ends whichever sync was
				// running.
				activity.refreshProgress.setVisibility(View.GONE);
				activity.fullRefreshProgress.setVisibility(View.GONE);
				String resultCode = (String) msg.obj;
				// A missing extra arrives as null, which matches neither "0" nor "-2", so it is
				// reported as a failure.
				if ("0".equals(resultCode)) {
					activity.toastToMessage(String.format(
							activity.getString(R.string.enterprise_sync_resulttip), 
							activity.getString(R.string.success)));
				} else if ("-2".equals(resultCode)) {
				} else {
					activity.toastToMessage(String.format(
							activity.getString(R.string.enterprise_sync_resulttip), 
							activity.getString(R.string.fail)));
				}
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {// 返回事件
			finish();
		}else if(id == R.id.syn_enter_contact_RL){//同步通讯录列表
			// A visible bar means a sync is still running, so a second tap on either row only
			// shows the in-progress toast.
			if(fullRefreshProgress.getVisibility() == View.VISIBLE || refreshProgress.getVisibility() == View.VISIBLE) {
				toastToMessage(R.string.syn_enter_contact_ing);
				return;
			}
			String userAccount = UserSession.getInstance().getUsername();
			// An empty username counts as not logged in; then nothing starts and no bar appears.
			boolean noLogin = TextCodec.isEmpty(userAccount);
			
			// 未登录开始通讯录同步好像没有必要
			if (!noLogin) {
	            // The start message is queued before the syncs begin, so the bar appears when the
	            // handler processes it on the main thread.
	            Message msg = new Message();
	            msg.what = MSG_START_SYNC;
	            handler.sendMessage(msg);
				AppUtil.startContactSync();
				AppUtil.startRelatedSync();
				PublicAccountController publicControl = new PublicAccountController(this);
				publicControl.syncAccounts(true,false);
			}
		}else if(id == R.id.syn_enter_contact_full_RL){//同步通讯录库
			if(fullRefreshProgress.getVisibility() == View.VISIBLE || refreshProgress.getVisibility() == View.VISIBLE) {
				toastToMessage(R.string.syn_enter_contact_ing);
				return;
			}
			String userAccount = UserSession.getInstance().getUsername();
			boolean noLogin = TextCodec.isEmpty(userAccount);
			
			// 未登录开始通讯录同步好像没有必要
			if (!noLogin) {
	            Message msg = new Message();
	            msg.what = MSG_START_FULL_SYNC;
	            handler.sendMessage(msg);
				AppUtil.startFullContactSync(false,true);
				AppUtil.startRelatedSync();
				PublicAccountController publicControl = new PublicAccountController(this);
				publicControl.syncAccounts(true,false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initController();
		initContentView();
		initViews();
		setValues();
		setListeners();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in setListeners during onCreate.
		AppUtil.unregisterLocalReceiver(this, resultReceiver);
	}

	public void initContentView() {
		setContentView(R.layout.syn_enter_contact);
	}

	public void initViews() {
		refreshProgress = (ProgressBar) findViewById(R.id.syn_enter_contact_refresh);
		fullRefreshProgress = (ProgressBar) findViewById(R.id.syn_enter_contact_full_refresh);
	}

	public void initController() {
	}


	public void setValues() {
		
	}

	public void setListeners() {
		resultReceiver = new SyncResultReceiver();
		IntentFilter dynamicFilter = new IntentFilter();
		dynamicFilter.addAction(refreshAction);
		AppUtil.registerLocalReceiver(this, resultReceiver, dynamicFilter);
	}

}

/*
 * Shows an incoming-conference screen for a call from `caller` and lets the user accept or reject
 * it. Every reject path (hang-up button, back or home key, and home, recents or gesture
 * system-dialog broadcasts) goes through sendCallStatus, which reports the status through
 * ConferenceManager.endConfCall and finishes the screen when the callback returns. Accepting first
 * asks for camera and audio permission. On grant, a background thread checks the conference state,
 * reports acceptance, queries the live mode and joins as video or voice. A message listener added
 * in onCreate closes the screen when a matching accept or reject arrives, and onDestroy removes it
 * along with the broadcast receiver.
 */
package com.ralreno.oncon.app.sip.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfService;
import com.ralreno.oncon.app.conf.ConfState;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.HeadRoundImageView;

import java.util.ArrayList;

import unnamed.UserSession;
import unnamed.ApiResult;
import unnamed.MessageParser;
import unnamed.BaseMessage;
import unnamed.ResultCallback;
import unnamed.MeetingMessage;
import unnamed.PermissionCallback;

public class IncomingConfActivity extends BaseActivity {
	/**
	 * Identifiers read from the launching intent in onCreate; every status report and join passes
	 * them on unchanged, and any of them is null if its extra was absent.
	 */
	String meetingId;
	String bizId;
	public String confId;
	String caller;
	/**
	 * Stays null when onCreate returns early on the timeout path, which is why onDestroy checks it
	 * before unregistering.
	 */
	IncomingConfActivity.CloseDialogReceiver dialogReceiver;
	SIXmppReceiveMessageListener messageListener;
	ContactController contactController;
	private TextView nameView;
	private HeadRoundImageView headImage;
	/**
	 * Call timestamp in milliseconds from the intent; 0 means the extra was absent and skips the
	 * three-minute timeout check.
	 */
	long optime = 0;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.hangUp) {
			Log.print("hangUp");
			sendCallStatus(SIXmppMessage.CallStatus_conf_Reject);
		} else if (id == R.id.accept) {
			acceptWithPermissions();
		}
	}

	/**
	 * The notification and no-answer timer are cancelled before the permission request, so they
	 * stay stopped however the request ends.
	 */
	private void acceptWithPermissions() {
		ConferenceManager.cancelIncomingNotification(MyApplication.getInstance());
		ConferenceManager.cancelNoAnswerTimer();
		DeviceUtils.requestPermissions(new PermissionCallback() {
			@Override
			public void onDenied(String[] permissions) {
				try {
					// Only the first denied permission that is camera or audio matters, and either
					// one sends the same Overtime status and closes the screen; a denial of
					// neither sends nothing and leaves the screen open.
					for (String p : permissions) {
						if (Manifest.permission.RECORD_AUDIO.equals(p)) {
							Log.print("no audio");
							sendCallStatus(SIXmppMessage.CallStatus_conf_Overtime);
							return;

						} else if (Manifest.permission.CAMERA.equals(p)) {
							Log.print("no camera");
							sendCallStatus(SIXmppMessage.CallStatus_conf_Overtime);
							return;
						}

					}
				} catch (Throwable e) {
					Log.error(e);
				}
			}

			@Override
			public void onPermissionGranted(String[] permissions) {
				// The join key has the form "3*confId*caller", so confId "100" and caller "200"
				// give "3*100*200".
				acceptConfInBackground("3*" + confId + "*" + caller);
			}
		}, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * The progress dialog is hidden and the screen finished on the UI thread whatever the result
	 * holds, so a failed report still closes the screen.
	 */
	private void sendCallStatus(final String status) {
		showProgressDialog(R.string.wait, true);
		ConferenceManager
				.endConfCall(caller, status, confId, meetingId, bizId, new ResultCallback() {
					@Override
					public void onResult(ApiResult result) {
						runOnUiThread(() -> {
							hideProgressDialog();
							finish();
						});

					}
				});

	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLightMode = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.incoming_conf);
		if (AppSettings.showFakeStatusBar) {
			findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
		}
		nameView = findViewById(R.id.name);
		headImage = findViewById(R.id.head);
		caller = getIntent().getStringExtra("caller");
		confId = getIntent().getStringExtra("confId");
		meetingId = getIntent().getStringExtra("meetingId");
		bizId = getIntent().getStringExtra("bizId");
		optime = getIntent().getLongExtra("optime", 0);
		// 超过3分钟才接听的直接按超时挂断
		if (optime > 0) {
			boolean beforeNow = DateUtils.isTimestampBeforeNow(optime + 3 * 60 * 1000);
			if (beforeNow) {
				ConferenceManager.endConfCall(caller, SIXmppMessage.CallStatus_conf_Overtime, confId, meetingId, bizId, null);
				finish();
				return;
			}
		}
		// Show over the lock screen and wake the display
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// API 28 and above also use the activity-level setter; older versions rely on the window
		// flag.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
			this.setShowWhenLocked(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		contactController = ImData.getInstance().getImController();
		// The title shows the caller's display name as resolved by the contact controller, and the
		// avatar is keyed by the caller string.
		nameView.setText(getString(R.string.app_conf_sb_start_conf, contactController.getDisplayName(caller)));
		headImage.setMobile(caller);
		dialogReceiver = new CloseDialogReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(dialogReceiver, filter);
		// Only messages of content type TYPE_179 are acted on; the offline and view callbacks do
		// nothing.
		messageListener = new SIXmppReceiveMessageListener() {
			@Override
			public void receiveMessage(String from, SIXmppMessage message) {
				if (SIXmppMessage.ContentType.TYPE_179 == message.contentType) {
					handleConfMessage(message);
				}
			}

			@Override
			public void receiveLastOfflineMessage() {

			}

			@Override
			public void viewMessage(String from, ArrayList<SIXmppMessage> message) {

			}
		};
		// The listener lives on the shared IM connection, so it must be removed in onDestroy or it
		// keeps a reference to this finished activity.
		ImCoreManager.getInstance().getConnection().addReceivedMessageListener(messageListener);
	}

	/**
	 * Parses the message and acts only on a MeetingMessage that matches this caller, the current
	 * user and all three ids; an Accept or Reject status for it closes the screen and stops the
	 * notification and timer.
	 */
	private void handleConfMessage(SIXmppMessage message) {
		BaseMessage msg = MessageParser.parse(message);
		if (msg instanceof MeetingMessage) {
			MeetingMessage con = (MeetingMessage) msg;
			if (con.matches(caller, UserSession.getInstance().getUsername(), confId, meetingId, bizId)) {
				if (SIXmppMessage.CallStatus_conf_Accept
						.equals(con.callStatus)
						|| SIXmppMessage.CallStatus_conf_Reject
						.equals(con.callStatus)) {
					finish();
					ConferenceManager.cancelIncomingNotification(this);
					ConferenceManager.cancelNoAnswerTimer();
				}

			}
		}
	}

	/**
	 * Runs the blocking state and live-mode queries on a new thread because they return their
	 * results synchronously.
	 */
	private void acceptConfInBackground(final String uuid) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			@Override
			public void run() {
				// Records whether Accept has already been reported, so an exception after that
				// point sends Overtime instead of leaving the call marked as accepted.
				boolean accepted = false;
				try {
					ConfService service = new ConfService(IncomingConfActivity.this);
					ApiResult apiResult = service.queryConfState(meetingId, bizId);
					ConfState state = null;
					if (apiResult.isSuccess() && apiResult.getData() instanceof ConfState) {
						state = (ConfState) apiResult.getData();
					}
					// A failed or unexpectedly typed state query leaves state null, and acceptance
					// then proceeds without the handled-elsewhere and over checks.
					if (state != null) {
						if (state.isHandledElsewhere()) {
							// 多端接听
							runOnUiThread(() -> toastToMessage(R.string.app_conf_you_have_deal_on_other_terminal));
							// Returning here still runs the finally block, which hides the dialog
							// and finishes the screen.
							return;
						}
						if (state.isOver()) {
							// 会议结束
							runOnUiThread(() -> toastToMessage(R.string.app_conf_meeting_is_over));
							return;
						}
					}

					ConferenceManager.endConfCall(caller, SIXmppMessage.CallStatus_conf_Accept,
							confId, meetingId, bizId, null);
					accepted = true;

					uuid.split("\\*");
					// The live-mode query runs only after Accept has been reported, so if it fails
					// Overtime is sent afterwards.
					ApiResult result = service.queryUserLiveMode(confId, false, "6", "", meetingId);
					if (result.isSuccess()) {
						ConfInfo info = (ConfInfo) result.getData();
						// 是否支持视频会议并且打开视频设置
						boolean isConfVideoOpen = MyApplication.getInstance().settings.isConfCameraOpen();
						// Video is joined only when the conference supports it and the camera
						// setting is on; otherwise liveMode is forced to "2" before the same join
						// call.
						if (info.supportsVideo()
								&& isConfVideoOpen) {
							// 加入视频会议
							ConferenceManager.joinConf(IncomingConfActivity.this, uuid, info, false);
						} else {
							// 加入语音会议
							info.liveMode = "2";
							ConferenceManager.joinConf(IncomingConfActivity.this, uuid, info, false);
						}

					} else {
						// Falls back to a local string when the server message is empty or null.
						final String msg = TextUtils.isEmpty(result.getMessage()) ?
								getString(R.string.app_conf_user_live_mode_query_fail) :
								result.getMessage();
						runOnUiThread(() -> toastToMessage(msg));
						// 查询会议类型失败
						ConferenceManager.endConfCall(caller, SIXmppMessage.CallStatus_conf_Overtime, confId, meetingId, bizId, null);
					}
				} catch (Exception e) {
					Log.error(e);
					if (accepted) {
						ConferenceManager.endConfCall(caller, SIXmppMessage.CallStatus_conf_Overtime, confId, meetingId, bizId, null);
					}
				} finally {
					// Runs on every path, including the early returns and exceptions, so the
					// screen never stays open with the dialog showing.
					runOnUiThread(() -> {
						hideProgressDialog();
						finish();
					});
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (dialogReceiver != null) {
				unregisterReceiver(dialogReceiver);
			}
		} catch (Throwable e) {
			Log.error(e);
		}
		try {
			if (null != messageListener) {
				ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(messageListener);
			}
		} catch (Throwable e) {
			Log.error(e);
		}
		MyApplication.getInstance().activityStack.remove(IncomingConfActivity.class, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home are consumed and treated as a rejection rather than left to dismiss the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			Log.print("key:" + keyCode);
			sendCallStatus(SIXmppMessage.CallStatus_conf_Reject);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Treats the home key, recent apps and full-screen gesture reasons as a rejection; any other
	 * reason, or a missing one, is ignored.
	 */
	class CloseDialogReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		final String SYSTEM_DIALOG_REASON_FS_GESTURE = "fs_gesture";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
							|| reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)
							|| reason.equals(SYSTEM_DIALOG_REASON_FS_GESTURE)) {
						Log.print(reason + " conf reject");
						sendCallStatus(SIXmppMessage.CallStatus_conf_Reject);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (!ConferenceManager.hasIncomingConf()) {
				finish();
			}
		} catch (Throwable e) {
			Log.error(e);
		}
	}
}

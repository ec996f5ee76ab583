/*
 * Shows the full-screen incoming call screen: it wakes the device, shows over the lock screen, and
 * offers accept and reject. onResume finds the ringing linphone call and fills in the caller or
 * group name and avatar. Accepting first requests permissions. A conference URL is then declined
 * and joined through ConferenceManager on a background thread; any other call is accepted and
 * hands off to IncallActivity. The screen closes when the call ends, or after home, back,
 * recent-apps or gesture navigation terminates the call. The core listener and broadcast receiver
 * added in onCreate are removed in onDestroy.
 */
package com.ralreno.oncon.app.sip.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfService;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Reason;

import unnamed.ApiResult;
import unnamed.CallEndReason;
import unnamed.PermissionCallback;

public class IncomingCallActivity extends BaseActivity {


	private TextView callerNameView;
	private TextView callTypeView;
	private TextView phoneText;
	private Call incomingCall;
	private AvatarWithShadow avatar;
	private ImageView phoneIcon;
	private ContactController imController;
	CoreListenerStub coreListener;
	CloseDialogReceiver closeReceiver;
	boolean dialogShowing = false;
	private Handler handler=new Handler();

	private int maxRetries = 3;
	/**
	 * Written on the join thread and read by the core listener. Once set, a "Call terminated" end
	 * caused by declining for a conference join does not close the screen early; joinConference
	 * finishes it itself.
	 */
	private volatile boolean joinStarted = false;

	@Override
	@RequiresApi(api = 22)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLightMode = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.incoming);
		if (AppSettings.showFakeStatusBar){
			findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
		}
		callerNameView = (TextView) findViewById(R.id.incoming_caller_name);
		callTypeView = (TextView) findViewById(R.id.calltype);
		avatar = (AvatarWithShadow) findViewById(R.id.incoming_picture);
		phoneIcon = (ImageView) findViewById(R.id.phoneIV);
		phoneText = (TextView) findViewById(R.id.phoneTV);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// API 28 and up use setShowWhenLocked; older versions rely on the window flag.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		imController = ImData.getInstance().getImController();

		// Voice is the default label; onResume replaces it for video calls and conference invites.
		callTypeView.setText(R.string.sipcall_invite_voice_call);

		coreListener = new CoreListenerStub() {
			@Override
			public void onCallStateChanged(Core core, Call call, Call.State state,
					String message) {
				if (call == incomingCall) {
					if (Call.State.End == state) {
						// Reacts only to the End state of the tracked call, matching the message
						// text without regard to case.
						if ("Call ended".equalsIgnoreCase(message) || ("Call terminated".equalsIgnoreCase(message)&&!joinStarted)) {
							IncomingCallActivity.this.finish();
						}
					}
				}
			}
		};
		SipCallManager.addCoreListener(coreListener);

		closeReceiver = new CloseDialogReceiver();
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(closeReceiver, filter);



	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.hangUp:
				onRejectClicked();
				break;

			case R.id.accept:
				onAcceptClicked();
				break;
		}
	}

	private void onAcceptClicked() {
		List<String> permissions = new ArrayList<>();

		permissions.add(Manifest.permission.RECORD_AUDIO);
		// Camera permission is requested as well only when the caller's username is a conference
		// URL.
		if(incomingCall != null&&incomingCall.getRemoteAddress()!=null&&ConferenceManager.isConfUrl(incomingCall.getRemoteAddress().getUsername())) {
				permissions.add(Manifest.permission.CAMERA);
		}
		String[] perms = new String[permissions.size()];
		permissions.toArray(perms);

		DeviceUtils.requestPermissions(new PermissionCallback() {

			@Override
			public void onPermissionGranted(String[] permissions) {

				try {
					String username=incomingCall.getRemoteAddress().getUsername();
					// The conference path does not finish here; joinConference finishes the
					// activity when its thread ends.
					if (ConferenceManager.isConfUrl(username)){
						joinConference(username);
					}
					else {
						if (SipCallManager.getInstance().acceptCall(incomingCall)) {
							boolean videoEnabled = false;
							// The call is treated as video only when the remote parameters exist
							// and have video enabled.
							CallParams cp = incomingCall.getRemoteParams();
							if (cp != null && cp.videoEnabled())
								videoEnabled = true;
							startIncallActivity(videoEnabled);
						} else {
							toastToMessage(R.string.couldnt_accept_call);
						}
						IncomingCallActivity.this.finish();
					}
				} catch (Throwable t) {
					Log.exception(t);
					IncomingCallActivity.this.finish();
				}
			}

			@Override
			public void onDenied(String[] permissions) {
				// Denying any permission rejects the call.
				onRejectClicked();
			}

		}, perms);
	}

	private void onRejectClicked() {
		try {
			// REJECT is recorded on the current call info before the call is declined. Any
			// exception, such as a null incomingCall, is logged and leaves the screen open.
			SipCoreService.getInstance().currentCallInfo.status = CallEndReason.CallStatus.REJECT;
			incomingCall.decline(Reason.Declined);
			IncomingCallActivity.this.finish();
		} catch (Throwable t) {
			Log.exception(t);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (SipCallManager.isRunning()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				Log.debug("key:" +keyCode+" sip decline");
				// Home and back terminate the call rather than declining it, and the key is still
				// passed to super afterwards.
				incomingCall.terminate();
				IncomingCallActivity.this.finish();
				break;
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	class CloseDialogReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String recentAppsKey = "recentapps";
		final String homeKeyKey="homekey";
		final String fsGestureKey="fs_gesture";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS
					.equals(intent.getAction())) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null) {
					// Only the home, recent-apps and gesture-navigation reasons end the call;
					// other reasons for closing system dialogs are ignored.
					if(reason.equals(homeKeyKey)||reason.equals(recentAppsKey)||reason.equals(fsGestureKey)){
						if (SipCallManager.isRunning()) {
							Log.debug(reason + " sip decline");
							incomingCall.terminate();
							IncomingCallActivity.this.finish();
						}
					}
				}
			}
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// The call is looked up again on every resume; if no ringing call is found, the screen
		// closes.
		findIncomingCall();
		if (incomingCall == null) {
			Log.warn(("Couldn't find incoming call"));
			finish();
			return;
		}

		Address address=incomingCall.getRemoteAddress();
		if (ConferenceManager.isConfUrl(address.getUsername())){
			// After the first two characters are dropped, text before a "*" at index above 0 is
			// the group id and text after it is the caller. For example, "g1*u9" gives group "g1"
			// and caller "u9". Without a "*", both use the whole remainder.
			String username=address.getUsername().substring(2);
			if (username.indexOf("*")>0){
				username=username.substring(0,username.indexOf("*"));
			}
			SIXmppGroupInfo info=ImData.getInstance().getGroup(username);
			String caller = address.getUsername().substring(2);
			if (caller.indexOf("*")>0&&(caller.length()>1)){
				caller=caller.substring(caller.indexOf("*")+1);
			}
			String from = imController.getDisplayName(caller);

			callerNameView.setText(from);
			callTypeView.setText(getString(R.string.video_conf_invite,""));
			if (info!=null){
				avatar.getView().setGroup(info.groupid,info.getMembers4Head());
			}
		}
		else {
			String from = imController
					.getDisplayName(address.getUsername());
			// A group's number (its intercom, "1*" and the group's id) shows the group's name, as the call screen does.
			SIXmppGroupInfo group = ConferenceManager.isGroupConference(address.getUsername()) ? ImData.getInstance().getGroup(address.getUsername().substring(2)) : null;
			callerNameView.setText(group != null && !TextUtils.isEmpty(group.name) ? group.name : from);
			// Only video-enabled remote parameters switch the label from the voice default.
			if (incomingCall.getRemoteParams() != null && incomingCall.getRemoteParams().videoEnabled()) {
				callTypeView.setText(R.string.sipcall_invite_video_call);
			}
			avatar.getView().setMobile(address.getUsername());
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Failures such as unregistering a receiver that is not registered are logged rather than
		// thrown.
		try {
			SipCallManager.removeCoreListener(coreListener);
			unregisterReceiver(closeReceiver);
		} catch (Throwable t) {
			Log.exception(t);
		}
	}

	private void findIncomingCall() {
			if (SipCallManager.getCore() != null) {
			Log.debug("-----------------------IncomingCallActivity:"+SipCallManager.getCore()+":"+SipCallManager.getCore().getCalls().length);
				// Takes the first call that is ringing or in early media. If the core is null or
				// no call matches, incomingCall keeps its earlier value.
				for (Call call : SipCallManager.getCore().getCalls()) {
					if (Call.State.IncomingReceived == call.getState()
							|| Call.State.IncomingEarlyMedia == call.getState()) {
						incomingCall = call;
						Log.debug("-----------------------IncomingCallActivity:"+incomingCall.getRemoteAddress().getUsername());
						return;
					}
				}

		}
	}

	private void joinConference(String username){
		showProgressDialog(R.string.wait, true);
		// Runs on a separate thread because it declines the call and then queries the conference
		// service before joining.
		new Thread() {
			public void run() {
				try {
					SipCoreService.getInstance().currentCallInfo.status = CallEndReason.CallStatus.REJECT;
					// Set before decline so that the core listener ignores the resulting "Call
					// terminated" end.
					joinStarted=true;
					incomingCall.decline(Reason.Declined);
					// uris[1] is the text after the first "*". A username without one throws,
					// which is logged, and the finally block still closes the screen.
					String[] uris = username.split("\\*");
					ConfService confService = new ConfService(IncomingCallActivity.this);
					final ApiResult result = confService.queryUserLiveMode(uris[1], false, "", "", "");
					if (!result.isSuccess()) {
						final String msg = TextUtils.isEmpty(result.getMessage()) ? getString(R.string.app_conf_user_live_mode_query_fail) : result.getMessage();
						runOnUiThread(()->IncomingCallActivity.this.toastToMessage(msg));
						return;
					}
					ConfInfo confInfo = (ConfInfo)result.getData();
					boolean hasVideoPermission = MyApplication.getInstance().settings.isVideoAllowed();
					// Without video support or video permission, liveMode is set to "2" before
					// joining.
					if (confInfo.supportsVideo() && hasVideoPermission) {
						ConferenceManager.joinConf(IncomingCallActivity.this, username, confInfo,false);
					} else {
						confInfo.liveMode = "2";
						ConferenceManager.joinConf(IncomingCallActivity.this, username, confInfo,false);
					}
				} catch (Exception e) {
					Log.exception(e);
				} finally {
					// Runs on every path, including a failed query, so the progress dialog is
					// always hidden and the screen closed.
					runOnUiThread(() -> {
						hideProgressDialog();
						finish();
					});
				}
			}
		}
				.start();
	}

	/**
	 * dialogShowing blocks a second dialog and is cleared when the dialog is cancelled.
	 */
	protected void showCancellableDialog(final AlertDialog.Builder builder) {
		builder.setCancelable(true);
		builder.setOnCancelListener(d -> dialogShowing = false);
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialogShowing = false;
					}
				});
		// Creating and showing the dialog, and the check and set of dialogShowing, all happen on
		// the UI thread. If show throws, the flag stays false.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = builder.create();
				try {
					if (!dialogShowing) {
						dialog.show();
						dialogShowing = true;
					}
				} catch (Exception e) {
					Log.exception(e);
				}
			}
		});
	}

	/**
	 * Passes the video flag under the "VideoEnabled" key; this method does not finish the current
	 * activity.
	 */
	public void startIncallActivity(boolean videoEnabled) {
		Intent intent = new Intent(this, IncallActivity.class);
		intent.putExtra("VideoEnabled", videoEnabled);
		startActivity(intent);
	}
}

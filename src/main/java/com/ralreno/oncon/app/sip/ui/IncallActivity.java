/*
 * Runs the in-call screen for a SIP call on the linphone core. It puts an audio or video fragment
 * into a container, builds one row with the peer's avatar, name and status or timer, and keeps the
 * mic, speaker and video buttons in step with the core. A CoreListenerStub is registered in
 * onCreate and removed in onDestroy. Through it, errors open a popup, StreamsRunning reapplies
 * audio routing and swaps fragments, and a remote video request is answered through a dialog with
 * a 30 s timeout. The finishCallOnDestroy flag decides whether leaving the screen also stops the
 * call service: it is true on the hang-up path and false on the floating-window path.
 */
package com.ralreno.oncon.app.sip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.SMSInviteActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.ToastMaker;
import com.ralreno.oncon.widget.ActionPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Call.State;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneUtils;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.CallEndReason;

/**
 * Also acts as the click listener for every button wired in initViews and for each call-status
 * icon; onClick dispatches on the view id.
 */
public class IncallActivity extends FragmentBaseActivity implements OnClickListener{
	
	
	/**
	 * Set in onCreate and onResume and cleared in onDestroy; getInstance and isActive read it, so
	 * it is null once the activity is destroyed.
	 */
	private static IncallActivity instance;
	/**
	 * Label colours: black marks the active state (speaker routed out, mic muted) and white the
	 * inactive one.
	 */
	private static final int COLOR_WHITE = 0xFFFFFFFF, COLOR_BLACK = 0xFF000000;
	
	/**
	 * How long the accept-video dialog waits before the CountDownTimer declines the remote update.
	 */
	public static final int UPDATE_TIMEOUT_MS = 30000;
	/**
	 * Delay before scheduleMenuHide hides the menu during a video call.
	 */
	public static final int HIDE_DELAY_MS = 3000; // 3s
	
	
	// Dialer
	private RelativeLayout microButton;
	private ImageView microIcon;
	private TextView microLabel;
	private RelativeLayout speakerButton;
	private ImageView speakerIcon;
	private TextView speakerLabel;
	private LinearLayout phoneButton;
	private ImageView phoneIcon;
	private TextView phoneLabel;
	private LinearLayout hangUpButton;
	// Video
	private RelativeLayout change2VoiceButton;
	private ImageView change2VoiceIcon;
	private TextView change2VoiceLabel;
	private RelativeLayout switchCameraButton;
	private ImageView switchCameraIcon;
	private TextView switchCameraLabel;
	// fullscreen
	private ImageView hideIcon;
	
	// Video
	private ViewGroup topLayout;
	private ViewGroup menuLayout;
	private TextView waitAcceptText;
	
	
	private TableLayout callsControlTable;
	private TableLayout callsImageTable;
	private LayoutInflater layoutInflater;
	
	private ContactController contactResolver;
	private AudioCallView audioCallView;
	
	private ApiConstants apiConstants;
	private AudioCallFragment audioCallFragment;
	private VideoCallFragment videoCallFragment;
	
	/**
	 * Local mirrors of audio state. speakerOn is flipped by toggleSpeaker and forced true when a
	 * video call starts streaming. micMuted is read back from the core on StreamsRunning. Both are
	 * restored from the saved Bundle in onCreate.
	 */
	private boolean speakerOn = false;
	private boolean micMuted = false;
	/**
	 * Set when pausing a video call drops the screen to the audio view; a later resume clears it
	 * and switches back to video.
	 */
	private boolean videoCallPaused = false;
	private boolean hasCallImage = false; // 是否显示头像表格
	
	/**
	 * Set false in onCreate, so showMenu and the hide task take their slide-animation branches;
	 * the animations are only loaded when this is false.
	 */
	private boolean animationDisabled;
	/**
	 * Number of cameras found in onCreate; the switch-camera button is enabled only when it is
	 * above one.
	 */
	private int cameraCount;
	private Animation slideInAnimation, slideOutAnimation;
	
	/**
	 * Bound to the thread that builds the activity, so showToast can be called from any thread and
	 * still shows on that thread.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Holds the pending hideMenuTask. It is nulled in onDestroy, so later calls to
	 * scheduleMenuHide queue nothing.
	 */
	private Handler hideHandler = new Handler();
	/**
	 * The one pending hide runnable; every scheduler removes the previous one first, so at most
	 * one hide is queued.
	 */
	private Runnable hideMenuTask;
	
	private CountDownTimer acceptUpdateTimer;
	/**
	 * Also set by the dialog itself in onCreateView, so acceptCallUpdate can dismiss whichever
	 * instance is showing.
	 */
	private AcceptCallUpdateDialog acceptUpdateDialog;

	/**
	 * Guards showDialog so only one of its AlertDialogs is visible; cleared on cancel, on the
	 * cancel button and on confirm.
	 */
	boolean dialogShowing = false;
	
	/**
	 * Filled by bindCallName from the call's address, with any group prefix stripped.
	 * refreshCallViews, hang-up and the popup buttons use it once no call is left; an empty value
	 * means no peer is known.
	 */
	private String remoteNumber = "";
	private String remoteDisplayName = "";
	
	/**
	 * Computed in bindCallName for non-group peers only. When false, the phone button is hidden
	 * and the error popup gets no GSM-call button.
	 */
	private boolean gsmCallAvailable = false;
	CoreListenerStub coreListener;
	
	/**
	 * True only after finishCallActivity; onDestroy then stops the call service. The overlay path
	 * clears it so the call keeps running.
	 */
	private boolean finishCallOnDestroy = false;
	
	/**
	 * The weak reference inside lets pending messages outlive the activity without holding it; the
	 * handler is bound to the thread that builds the activity.
	 */
	private IncallHandler messageHandler = new IncallHandler(this);
	/**
	 * The message carries an ApiResult in msg.obj.
	 */
	private static final int MSG_INVITE_RESULT = 6;
	/**
	 * Shows invitePopup, which showCallError must have created before sending this message.
	 */
	private static final int MSG_SHOW_POPUP = 7;
	private ActionPopup invitePopup;
	/**
	 * Set once showCallError runs. After that, the listener's zero-calls branch no longer finishes
	 * the screen; the popup's dismiss listener does it instead.
	 */
	private AtomicBoolean popupShown=new AtomicBoolean(false);
	private static class IncallHandler extends Handler{
		WeakReference<IncallActivity> activityRef;
		
		IncallHandler(IncallActivity activity){
			activityRef = new WeakReference<IncallActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final IncallActivity incallActivity = activityRef.get();
			// The activity has already been collected, so the message is dropped.
			if (incallActivity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_INVITE_RESULT:{
				final ApiResult res = (ApiResult) msg.obj;
				if (res.isSuccess()) {
					ToastMaker.makeText(incallActivity,
							incallActivity.getString(R.string.invite) + incallActivity.getString(R.string.success),
							Gravity.CENTER, 0, 0, 0).show();
					// Dismissing the popup also runs its dismiss listener, which ends the call
					// screen through finishCallActivity.
					if (null != incallActivity.invitePopup && incallActivity.invitePopup.isShowing()) {
						incallActivity.invitePopup.dismiss();
					}
				} else {
					ToastMaker.makeText(incallActivity,
							incallActivity.getString(R.string.invite) + incallActivity.getString(R.string.fail),
							Gravity.CENTER, 0, 0, 0).show();
				}
				break;
				}
			case MSG_SHOW_POPUP:{
				// Anchored at the bottom centre of the screen's top layout.
				incallActivity.invitePopup.showAtLocation((View) incallActivity.findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Builds the control, avatar and name rows for a peer when no Call object exists, so there is
	 * no pause icon and no timer. Rows are inflated with topLayout as parent only for layout
	 * params and then added to the tables by hand.
	 */
	private void addContactRow(Resources r, String number, String name, int id) {
		LinearLayout controlRow = (LinearLayout) layoutInflater.inflate(R.layout.active_call_control_row, topLayout, false);
		callsControlTable.addView(controlRow);
		
		LinearLayout conferenceImageRow = (LinearLayout) layoutInflater.inflate(R.layout.active_call_image_row, topLayout, false);
		bindContactRow(conferenceImageRow, controlRow, number, false);
		callsImageTable.addView(conferenceImageRow);
		
		LinearLayout conferenceNameRow = (LinearLayout) layoutInflater.inflate(R.layout.active_call_name_row, topLayout, false);
		bindContactName(conferenceNameRow, number, name, r);
		callsImageTable.addView(conferenceNameRow);
	}
	
	/**
	 * 显示通话状态
	 * @param r   暂时没有用到
	 * @param call
	 * @param id
	 */
	private void addCallRow(Resources r, Call call, int id) {
		// The URI-only form of the remote address is parsed again into a fresh Address, which the
		// avatar and name binding then read.
		String oppositeNumber = call.getRemoteAddress().asStringUriOnly();
		Address address = null;
		try {
			address = Factory.instance().createAddress(oppositeNumber);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		LinearLayout controlRow = (LinearLayout) layoutInflater.inflate(R.layout.active_call_control_row, topLayout, false);
		updateCallStateIcon(controlRow, call); // 设置用于显示pause状态的图标响应点击事件，并返回通话是否不活动
		startCallTimer(controlRow, call); // 通话已建立时开始计时
		callsControlTable.addView(controlRow); // 添加到底部状态行
		
		LinearLayout conferenceImageRow = (LinearLayout) layoutInflater.inflate(R.layout.active_call_image_row, topLayout, false);
		bindCallRow(conferenceImageRow, controlRow, address , false);
		callsImageTable.addView(conferenceImageRow);
		
		LinearLayout conferenceNameRow = (LinearLayout) layoutInflater.inflate(R.layout.active_call_name_row, topLayout, false);
		bindCallName(conferenceNameRow, address, oppositeNumber, r);
		callsImageTable.addView(conferenceNameRow);
	}
	
	/**
	 * 设置通话状态，为激活或者暂停
	 * @param control
	 * @param call
	 * @return
	 */
	private boolean updateCallStateIcon(LinearLayout control, Call call) {
		ImageView callStatusImage = (ImageView) control.findViewById(R.id.callStatus);
		
		// The tag carries the Call, so the callStatus branch of onClick can pause or resume that
		// exact call.
		callStatusImage.setTag(call);
		callStatusImage.setOnClickListener(this);
		
		boolean isInactive = false;
		// Paused, remotely paused and pausing calls get the pause icon and count as inactive.
		// Outgoing setup states get the ringing icon; every other state gets play.
		if (call.getState() == State.Paused
				|| call.getState() == State.PausedByRemote
				|| call.getState() == State.Pausing) {
			callStatusImage.setImageResource(R.drawable.pause);
			isInactive = true;
		} else {
			if (call.getState() == State.OutgoingInit
					|| call.getState() == State.OutgoingProgress
					|| call.getState() == State.OutgoingRinging) {
				callStatusImage.setImageResource(R.drawable.call_state_ringing_default);
			} else {
				callStatusImage.setImageResource(R.drawable.play);
			}
		}
		return isInactive;
	}
	
	/** 设置好友头像或者群头像，显示状态图标或者计时。*/
	private void bindContactRow(LinearLayout conferenceImageRow, LinearLayout controlRow, String name, boolean conferenceCall) {
		AvatarWithShadow aws = (AvatarWithShadow) conferenceImageRow.findViewById(R.id.contactPicture);

		// Group peers get a group avatar with at most four members. The group id is the name with
		// its first two characters removed; if the group is unknown, the avatar is left unset.
		if(ConferenceManager.isGroupConference(name)){
			SIXmppGroupInfo info = ImData.getInstance().getGroup(name.substring(2));
			List<String> members = new ArrayList<String> ();
			if(info != null && info.getAllMembers() != null){
				for(int i=0; i<info.getAllMembers().size() && i<4; i++){
					members.add(info.getAllMembers().get(i));
				}
			}
			if(info != null){
				aws.getView().setGroup(info.groupid, members);
			}
		}else{
			aws.getView().setMobile(name);
		}

		try {
			TextView callStatusIV = (TextView)controlRow.findViewById(R.id.callStatus_iv);
			Chronometer chronometer = (Chronometer) controlRow.findViewById(R.id.callTimer);
			// The timer is shown only while the core's current call is streaming; otherwise the
			// status text is shown. Any failure while reading the core is logged and leaves both
			// views as inflated.
			if ((SipCallManager.getCore().getCurrentCall() != null) && (SipCallManager.getCore().getCurrentCall().getState() == State.StreamsRunning)) {
				aws.stopShadowAnimation();
				callStatusIV.setVisibility(View.GONE);
				chronometer.setVisibility(View.VISIBLE);
			} else {
				callStatusIV.setVisibility(View.VISIBLE);
				chronometer.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			com.ralreno.core.util.Log.w(AppSettings.LOG_TAG, e1.getMessage(), e1);
		}
		// A true flag hides both rows; callers in this class pass false.
		conferenceImageRow.setVisibility(conferenceCall? View.GONE: View.VISIBLE);
		controlRow.setVisibility(conferenceCall? View.GONE: View.VISIBLE);
	}
	
	/**
	 * Same binding as bindContactRow, but it reads the username from an Address. setGroup is only
	 * called when the group's member list exists.
	 */
	private void bindCallRow(LinearLayout row, LinearLayout control, Address address, boolean management) {
		AvatarWithShadow aws = (AvatarWithShadow) row.findViewById(R.id.contactPicture);
		
		//判断是否为群聊：根据username去匹配
		if(ConferenceManager.isGroupConference(address.getUsername())){
			String groupID = address.getUsername().substring(2);
			// Cuts the id at the first '*' found after position 0. For example, if the username
			// minus its first two characters is "123*9", the group id becomes "123".
			if(groupID.indexOf("*")>0)
				groupID=groupID.substring(0, groupID.indexOf("*"));
			SIXmppGroupInfo info = ImData.getInstance().getGroup(groupID);
			List<String> members = new ArrayList<String> ();
			if(info != null && info.getAllMembers() != null){
				for(int i=0; i<info.getAllMembers().size() && i<4; i++){
					members.add(info.getAllMembers().get(i));
				}
				aws.getView().setGroup(info.groupid, members);
			}
		}else{
			aws.getView().setMobile(address.getUsername());
		}
		try {
			TextView callStatusIV = (TextView)control.findViewById(R.id.callStatus_iv);
			Chronometer chronometer = (Chronometer) control.findViewById(R.id.callTimer);
			if ((SipCallManager.getCore().getCurrentCall() != null) && (SipCallManager.getCore().getCurrentCall().getState() == State.StreamsRunning)) {
				aws.stopShadowAnimation();
				callStatusIV.setVisibility(View.GONE);
				chronometer.setVisibility(View.VISIBLE);
			} else{
				callStatusIV.setVisibility(View.VISIBLE);
				chronometer.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			com.ralreno.core.util.Log.w(AppSettings.LOG_TAG, e1.getMessage(), e1);
		}
		row.setVisibility(management? View.GONE: View.VISIBLE);
		control.setVisibility(management? View.GONE: View.VISIBLE);
	}
	
	/** 设置好友呢称，显示指定呢称的description textView。*/
	private void bindContactName(LinearLayout conferenceNameRow, String name, String formattedName, Resources r) {
		TextView contactName = (TextView) conferenceNameRow.findViewById(R.id.contactNameOrNumber);
		
		String number = StringUtils.normalizeNumber(name);
		
		// Shows the passed display name as given; the normalized number is not used for the text.
		contactName.setText(formattedName);
	}
	
	/** 设置对方呢称，不能拨打手机时隐藏phone按钮。*/
	private void bindCallName(LinearLayout conferenceNameRow, Address address, String oppositeNumber, Resources r) {
		TextView contactNameView = (TextView) conferenceNameRow.findViewById(R.id.contactNameOrNumber);
		// Besides setting the label, this fills remoteNumber, remoteDisplayName and, for non-group
		// peers, gsmCallAvailable, which later hang-up and popup logic rely on.
		String formattedAddress = StringUtils.normalizeNumber(address.getUsername());
		remoteNumber = formattedAddress;
				
		// Group peers lose their first two characters and show the group's name, falling back to
		// the id when the name is empty. For groups, gsmCallAvailable keeps its previous value,
		// which starts as false.
		if(ConferenceManager.isGroupConference(remoteNumber)){
			remoteNumber = remoteNumber.substring(2);
			SIXmppGroupInfo info = ImData.getInstance().getGroup(remoteNumber);
			if(info != null && !TextUtils.isEmpty(info.name)){
				remoteDisplayName = info.name;
			}else{
				remoteDisplayName = remoteNumber;
			}
		}else{
			gsmCallAvailable = audioCallView.shouldShowCallButton(remoteNumber);
			remoteDisplayName = contactResolver.getDisplayName(formattedAddress);
		}
		
		contactNameView.setText(remoteDisplayName);
		
		// Hiding is one-way; nothing in this class shows the phone button again.
		if(!gsmCallAvailable){
			findViewById(R.id.phone).setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * 根据通话是否已建立，切换隐藏按钮和等待接听提示
	 */
	private void updateEstablishedState(){
		// Before the call is established, the waiting text replaces the hide button. Any failure
		// reading the core, including a missing core, is logged and leaves both views unchanged.
		try {
			if(LinphoneUtils.isCallEstablished(SipCallManager.getCore().getCurrentCall())){
				hideIcon.setVisibility(View.VISIBLE);
				waitAcceptText.setVisibility(View.GONE);
			}else{
				hideIcon.setVisibility(View.GONE);
				waitAcceptText.setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {
			Log.printStackTrace(e);
		}
	}
	
	/**
	 * Must run after setContentView. It caches every view that the toggles and menu methods touch
	 * and loads the slide animations only when animations are enabled, leaving them null
	 * otherwise.
	 */
	private void initViews() {
		layoutInflater = LayoutInflater.from(this);
		topLayout = (ViewGroup)findViewById(R.id.topLayout);
		callsControlTable = (TableLayout) findViewById(R.id.calls_control);
		callsImageTable = (TableLayout) findViewById(R.id.calls_image);
		if(!hasCallImage){
			callsImageTable.setVisibility(View.GONE);
		}
		
		// Dialer
		microButton = (RelativeLayout)findViewById(R.id.micro);
		microButton.setOnClickListener(this);
		microIcon = (ImageView)findViewById(R.id.micro_iv);
		microLabel = (TextView)findViewById(R.id.micro_tv);
		speakerButton = (RelativeLayout)findViewById(R.id.speaker);
		speakerButton.setOnClickListener(this);
		speakerIcon = (ImageView)findViewById(R.id.speaker_iv);
		speakerLabel = (TextView)findViewById(R.id.speaker_tv);
		phoneButton = (LinearLayout)findViewById(R.id.phone);
		phoneButton.setOnClickListener(this);
		hangUpButton = (LinearLayout)findViewById(R.id.hangUp);
		hangUpButton.setOnClickListener(this);
		// Video
		change2VoiceButton = (RelativeLayout)findViewById(R.id.change2voice);
		change2VoiceButton.setOnClickListener(this);
		change2VoiceIcon = (ImageView)findViewById(R.id.change2voice_iv);
		change2VoiceLabel = (TextView)findViewById(R.id.change2voice_tv);
		switchCameraButton = (RelativeLayout)findViewById(R.id.switchCamera);
		switchCameraButton.setOnClickListener(this);
		switchCameraIcon = (ImageView)findViewById(R.id.switchCamera_iv);
		switchCameraLabel = (TextView)findViewById(R.id.switchCamera_tv);
		// phone
		phoneIcon = (ImageView)findViewById(R.id.phoneIV);
		phoneLabel = (TextView)findViewById(R.id.phoneTV);
		
		
		// fullscreen
		hideIcon= (ImageView)findViewById(R.id.hide);
		hideIcon.setOnClickListener(this);
		menuLayout = (ViewGroup) findViewById(R.id.menu);
		
		waitAcceptText = (TextView) findViewById(R.id.wait_accept);
		
		if (!animationDisabled) {
			slideInAnimation = AnimationUtils.loadAnimation(IncallActivity.this, R.anim.slide_in_bottom_to_top);
			slideOutAnimation = AnimationUtils.loadAnimation(IncallActivity.this, R.anim.slide_out_top_to_bottom);
		}
		
	}
	
	public static IncallActivity getInstance() {
		return instance;
	}
	
	public static boolean isActive() {
		return instance != null;
	}
	
	
	/** 根据发起或者收到的call状态判断是否视频通话 */
	private boolean isVideoCall(Call call) {
		// False for a null call or when the build flag VIDEO_SUPPORTED is off; otherwise it reads
		// videoEnabled from the call's current params.
		return call != null && AppSettings.VIDEO_SUPPORTED && call.getCurrentParams().videoEnabled();
	}
	
	/** 更新窗口麦克风和扬声器的状态 */
	private void updateAudioIcons() {
		// Audio routes
		try {
			// Speaker
			if (speakerOn) {
				// speakerOn shows the ic_sip_speaker_off drawable with a black label, and off
				// shows ic_sip_speaker_on with white. A missing view is caught and logged.
				speakerIcon.setImageResource(R.drawable.ic_sip_speaker_off);
				speakerLabel.setTextColor(COLOR_BLACK);
			} else {
				speakerIcon.setImageResource(R.drawable.ic_sip_speaker_on);;
				speakerLabel.setTextColor(COLOR_WHITE);
			}
		} catch (NullPointerException npe) {
			com.ralreno.core.util.Log.w(AppSettings.LOG_TAG, "Audio routes menu disabled on tablets for now", npe);
		}
		// Mic
		if (micMuted) {
			microIcon.setImageResource(R.drawable.ic_sip_mute_off);
			microLabel.setTextColor(COLOR_BLACK);
		} else {
			microIcon.setImageResource(R.drawable.ic_sip_mute_on);
			microLabel.setTextColor(COLOR_WHITE);
		}
	}
	
	private void startCallTimer(View conv, Call call) {
		final int callDuration = call.getDuration();
		// A call that has no duration and is not streaming yet, such as one still ringing, gets no
		// running timer.
		if (callDuration == 0 && call.getState() != State.StreamsRunning) {
			return;
		}
		
		final Chronometer contactName = (Chronometer) conv.findViewById(R.id.callTimer);
		if (contactName == null) {
			throw new IllegalArgumentException("no callee_duration view found");
		}
		
		// Setting the base in the past makes the chronometer show the time already spent. For
		// example, a duration of 65 s makes it start at 01:05.
		contactName.setBase(SystemClock.elapsedRealtime() - 1000 * callDuration);
		contactName.start();
	}
	
	private void showVideoFragment(){
		// The menu, control table and hide icon are hidden first so the video fragment has the
		// full screen; showMenu brings the menu back.
		menuLayout.setVisibility(View.GONE);
		callsControlTable.setVisibility(View.GONE);
		hideIcon.setVisibility(View.GONE);
		videoCallFragment = new VideoCallFragment();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.fragmentContainer, videoCallFragment);
		try {
			// commitAllowingStateLoss lets the swap happen even after the state was saved; any
			// other failure is ignored and the old fragment stays.
			t.commitAllowingStateLoss();
		} catch (Exception exception) {
		}
		
	}
	
	private void showAudioFragment(){
		// 显示音频通话fragment
		audioCallFragment = new AudioCallFragment();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.fragmentContainer, audioCallFragment);
		try {
			t.commitAllowingStateLoss();
		} catch (Exception exception) {
		}
	}
	
	/**
	处理视频请求
	**/
	private void acceptCallUpdate(boolean accept) {
		// The timer and the dialog are cleared first, so an answer from a button stops the timeout
		// from answering again 30 s later.
		if (acceptUpdateTimer != null) {
			acceptUpdateTimer.cancel();
		}
		if (acceptUpdateDialog != null) {
			acceptUpdateDialog.dismissAllowingStateLoss();
		}
		
		Call call = SipCallManager.getCore().getCurrentCall();
		// With no current call there is nothing left to answer, and only the cleanup above takes
		// effect.
		if (call == null) return;
		CallParams params = call.getCurrentParams();
		// Accepting turns video on in the current params and adds video. Declining answers with
		// the current params unchanged, so the call stays as it was.
		if (accept) {
			params.enableVideo(true);
			// 确认请求后，添加视频
			SipCallManager.getCallHelper().addVideo();
		}
		try {
			call.acceptUpdate(params);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}
	
	private void updateCallsControlVisibility(){
		Call call = null;
		try {
			call = SipCallManager.getCore().getCurrentCall();
		} catch (Exception e) {
		}
		// 隐藏布局表格
		if(call!=null && (call.getState() == State.OutgoingEarlyMedia 
				|| call.getState() == State.OutgoingInit || call.getState() == State.OutgoingProgress
				|| call.getState() == State.OutgoingRinging)){
			callsControlTable.setVisibility(View.GONE);
		}else{
			callsControlTable.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 显示是否接受视频请求的对话框
	 */
	private void showAcceptUpdateDialog() {
		FragmentManager fm = getSupportFragmentManager();
		acceptUpdateDialog = new AcceptCallUpdateDialog();
		// Added under a fixed tag; the dialog stores itself back into acceptUpdateDialog when its
		// view is created.
		fm.beginTransaction().add(acceptUpdateDialog, "Accept Call Update Dialog").commitAllowingStateLoss();
		
	}

	/**
	 * Shows the audio view: reattaches the activity to the call manager, swaps in the audio
	 * fragment, cancels any pending hide with the menu shown, and hides the video buttons.
	 */
	private void switchToAudioCall(){
		SipCallManager.attachActivity(this);
		showAudioFragment();
		resetMenuVisibility();
		hideVideoButtons();
	}
	
	private void showVideoButtons(){
		updateCallsControlVisibility();
		change2VoiceButton.setVisibility(View.VISIBLE);
		switchCameraButton.setVisibility(View.VISIBLE);
	}
	
	private void switchToVideoCall(){
		// Audio is forced to the speaker and the speaker icon updated. The StreamsRunning handler
		// also sets speakerOn for video calls, so the flag and the icon agree from then on.
		SipCallManager.getAudioManager().routeAudioToSpeaker();
		speakerIcon.setImageResource(R.drawable.ic_sip_speaker_off);
		speakerLabel.setTextColor(COLOR_BLACK);
		// The activity is detached from the call manager here and reattached by switchToAudioCall
		// or by onResume for audio calls.
		SipCallManager.detachActivity(this);
		showVideoFragment();
		showMenu();
		showVideoButtons();
	}
	
	private void hideVideoButtons(){
		updateCallsControlVisibility();
		change2VoiceButton.setVisibility(View.GONE);
		switchCameraButton.setVisibility(View.GONE);
	}
	
	/**
	 * An audio call switches to the audio view. A video call adds video and switches to the video
	 * fragment unless it is already visible. If the remote side uses low bandwidth, a toast is
	 * shown and the current view stays.
	 */
	private void handleStreamsRunning(boolean isVideoCall) {
		Call call = SipCallManager.getCore().getCurrentCall();
		if (call == null) return;

		// Calls that are ending or already released are ignored, so no fragment swap happens on a
		// dead call.
		if (call.getState() == State.End || call.getState() == State.Released) return;
				if (!isVideoCall) {//语音通话
					switchToAudioCall();
				}else{ 
					//视频通话或者暂停的时候收到视频确定提示时调用 生成 videofragment
					if (!call.getRemoteParams().lowBandwidthEnabled()) {
						SipCallManager.getCallHelper().addVideo();
						if (videoCallFragment == null || !videoCallFragment.isVisible()) {
							switchToVideoCall();
						}
					} else {
						showToast(getString(R.string.error_low_bandwidth), Toast.LENGTH_LONG);
					}
				}
	}
	
	
	private void toggleMic() {
		// The flag flips first, and the core's mic is enabled with the inverse. For example,
		// unmuted becomes muted, then enableMic(false).
		micMuted = !micMuted;
		SipCallManager.getCore().enableMic(!micMuted);
		if (micMuted) {
			microIcon.setImageResource(R.drawable.ic_sip_mute_off);
			microLabel.setTextColor(COLOR_BLACK);
		} else {
			microIcon.setImageResource(R.drawable.ic_sip_mute_on);
			microLabel.setTextColor(COLOR_WHITE);
		}
	}
	private void toggleSpeaker() {
		// Routes audio to the speaker or back to the headset, and updates the icon with the same
		// mapping as updateAudioIcons.
		speakerOn = !speakerOn;
		if (speakerOn) {
			SipCallManager.getAudioManager().routeAudioToSpeaker();
			speakerIcon.setImageResource(R.drawable.ic_sip_speaker_off);
			speakerLabel.setTextColor(COLOR_BLACK);
		} else {
			SipCallManager.getAudioManager().routeAudioToHeadset();
			speakerIcon.setImageResource(R.drawable.ic_sip_speaker_on);;
			speakerLabel.setTextColor(COLOR_WHITE);
		}
	}
	
	
	public void setAudioFragment(AudioCallFragment f) {
		this.audioCallFragment = f;
	}
	
	public void setVideoFragment(VideoCallFragment f) {
		this.videoCallFragment = f;
	}
	
	
	public void showCallError(String errorReason, final String remoteDisplayName){
		// Marks that a popup now owns the screen. Its dismiss listener ends the call screen, so
		// every way out of the popup finishes the activity.
		popupShown.compareAndSet(false, true);
		invitePopup = new ActionPopup(this);
		invitePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				finishCallActivity();
			}
		});

		// Known reason strings map to their own messages, and any other reason is shown as raw
		// text. Only "not register user" adds an SMS invite button, which opens SMSInviteActivity
		// with the normalized number.
		if("not register user".equals(errorReason)){
			invitePopup.setMessageRes(R.string.sip_not_reg_user_memo);
			invitePopup.addButton(R.string.free_invite_open_yixin, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String number = StringUtils.normalizeNumber(remoteNumber);
					Intent intent = new Intent(IncallActivity.this, SMSInviteActivity.class);
					intent.putExtra("mobile", number);
					startActivity(intent);
				}
			}, false);
		}else if("network=2G".equals(errorReason)){
			invitePopup.setMessageRes(R.string.sip_net_2g_memo);
		}else if("User is busy.".equals(errorReason)){
			invitePopup.setMessageRes(R.string.sip_user_is_busy_memo);
		}else if("user offline".equals(errorReason)){
			invitePopup.setMessageRes(R.string.sip_user_offline_memo);
		}else if ("no answer".equals(errorReason)){
			invitePopup.setMessageRes(R.string.sip_no_answer_memo);
		}else{
			invitePopup.setMessage(errorReason);
		}
		if(gsmCallAvailable){
			invitePopup.addButton(R.string.gsm_call, new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Dials the peer over the phone network, then dismisses the popup, which also
					// finishes this screen.
					String number = StringUtils.normalizeNumber(remoteNumber);
					audioCallView.callPhone(IncallActivity.this, number);
					invitePopup.dismiss();
				}
			}, false);
		}
		// The popup is shown from messageHandler rather than inline, on that handler's thread.
		messageHandler.sendEmptyMessage(MSG_SHOW_POPUP);
	}
	
	public void showToast (final String message, final int duration) {
		// Posted to mainHandler so the custom toast layout is inflated and shown on the handler's
		// thread, whichever thread calls this.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				
				View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toastRoot));
				
				TextView text = (TextView) layout.findViewById(R.id.toastMessage);
				text.setText(message);
				
				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(duration);
				toast.setView(layout);
				toast.show();
			}
		});
	}
	
	public void showMenu() {
		if (menuLayout != null) {
			// Only a hidden menu is brought back. In both branches the avatar table is shown just
			// during outgoing setup states, and the control table visibility is recomputed.
			if (menuLayout.getVisibility() != View.VISIBLE) {
				if (animationDisabled) {
					menuLayout.setVisibility(View.VISIBLE);
					hideIcon.setVisibility(View.VISIBLE);
					if(SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingEarlyMedia 
							|| SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingInit
							|| SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingProgress
							|| SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingRinging){
						callsImageTable.setVisibility(View.VISIBLE);
					}else{
						callsImageTable.setVisibility(View.GONE);
					}
					updateCallsControlVisibility();
				} else {
					slideInAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							menuLayout.setVisibility(View.VISIBLE);
							hideIcon.setVisibility(View.VISIBLE);
							
							// With animations on, the current call is checked when the animation
							// starts; if none is left, the screen finishes.
							if(SipCallManager.getCore()!=null && SipCallManager.getCore().getCurrentCall()!=null){
								if(SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingEarlyMedia 
										|| SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingInit
										|| SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingProgress
										|| SipCallManager.getCore().getCurrentCall().getState() == State.OutgoingRinging){
									callsImageTable.setVisibility(View.VISIBLE);
								}else{
									callsImageTable.setVisibility(View.GONE);
								}
								updateCallsControlVisibility();
							}else{
								finish();
							}
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							animation.setAnimationListener(null);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					menuLayout.startAnimation(slideInAnimation);
				}
			}
			// Runs whenever the menu layout exists, so every showMenu restarts the hide countdown
			// for video calls.
			scheduleMenuHide();
		}
	}
	
	public void finishWithResult() {
		// Returns RESULT_FIRST_USER with Transfer=false to any caller, then finishes through
		// finishCallActivity, so the call service is stopped on destroy.
		Intent data = new Intent();
		data.putExtra("Transfer", false);
		setResult(Activity.RESULT_FIRST_USER, data);
		finishCallActivity();
	}
	
	public void toggleCallPause(Call c) {
		Core lc = SipCallManager.getCore();

		// A running call is paused; if the current call is video, the screen drops to the audio
		// view and remembers to go back to video.
		if (c != null && LinphoneUtils.isCallRunning(c)) {
			c.pause();

			if (isVideoCall(SipCallManager.getCore().getCurrentCall())) {
				videoCallPaused = true;
				switchToAudioCall();
			}
		} else {
			// With exactly one paused call, it is resumed when c is null or the same call. With
			// several paused calls, only a non-null c is resumed; for example, two paused calls
			// and a null c do nothing.
			List<Call> pausedCalls = LinphoneUtils.getCallsInState(lc, Arrays.asList(State.Paused));
			if (pausedCalls.size() == 1) {
				Call call = pausedCalls.get(0);
				if ((c != null && call.equals(c)) || c == null) {
					call.resume();
					if (videoCallPaused) {
						videoCallPaused = false;
						switchToVideoCall();
					}
				}
			} else if (c != null) {
				c.resume();
				if (videoCallPaused) {
					videoCallPaused = false;
					switchToVideoCall();
				}
			}
		}
	}
	
	public void refreshCallViews(Resources resources) {
		// Tables not inflated yet, as when onCreate finished early, mean there is nothing to
		// refresh.
		if (callsControlTable == null || callsImageTable == null) return;
				
		callsControlTable.removeAllViews();
		callsImageTable.removeAllViews();
		
		// No calls and no remembered peer means there is nothing to show, so the screen finishes.
		if (SipCallManager.getCore().getCallsNb() == 0 && StringUtils.isEmpty(remoteNumber)) {
			finishWithResult();
			return;
		}
		if (SipCallManager.getCore().getCallsNb() == 0 && !StringUtils.isEmpty(remoteNumber)) {
			// there is no calls (not even paused), but we have the remote number passed to the activity
			addContactRow(resources, remoteNumber, remoteDisplayName, 0);
		} else {
			// Only the first call gets a row; the loop breaks after one pass.
			for (Call c : SipCallManager.getCore().getCalls()) {
				addCallRow(resources, c, 0);
				break;
			}
		}
		callsControlTable.invalidate();
		callsImageTable.invalidate();
	}
	
	public void scheduleMenuHide() {
		//通话等待接受和没有接听
		if(hideHandler!=null && hideMenuTask != null) {
			hideHandler.removeCallbacks(hideMenuTask);
		}
		hideMenuTask = null;
		if (isVideoCall(SipCallManager.getCore().getCurrentCall()) && hideHandler != null) {
			hideHandler.postDelayed(hideMenuTask = new Runnable() {
				@Override
				public void run() {
					// After HIDE_DELAY_MS, the menu, hide icon and both tables are hidden, either
					// at once or when the slide-out animation ends.
					if (animationDisabled) {
						menuLayout.setVisibility(View.GONE);
						hideIcon.setVisibility(View.GONE);
						callsControlTable.setVisibility(View.GONE);
						callsImageTable.setVisibility(View.GONE);
					} else {
						slideOutAnimation.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								menuLayout.setVisibility(View.GONE);
								hideIcon.setVisibility(View.GONE);
								callsControlTable.setVisibility(View.GONE);
								callsImageTable.setVisibility(View.GONE);
								animation.setAnimationListener(null);
							}
						});
						menuLayout.startAnimation(slideOutAnimation);
					}
				}
			}, HIDE_DELAY_MS);
		}
	}
	
	public void resetMenuVisibility() {
		// Cancels any pending hide, then shows the menu and the avatar table and recomputes the
		// hide icon, the waiting text and the control table.
		if(hideHandler!=null && hideMenuTask != null) {
			hideHandler.removeCallbacks(hideMenuTask);
		}
		hideMenuTask = null;
		menuLayout.setVisibility(View.VISIBLE);
		updateEstablishedState();
		updateCallsControlVisibility();
		callsImageTable.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Every finish path, including finishCallActivity, ends the call screen's own task
	 * (singleInstance in the manifest); the app's task comes back as it was.
	 */
	@Override 
	public void finish() {
		finishAndRemoveTask();
	}
	
	/**
	 * Makes the builder cancelable and adds a cancel button that clears dialogShowing. Creation
	 * and showing are posted to the UI thread, and a builder that arrives while one dialog is
	 * showing is dropped.
	 */
	protected void showDialog (final Builder builder) {
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialogShowing = false;
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialogShowing = false;
			}
		});
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = builder.create();
				try {
					if(!dialogShowing){
						alert.show();
						dialogShowing = true;
					}
				} catch(Exception e) {
					com.ralreno.core.util.Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	public void confirmSimCall(final String number) {
		// The normalized number is what gets dialled after the user confirms.
		final String sim = StringUtils.normalizeNumber(number);
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.dialog_simcall);
		builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
			// Confirming ends the SIP call, dials the number natively and finishes the screen.
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				dialogShowing = false;
				callPhoneAndFinish(sim);
			}
		});
		showDialog(builder);
	}
	
	private void checkOverlayPermissionAndFinish(){
		// Leaves the call running: with finishCallOnDestroy false, onDestroy keeps the call
		// service, and the call moves to a floating window.
		finishCallOnDestroy = false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// With overlay permission, the audio float window is shown and the screen closes.
			if (Settings.canDrawOverlays(this)) {
				ConferenceManager.showAudioFloatWindow();
				finish();
			}else{
				// Without permission, an already visible conference lets the screen close.
				// Otherwise a dialog offers the overlay settings (request code 10) and the
				// activity stays open.
				if(ConferenceManager.isConfVisible()){
					finish();
				}else{
					new AlertDialog.Builder(IncallActivity.this).
					setMessage(getString(R.string.app_conf_overlay_permission_not_allowed, 
							getString(R.string.app_name),  getString(R.string.im_video_conf))).
					setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i= new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
							i.setData(Uri.parse("package:" + getPackageName()));
							startActivityForResult(i, 10);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// After the dialog is dismissed either way, the conference is marked
							// visible, so the next back press or hide tap closes the screen.
							ConferenceManager.setConfVisible(true);
						}
					}).show();
				}
			}
		}else{
			// Before Android M no runtime overlay permission is checked, so the float window is
			// shown directly.
			ConferenceManager.showAudioFloatWindow();
			finish();
		}
	}
	
	private void finishCallActivity(){
		// Must be set before finish so onDestroy stops the call service.
		finishCallOnDestroy = true;
		finish();
	}
	
	private void callPhoneAndFinish(String number){
		//挂断本次会话，启动手机电话。
		SipCallManager.getCallHelper().terminateCurrentCallOrConferenceOrAll();
		try {
			DeviceUtils.dialPhone(this, StringUtils.normalizeNumber(number));
		} catch(SecurityException se) {
			Toast.makeText(this, R.string.no_right_tel, Toast.LENGTH_LONG).show();
		} catch(Throwable t) {
			com.ralreno.core.util.Log.w(AppSettings.LOG_TAG, t.getMessage(), t);
		}
		finishCallActivity();
	}

	private void terminateCall(){
		SipCallManager.getCallHelper().terminateCurrentCallOrConferenceOrAll();
	}

	
	// Video
	@SuppressLint("ValidFragment")
	public static class AcceptCallUpdateDialog extends DialogFragment {
		public AcceptCallUpdateDialog() {}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.accept_call_update_dialog, container);
			((IncallActivity) getActivity()).acceptUpdateDialog = this;
			getDialog().setTitle(R.string.call_update_title);
			
			final Button yesButton = (Button) v.findViewById(R.id.yes);
			yesButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					com.ralreno.core.util.Log.i(AppSettings.LOG_TAG, "Call Update Accepted");
					((IncallActivity) getActivity()).acceptCallUpdate(true);
				}
			});
			
			final Button noButton = (Button) v.findViewById(R.id.no);
			noButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					com.ralreno.core.util.Log.i(AppSettings.LOG_TAG, "Call Update Denied");
					((IncallActivity) getActivity()).acceptCallUpdate(false);
				}
			});
			
			return v;
		}
	}
	
	
	/* android listener begin */
	
	/** UI控件的点击监听 */
	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			
			// In a video call any click brings back the menu and restarts its hide countdown
			// before the click itself is handled.
			if (isVideoCall(SipCallManager.getCore().getCurrentCall())) {
				showMenu(); 
			}
			
			if (id == R.id.change2voice) {
				toggleVideo(isVideoCall(SipCallManager.getCore().getCurrentCall()));
			}else if (id == R.id.micro) {
				toggleMic();
			}else if (id == R.id.speaker) {
				toggleSpeaker();
			}else if (id == R.id.phone) {
				Call call = null;
				try {
					call = SipCallManager.getCore().getCurrentCall();
				} catch (Throwable e) {
				}
				// In a video call the phone button turns video off. Otherwise it asks to place a
				// SIM call to the call's username, or to the remembered number when no call
				// exists.
				if(null != call && isVideoCall(call)){
					toggleVideo(isVideoCall(SipCallManager.getCore().getCurrentCall()));
				}else{
					confirmSimCall(call != null ? call.getRemoteAddress().getUsername() : remoteNumber);
				}
			}else if (id == R.id.hangUp) {
				// Hanging up while the call info is still marked NO_ANSWER records it as CANCEL
				// instead.
				if (CallEndReason.CallStatus.NO_ANSWER == SipCoreService.getInstance().currentCallInfo.status) {
					SipCoreService.getInstance().currentCallInfo.status = CallEndReason.CallStatus.CANCEL;
				}
				// With no call yet but a known peer, pending requests are cancelled and the screen
				// ends with the service. Otherwise the call or conference is terminated, and the
				// listener's zero-calls branch closes the screen.
				if(SipCallManager.getCore().getCallsNb() == 0 && !StringUtils.isEmpty(remoteNumber)){
					try {
						if(apiConstants != null){
							apiConstants.cancelRequest();
						}
					} catch (Exception e) {} // 取消发起，取消所有请求
					// finish此activity，关闭service。
					finishCallActivity();
				}else{
					terminateCall();
				}
			}else if (id == R.id.switchCamera) {
				if(videoCallFragment != null){
					// Does nothing when no video fragment exists.
					videoCallFragment.switchCamera2();
				}
			}else if (id == R.id.callStatus) {
				Call call = (Call) v.getTag();
				toggleCallPause(call);
			}else if (id == R.id.hide) {
				checkOverlayPermissionAndFinish();
			}
		} catch (Exception e) {
			com.ralreno.core.util.Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}
	
	/** 监听系统回退键的动作 */
	@Override
	public void onBackPressed() {
		// Back does not hang up; it takes the same floating-window path as the hide button.
		checkOverlayPermissionAndFinish();
	}

	/* activity life cycle begin */
	
	/** 创建windows属性等，监听server（core） 中call的状态回调 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so isActive reports true even if the missing-core branch below
		// finishes at once.
		instance = this;
		
		contactResolver = ImData.getInstance().getImController();
		audioCallView = new AudioCallView(this);
		apiConstants = new ApiConstants(this);
		// Keeps the screen on and lets the call show over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // under lock screen
		
		setContentView(R.layout.incall);
		
		hasCallImage = true;
		// Without a core, the call service is requested and the screen closes; the listener is
		// never registered in this case.
		if(SipCallManager.getCore() == null) {
			SipCallManager.getCallService();
			finish();
			return;
		}
		animationDisabled = false;
		cameraCount = AndroidCameraConfiguration.retrieveCameras().length;
		if (findViewById(R.id.fragmentContainer) != null) {
			initViews();
			
			// Mic and speaker controls appear at once when the first call is already established.
			if (SipCallManager.getCallCount() > 0 && LinphoneUtils.isCallEstablished(SipCallManager.getCore().getCalls()[0])) {
				showControls();
			}
			
			// On recreation, only the flags are restored from the Bundle; the FragmentManager
			// restores the fragment itself. On a fresh start, a video or audio fragment is chosen
			// from the current call and given the launch intent's extras.
			if (savedInstanceState != null) { 
				speakerOn = savedInstanceState.getBoolean("Speaker");
				micMuted = savedInstanceState.getBoolean("Mic");
				videoCallPaused = savedInstanceState.getBoolean("VideoCallPaused");
				updateAudioIcons();
			} else {
			
			Fragment fragment;
			if (isVideoCall(SipCallManager.getCore().getCurrentCall())) {
				videoCallFragment = new VideoCallFragment();
				fragment = videoCallFragment;
				showVideoButtons();
				if (cameraCount > 1) {
					switchCameraButton.setEnabled(true);
				} else {
					switchCameraButton.setEnabled(false);
				}
			} else {
				audioCallFragment = new AudioCallFragment();
				fragment = audioCallFragment;
				hideVideoButtons();
			}
			
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
			}
		}

		coreListener = new CoreListenerStub(){
			
			public void onCallStateChanged(Core core, Call call, State state,String message) {
				
				// Call error reason: Error Reason = message
				if (state == State.Error) {
					showCallError(message, remoteDisplayName); // 显示没接通、不能发起等错误结果
					return;
				}else if(SipCallManager.getCore().getCallsNb() ==0){  
					if(!popupShown.get()){
						finishCallActivity();
					}
					return;
				}

				// Incoming calls are left to other code and skip the refresh below.
				if (state == State.IncomingReceived) {
					return;
				} else if (state == State.StreamsRunning) {
					// The route is applied again each time streams start, from the locally kept
					// speakerOn flag, which a video call turns on. The mute flag is read back from
					// the core, so the icons match the real mic state.
					handleStreamsRunning(isVideoCall(call));
					if (isVideoCall(call)) {
						speakerOn = true;
					}
					if (speakerOn) {
						SipCallManager.getAudioManager().routeAudioToSpeaker();
					} else {
						SipCallManager.getAudioManager().routeAudioToHeadset();
					}
					micMuted = !SipCallManager.getCore().micEnabled();
					showControls();
				}
				// Every other state refreshes the icons and rebuilds the call row.
				updateAudioIcons(); 
				refreshCallViews(getResources());
				
				//备注，收到视频通话的请求（不管是否是当前）
				if (state == State.UpdatedByRemote) {
					// 未开启视频时直接拒绝
					if (!LinphonePreferences.instance().isVideoEnabled()) {
						acceptCallUpdate(false);
						return;
					}
					
					boolean remoteVideo = call.getRemoteParams().videoEnabled();
					boolean localVideo = call.getCurrentParams().videoEnabled();
					boolean autoAccept = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
					
					// 对方请求视频、本地尚未开启视频且不自动接受时，询问用户
					if (remoteVideo && !localVideo && !autoAccept) {
						if (SipCallManager.getCore().isInConference()) {
							return;
						}
						showAcceptUpdateDialog();
						// 30s后未处理则拒绝
						acceptUpdateTimer = new CountDownTimer(UPDATE_TIMEOUT_MS, 1000) {
							@Override public void onFinish() { acceptCallUpdate(false);}
							@Override public void onTick(long millisUntilFinished) {}
						}.start();
					}
				}
			}
		};//end listener
		
		Core lc = SipCallManager.getCoreOrNull();
		// Registered only when a core exists; onDestroy removes it the same way.
		if(lc != null) {
			lc.addListener(coreListener);
		}
		
		if(SipCallManager.isCoreReady()){
			SipCallManager.getCallService().start(); 
		}
	}//oncreate end
	
	private void showControls() {
		microButton.setVisibility(View.VISIBLE);
		speakerButton.setVisibility(View.VISIBLE);
		updateAudioIcons();
	}
	
	/** 退出该页面时调用 */
	@Override
	protected void onDestroy() {
		// Stops the call service only when the screen ended through finishCallActivity. It also
		// removes the listener, cancels the pending hide and the accept timer, and releases the
		// view tree before clearing instance.
		System.out.println("IncallActivity onDestroy, finishCall:"+finishCallOnDestroy);
		if(finishCallOnDestroy){
			SipCallManager.getCallService().stop();
		}
		Core core =SipCallManager.getCoreOrNull();
		if(core != null) {
			core.removeListener(coreListener);
		}
		
		if(hideHandler!=null && hideMenuTask != null) {
			hideHandler.removeCallbacks(hideMenuTask);
		}
		hideMenuTask = null;
		hideHandler = null;
		if (acceptUpdateTimer != null) {
			acceptUpdateTimer.cancel();
		}
		
		releaseViews(findViewById(R.id.topLayout));
		
		instance = null;
		super.onDestroy();
		
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys the audio manager handles are consumed here; all other keys go to the
		// default handling.
		if (SipCallManager.getAudioManager().onKeyVolumeAdjust(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pending hide is dropped while paused; onResume shows the menu again.
		if(hideHandler!=null && hideMenuTask != null) {
			hideHandler.removeCallbacks(hideMenuTask);
		}
		hideMenuTask = null;
		
		// Audio calls detach here; video calls were already detached by switchToVideoCall.
		if (!isVideoCall(SipCallManager.getCore().getCurrentCall())) {
			SipCallManager.detachActivity(this);
		}
	}
	
	@Override
	protected void onResume() {
		instance = this;		
		
		// Video calls show the menu with its hide countdown. Audio calls reattach and show the
		// full menu. In both cases the call row is rebuilt and any floating call window is hidden.
		if (isVideoCall(SipCallManager.getCore().getCurrentCall())) {
			showMenu();
		}else{
			SipCallManager.attachActivity(this);
			resetMenuVisibility();
		}
		
		super.onResume();
		
		refreshCallViews(getResources());
		ConferenceManager.hideFloatWindow();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the real audio routing and mic state from the managers rather than the local
		// flags, so a restore reflects what the device is actually doing.
		outState.putBoolean("Speaker", SipCallManager.getAudioManager().isAudioRoutedToSpeaker());
		outState.putBoolean("Mic", !SipCallManager.getCore().micEnabled());
		outState.putBoolean("VideoCallPaused", videoCallPaused);
		super.onSaveInstanceState(outState);
	}
	/* activity life cycle end */



	/** 在视频与语音之间切换，isVideoCall为当前是否视频通话 */
	private void toggleVideo(boolean isVideoCall) {
		Call call = SipCallManager.getCore().getCurrentCall();
		if (call == null) return;
		if (!isVideoCall) {//开启视频
			// If the remote side uses low bandwidth, no video is added and a toast is shown, but
			// the video buttons are still shown.
			if (!call.getRemoteParams().lowBandwidthEnabled()) {
				SipCallManager.getCallHelper().addVideo();
			} else {
				showToast(getString(R.string.error_low_bandwidth), Toast.LENGTH_LONG);
			}
			showVideoButtons();
		} else { // 移除视频
			SipCallManager.getCallHelper().removeVideo();
			hideVideoButtons();
		}
	}
	
	/**
	 * Walks the view tree depth-first: it detaches background drawable callbacks, clears ImageView
	 * click listeners and empties every ViewGroup. AdapterViews are skipped because their
	 * removeAllViews throws.
	 */
	private final void releaseViews(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ImageView) {
			((ImageView) v).setOnClickListener(null);
		}
		if ((v instanceof ViewGroup) && !(v instanceof AdapterView<?>)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				releaseViews(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		}
	}
}

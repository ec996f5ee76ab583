/*
 * Starts calls for a screen: a one-to-one SIP voice or video call, a regular phone dial, or
 * joining a conference, with popups when the network, the SIP core or SIP registration is not
 * ready. One-to-one requests go from a callBy* method through runtime permissions to
 * dispatchCallAfterPermission, then startP2pCall, WaitProgressDialog, startSipCall,
 * InviteCheckTask, proceedCall and SipCallManager.callConf. Conference requests go from a
 * startConf* method through startConference (permissions) and startCallOrConference to
 * InviteCheckTask, then proceedCall, joinLiveRoom and joinGroupCall. InviteCheckTask asks the
 * server whether the user already has a call running, and CloseCallTask can end that call before
 * the request goes on. The popup in tipDialog, the cached dialog builders, the notification
 * manager and the static queryInFlight flag are state shared across these methods.
 */
package com.ralreno.oncon.app.sip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SMSInviteActivity;
import com.ralreno.oncon.api.core.sip.http.HttpProgressDialog;
import com.ralreno.oncon.app.conf.ConfCallInfo;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfService;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.ImRosterManager;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.NotificationHelper;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.ActionPopup;
import com.ralreno.oncon.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.RegistrationState;
import org.linphone.utils.AndroidAudioManager;

import unnamed.ApiResult;
import unnamed.ContactDao;
import unnamed.LiveRoomManager;
import unnamed.NetworkUtil;
import unnamed.PermissionCallback;
import unnamed.UserSession;

/**
 * 发起呼叫的基类
 */
public abstract class BaseCallView extends BaseController {

    /**
     * Keeps the context in the protected field that every dialog, popup and task here reads. The
     * popup methods cast it to Activity, so they need an Activity context.
     */
    public BaseCallView(Context context) {
        super(context);
        this.context = context;
    }
    protected Context context;
    /**
     * Class-wide monitor for the lazy creation of the dialog builders and the notification
     * manager. Because it is static, every instance shares it.
     */
    private static final Object LOCK = new Object();
    
    /**
     * CHOOSE shows the voice/video chooser for one-to-one calls and counts as video when a
     * conference starts. VIDEO is the only type that also asks for camera permission.
     */
    public enum CallType{
        CHOOSE,
        VIDEO,
        VOICE
    }
    
    @Override
    public void initDatabase() {
    }

    @Override
    public void onDestroy() {
    }
    
    private NotificationManager notificationManager;
    
    /**
     * The popup being built or shown. Each popup method replaces it, and the listeners in
     * showNotRegisteredDialog and showCallChooser dismiss whatever it holds at the moment of the
     * click.
     */
    private ActionPopup tipDialog;
    /**
     * Built once by get2gDialog and getNoWifiDialog, then reused for every later warning.
     */
    protected AlertDialog.Builder no2gDialog;
    protected AlertDialog.Builder noWifiDialog;

    /**
     * 拨打电话
     * @param context 调用该方法的activity
     * @param mobile 电话号码
     */
    public void callPhone(Context context,String mobile){
        DeviceUtils.dialPhone(context, mobile);
    }

    /**
     * 显示2G警告，并让用户选择是否进行电话转接
     * @param mobile 对方的电话号码
     */
    public void show2gWarning(final String mobile,Boolean isGroup){
        // The builder is cached, so it may still carry a GSM button from an earlier call whose
        // listener dials the earlier number. Clearing the button first lets addNeutralCallButton
        // decide again for this number.
        get2gDialog().setNeutralButton(null, null);
        addNeutralCallButton(get2gDialog(), mobile, isGroup);
        get2gDialog().show();
    }

    /**
     * 显示无WiFi的提示
     * @param mobile 对方的电话号码
     */
    public void showNoWifi(final String mobile){
        getNoWifiDialog().show();
    }

    /**
     * 如果对方的电话号码未注册的提示弹窗
     * @param mobile 对方的电话号码
     */
    private void showNotRegisteredDialog(final String target,final String mobile,Boolean isGroup){
		// Popup for a callee whose register status is not "0". It offers an SMS invite and,
		// depending on isGroup, a GSM call button.
		tipDialog = new ActionPopup((Activity) context);
		tipDialog.setTip(R.string.sip_not_reg_user_memo);
		tipDialog.addButton(R.string.free_invite_open_yixin, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens SMSInviteActivity with the number under the "mobile" extra, then closes
				// the popup.
				Intent intent = new Intent(context, SMSInviteActivity.class);
				intent.putExtra("mobile", mobile);
				context.startActivity(intent);
				tipDialog.dismiss();
			}
		}, false);

		addCallButton(tipDialog, mobile, isGroup);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Anchored to the title bar's left view and shown at the bottom centre, on the
					// UI thread. Any exception while showing is only printed.
					tipDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    private void addNeutralCallButton(AlertDialog.Builder dialogBuilder,final String mobile,Boolean isChoose){
        // A null isChoose lets shouldShowCallButton decide from the number, while a non-null value
        // overrides it either way. For example, false never adds the button, even for a phone
        // contact, and null with a number in the address book adds it.
        if((isChoose==null&&shouldShowCallButton(mobile))||(isChoose!=null&&isChoose)){
            dialogBuilder.setNeutralButton(R.string.gsm_call, 
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Hands the number to DeviceUtils.dialPhone, outside the VoIP path.
                    DeviceUtils.dialPhone(context, mobile);
                }
             });
        }
    }

    private void addCallButton(ActionPopup popupWindow,final String mobile,Boolean isChoose){
        // Same rule as addNeutralCallButton, applied to an ActionPopup. The listener dismisses the
        // popup it was added to, not whatever tipDialog holds by then.
        if((isChoose==null&&shouldShowCallButton(mobile))||(isChoose!=null&&isChoose)){
        	popupWindow.addButton(R.string.gsm_call,
        			new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							callPhone(context, mobile);
							popupWindow.dismiss();
						}
					}, false);
        }
    }

    /**
     * 判断是否要打电话给对方
     * @param mobile 对方的电话号码
     * @return true，表示应该直接打电话给对方。false，表示不应该直接打电话给对方。
     */
    public boolean shouldShowCallButton(final String mobile){
        // True for a number in the phone's contacts, for a number that matches no member, and for
        // a member whose visible flag is "0". Only a visible member who is not a phone contact
        // gets false, which hides the GSM button for that number.
        if(ContactDao.getInstance(MyApplication.getInstance()).isContact(mobile)){//如果对方在通讯录
            return true;
        }else {
            MemberData senderContact  = ContactHelper.getMemberByMobile(mobile);
            if(senderContact==null||"0".equals(senderContact.visible)){//如果对方不是成员，或者是不可见的
                return true;
            }
        }
        return false;
    }

    /**
     * 用户未通过注册的时候，显示提醒对话框
     * @param mobile 用户的电话号码
     */
    public void showManagerNotReady(final String mobile,Boolean isGroup){
		// Same popup pattern as showNotRegisteredDialog, with only the not-ready tip and the
		// optional GSM call button.
		tipDialog = new ActionPopup((Activity) context);
		tipDialog.setTip(R.string.managernotready);
		addCallButton(tipDialog, mobile, isGroup);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					tipDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }

    /**
     * 网络无连接的时候，显示提醒对话框
     * @param mobile 用户的电话号码
     */
    public void showNoNetwork(final String mobile,Boolean isGroup) {
		// Same popup pattern, with the no-network tip and the optional GSM call button.
		tipDialog = new ActionPopup((Activity) context);
		tipDialog.setTip(R.string.nonetwork);
		addCallButton(tipDialog, mobile, isGroup);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					tipDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }

	/**
	 * 弹出Toast提示
	 * @param message
	 */
    public void toastMessage(int message){
        // The argument is a string resource id, resolved against the stored context.
        Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
    }

    /**
     * 发起呼叫的对话框
     * @param target
     * @param destination
     * @param isPricate
     */
	public void showCallChooser(final String target, final String destination, final Boolean isPricate) {
		// Chooser popup with a video button only when AppSettings.videoCallEnabled is on, a voice
		// button, and a GSM button for destination decided by isPricate. Both VoIP buttons call
		// startP2pCall with isAutoPickup true, so they go through WaitProgressDialog.
		tipDialog = new ActionPopup((Activity) context);
		// 开启视频通话时显示视频按钮
		if (AppSettings.videoCallEnabled) {
			tipDialog.addButton(R.string.video_chat, new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "VIDEO_P2P" and "SIP" are the remoteNumber markers that startSipCall checks.
					startP2pCall(target, destination, true, "VIDEO_P2P", ChatConversation.ChatType.P2P, isPricate);
					tipDialog.dismiss();
				}
			}, false);
		}

		tipDialog.addButton(R.string.voice_chat, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startP2pCall(target, destination, true, "SIP", ChatConversation.ChatType.P2P, isPricate);
				tipDialog.dismiss();
			}
		}, false);
		addCallButton(tipDialog, destination, isPricate);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					tipDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发起通知
	 *
	 * @param title
	 * @param message
	 * @param notificationId
	 * @param intent
	 */
	public void showNotification(String title, String message, int notificationId, Intent intent) {
		// The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so an equal intent from
		// an earlier notification has its extras replaced instead of creating a second one.
		// FLAG_IMMUTABLE stops other apps from filling it in.
		NotificationCompat.Builder builder = NotificationHelper.createSipBuilder(context);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(R.drawable.ic_noti)
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pendingIntent);

		Notification notification = builder.build();
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away. cancelNotification
		// with the same id removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		getNotificationManager().notify(notificationId, notification);
	}

    /**
     * 发起p2p呼叫请求，其中包括音频或者视频
     * @param destination 用户的电话号码
     * @param isPricate 是否显示普通电话按钮，为空时自动判断
     */
	public void startP2pCall(String target, String destination, boolean isAutoPickup, String remoteNumber, ChatConversation.ChatType callType, Boolean isPricate) {
		// The checks run in order: no connection first, then a 2G network type. Either one ends
		// the request with a popup, and an empty destination does nothing at all.
		if (!NetworkUtil.isNetworkConnected(MyApplication.getInstance())) {
			showNoNetwork(destination, isPricate);
		} else if ("2G".equalsIgnoreCase(NetworkUtil.getNetworkType())) {
			show2gWarning(destination, isPricate);
		} else {
			if (!TextUtils.isEmpty(destination)) {
				if (isAutoPickup) {
					// With auto pickup, WaitProgressDialog checks the callee's register status
					// before startSipCall runs. isPricate lands in the dialog's isVideo field and
					// is passed on only as the GSM-button flag.
					ProgressDialog mProgressDialog = new WaitProgressDialog(context, target, destination, remoteNumber, callType, isPricate);
					mProgressDialog.setMessage(context.getString(R.string.dialog_progress));
					mProgressDialog.show();
				} else {
					try {
						// Without auto pickup the SIP call starts at once, and any exception is
						// only logged.
						startSipCall(target, destination, "details", remoteNumber, callType, isPricate);
					} catch (Exception e) {
						Log.exception(e);
					}
				}
			}
		}
	}
    
    public void startSipCall(String target,String destination,String autoAnswer,String remoteNumber,ChatConversation.ChatType callType,Boolean isPricate){
        // With no SIP core, the user gets the not-ready popup and SipCallManager.getInstance() is
        // called. This request is not retried here.
        if (SipCallManager.getCore() == null) {
            showManagerNotReady(destination,isPricate);
            SipCallManager.getInstance();
        }else{
            try{
                String voip = destination;
                // The "SIP" and "VIDEO_P2P" markers go on from here. A number not already starting
                // with "9" is turned into a VoIP number first.
                boolean video = "VIDEO_P2P".equals(remoteNumber);
                if ("SIP".equals(remoteNumber) || video) {
                    if (!voip.startsWith("9")) {
                        // For example, "5551234" does not start with 9 and goes through
                        // StringUtils.toVoipNumber, while a number that already starts with 9 is
                        // kept as it is.
                        voip = StringUtils.toVoipNumber(voip);
                    }

                    // The wait dialog stays up until InviteCheckTask's onPostExecute hides it.
                    showProgressDialogInUIThread(R.string.wait,
                            true);
                    // The invite check's second argument reaches proceedCall as its video flag, and
                    // isVideo true calls the number. Its result decides whether a busy call must be
                    // closed first.
                    new InviteCheckTask(voip, video, true, "").execute();
                }
            }catch(Exception e){
                Log.exception(e);
            }
        }
    }

    /**
     * 权限获取后，根据注册状态发起呼叫
     */
    final void dispatchCallAfterPermission(String target, String mobile, CallType callType, Boolean isChoose) {
        // Runs once permissions are granted. The live-stream checks apply only when
        // AppSettings.liveEnabled is on, and a user who is hosting or watching a live stream gets
        // a toast and no call.
        if (AppSettings.liveEnabled) {
            if (LiveRoomManager.getInstance().isLiving()) {
                toastToMessage(R.string.app_conf_liveing_cant_sip);
                return;
            }
            if (LiveRoomManager.getInstance().isWatchingLive()) {
                toastToMessage(R.string.app_conf_view_live_cant_sip);
                return;
            }
        }
        try {
            if (!NetworkUtil.isNetworkConnected(MyApplication.getInstance())) {
                showNoNetwork(mobile, isChoose);
                return;
            }
            // A missing SIP core triggers AppUtil.initSipUi and ends this request, so the user has
            // to start the call again.
            if (SipCallManager.getCore() == null) {
                toastMessage(R.string.managernotready);
                AppUtil.initSipUi();
                return;
            }
            // A call already in progress skips the registration check and always shows the
            // chooser, whatever callType asked for.
            if (SipCallManager.getCore().getCurrentCall() != null) {
                showCallChooser(target, mobile, isChoose);
                return;
            }
            // Ok starts the call. Progress only shows the not-ready popup. Failed, and any other
            // state that falls through, also asks SipCallManager to reRegister.
            RegistrationState state = SipCallManager.getRegistrationState();
            if (state == RegistrationState.Ok) {
                if (CallType.CHOOSE == callType) {
                    showCallChooser(target, mobile, isChoose);
                } else if (CallType.VIDEO == callType && AppSettings.videoCallEnabled) {
                    // If videoCallEnabled is off, a VIDEO request falls through to the voice
                    // branch below.
                    startP2pCall(target, mobile, true, "VIDEO_P2P", ChatConversation.ChatType.P2P, isChoose);
                } else {
                    startP2pCall(target, mobile, true, "SIP", ChatConversation.ChatType.P2P, isChoose);
                }
                return;
            }
            if (state == RegistrationState.Progress) {
                showManagerNotReady(mobile, isChoose);
                return;
            }
            if (state == RegistrationState.Failed) {
                showManagerNotReady(mobile, isChoose);
                SipCallManager.getInstance().reRegister();
                return;
            }
            showManagerNotReady(mobile, isChoose);
            SipCallManager.getInstance().reRegister();
        } catch (Exception e) {
            // Any exception, including one from the SIP core, ends in the not-ready popup.
            Log.exception(e);
            showManagerNotReady(mobile, isChoose);
        }
    }

    /**
     * 申请录音权限，视频呼叫时还需要摄像头权限
     */
    private void requestCallPermissions(String target, String mobile, CallType callType, Boolean isChoose) {
        // The microphone is always requested and the camera only for VIDEO, so CHOOSE asks for
        // audio alone even though the chooser can lead to video. On grant, the callback carries
        // these arguments into dispatchCallAfterPermission.
        List<String> list = new ArrayList<>();
        list.add("android.permission.RECORD_AUDIO");
        if (callType == CallType.VIDEO) {
            list.add("android.permission.CAMERA");
        }
        String[] params = new String[list.size()];
        list.toArray(params);
        DeviceUtils.requestPermissions(new CallPermissionCallback(this, target, mobile, callType, isChoose), params);
    }

    public void callByChoose(String target, String mobile) {
        // Every callBy* entry point refuses with a toast when AppSettings.callEnabled is off. This
        // one and callByType pass null, so the GSM button is decided for each number.
        if (AppSettings.callEnabled) {
            requestCallPermissions(target, mobile, CallType.CHOOSE, null);
        } else {
            toastToMessage(R.string.not_supported_p2p_call);
        }
    }

    public void callByType(String target, String mobile, CallType callType) {
        if (AppSettings.callEnabled) {
            requestCallPermissions(target, mobile, callType, null);
        } else {
            toastToMessage(R.string.not_supported_p2p_call);
        }
    }

    public void callByChooseWithGsm(String target, String mobile, Boolean isChoose) {
        // A non-null isChoose forces the GSM button on or off in every popup of this request.
        if (AppSettings.callEnabled) {
            requestCallPermissions(target, mobile, CallType.CHOOSE, isChoose);
        } else {
            toastToMessage(R.string.not_supported_p2p_call);
        }
    }

    /**
     * 蓝牙权限说明对话框
     */
    private void showBluetoothPermissionDialog(final PermissionCallback callback) {
        // Explains the Bluetooth permission before asking for it. Confirm requests
        // BLUETOOTH_CONNECT alone through the given callback, and reject reports it as denied to
        // that same callback without asking the system.
        CustomDialog bluetoothDialog = new CustomDialog(context);
        bluetoothDialog.setTitle(context.getString(R.string.app_conf_bluetooth_permission_title));
        bluetoothDialog.setContentMessage(R.string.app_conf_bluetooth_permission_message);
        bluetoothDialog.setConfirmButton(R.string.app_conf_bluetooth_permission_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeviceUtils.requestSinglePermission(callback, "android.permission.BLUETOOTH_CONNECT");
            }
        });
        bluetoothDialog.setCancelButton(R.string.app_conf_bluetooth_permission_reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onDenied(new String[]{"android.permission.BLUETOOTH_CONNECT"});
            }
        });
        bluetoothDialog.show();
    }

    /**
     * Milliseconds that joinLiveRoom waits, once, when the SIP core is not there yet. The core is
     * not checked again after the wait.
     */
    private static final int BIND_SERVICE_TIMEOUT = 2000;

    /**
     * Static, so at most one CallInfoQueryTask runs across all instances. queryCallInfo claims the
     * flag with compareAndSet and the task's onPostExecute releases it.
     */
    private static AtomicBoolean queryInFlight = new AtomicBoolean(false);
    
    private AlertDialog.Builder get2gDialog(){
        if(no2gDialog==null){
            // Double-checked creation under LOCK. The builder holds only the 2G message and a
            // cancel button, and show2gWarning adds the GSM button for each call.
            synchronized(LOCK){
                if(no2gDialog==null){
                    no2gDialog = new AlertDialog.Builder(
                            context)
                            .setMessage(
                                    R.string.sip_local_net_2g_memo)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            dialog.cancel();
                                        }
                                    });
                }
            }
        }
        return no2gDialog;
    }
    
    private AlertDialog.Builder getNoWifiDialog(){
        if(noWifiDialog==null){
            // Double-checked creation under LOCK. The builder holds only the no-Wi-Fi message and
            // a cancel button.
            synchronized(LOCK){
                if(noWifiDialog==null){
                    noWifiDialog = new AlertDialog.Builder(
                            context)
                            .setMessage(
                                    R.string.nonewifi)
                            .setNegativeButton(R.string.dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            dialog.cancel();
                                        }
                                    });
                }
            }
        }
        return noWifiDialog;
    }
    
    private NotificationManager getNotificationManager(){
        if(notificationManager==null){
            // Fetched once with the same double-checked pattern, then shared by showNotification
            // and cancelNotification.
            synchronized(LOCK){
                if(notificationManager==null){
                    notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                }
            }
        }
        return notificationManager;
    }
    
    public void cancelNotification(int id){
        getNotificationManager().cancel(id);
    }

    public abstract void initLayout();



    public void startConfCallDefault(String number, String mobile, String callerName) {//请注意，传进来的参数number可能为空，因为这个不会使用
        // Passes an empty conference password and goes through the callEnabled check in
        // startConfCallChecked.
        startConfCallChecked(number,mobile,"",callerName);
    }

    public void startConfCallWithType(String number, String mobile, String confPass, CallType callType, String callerName) {
        startConfCallWithList(number, mobile, confPass, callType, callerName, null);
    }

    public void startConfCallWithList(String number, String mobile, String confPass, CallType callType, String callerName, List<CurrentData> list) {//请注意，传进来的参数number可能为空,同上
        // Video is on for VIDEO and CHOOSE, and VOICE gives false. mobile goes into
        // startConference's confPass slot and confPass into its caller slot, with an empty
        // reservationId.
        startConference(mobile, confPass, CallType.VIDEO==callType||CallType.CHOOSE==callType, callerName,"",list);
    }
    public void startConfCallChecked(String number, String mobile, String confPass, String callerName) {//请注意，传进来的参数number可能为空,同上
        if(AppSettings.callEnabled){
            startConfCallWithType(number, mobile, confPass, CallType.CHOOSE, callerName);
        }else{
            toastToMessage(R.string.not_supported_conf);
        }
    }

    /**
     * A call made while a query is running is ignored. The context and title strings here are
     * plain text that end up as callerName and reservationId; this context is not an Android
     * Context.
     */
    public void queryCallInfo(String roomId, String context, String title) {
        if(queryInFlight.compareAndSet(false, true)){
            showProgressDialog(R.string.wait, true);
            new CallInfoQueryTask(context,title).execute(roomId);
        }
    }
    public void startConfWithAccount(String confPass, String caller, boolean is_video, String callerName) {
        // An empty reservationId goes to startConfWithNames.
        startConfWithNames(confPass, caller, is_video, callerName,"");
    }
    public void startConfWithNames(String confPass, String caller,boolean is_video, String callerName, String reservationId) {
        startConference(confPass, caller, is_video, callerName, reservationId,null);
    }

    public void startConference(String confPass, String caller, boolean is_video, String callerName, String reservationId, List<CurrentData> members) {
        // When live is enabled, hosting or watching a live stream blocks any conference.
        if(AppSettings.liveEnabled){
            if(LiveRoomManager.getInstance().isLiving()){
                toastToMessage(R.string.app_conf_liveing_cant_conf);
                return;
            }else if(LiveRoomManager.getInstance().isWatchingLive()){
                toastToMessage(R.string.app_conf_view_live_cant_conf);
                return;
            }
        }
        List<String> list = new ArrayList<>();
        list.add("android.permission.CAMERA");
        list.add("android.permission.RECORD_AUDIO");
        //调用蓝牙功能需要权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (VERSION_CODES.S), so
            // older devices are not asked for it.
            list.add("android.permission.BLUETOOTH_CONNECT");
        }

        String[] params = new String[list.size()];
        list.toArray(params);
        // 不管是不是有的权限都需要进行判断
        DeviceUtils.requestPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permission) {
                // Tries to revive Bluetooth audio before the conference starts.
                restartBluetoothAudio();
                startCallOrConference(confPass, is_video, callerName, reservationId, caller, members);
            }

            @Override
            public void onDenied(String[] permission) {
                // A null list leads to no conference and no message.
                if (null == permission) {
                    return;
                }
                boolean needPermissionCamera = false;
                boolean needPermissionMicphone = false;
                for (String per : permission) {
                    if ("android.permission.CAMERA".equals(per)) {
                        needPermissionCamera = true;
                    } else if ("android.permission.RECORD_AUDIO".equals(per)) {
                        needPermissionMicphone = true;
                    }
                }

                // Only camera and microphone are required. For example, if only BLUETOOTH_CONNECT
                // is denied the conference still starts, while a denied CAMERA stops it silently.
                if (!needPermissionCamera && !needPermissionMicphone) {
                    restartBluetoothAudio();
                    startCallOrConference(confPass, is_video, callerName, reservationId, caller, members);
                }
            }
        }, params);


    }

    public void startConfForNumber(String number, boolean video, String name) {
        // The number is used as the conference password, with an empty caller.
        startConfWithAccount(number, "", video, name);
    }

    public void startConfForGroup(String confPass, boolean is_video, String callerName, String reservationId) {
        // Same as startConfWithNames with an empty caller. CallInfoQueryTask starts its
        // conferences this way.
        startConfWithNames(confPass, "", is_video, callerName, reservationId);
    }

    public void startConfWithList(String confPass, boolean is_video, String callerName, String reservationId, List<CurrentData> confMembers) {
        startConference(confPass, "", is_video, callerName, reservationId, confMembers);
    }

    /**
     * 解决蓝牙不会被重新连接的bug
     */
    private void restartBluetoothAudio() {
        try {
            AndroidAudioManager audioManager = SipCallManager.getAudioManager();
            if (audioManager != null) {
                // Only when the adapter is on but no headset is connected is a state change
                // reported to the audio manager. Any Throwable is logged and swallowed so the
                // conference still goes ahead.
                if (audioManager.isBluetoothAdapterEnabled() && !audioManager.isBluetoothHeadsetConnected()) {
                    audioManager.bluetoothAdapterStateChanged();
                }
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * 创建会议的接口
     *
     * @param confPass      会议的room id
     * @param is_video      ，是否需要视频
     * @param callerName    创建会议时候的渠道，可以是直播，全部邀请等等
     * @param reservationId 直播的时候需要这个id
     * @param caller        创建会议的用户
     */
    private void startCallOrConference(String confPass, boolean is_video, String callerName, String reservationId, String caller, List<CurrentData> confMembers) {
        /**
         * 1.判断语音视频，如果开启的话，则判断麦克风是否可以用
         *  状态的不同提示内容也不同
         *
         */
        try {
            // Tries to bring up the SIP core first. A failure is logged and the checks below still
            // run.
            if (SipCallManager.getCore() == null) {
                AppUtil.initSipUi();
            }
        } catch (Throwable t) {
            Log.exception(t);
        }
        // 如果当前存在通话
        if (SipCallManager.getCore() != null && SipCallManager.getCore().getCurrentCall() != null) {
            // A current call to a conference address whose username contains confPass counts as
            // this same conference, so its screen is reopened instead of starting another. An
            // empty confPass matches any conference address, and a call to anything else blocks
            // the request with a toast.
            if (ConferenceManager.isConfUrl(SipCallManager.getCore().getCurrentCall().getRemoteAddress()
                    .getUsername()) && (SipCallManager.getCore().getCurrentCall().getRemoteAddress()
                    .getUsername().indexOf(confPass) >= 0)) {
                Intent intentConf = new Intent(
                        context.getString(R.string.action_conf));
                // setPackage keeps the action inside this app. FLAG_ACTIVITY_NEW_TASK lets the
                // activity start even when the context is not an Activity.
                intentConf.setPackage(context.getPackageName());
                intentConf.putExtra("ROOMID", confPass);
                intentConf.putExtra("REMOTENUM", SipCallManager.getCore().getCurrentCall()
                        .getRemoteAddress().getUsername());
                // WILLTRANSMIT carries is_video.
                intentConf.putExtra("WILLTRANSMIT", is_video);
                intentConf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentConf);
            } else {
                toastToMessage(R.string.im_video_conf_in_sip);
            }

        } else if (ConferenceManager.isConfActive(confPass)) {
            // With no SIP call but a conference known to be active for this password, its screen
            // is reopened with the stored remote number.
            Intent intentConf = new Intent(
                    context.getString(R.string.action_conf));
            intentConf.setPackage(context.getPackageName());
            intentConf.putExtra("ROOMID", confPass);
            intentConf.putExtra("REMOTENUM", ConferenceManager.getCurrentConf().remoteNum);
            intentConf.putExtra("WILLTRANSMIT", is_video);
            intentConf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentConf);
        } else {
            // 开启会议前判断麦克风和摄像头是否被占用
            if (MyApplication.getInstance().settings.isConfMicOpen()) {
                // The device is checked only for what the conference settings will switch on. A
                // busy microphone or camera stops the request with a toast.
                if (!DeviceUtils.validateMicrophoneAvailability()) {
                    toastToMessage(R.string.im_mic_inuse);
                    return;
                }
            }

            if (MyApplication.getInstance().settings
                    .isConfCameraOpen()) {
                if (!DeviceUtils.validateCameraAvailability()) {
                    toastToMessage(R.string.app_conf_camera_in_use);
                    return;
                }
            }
            showProgressDialog(R.string.wait, true);
            // The isConference field receives is_video and isVideo receives false. callerName,
            // reservationId and caller become roomId, remoteNum and groupName, and reach
            // joinLiveRoom in that order through proceedCall.
            new InviteCheckTask(confPass, is_video, false, callerName, reservationId, caller, confMembers).execute();
        }
    }

    /**
     * 等待接口
     *
     */
    class WaitProgressDialog extends HttpProgressDialog {
        /**
         * number holds the target, roomId the destination number, and isVideo the GSM-button flag
         * from startP2pCall.
         */
        String number;
        String roomId;
        String remoteNum;
        ChatConversation.ChatType callType;
        Boolean isVideo;

        public WaitProgressDialog(Context context, String number, String roomId,
                                  String remoteNum,ChatConversation.ChatType callType,Boolean isVideo) {
            super(context);
            this.number = number;
            this.roomId = roomId;
            this.remoteNum = remoteNum;
            this.callType = callType;
            this.isVideo = isVideo;
            setTitle(R.string.wait);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // 如果是按了退出键的话，不响应
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed, so the user cannot dismiss the wait.
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void runload() {
           // A register status other than "0" for the destination leads to the invite popup,
           // otherwise the SIP call goes ahead. In both cases the dialog then cancels itself.
           if(isTargetBusy()){
               showNotRegisteredDialog(number, roomId, isVideo);
           }else{
               startSipCall(number, roomId, "details", remoteNum, callType, isVideo);
           }
           cancel();
        }

        /**
         * 对方的注册状态是否不为"0"，是则提示对方未注册
         * @return
         */
        private boolean isTargetBusy() {
           // Looks up toVoipNumber(roomId) in the signed-in user's roster. Any value other than
           // "0", including null, returns true.
           return !"0".equals( (new ImRosterManager(BaseCallView.this.context,
                    UserSession.getInstance().getUsername())).getRegisterStatus(StringUtils.toVoipNumber(roomId)));

        }
    }

    /**
     * 查询当前用户是否正在会议和呼叫状态
     */
    class InviteCheckTask extends AsyncTask<String, Integer, ApiResult> {
        /**
         * proceedCall receives these two flags the other way round, as its video and conference
         * flags. The one-to-one path sets isVideo true to reach callConf, and the conference path
         * sets it false to reach joinLiveRoom.
         */
        boolean isConference;
        boolean isVideo;
        String roomId;
        String remoteNum;
        String groupName;
        List<CurrentData> members;
        String username;

        /**
         * Sent to queryCallDoing, then read back for callType, target, confPass and targetName.
         * The same object is handed to CloseCallTask.
         */
        ConfCallInfo request = new ConfCallInfo();

        InviteCheckTask(String username,boolean isConference,boolean isVideo,String remoteNum){
            // The short form, used only by startSipCall, puts remoteNum (always "" there) in
            // roomId, leaves remoteNum and groupName empty and sets members to null.
            this(username, isConference, isVideo, remoteNum,"","",null);
        }
        InviteCheckTask(String username, boolean isConference, boolean isVideo, String roomId, String remoteNum, String groupName, List<CurrentData> members) {
            this.isConference = isConference;
            this.isVideo = isVideo;
            this.roomId = roomId;
            this.remoteNum = remoteNum;
            this.groupName = groupName;
            this.members = members;
            this.username = username;
        }


        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult result = new ApiResult();
            try {
                request.caller = UserSession.getInstance().getUsername();
                request.target = username;
                request.remark = MessageUtils.getDeviceAppKey();
                ConfService service = new ConfService(context);
                result = service.queryCallDoing(request);
            } catch (Exception e) {
                // If the query throws, the fresh ApiResult created above is returned as it is, and
                // onPostExecute acts on its success state.
                Log.exception(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final ApiResult result) {
            // An empty callType means no call is running, so the request goes ahead. On the
            // one-to-one path (isVideo true) the wait is hidden first; on the conference path it
            // is left up for joinLiveRoom to replace and hide.
            if (result.isSuccess()) {
                if(TextUtils.isEmpty(request.callType)){
                    if (isVideo) {
                        hideProgressDialogInUIThread();
                    }
                    proceedCall(username, isVideo, isConference, roomId, remoteNum, groupName, members);
                }else{
                    // When request.target still equals username, only the wait is hidden and
                    // nothing more happens.
                    if(username.equals(request.target)){
                        hideProgressDialogInUIThread();
                    }else{
                        hideProgressDialogInUIThread();
                        String message;
                        // "1" picks the one-to-one wording. Any other non-empty callType gets the
                        // conference wording, filled with confPass and targetName.
                        boolean isP2P = "1".equals(request.callType);

                        if (isP2P) {
                            message = (isVideo) ? context.getString(R.string.app_conf_you_have_p2p_ing_msg2)
                                    : context.getString(R.string.app_conf_you_have_p2p_ing_msg);
                        } else {
                            message = (isVideo) ? context.getString(R.string.app_conf_you_have_conf_ing_msg2, request.confPass, request.targetName)
                                    : context.getString(R.string.app_conf_you_have_conf_ing_msg, request.confPass, request.targetName);
                        }


                        new AlertDialog.Builder(context).setTitle(isP2P ? R.string.app_conf_you_have_p2p_ing : R.string.app_conf_you_have_conf_ing).setMessage(message)
                                .setPositiveButton(R.string.confirm,
                                        (dialog, which) -> {
                                            // Confirm closes the running call through
                                            // CloseCallTask, which then carries on with the
                                            // original request. Cancel drops the request.
                                            showProgressDialog(R.string.wait, true);
                                            new CloseCallTask(request, username, isConference, isVideo, roomId, remoteNum, groupName, members).execute();
                                        })
                                .setNegativeButton(R.string.cancel,
                                        (dialog, which) -> dialog.cancel())
                                .show();
                    }

                }

            } else {
                hideProgressDialogInUIThread();
                // On failure the wait is hidden and the server message is shown with a fixed
                // prefix.
                toastFail(context.getString(R.string.app_conf_query_call_doing), result.getMessage());
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * 关闭当前进行中的呼叫
     */
    class CloseCallTask extends AsyncTask<String, Integer, ApiResult> {
        /**
         * Carries the same values as InviteCheckTask so the original request can continue once the
         * running call is closed. extra receives groupName.
         */
        ConfCallInfo request;
        boolean isConference;
        boolean isVideo;
        String roomId;
        String remoteNum;
        String extra;
        List<CurrentData> members;
        String username;

        CloseCallTask(ConfCallInfo request, String username, boolean isConference, boolean isVideo, String roomId, String remoteNum, String extra, List<CurrentData> members) {
            this.request = request;
            this.username = username;
            this.isConference = isConference;
            this.isVideo = isVideo;
            this.roomId = roomId;
            this.remoteNum = remoteNum;
            this.extra = extra;
            this.members = members;
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult result = new ApiResult();
            try {
                ConfService service = new ConfService(context);
                result = service
                        .closeCall(request
                        );
                // 挂掉服务端呼叫后，去挂掉本地的
                if (result.isSuccess()) {
                    try {

                        // Whether a local conference was active is read before it is removed and
                        // hung up. Only in that case does the task sleep 2000 ms, which delays
                        // proceedCall by 2 seconds.
                        boolean sipReady = ConferenceManager.hasActiveConf();
                        ConferenceManager.getInstance().removeConf(username);
                        ConferenceManager.hangupConf(username);
                        if (sipReady) {
                            Thread.sleep(2000);
                        }
                    } catch (Throwable t) {
                        Log.exception(t);
                    }
                }

            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final ApiResult result) {

            // Hides the wait, then on success continues through proceedCall with the same flag
            // order as InviteCheckTask. On failure it shows the server message.
            hideProgressDialog();
            if (result.isSuccess()) {
                proceedCall(username, isVideo, isConference, roomId, remoteNum, extra, members);
            } else {
                toastFail(context.getString(R.string.app_conf_close_call_doing), result.getMessage());
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * 根据呼叫类型发起点对点呼叫或进入会议
     */
    private void proceedCall(String username, boolean isConference, boolean isVidoe, String roomId, String remoteNum, String extra, List<CurrentData> members) {
        // true, which is the one-to-one path, places the call through SipCallManager.callConf with
        // username as the number. false goes to joinLiveRoom, where roomId, remoteNum and extra
        // become callerName, reservationId and extra.
        if (isConference) {
            try {
                SipCallManager.getInstance().callConf(username, isVidoe);
            } catch (Exception e) {
                Log.exception(e);
            }

        } else {
            joinLiveRoom(username, isVidoe, roomId, remoteNum, extra, members);
        }
    }

    /**
     * 获取当前直播间的信息,这里面会封装好直播时的信息，同时返回给直播页面
     */
    private void joinLiveRoom(String username, boolean is_video, String callerName, String reservationId, String extra, List<CurrentData> list) {
        // callerName "2" needs a reservationId. Without one, two toasts appear and the wait from
        // startCallOrConference is hidden; for example, queryCallInfo with context "2" and an
        // empty title ends here.
        if (TextUtils.equals("2", callerName) && TextUtils.isEmpty(reservationId)) {
            String text = context.getString(R.string.app_conf_user_live_mode_query_fail);
            toastToMessage(R.string.app_conf_user_live_mode_query_lack_reservationid);
            toastToMessageInUIThread(text);
            hideProgressDialogInUIThread();
            return;
        }

        // The query runs on a new thread, and the finally block hides the wait on the UI thread
        // whether it succeeds, fails or throws.
        showProgressDialog(R.string.wait, true);
        new Thread() {
            public void run() {
                // If the SIP core is still missing, the thread waits BIND_SERVICE_TIMEOUT ms once
                // and then carries on regardless.
                if (SipCallManager.getCore() == null) {
                    try {
                        Thread.sleep(BIND_SERVICE_TIMEOUT);
                    } catch (Throwable t) {
                        Log.exception(t);
                    }
                }
                try {
                    ExtendedGroupInfo groupInfo = ImData.getInstance().getGroup(username);
                    // The target is "3*" followed by the room id, or "2*" when the signed-in user
                    // owns the group with that id.
                    String target = "3*" + username;
                    if (groupInfo != null && groupInfo.isOwner(UserSession.getInstance().getUsername())) {
                        target = "2*" + username;
                    }
                    ConfService service = new ConfService(context);
                    ApiResult result = service
                            .queryUserLiveMode(username, is_video, callerName, reservationId,extra);
                    if (result.isSuccess()) {
                        ConfInfo confInfo = (ConfInfo) result.getData();
                        boolean is_mic_on = MyApplication.getInstance().settings
                                .isConfMicOpen();
                        // 未开启麦克风时修改会议的举手设置
                        if(confInfo.needRaiseHand() && !is_mic_on){
                            confInfo.raiseHand = "2";
                        }
                        joinGroupCall(target,ChatConversation.ChatType.GROUP, is_video, confInfo,list);
                    } else {
                        // On failure the server message is shown, or the generic failure text when
                        // that message is empty.
                        String text = (TextUtils
                                .isEmpty(result.getMessage())) ? context
                                .getString(R.string.app_conf_user_live_mode_query_fail)
                                : result.getMessage();
                        toastToMessageInUIThread(text);
                    }
                } catch (Exception e) {
                    Log.exception(e);
                } finally {
                    hideProgressDialogInUIThread();
                }
            };
        }.start();

    }


    /**
     * 进入群组会议，并邀请成员
     *
     * @param is_video                      ,用户是否需要音视频
     * @param confInfo                      ,会议实体类
     */
    private void joinGroupCall(String target,ChatConversation.ChatType callType, boolean is_video,
                               final ConfInfo confInfo, final List<CurrentData> members) {



        // Runs on joinLiveRoom's background thread, so the 2G warning is posted to the UI thread,
        // while showNoNetwork posts its own show. Both use the "2*"/"3*" target as the number for
        // any GSM button.
        if (!NetworkUtil.isNetworkConnected(MyApplication.getInstance())) {
            showNoNetwork(target, null);
        } else if ("2G".equalsIgnoreCase(NetworkUtil.getNetworkType())) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show2gWarning(target, null);
                }
            });
        } else {
            // After joining, any members are invited on another thread.
            ConferenceManager.joinConf(context, target, confInfo, is_video);
            if (members != null && members.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (confInfo != null) {
                                if (members != null && members.size() > 0) {
                                    // Mobile numbers are joined with commas; for example, three
                                    // members a, b and c give "a,b,c".
                                    StringBuffer accounts = new StringBuffer();

                                    for (int i = 0; i < members.size(); i++) {
                                        String mobile = members.get(i).mobile;
                                        if (i > 0) {
                                            accounts.append(",");
                                        }
                                        accounts.append(mobile);
                                    }

                                    ApiResult ret = ConferenceManager.buildAddMemberRequest(
                                            context, confInfo,
                                            accounts.toString());
                                    // A failed add shows "code-message" only when the context is a
                                    // BaseActivity; otherwise nothing is shown.
                                    if (!ret.isSuccess() && context instanceof BaseActivity) {
                                        ((BaseActivity) context)
                                                .toastToMessage(ret.getCode() + "-"
                                                        + ret.getMessage());
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            Log.exception(t);
                        }
                    };
                }.start();

            }
        }
    }

    /**
     * Fetches the room id for queryCallInfo and starts a video group conference with it.
     */
    class CallInfoQueryTask extends AsyncTask<String, Integer, ApiResult> {

        /**
         * These strings hide the outer Context field, which is why the service and the toast use
         * BaseCallView.this.context.
         */
        String context;
        String title;

        CallInfoQueryTask(String context, String title) {
            this.context = context;
            this.title = title;
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult ret = new ApiResult();
            try {
                String roomId = params[0];
                ConfService service = new ConfService(BaseCallView.this.context);
                ret = service.getConfInfo(roomId);
            } catch (Exception e) {
                Log.exception(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            // The in-flight flag is cleared before the result is used, so another query can start
            // while this conference is still being set up.
            queryInFlight.set(false);
            if (result.isSuccess() && result.getData() != null) {
                // The data is taken as the room id String. startConfForGroup then passes the
                // context string and title as callerName and reservationId, with video on.
                String roomId = (String) result.getData();
                startConfForGroup(roomId,true,context,title);
            } else {
                toastFail(BaseCallView.this.context.getString(R.string.app_conf_get_info), result.getMessage());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

}

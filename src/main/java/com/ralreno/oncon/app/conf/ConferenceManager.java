/*
 * Tracks the app's conference state and turns server pushes, IM messages and notification taps
 * into listener events. Static fields hold the one active conference, its start time and a pending
 * incoming invite, while the singleton keeps the list of known conferences, the handled invite
 * bizIds, the audio helpers and the screen-share objects. Push maps reach handleVideoConf,
 * handleConfLive and handleConf64, which update a ConfInfo from getOrCreateConf or findConf and
 * then call notifyConfChanged or notifyConfUpdated. Invites go through handleIncomingConf, which
 * either replies through sendConfCallMessage or rings, notifies and arms a no-answer timer that
 * ends in endConfCall.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.app.sip.ui.BaseCallView;
import com.ralreno.oncon.app.sip.ui.FloatWindow;
import com.ralreno.oncon.app.sip.ui.IncallActivity;
import com.ralreno.oncon.app.sip.ui.IncomingCallActivity;
import com.ralreno.oncon.app.sip.ui.IncomingConfActivity;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.HeadBitmapData;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.linphone.compatibility.Compatibility;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.notifications.Notifiable;

import unnamed.ApiResult;
import unnamed.AudioHelper;
import unnamed.BaseMessage;
import unnamed.LiveRoomManager;
import unnamed.MeetingMessage;
import unnamed.MessageParser;
import unnamed.ResultCallback;
import unnamed.ScreenOpListener;
import unnamed.ScreenShare;
import unnamed.ScreenShareCallback;
import unnamed.UserSession;

/**
 * Static members describe the single active conference and the pending invite. Instance members,
 * reached through getInstance, hold the conference list, the dismissed bizIds, the lifecycle
 * listeners, the audio helpers and screen sharing.
 */
public class ConferenceManager {

    // ========================
    // Constants
    // ========================

    public static final String SERVICE_OP = "Service_Op";
    public static final String SERVICE_OP_SCREEN_SHARE_START = "Service_Op_ScreenShare_Start";
    public static final String SERVICE_OP_SCREEN_SHARE_STOP = "Service_Op_ScreenShare_Stop";
    /**
     * Passed to startActivityForResult by startScreenShare and matched in onActivityResult, so the
     * screen-capture consent result reaches screenShareImpl.onCaptureResult.
     */
    public static final int SCREEN_CAPTURE_REQUEST_CODE = 101;

	/**
	 * Limits retries in refreshConfList(true). Trace with every fetch failing: call 1 fails with
	 * count 0, so count becomes 1 and it recurses; calls 2 and 3 raise it to 3; call 4 fails, 3 <
	 * 3 is false and count resets to 0. That gives four fetches and four 5-second sleeps in total.
	 */
	private static final int MAX_RETRY_COUNT = 3;

    /**
     * Debug tag for the speaker-switch trace in handleConf64, so that one flow can be filtered in
     * the log.
     */
    private static final String TALKING_LOG_TAG = "talk123";

    // ========================
    // Singleton
    // ========================

    private static ConferenceManager instance;

    /**
     * One monitor is shared by getInstance, the lazy audio-helper getters, the ten-second speaker
     * throttle in handleConf64 and the creation step of both getOrCreateConf variants. Code
     * holding it must not wait on any of these paths.
     */
    private static final Object lock = new Object();

    /**
     * Instance field initializers run before this body, so connectionListener and the other fields
     * below are already set when they are used here. The constructor runs once, from the first
     * getInstance call.
     */
    private ConferenceManager() {
        // 添加连接状态监听器
        ImCoreManager.getInstance().getConnection().addConnectionListener(connectionListener);
        // The callback reads incomingConf when it fires, not when it is created. If
        // cancelIncomingNotification has already cleared the invite, it only logs and returns.
        timeoutListener = new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                Log.info("incomingCallNotiTimeoutListener." + incomingConf);
                if (incomingConf == null) {
                    return;
                }
                // The arguments are read from incomingConf before endConfCall runs, so clearing
                // incomingConf inside cancelIncomingNotification does not affect the values passed
                // to the worker thread.
                endConfCall(incomingConf.caller, SIXmppMessage.CallStatus_conf_Overtime,
                        incomingConf.confId,
                        incomingConf.meetingId, incomingConf.bizId, null);
            }
        };
        // Stays registered for the life of the singleton; this class does not remove it.
        MyApplication.getInstance().addListener("LISTENER_IncomingcallNotiTimeout", timeoutListener);
    }

    // ========================
    // static
    // ========================

    /** 当前会议 */
    private static volatile ConfInfo currentConf;

    /** 会议开始时间 */
    private static volatile long startTime;

    /** 收到但未处理的来电会议 */
    private static volatile ConfInvite incomingConf;

    /**
     * A fresh Timer is created for each invite in startNoAnswerTimer. Both timer fields are
     * touched only by the class-synchronized start and cancel methods.
     */
    private static Timer noAnswerTimer;

    /**
     * Ends the pending invite as overtime when it fires; it is replaced on each startNoAnswerTimer
     * call.
     */
    private static TimerTask noAnswerTask;

    /** 会议页面是否显示 */
    private static boolean confVisible = false;

    /**
     * Set as the float window's click handler by showVideoFloatWindow. It hides the window and
     * reopens the current conference.
     */
    private static FloatWindow.FloatClickListener openVideoConfListener = new FloatWindow.FloatClickListener() {
        @Override
        public void onClick(View view) {
            openVideoConfFromBar();
        }
    };
    /**
     * Set by showAudioFloatWindow; it reopens the in-call screen for the active SIP call.
     */
    private static FloatWindow.FloatClickListener openIncallListener = new FloatWindow.FloatClickListener() {
        @Override
        public void onClick(View view) {
            // 启动通话页面
            openIncallActivity(view.getContext());
        }
    };

    // ========================
    // static functions
    // ========================
    public static boolean isConfVisible() {
        return confVisible;
    }

    public static void setConfVisible(boolean conf) {
        confVisible = conf;
    }

    /**
     * Returns false when no conference is active. TextUtils.equals treats two nulls as equal, so a
     * null id matches a current conference whose confId is also null.
     */
    public static boolean isConfActive(String videoConfId) {
        if (currentConf == null) {
            return false;
        }
        return TextUtils.equals(videoConfId, currentConf.confId);
    }

    /**
     * Null counts as empty and leading blanks are trimmed. For example " 3*9001" and "2*55" give
     * true, while "1*55" and null give false.
     */
    public static boolean isConfUrl(String domain) {
        String domainSafe = StringUtils.nullToEmpty(domain).trim();
        return domainSafe.startsWith("2*") ||
                domainSafe.startsWith("3*");
    }

    /** 判断是否有正在进行的会议 */
    public static boolean hasActiveConf() {
        return currentConf != null;
    }

    /** 判断是否有收到但未处理的来电会议 */
    public static boolean hasIncomingConf() {
        return incomingConf != null;
    }

    /**
     * Returns an empty string when no conference has started or when formatting throws. Trace:
     * started 75,000 ms ago gives "00:01:15", which is shortened to "01:15"; 3,725,000 ms gives
     * "01:02:05" and is kept as it is.
     */
    public static String getElapsedTime() {
        try {
            long start = ConferenceManager.getStartTime();

            if (start <= 0) {
                return "";
            }
            // A new formatter is built on each call because SimpleDateFormat keeps internal state
            // and is not thread-safe.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            // Using GMT makes the millisecond difference format as a plain duration, without the
            // device's time-zone offset shifting the hour field.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
            String elapsedTime = formatter.format(System.currentTimeMillis() - start);
            // The hour part is dropped only when it is zero, so short calls show as mm:ss.
            if (elapsedTime.startsWith("00:")) {
                elapsedTime = elapsedTime.substring(3);
            }
            return elapsedTime;
        } catch (Throwable t) {
            Log.error(t);
            return "";
        }
    }

    public static ConfInfo getCurrentConf() {
        return currentConf;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static ConfInvite getIncomingConf() {
        return incomingConf;
    }

    /**
     * Double-checked creation on the shared lock. The first caller also runs the constructor,
     * which registers the connection and timeout listeners.
     */
    public static ConferenceManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConferenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the action name from resources and limits it to this package so that only this app's
     * activity can match. NEW_TASK is needed because the context may be the Application rather
     * than an Activity. Any failure is logged and not rethrown.
     */
    public static void startConfActivity(Context context) {
        try {
            Intent intent = new Intent(context.getString(R.string.action_conf));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    public static void openConfSetting(Context context) {
        openConfSettingFrom(context, false);
    }
    /**
     * The fromConf extra tells the settings screen whether it was opened from inside a conference.
     * Failures are logged only.
     */
    public static void openConfSettingFrom(Context context, boolean fromConf) {
        try {
            Intent intent = new Intent(context.getString(R.string.action_conf_setting));
            intent.setPackage(context.getPackageName());
            intent.putExtra("fromConf", fromConf);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Sends the conference's confId as the account id and the signed-in account from settings as
     * the caller. isLocal is always true, and createType comes from the conference. The ApiResult
     * from ConfService is returned unchanged.
     */
    public static ApiResult buildConfRequest(Context context, ConfInfo conf,
                                             String members) {
        String accoutid = conf.confId;
        boolean isLocal = true;
        String createType = conf.createType;

        return new ConfService(context).startConfCall(members,
                accoutid,
                MyApplication.getInstance().settings.getAccount(),
                createType,
                isLocal);
    }

    /**
     * Same shape as buildConfRequest, but sends opType "add" together with the conference number
     * and the members string.
     */
    public static ApiResult buildAddMemberRequest(Context context, ConfInfo conf, String members) {
        String opType = "add";
        String accoutid = conf.confId;
        String confno = conf.confNo;

        return new ConfService(context).addConfMember(opType,
                accoutid, confno, members);
    }

    /**
     * currentConf and startTime are set before the service starts and before lifecycle listeners
     * run, so both see an active conference. The service class is loaded by name; if loading or
     * starting fails the error is only logged, and notifyConfStarted still runs.
     */
    public static void startConfService(ConfInfo videoConf) {
        // 设置当前会议
        currentConf = videoConf;
        startTime = System.currentTimeMillis();

        try {
            Class serviceClass = Class.forName("com.ralreno.oncon.app.conf.VideoConfFGService");
            // 启动服务
            MyApplication.getInstance().startService(new Intent(MyApplication.getInstance(),
                    serviceClass));
        } catch (Throwable t) {
            Log.error(t);
        }
        getInstance().notifyConfStarted();
    }
    
    /**
     * Moves the network reply off the caller's thread. sendConfCallMessage is static synchronized,
     * so replies from several threads run one at a time.
     */
    public static void sendConfCallMessageAsync(final String caller, final String confStatus, final String confId,
                                                 final String meetingId, final String bizId) {
		new Thread() {
			public void run() {
				sendConfCallMessage(caller, confStatus, confId, meetingId,
						bizId);
			}
		}.start();
    }
    
    /**
     * activity must be non-null because the success toast uses it. The toast shows after the loop
     * even when no recipient is a group.
     */
    public static void sendTextToGroups(final BaseActivity activity, final String content, final List<CurrentData> recipientsList) {
    	if (recipientsList == null || recipientsList.size() == 0) {
    		return;
    	}
    	if (content == null) {
    		return;
    	}
    	for (int i = 0; i < recipientsList.size(); i++) {
    		CurrentData currentData = recipientsList.get(i);
    		String strId = currentData.mobile;

    		SIXmppMessage mxm = null;
    		// Only group recipients get a message. For any other type mxm stays null when it is
    		// passed to addMessage.
    		if (ChatConversation.ChatType.GROUP == currentData.mType) {
    			mxm = ImCoreManager.getInstance().getGroupChatManager().createChat(strId).sendTextMessage(content, null);
    		}

    		ImData.getInstance().addMessage(strId, mxm);
    	}
        activity.toastToMessage(activity.getString(R.string.send) + activity.getString(R.string.success));
    }

    /**
     * Returns early on an empty list or a null conference. activity may be null, in which case the
     * sends still happen and only the toast is skipped.
     */
    public static void shareConfToContacts(final BaseActivity activity, final ConfInfo confInfo, final List<CurrentData> recipientsList) {
        if (recipientsList == null || recipientsList.size() == 0) {
            return;
        }
        if (confInfo == null) {
            return;
        }
        for (int i = 0; i < recipientsList.size(); i++) {
            CurrentData currentData = recipientsList.get(i);
            String strId = currentData.mobile;

            String confType = confInfo.confType;
            // Title and host name are Base64-encoded from their default-charset bytes. Null is
            // sent as the encoding of an empty string.
            String confTitle = Base64Utils.encode(StringUtils.nullToEmpty(confInfo.title).getBytes());
            String confId = confInfo.confId;
            String confLenD = confInfo.duration;
            String confHost = Base64Utils.encode(StringUtils.nullToEmpty(confInfo.hostName).getBytes());
            SIXmppMessage mxm = null;
            // Groups use the group chat manager; every other type uses the one-to-one chat
            // manager, so each recipient gets the share message.
            if (ChatConversation.ChatType.GROUP == currentData.mType) {
                mxm = ImCoreManager.getInstance().getGroupChatManager().createChat(strId).sendConfShare65Msg(confType, confTitle
                        , confId, confLenD, confHost);
            } else {
                mxm = ImCoreManager.getInstance().getChatManager().createChat(strId).sendConfShare65Msg(confType, confTitle
                    , confId, confLenD, confHost);
			}
            ImData.getInstance().addMessage(strId, mxm);
        }
        if (activity != null) {
            activity.toastToMessage(activity.getString(R.string.send) + activity.getString(R.string.success));
        }
    }

	/**
	 * Splits url on '*'. For "3*12345*abc" this gives ["3","12345","abc"], so the room id is
	 * "12345" and the room URL is "3*12345". A url without a second part throws, the catch logs
	 * it, and nothing starts. A null context or url fails the same way.
	 */
	public static void joinConf(Context context, String url, ConfInfo moduleBean, boolean isVideoBroadCastStarted){
        try {
        	String[] params = url.split("\\*");
            ConfInfo conf = ConferenceManager.getInstance().getOrCreateConf(params[1]);
            // Must run before startConfService replaces currentConf; it records whether no other
            // conference was active before this join.
            conf.setFirstJoin(ConferenceManager.getCurrentConf() == null);
            conf.setRoomUrl(params[0] + "*" + params[1]);

            // When a module is given, its title, meeting id and module fields overwrite those on
            // the stored conference, which may be an existing entry from confList.
            if (moduleBean != null) {
            	conf.title = moduleBean.title;
            	conf.meetingId = moduleBean.meetingId;
            	conf.moduleId = moduleBean.moduleId;
            	conf.moduleName = moduleBean.moduleName;
            	conf.moduleType = moduleBean.moduleType;
            	conf.moduleUrl = moduleBean.moduleUrl;
            	conf.moduleIcon = moduleBean.moduleIcon;
            	conf.moduleParams = moduleBean.moduleParams;
            	conf.moduleExtra = moduleBean.moduleExtra;
            }

			conf.setVideoBroadcastStarted(isVideoBroadCastStarted);

	        ConferenceManager.startConfService(conf);

			Intent intent = new Intent(context.getString(R.string.action_conf));
			intent.setPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ROOMID", params[1]);
			context.startActivity(intent);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    public static boolean isSslEnabled(String roomUrl) {
        if (TextUtils.isEmpty(roomUrl)) {
            return false;
        }

        if (!AppSettings.confSslEnabled)
            return false;

        try {
            return TextUtils.equals("true", Uri.parse(roomUrl).getQueryParameter("ssl"));
        } catch (Throwable t) {
            Log.error(t);
        }
        return false;
    }

    /**
     * State is cleared first, so the service, the float window and the onConfStopped listeners all
     * see no active conference. Listeners are notified last.
     */
    public static void resetConf() {
        // 清空当前正在进行的会议
        currentConf = null;
        startTime = 0L;
        stopConfService();
        ConferenceManager.hideFloatWindow();
        ConferenceManager.setConfVisible(false);
        getInstance().notifyConfStopped();
    }

    /**
     * Stops the service only when conferencing is enabled in AppSettings. The service class is
     * resolved by name, and failures are logged.
     */
    public static void stopConfService() {
        if (AppSettings.confEnabled) {
            try {
                Class serviceClass = Class.forName("com.ralreno.oncon.app.conf.VideoConfFGService");
                // 停止服务
                MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(),
                        serviceClass));
            } catch (Throwable t) {
                Log.error(t);
            }
        }
    }

    /**
     * Sets the click handler and shows the window only when none is showing. An already visible
     * window keeps its current listener. The second argument is 1 here and 2 in
     * showAudioFloatWindow.
     */
    public static void showVideoFloatWindow() {
        if (!FloatWindow.isShowing()) {
            FloatWindow.setClickListener(openVideoConfListener);
            FloatWindow.show(MyApplication.getInstance(), 1);
        }
    }

    public static void showAudioFloatWindow() {
        if (!FloatWindow.isShowing()) {
            FloatWindow.setClickListener(openIncallListener);
            FloatWindow.show(MyApplication.getInstance(), 2);
        }
    }

    /**
     * The window is hidden even when no conference is active. Otherwise the current conference is
     * reopened as a video call through AudioCallView, using its title, id and create type.
     */
    public static void openVideoConfFromBar() {
        try {
            hideFloatWindow();
            if (!hasActiveConf()) {
                return;
            }
            ConfInfo conf = getCurrentConf();
            new AudioCallView(MyApplication.getInstance())
                    .startConfCallWithType(conf.title, conf.confId, conf.createType, BaseCallView.CallType.VIDEO, "");
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Hides the float window first, then starts the in-call screen with video off, but only while
     * SipCallManager reports an active call.
     */
    public static void openIncallActivity(Context context) {
        try {
            hideFloatWindow();
            if (!SipCallManager.hasActiveCall()) {
                return;
            }
            Intent intent = new Intent(context, IncallActivity.class);
            intent.putExtra("VideoEnabled", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Iterating a local copy means a callback that adds or removes listeners does not disturb the
     * loop. A cast failure, a null conf or a listener exception stops the remaining callbacks; the
     * error is logged. opType names the event, such as "addMem" or "talking", and members may be
     * null.
     */
    public static void notifyConfChanged(ConfInfo conf, String opType, List<ChatGroup> members) {
        try {
            ArrayList<Object> listeners = new ArrayList<Object>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));

            ConfEventListener listener = null;
            for (int i = 0; i < listeners.size(); i++) {
                listener = (ConfEventListener) listeners.get(i);
                if (listener != null) {
                    listener.onMembersChanged(conf.confId, opType, members);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static void hideFloatWindow() {
        FloatWindow.dismiss(MyApplication.getInstance());
    }

    /**
     * Each ResultCallback registered under the media-projection stop key is called with a null
     * result. Iteration runs over a copy, and any failure is logged.
     */
    public static void notifyScreenShareStopped() {
        try {
            List<Object> _lst = new ArrayList<Object>();
            List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_ConfMediaProjectionStopListener");

            if(listeners != null && listeners.size() > 0){	
            	_lst.addAll(listeners);
                for(int i=0; i < _lst.size(); i++) {
                	ResultCallback listener =  (ResultCallback)_lst.get(i);
                	listener.onResult(null);
                }
             }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Sends onConfStateChanged with the second argument unchanged; handleVideoConf passes the
     * first member's mobile here.
     */
    public static void notifyConfStatus(String videoConfId, String isSubStatus) {
        try {
            ArrayList<Object> listeners = new ArrayList<Object>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));

            ConfEventListener listener = null;
            for (int i = 0; i < listeners.size(); i++) {
                listener = (ConfEventListener) listeners.get(i);
                if (listener != null) {
                    listener.onConfStateChanged(videoConfId, isSubStatus);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Sends onConfEnded. It is used when a conference has been removed from confList because no
     * members remain.
     */
    public static void notifyConfLiveStopped(String videoConfId) {
        try {
            ArrayList<Object> listeners = new ArrayList<Object>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));

            ConfEventListener listener = null;
            for (int i = 0; i < listeners.size(); i++) {
                listener = (ConfEventListener) listeners.get(i);
                if (listener != null) {
                    listener.onConfEnded(videoConfId);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Sends onConfError. handleVideoConf calls it for opt "3" after it removes the conference.
     */
    public static void notifyConfLeft(String videoConfId) {
        try {
            ArrayList<Object> listeners = new ArrayList<Object>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));

            ConfEventListener listener = null;
            for (int i = 0; i < listeners.size(); i++) {
                listener = (ConfEventListener) listeners.get(i);
                if (listener != null) {
                    listener.onConfError(videoConfId);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Passes the list given to it, which in refreshConfList is the server's list and not confList.
     */
    public static void notifyConfListChanged(List<ConfInfo> list) {
        try {
            ArrayList<Object> listeners = new ArrayList<Object>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));

            ConfEventListener listener = null;
            for (int i = 0; i < listeners.size(); i++) {
                listener = (ConfEventListener) listeners.get(i);
                if (listener != null) {
                    listener.onConfListChanged(list);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Sends onMemberChanged with the whole conference object. It is the common "something changed,
     * redraw" signal at the end of most handlers.
     */
    public static void notifyConfUpdated(ConfInfo videoConf) {
        try {
            ArrayList<Object> listeners = new ArrayList<Object>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));

            ConfEventListener listener = null;
            for (int i = 0; i < listeners.size(); i++) {
                listener = (ConfEventListener) listeners.get(i);
                if (listener != null) {
                    listener.onMemberChanged(videoConf);
                }
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Empty or null ids are ignored before any listener is reached.
     */
    public static void notifyConfMessage(String videoConfId) {
        try {
        	if (TextUtils.isEmpty(videoConfId)) {
        		return;
        	}
            ArrayList<Object> listeners = new ArrayList<Object>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));

            ConfEventListener listener = null;
            for (int i = 0; i < listeners.size(); i++) {
                listener = (ConfEventListener) listeners.get(i);
                if (listener != null) {
                    listener.onConfMessage(videoConfId);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Null is ignored and registry errors are swallowed without logging. Pair each call with
     * removeConfLiveListener so that listeners are not leaked.
     */
    public static void addConfLiveListener(ConfEventListener _listener) {
        if (_listener == null)
            return;
        try {
            MyApplication.getInstance().addListener("LISTENER_IM_CONF_LIVE", _listener);
        } catch (Exception e) {
        }
    }
    public static void removeConfLiveListener(ConfEventListener _listener) {
        if (_listener == null)
            return;
        try {
            MyApplication.getInstance().removeListener("LISTENER_IM_CONF_LIVE", _listener);
        } catch (Exception e) {
        }
    }

    /**
     * Listeners under this key receive the MediaProjection in notifyScreenShareStarted.
     */
    public static void addScreenOpListener(ScreenOpListener listener) {
        if (listener == null) {
            return;
        }

        try {
            MyApplication.getInstance().addListener("LISTENER_Conf_Screen_Op", listener);
        } catch (Exception e) {
            //NO OP
        }
    }

    /**
     * Calls onMediaProjection on each ScreenOpListener, using a copy of the registry, and skips
     * null entries.
     */
    public static void notifyScreenShareStarted(MediaProjection mMediaProjection){
        try {
            List<Object> _lst= new ArrayList<Object>();
            _lst.addAll(MyApplication.getInstance().getListeners("LISTENER_Conf_Screen_Op"));

            ScreenOpListener listener;
            for (int i = 0; i < _lst.size(); i++) {
                listener = (ScreenOpListener)_lst.get(i);
                if (listener != null) {
                    listener.onMediaProjection(mMediaProjection);
                }
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    public static void removeScreenOpListener(ScreenOpListener listener) {
        if (listener == null) {
            return;
        }

        try {
            MyApplication.getInstance().removeListener("LISTENER_Conf_Screen_Op", listener);
        } catch (Exception e) {
            //NO OP
        }
    }

    /**
     * Clears incomingConf first, so the timeout callback and hasIncomingConf stop seeing the
     * invite. It then cancels the notification by the same id that showIncomingConfNotification
     * posted, and stops the ringtone.
     */
    public static void cancelIncomingNotification(Context context) {
        incomingConf = null;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.cancel(R.string.sipcal_conf_incoming);
            }
        } catch (Throwable t) {
            Log.error(t);
        }

        stopRingtone();
    }

    /**
     * Ringing is stopped only when the SIP core is ready; otherwise nothing is done.
     */
    public static void stopRingtone() {
        try {
            if (SipCallManager.isCoreReady()) {
                SipCallManager.getAudioManager().stopRinging();
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }


    /**
     * Builds an intent to IncomingConfActivity that carries the invite fields. It posts the
     * notification under the R.string.sipcal_conf_incoming id, so only one conference-invite
     * notification exists at a time. Ringing starts afterwards.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void showIncomingConfNotification(Context context, String caller, String confId, String meetingId, String bizId, long optime) {
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, IncomingConfActivity.class);
        intent.putExtra("caller", caller);
        intent.putExtra("confId", confId);
        intent.putExtra("meetingId", meetingId);

        intent.putExtra("bizId", bizId);
        intent.putExtra("opType", bizId);
        intent.putExtra("optime", optime);


        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 together with FLAG_UPDATE_CURRENT makes a later invite replace the extras
        // of the existing pending intent. FLAG_IMMUTABLE is required for pending intents on newer
        // Android versions.
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notifiable n = new Notifiable(1006);

        Bitmap headPhoto = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(caller);

        String displayName = ImData.getInstance().getImController().getDisplayName(caller);
        // The same AppSettings.incomingConfTimeout value also schedules the no-answer timer in
        // startNoAnswerTimer.
        Notification n1 = Compatibility.createIncomingCallNotification(context, n.getNotificationId(),
                false,
                context.getString(R.string.sipcal_conf_incoming),
                R.drawable.topbar_call_notification, headPhoto, displayName, pendingintent, "31961",
                AppSettings.incomingConfTimeout);

        systemService.notify(R.string.sipcal_conf_incoming, n1);

        startRingtone(caller, confId);
    }


    /**
     * Requests audio focus on the ring stream, then asks the SIP core to interpret "3*" + confId +
     * "*" + caller as the ringing address. For confId "88" and caller "1390" that is "3*88*1390".
     * It does nothing when the core is not ready.
     */
    public static void startRingtone(String caller, String confId) {
        try {
            if (SipCallManager.isCoreReady()) {
                SipCallManager.getAudioManager().requestAudioFocus(
                        AudioManager.STREAM_RING);
                Address ringtonePath = SipCallManager.getCore().interpretUrl("3*" + confId + "*" + caller);
                SipCallManager.getAudioManager().startRinging(ringtonePath);
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Does a substring test on the remote username. A null call gives "" and so false for any
     * non-empty id. An empty id matches every call. A null id throws and returns false. Id "12"
     * also matches username "3*123*x".
     */
    public static boolean matchesCall(Call call, String id) {
        try {
            String remoteAddress = call != null ? call.getRemoteAddress().getUsername() : "";
            return remoteAddress.indexOf(id) >= 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /** 群组的通话号码：对讲以 "1*"、群组会议以 "2*" 开头，后接群号 */
    public static boolean isGroupConference(String number) {
        // Null or blank input gives false.
        String s = StringUtils.nullToEmpty(number).trim();
        return s.startsWith("1*") || s.startsWith("2*");
    }

    /** 挂断与该会议号匹配的 SIP 通话 */
    public static void hangupConf(String confId) {
        // Only the first matching call from findCallById is terminated.
        Call call = findCallById(confId);
        if (call != null) {
            call.terminate();
        }
    }

    /** 点对点通话是否接通 */
    private static volatile boolean callActive = false;

    public static void setCallActive(boolean active) {
        callActive = active;
    }

    /**
     * Returns the first call whose remote username contains callid, or null when the core or its
     * call list is missing, when nothing matches, or when an error occurs.
     */
    public static Call findCallById(String callid) {
        Call call = null;
        try{
            if (SipCallManager.getCore() == null || SipCallManager.getCore().getCalls() == null) {
                return null;
            }
            for (Call c : SipCallManager.getCore().getCalls()) {
                if (ConferenceManager.matchesCall(c, callid)) {
                    call = c;
                    break;
                }
            }
        } catch (Throwable t) {
            Log.error(t);
        }
        return call;

    }


    /**
     * Forwards to notifyConfMessage with the current conference's id; it does nothing when no
     * conference is active.
     */
    public static void notifyCurrentConfMessage() {
        try {
        	ConfInfo conf = getCurrentConf();
        	if (conf == null) {
        		return;
        	}
        	notifyConfMessage(conf.confId);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * The notification, ringtone and timer are cleared at once on the caller's thread, so the
     * invite UI stops without waiting for the network. The state query and reply then run on a new
     * thread.
     */
    public static void endConfCall(final String caller, final String status, final String confId, final String meetingId,
                                   final String bizId, final ResultCallback callback) {
        cancelIncomingNotification(MyApplication.getInstance());
        cancelNoAnswerTimer();

        new Thread() {
            public void run() {
                endConfCallInternal(caller, status,
                        confId,
                        meetingId,
                        bizId, callback);

            }
        }.start();
    }

    /**
     * Serialized with sendConfCallMessage on the class monitor. The reply is sent only when the
     * state query fails or the state is neither accepted nor rejected. With no callback, the
     * incoming screen is closed; otherwise the callback gets null.
     */
    private static synchronized void endConfCallInternal(final String caller, final String status, final String confId,
                                                         final String meetingId, final String bizId, ResultCallback callback) {
        ConfState state = null;
        try {
            ConfService client = new ConfService(MyApplication.getInstance());
            ApiResult subResult = client.queryConfState(meetingId, bizId);

            if (subResult.isSuccess()) {
                if (subResult.getData() instanceof ConfState) {
                    state = (ConfState) subResult.getData();
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }

        if (state == null || (!state.isAccepted() && !state.isRejected())) {
            sendConfCallMessage(caller, status, confId, meetingId, bizId);
        }

        if (callback == null) {
            MyApplication.getInstance().activityStack.finishActivity(IncomingConfActivity.class);
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Reports the response to the server with "1" for accept and "0" for any other status. The IM
     * reply is sent only when the result stays "SEND_MSG". That happens when the call fails or its
     * data is not a String, and also when the server returns that exact text. Any other returned
     * string skips the message and the dismissal.
     */
    public static synchronized void sendConfCallMessage(String caller, String status, String confId,
                                                        String meetingId, String bizId) {
        try {

            String result = "SEND_MSG";

            ConfService client = new ConfService(MyApplication.getInstance());
            ApiResult subResult = client.respondConf(meetingId, bizId, SIXmppMessage.CallStatus_conf_Accept.equals(status) ? "1" : "0");

            if (subResult.isSuccess()) {
                if (subResult.getData() instanceof String) {
                    result = (String) subResult.getData();
                }
            }

            if (TextUtils.equals("SEND_MSG", result)) {
                SIXmppMessage body = MsgSender.getInstance().send179Message(caller, caller, UserSession.getInstance().getUsername(), status,
                        confId,
                        meetingId, bizId);

                // Marks the bizId as handled, so a repeat of this invite is dropped by
                // handleIncomingConf.
                ConferenceManager.getInstance().addDismissedId(bizId);

                if (body != null) {
                    if (SIXmppMessage.NewMsgFlag_Y.equals(body.newMsgFlag)) {
                        MsgNotifier.getInstance().notifyNewMessage(caller, body, false);
                    }

                    // Non-accept replies are stored in the caller's local conversation; accept
                    // replies are sent without being stored.
                    if (!SIXmppMessage.CallStatus_conf_Accept.equals(status)) {
                        ImData.getInstance().addMessage(caller, body);
                    }
                }
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Cancels both the task and the timer but keeps the references. Calling cancel again on either
     * one has no effect, so repeated calls are harmless.
     */
    public static synchronized void cancelNoAnswerTimer() {
        if (noAnswerTask != null)
            noAnswerTask.cancel();
        if (noAnswerTimer != null)
            noAnswerTimer.cancel();
    }

    /**
     * Cancels any earlier timer first, so at most one countdown is pending. A new Timer is needed
     * because a cancelled Timer cannot schedule again. When the task fires on the timer thread,
     * endConfCall clears the notification and replies with overtime.
     */
    public static synchronized void startNoAnswerTimer(final String caller, final String confId, final String meetingId, final String bizId) {
        cancelNoAnswerTimer();

        noAnswerTimer = new Timer();

        noAnswerTask = new TimerTask() {
            @Override
            public void run() {
                Log.info("noAnswerTimer." + incomingConf);
                endConfCall(caller, SIXmppMessage.CallStatus_conf_Overtime,
                        confId,
                        meetingId, bizId, null);
            }
        };
        noAnswerTimer.schedule(noAnswerTask, AppSettings.incomingConfTimeout);
    }

    /**
     * Removes the signed-in user from the conference. If its total count is then zero, the
     * conference is dropped and onConfEnded is sent; otherwise listeners get the updated
     * conference. An unknown id is first created through getOrCreateConf.
     */
    public static void handleConfClosed(String videoConfId) {
        ConfInfo videoConf = getInstance().getOrCreateConf(videoConfId);
        videoConf.removeMemberByMobile(UserSession.getInstance().getUsername());

        if (videoConf.getTotalCount() == 0) {
            // 会议人数已经为零 移除
            getInstance().removeConf(videoConfId);
            notifyConfLiveStopped(videoConfId);
        } else {
            notifyConfUpdated(videoConf);
        }
    }

    public static boolean isIncomingConfPending() {
        if (incomingConf != null) {
            return true;
        }
        return false;
    }

    /**
     * Receives the visitor audio helper's state changes, forwarded from the callback set in
     * getVisitorAudioHelper.
     */
    ConfStateCallback audioListener;
    AudioHelper normalAudioHelper;
    AudioHelper visitorAudioHelper;

    /**
     * Read from the persisted camera setting when the singleton is built; setVideoEnabled keeps
     * the field and the setting in step.
     */
    private boolean videoEnabled = MyApplication.getInstance().settings.isConfCameraOpen();

    /**
     * Created lazily through reflection under the shared lock. If loading fails, the error is
     * logged and null is returned, and the next call tries again. Once this helper reaches
     * "connected", the visitor helper is paused.
     */
    public AudioHelper getNormalAudioHelper() {
        if (normalAudioHelper == null) {
            synchronized (lock) {
                if (normalAudioHelper == null) {
                    try {
                        Class<?> clz = Class.forName("com.ralreno.oncon.app.conf.util.NormalAudioHelper");
                        Constructor<?> constructor = clz.getDeclaredConstructor(Context.class);
                        constructor.setAccessible(true);
                        normalAudioHelper = (AudioHelper) constructor.newInstance(MyApplication.getInstance());

                        normalAudioHelper.stateCallback = new ConfStateCallback() {
                            @Override
                            public void onStateChange(String state, String error) {
                                if (TextUtils.equals("connected", state)) {
                                    pauseVisitorAudio();
                                }
                            }
                        };
                    } catch (Throwable t) {
                        Log.error(t);
                    }
                }
            }
        }

        return normalAudioHelper;
    }

    /**
     * Works like getNormalAudioHelper. On "prepared" it pauses normal audio, so each helper pauses
     * the other. Every state is then forwarded to audioListener, read into a local first so it
     * cannot become null between the check and the call.
     */
    public AudioHelper getVisitorAudioHelper() {
        if (visitorAudioHelper == null) {
            synchronized (lock) {
                if (visitorAudioHelper == null) {
                    try {
                        Class<?> clz = Class.forName("com.ralreno.oncon.app.conf.util.VisitorAudioHelper");
                        Constructor<?> constructor = clz.getDeclaredConstructor(Context.class);
                        constructor.setAccessible(true);
                        visitorAudioHelper = (AudioHelper) constructor.newInstance(MyApplication.getInstance());

                        visitorAudioHelper.stateCallback = new ConfStateCallback() {
                            @Override
                            public void onStateChange(String state, String error) {
                                if (TextUtils.equals("prepared", state)) {
                                    pauseNormalAudio();
                                }
                                ConfStateCallback listener = audioListener;
                                if (listener != null) {
                                    listener.onStateChange(state, error);
                                }
                            }
                        };
                    } catch (Throwable t) {
                        Log.error(t);
                    }
                }
            }
        }
        return visitorAudioHelper;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
        MyApplication.getInstance().settings.setConfCameraOpen(enabled);
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Returns true when video is off or when no conference is active. Only the case of video on
     * during an active conference gives false.
     */
    public boolean shouldShowFloatWindow() {
        return !videoEnabled || !hasActiveConf();
    }

    /**
     * Only MeetingMessage input is handled. Its fields are copied into a ConfInvite, and the
     * invite is treated as offline when the message is offline or is the last offline message.
     * Errors are logged.
     */
    public synchronized void handleGroupCall(BaseMessage baseMessage) {
        try {
            if (baseMessage instanceof MeetingMessage) {
                MeetingMessage confMessage = (MeetingMessage) baseMessage;
                ConfInvite invite = new ConfInvite();
                invite.messageId = confMessage.message.id;
                invite.confId = confMessage.confId;
                invite.meetingId = confMessage.meetingId;
                invite.caller = confMessage.caller;
                invite.optime = confMessage.optime;
                invite.bizId = confMessage.bizId;
                handleIncomingConf(invite, confMessage.message.isOffline() || confMessage.message.isLastOffline());
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Runs only when conferencing is enabled. The message id comes from the first extras key found
     * among the three checked, and the invite is dropped unless message id, confId, meetingId and
     * caller are all present. Invites from notification taps are always treated as offline.
     */
    public synchronized void handleNotificationIntent(Intent intent) {
        try {
            if (AppSettings.confEnabled) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String messageId = null;
                    if (extras.containsKey("SIXmppMessageId")) {
                        messageId = extras.getString("SIXmppMessageId");
                    } else if (extras.containsKey("key_message")) {
                        messageId = ThirdIMCore.parseSIXmppMessageIdFromNotiClicked(extras);
                    } else if (extras.containsKey("onconParams")) {
                        messageId = ThirdIMCore.parseSIXmppMessageIdFromNotiClicked(extras);
                    }
                    if (TextUtils.isEmpty(messageId)) {
                        return;
                    }
                    ConfInvite invite = new ConfInvite();
                    invite.messageId = messageId;
                    invite.confId = extras.getString("confId");
                    invite.meetingId = extras.getString("meetingId");
                    invite.caller = extras.getString("caller");
                    if (TextUtils.isEmpty(invite.confId) || TextUtils.isEmpty(invite.meetingId)
                            || TextUtils.isEmpty(invite.caller)) {
                        return;
                    }
                    // A digit string is parsed, other text gives 0, and a Long is taken as it is.
                    // An empty or over-long digit string makes parseLong throw, and the outer
                    // catch then drops the whole invite.
                    if (extras.get("optime") instanceof String) {
                        String optime = extras.getString("optime");
                        invite.optime = TextUtils.isDigitsOnly(optime) ? Long.parseLong(optime) : 0L;
                    } else if (extras.get("optime") instanceof Long) {
                        invite.optime = extras.getLong("optime");
                    }
                    invite.bizId = extras.getString("bizId");
                    String opType = extras.getString("opType");
                    // An empty opType keeps the invite's default rather than overwriting it.
                    if (!TextUtils.isEmpty(opType)) {
                        invite.opType = opType;
                    }
                    handleIncomingConf(invite, true);
                }
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Runs only while an invite is pending. Any meeting message records its bizId as dismissed.
     * The incoming screen, notification and timer are closed only when the message matches the
     * pending invite and carries accept, reject, overtime or busy.
     */
    public void handleCallMessage(SIXmppMessage message) {
        BaseMessage baseMessage = MessageParser.parse(message);
        if (baseMessage instanceof MeetingMessage && incomingConf != null) {
            MeetingMessage meetingMessage = (MeetingMessage) baseMessage;
            addDismissedId(meetingMessage.bizId);
            if (meetingMessage.matches(incomingConf.caller, UserSession.getInstance().getUsername(), incomingConf.confId,
                    incomingConf.meetingId, incomingConf.bizId)
                    && (SIXmppMessage.CallStatus_conf_Accept.equals(meetingMessage.callStatus)
                    || SIXmppMessage.CallStatus_conf_Reject.equals(meetingMessage.callStatus)
                    || SIXmppMessage.CallStatus_conf_Overtime.equals(meetingMessage.callStatus)
                    || SIXmppMessage.CallStatus_conf_Busy.equals(meetingMessage.callStatus))) {
                MyApplication.getInstance().activityStack.finishActivity(IncomingConfActivity.class);
                cancelIncomingNotification(MyApplication.getInstance());
                cancelNoAnswerTimer();
            }
        }
    }

    /**
     * Dispatches on the "opt" value. Expired pushes and opt "4" are ignored. "3" drops the
     * conference and sends onConfError, "0" applies a basic update, and "1" with count "0" drops
     * it and sends onConfEnded. Other opt values run the full member diff below. There is no catch
     * here, so exceptions reach the caller.
     */
    public void handleVideoConf(HashMap<String, String> map) {
        if (DateUtils.isExpired(map.get("exprieTime"))) {
            return;
        }
        if ("4".equals(map.get("opt"))) {
            return;
        }
        if ("3".equals(map.get("opt"))) {
            String confNo = map.get("confno");
            getInstance().removeConf(confNo);
            notifyConfLeft(confNo);
            return;
        }
        if ("0".equals(map.get("opt"))) {
            ConfInfo conf = getInstance().getOrCreateConf(map.get("confno"));
            conf.applyUpdate(map);
            // Only the first member's mobile is passed on; nothing is sent when the conference has
            // no members.
            ChatGroup member = conf.getMember(0);
            if (member != null) {
                notifyConfStatus(conf.confId, member.mobile);
            }
            return;
        }
        if ("1".equals(map.get("opt")) && "0".equals(map.get("count"))) {
            String confNo = map.get("confno");
            getInstance().removeConf(confNo);
            notifyConfLiveStopped(confNo);
            return;
        }
        ConfInfo conf = getInstance().getOrCreateConf(map.get("confno"));
        // Mute mode, join mode, members and the user's live flag are snapshotted before
        // applyConfUpdate changes the conference, so they can be compared afterwards. muteMode and
        // joinMode must be non-null for the equals calls below.
        String oldMicAllState = conf.muteMode;
        String oldJoinMode = conf.joinMode;
        List<ChatGroup> oldMembers = new ArrayList<>();
        oldMembers.addAll(conf.members);
        boolean wasMeLiving = conf.isLiveUserId(UserSession.getInstance().getUsername());
        List<ChatGroup> addedMembers = new ArrayList<>();
        List<ChatGroup> changedMembers = new ArrayList<>();
        List<ChatGroup> leftMembers = new ArrayList<>();
        // Fills the three lists with the members added, changed and gone in this update.
        conf.applyConfUpdate(map, addedMembers, changedMembers, leftMembers);
        boolean isMeLiving = conf.isLiveUserId(UserSession.getInstance().getUsername());
        if (changedMembers.size() > 0) {
            notifyConfChanged(conf, "changeMem", changedMembers);
        }
        // startMeLiving is sent only on the change from not live to live, not on every update
        // while live.
        if (!wasMeLiving && isMeLiving) {
            notifyConfChanged(conf, "startMeLiving", null);
        }
        if ("1".equals(map.get("opt"))) {
            String micAllState = conf.muteMode;
            String joinMode = conf.joinMode;
            new ArrayList<ChatGroup>().addAll(conf.members);
            // No add or leave events when the conference had no members before. This keeps the
            // first full snapshot from reporting every member as newly added.
            if (oldMembers.size() != 0) {
                if (addedMembers.size() > 0) {
                    notifyConfChanged(conf, "addMem", addedMembers);
                }
                if (leftMembers.size() > 0) {
                    notifyConfChanged(conf, "leaveMem", leftMembers);
                }
            }
            // Trace: muteMode "1" to "0" sends "openedMicAll", and any other new value sends
            // "closedMicAll". Both use the added and changed members together.
            if (!oldMicAllState.equals(micAllState)) {
                String opType = "0".equals(micAllState) ? "openedMicAll" : "closedMicAll";
                List<ChatGroup> micMembers = new ArrayList<>();
                micMembers.addAll(addedMembers);
                micMembers.addAll(changedMembers);
                notifyConfChanged(conf, opType, micMembers);
            }
            if (!oldJoinMode.equals(joinMode)) {
                notifyConfChanged(conf, "changeJoinMode", null);
            }
            notifyConfUpdated(conf);
            return;
        }
        // "command" holds a comma-separated list, and each entry is sent under its own name. Mic
        // and camera commands and any unlisted command are always sent. Listed commands are sent
        // only when their ConfInfo handler reports a change or returns a member.
        if ("2".equals(map.get("opt"))) {
            String joinMode = conf.joinMode;
            String commands = map.get("command");
            // One list is shared by all commands of this push, so a later command's event also
            // carries members added by earlier commands in the same push.
            List<ChatGroup> commandMembers = new ArrayList<>();
            if (!TextUtils.isEmpty(commands)) {
                for (String command : commands.split(",")) {
                    boolean notify = true;
                    // 麦克风、摄像头类命令直接通知
                    boolean micOrCamera = "openedMicAll".equalsIgnoreCase(command)
                            || "closedMicAll".equalsIgnoreCase(command)
                            || "openMic".equalsIgnoreCase(command)
                            || "closeMic".equalsIgnoreCase(command)
                            || "openCamera".equalsIgnoreCase(command)
                            || "closeCamera".equalsIgnoreCase(command);
                    if (!micOrCamera) {
                        if ("switchAudio".equalsIgnoreCase(command)
                                || "stopAudio".equalsIgnoreCase(command)
                                || "startAudio".equalsIgnoreCase(command)) {
                            notify = conf.updateAudioType(map.get("commandParam"));
                        } else if ("applyOpenMicHandup".equalsIgnoreCase(command)) {
                            notify = conf.markMemberBiz(map.get("commandParam"));
                        } else if ("applyOpenMicHanddown".equalsIgnoreCase(command)
                                || "handdownOpenMic".equalsIgnoreCase(command)) {
                            ChatGroup member = conf.removeMemberFromPayload(map.get("commandParam"));
                            if (member != null) {
                                commandMembers.add(member);
                            } else {
                                notify = false;
                            }
                        } else if ("agreedOpenMic".equalsIgnoreCase(command)) {
                            ChatGroup member = conf.removeMemberFromPayloadAlt(map.get("commandParam"));
                            if (member != null) {
                                commandMembers.add(member);
                            } else {
                                notify = false;
                            }
                        } else if ("startedRecording".equalsIgnoreCase(command)) {
                            notify = conf.setPendingUser(map.get("commandParam"));
                        } else if ("stopedRecording".equalsIgnoreCase(command)) {
                            notify = conf.clearPendingUser(map.get("commandParam"));
                        }
                    }
                    if (notify) {
                        notifyConfChanged(conf, command, commandMembers);
                    }
                }
            }
            // joinMode was read after applyConfUpdate, so this compares the value before the push
            // with the value after it.
            if (!oldJoinMode.equals(joinMode)) {
                notifyConfChanged(conf, "changeJoinMode", null);
            }
            notifyConfUpdated(conf);
        }
    }

    /**
     * Ignores expired pushes and pushes without conf_id, and creates the conference if it is
     * unknown. Mode, main screen, voice URL and, for opt "0", the live host are snapshotted, the
     * map is applied, and an event is sent for each value that changed.
     */
    public void handleConfLive(String source, HashMap<String, String> map) {
        if (DateUtils.isExpired(map.get("exprieTime"))) {
            return;
        }
        String confId = map.get("conf_id");
        if (TextUtils.isEmpty(confId)) {
            return;
        }
        String opt = map.get("opt");
        ConfInfo conf = getInstance().getOrCreateConf(confId);
        String oldConfMode = conf.confMode;
        String oldMainScreen = StringUtils.nullToEmpty(conf.mainScreen);
        String oldHost = "";
        if ("0".equals(opt)) {
            ChatGroup host = conf.getLiveUser();
            if (host != null) {
                oldHost = host.mobile;
            }
        }
        List<ChatGroup> changedMembers = new ArrayList<>();
        String oldVoiceUrl = conf.voiceUrl;
        // Passing null for the added and left lists means only changed members are collected here.
        conf.applyConfUpdate(map, null, changedMembers, null);
        if (!TextUtils.equals(oldVoiceUrl, conf.voiceUrl)) {
            notifyConfChanged(conf, "changeMeetingVoiceUrl", null);
        }
        if (changedMembers.size() > 0) {
            notifyConfChanged(conf, "changeMem", changedMembers);
        }
        String confMode = conf.confMode;
        String mainScreen = StringUtils.nullToEmpty(conf.mainScreen);
        String host = "";
        if ("0".equals(opt)) {
            ChatGroup newHost = conf.getLiveUser();
            if (newHost != null) {
                host = newHost.mobile;
            }
        }
        if ("1".equalsIgnoreCase(opt)) {
            notifyConfChanged(conf, "setMainScreen", null);
        }
        // Host events are sent only to the user involved: "cancelHost" when the signed-in user was
        // the old host, and "setHost" when they are the new one. Other members get only the
        // general update.
        if ("0".equals(opt) && !oldHost.equals(host)) {
            if (UserSession.getInstance().getUsername().equals(oldHost)) {
                notifyConfChanged(conf, "cancelHost", null);
            } else if (UserSession.getInstance().getUsername().equals(host)) {
                notifyConfChanged(conf, "setHost", null);
            }
        }
        // && binds tighter than ||. So the event fires on any mode change, or when the mode stays
        // "2" and the main screen changes, for example from "A" to "B". oldConfMode must be
        // non-null.
        if (!oldConfMode.equals(confMode) || "2".equals(confMode) && !oldMainScreen.equals(mainScreen)) {
            conf.modeChangeSource = source;
            notifyConfChanged(conf, "changeConfMode", null);
        }
        notifyConfUpdated(conf);
    }

    /**
     * Handles a speaker change. The conference must already exist. talkingMem is Base64 JSON
     * parsed into a ChatGroup and merged into the member whose mobile matches the map, or appended
     * as a new member. Decoding or parse failures are logged and dropped.
     */
    public void handleConf64(HashMap<String, String> map) {
        if (DateUtils.isExpired(map.get("exprieTime"))) {
            return;
        }
        ConfInfo conf = getInstance().findConf(map.get("confId"));
        if (conf == null) {
            return;
        }
        String talkingMem = map.get("talkingMem");
        if (TextUtils.isEmpty(talkingMem)) {
            return;
        }
        ChatGroup talkingMember;
        try {
            String json = new String(Base64Utils.decode(talkingMem));
            if (TextUtils.isEmpty(json)) {
                return;
            }
            JSONObject object = new JSONObject(json);
            talkingMember = new ChatGroup();
            talkingMember.parse(object);
        } catch (Throwable t) {
            Log.error(t);
            return;
        }
        ChatGroup existing = conf.findMember(map.get("mobile"));
        if (existing == null) {
            conf.members.add(talkingMember);
        } else {
            existing.update(talkingMember);
            talkingMember = existing;
        }
        String currTalkingMobile = StringUtils.nullToEmpty(conf.activeMobile);
        Log.debug(TALKING_LOG_TAG, "currTalkingMobile:" + currTalkingMobile + ", talkingMobile:" + talkingMember.mobile);
        // The same speaker again changes nothing further, but the member data was already merged
        // above.
        if (currTalkingMobile.equalsIgnoreCase(talkingMember.mobile)) {
            return;
        }
        // 10秒内不重复切换发言人
        synchronized (lock) {
            // At most one switch per conference every ten seconds. Trace: a switch at t=0 means a
            // new speaker at t=4s is dropped, and since activeMobile is unchanged, a different
            // speaker at t=12s is accepted.
            if (System.currentTimeMillis() - conf.lastTalkingChange.get() < 10000L) {
                return;
            }
            conf.lastTalkingChange.set(System.currentTimeMillis());
        }
        conf.activeMobile = talkingMember.mobile;
        Log.debug(TALKING_LOG_TAG, "currTalkingMobile:" + currTalkingMobile + ", newTalkingMobile:" + conf.activeMobile);
        talkingMember.talkingTime = StringUtils.nullToEmpty(map.get("talkingTime"));
        conf.lastTalkingMobile = currTalkingMobile;
        // The members are re-sorted and redrawn only when the new speaker is among the first
        // three.
        if (conf.isTopThreeMember(conf.activeMobile)) {
            conf.sortMembers();
            notifyConfUpdated(conf);
        }
        try {
            // Blocks the calling thread for one second before the main screen is chosen.
            Thread.sleep(1000L);
        } catch (Throwable t) {
            Log.error(t);
        }
        // When this setting is false, a non-empty mainScreen wins over the speaker. When it is
        // true, mainScreen is ignored. In both cases the speaker takes the main screen only if it
        // is not the signed-in user and more than one online live member exists. With one member
        // or none, the user takes it.
        if (!MyApplication.getInstance().settings.isFollowSpeakerEnabled()) {
            Log.debug(TALKING_LOG_TAG, "1");
            if (TextUtils.isEmpty(conf.mainScreen)) {
                Log.debug(TALKING_LOG_TAG, "2");
                if (!conf.activeMobile.equals(UserSession.getInstance().getUsername()) && conf.getOnlineLiveMembers().size() > 1) {
                    conf.setMainMobile(conf.activeMobile);
                } else if (conf.getOnlineLiveMembers().size() <= 1) {
                    conf.setMainMobile(UserSession.getInstance().getUsername());
                }
            } else {
                Log.debug(TALKING_LOG_TAG, "3");
                conf.setMainMobile(conf.mainScreen);
            }
        } else if (!conf.activeMobile.equals(UserSession.getInstance().getUsername()) && conf.getOnlineLiveMembers().size() > 1) {
            conf.setMainMobile(conf.activeMobile);
        } else if (conf.getOnlineLiveMembers().size() <= 1) {
            conf.setMainMobile(UserSession.getInstance().getUsername());
        }
        List<ChatGroup> talkingMembers = new ArrayList<>();
        talkingMembers.add(talkingMember);
        notifyConfChanged(conf, "talking", talkingMembers);
    }

    /**
     * Acts only when acceptRes equals this device's app key and the target conference is already
     * known. It then sends an "ExtMsg66" event.
     */
    public void handleConf66(HashMap<String, String> map) {
        if (DateUtils.isExpired(map.get("expireTime"))) {
            return;
        }
        String acceptRes = map.get("acceptRes");
        if (!MessageUtils.getDeviceAppKey().equals(acceptRes)) {
            return;
        }
        String target = map.get("target");
        ConfInfo conf = getInstance().findConf(target);
        if (conf != null) {
            notifyConfChanged(conf, "ExtMsg66", null);
        }
    }

    /**
     * Applies only during an active conference. serverType "1" sends "reRegisterSip", "2" sends
     * "reInviteSip", and any other value is ignored.
     */
    public void handleType71(HashMap<String, String> map) {
        if (DateUtils.isExpired(map.get("expireTime"))) {
            return;
        }
        if (currentConf != null) {
            String serverType = map.get("serverType");
            if ("1".equals(serverType)) {
                notifyConfChanged(currentConf, "reRegisterSip", null);
            } else if ("2".equals(serverType)) {
                notifyConfChanged(currentConf, "reInviteSip", null);
            }
        }
    }

    /**
     * Runs its checks in order. Self-sent and dismissed invites are ignored, and "decline" is
     * rejected. A stale invite is dismissed silently when offline and answered as overtime when
     * online. An invite is also answered as overtime when the user is in a live room, another
     * conference, another incoming screen or a SIP call. Otherwise the invite rings. The buffer
     * collects the path taken for the log.
     */
    public synchronized void handleIncomingConf(ConfInvite invite, boolean isOffline) {
        try {
            StringBuffer buffer = new StringBuffer(StringUtils.nullToEmpty(invite.messageId));
            buffer.append(";");
            buffer.append(invite.confId);
            if (TextUtils.equals(invite.caller, UserSession.getInstance().getUsername())) {
                return;
            }
            if (isDismissed(invite.bizId)) {
                return;
            }
            if ("decline".equals(invite.opType)) {
                endConfCall(invite.caller, SIXmppMessage.CallStatus_conf_Reject, invite.confId, invite.meetingId, invite.bizId, null);
            } else if (DateUtils.isTimeout(invite.optime + 180000L)) {
                if (isOffline) {
                    addDismissedId(invite.bizId);
                } else {
                    sendConfCallMessageAsync(invite.caller, SIXmppMessage.CallStatus_conf_Overtime, invite.confId, invite.meetingId, invite.bizId);
                }
            } else if (AppSettings.liveRoomCheckEnabled && LiveRoomManager.getInstance().isInRoom()) {
                sendConfCallMessageAsync(invite.caller, SIXmppMessage.CallStatus_conf_Overtime, invite.confId, invite.meetingId, invite.bizId);
            } else if (hasActiveConf()) {
                // An invite for the conference already in progress gets no reply at all.
                if (TextUtils.equals(currentConf.confId, invite.confId)) {
                    buffer.append(";same conf");
                } else {
                    buffer.append(";different conf");
                    sendConfCallMessageAsync(invite.caller, SIXmppMessage.CallStatus_conf_Overtime, invite.confId, invite.meetingId, invite.bizId);
                }
            } else {
                Activity activity = MyApplication.getInstance().activityStack.findActivity(IncomingConfActivity.class);
                if (activity != null) {
                    if (TextUtils.equals(((IncomingConfActivity) activity).confId, invite.confId)) {
                        buffer.append(";same incoming conf");
                    } else {
                        buffer.append(";different incoming conf");
                        sendConfCallMessageAsync(invite.caller, SIXmppMessage.CallStatus_conf_Overtime, invite.confId, invite.meetingId, invite.bizId);
                    }
                } else if (SipCallManager.isCoreReady() && SipCallManager.getCallCount() > 0) {
                    buffer.append(";in sip");
                    sendConfCallMessageAsync(invite.caller, SIXmppMessage.CallStatus_conf_Overtime, invite.confId, invite.meetingId, invite.bizId);
                } else {
                    ConfState state = null;
                    if (isOffline) {
                        // Offline invites are checked with the server on this thread, while the
                        // instance lock is held, so an invite already accepted or rejected is not
                        // rung.
                        ApiResult result = new ConfService(MyApplication.getInstance()).queryConfState(invite.meetingId, invite.bizId);
                        if (result.isSuccess() && result.getData() instanceof ConfState) {
                            state = (ConfState) result.getData();
                        }
                    }
                    if (state != null && (state.isAccepted() || state.isRejected())) {
                        addDismissedId(invite.bizId);
                        return;
                    }
                    // The bizId is recorded before ringing, so a repeat delivery of this invite is
                    // dropped at the isDismissed check.
                    addDismissedId(invite.bizId);
                    buffer.append(";start incomingconf");
                    Bundle bundle = new Bundle();
                    bundle.putString("caller", invite.caller);
                    bundle.putString("confId", invite.confId);
                    bundle.putString("meetingId", invite.meetingId);
                    bundle.putString("bizId", invite.bizId);
                    bundle.putLong("optime", invite.optime);
                    // Must be set before the notification and timer, because the timeout callback
                    // and checkIncomingConfAsync read it.
                    incomingConf = invite;
                    showIncomingConfNotification(MyApplication.getInstance(), invite.caller, invite.confId, invite.meetingId, invite.bizId, invite.optime);
                    startNoAnswerTimer(invite.caller, invite.confId, invite.meetingId, invite.bizId);
                    if (MyApplication.getInstance().isAppInForeground()) {
                        DeviceUtils.bringTaskToFrontAndStart(MyApplication.getInstance(), IncomingConfActivity.class, bundle);
                    }
                    // Holds this object's monitor for another half second, so the next
                    // synchronized instance call, such as another invite, waits.
                    Thread.sleep(500L);
                }
            }
            Log.info(buffer.toString());
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    ConfService requestClient = new ConfService(MyApplication.getInstance());

    /**
     * Conferences are matched only by confId. Existing entries are kept as objects, so references
     * held elsewhere remain valid across refreshes.
     */
    public ArrayList<ConfInfo> confList = new ArrayList<>();

    /** 已处理的会议邀请 bizId 列表 */
    public Set<String> dismissedIds = new HashSet<>();

    /**
     * Lets checkIncomingConf skip starting a second list refresh while one is still running.
     */
    private Thread confThread = null;

	private ResultCallback timeoutListener;
	
    /**
     * Merges the server list into confList by confId. The current conference is appended to the
     * server list if missing so it is never dropped, an empty result clears the list, new ids are
     * added and missing ids are removed. Trace: confList [A,B] and server [B,C] become [B,C] with
     * change true. The old B object is kept, not the server's copy.
     */
    public synchronized void refreshConfList(boolean retry) {
        try {
            ApiResult result = requestClient.fetchConfList();
            if (result.isSuccess() && result.getData() instanceof List) {
				retryCount = 0;

                boolean change = false;

                List<ConfInfo> list = (List<ConfInfo>) result.getData();

                if (currentConf != null) {
                    boolean exist = false;
                    for (ConfInfo conf : list) {
                        if (TextUtils.equals(conf.confId, currentConf.confId)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        list.add(currentConf);
                    }
                }

                if (list.size() == 0) {
                    if (confList.size() > 0) {
                        confList.clear();
                        change = true;
                    }
                } else {
                    if (confList.size() == 0) {
                        confList.addAll(list);
                        change = true;
                    } else {
                        for (ConfInfo conf : list) {
                            boolean exist = false;
                            for (ConfInfo existsConf : confList) {
                                if (TextUtils.equals(existsConf.confId, conf.confId)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                confList.add(conf);
                                change = true;
                            }
                        }

                        List<ConfInfo> removeList = new ArrayList<ConfInfo>();
                        for (ConfInfo existsConf : confList) {
                            boolean goneExist = false;
                            for (ConfInfo conf : list) {
                                if (TextUtils.equals(existsConf.confId, conf.confId)) {
                                    goneExist = true;
                                    break;
                                }
                            }
                            if (!goneExist) {
                                removeList.add(existsConf);
                                change = true;
                            }
                        }

                        for (ConfInfo removeConf : removeList) {
                            confList.remove(removeConf);
                        }
                    }
                }

                if (change) {
                    // Listeners get the server's list, not confList, and only when membership
                    // changed.
                    notifyConfListChanged(list);
                }
			} else {
				// 重复查询
				if (retry) {
					// Sleeps while holding the instance monitor, and the retry recurses under the
					// same reentrant lock, so other synchronized calls wait through all retries.
					Thread.sleep(5 * 1000);
					
					if (retryCount < MAX_RETRY_COUNT) {
						retryCount++;
						refreshConfList(retry);
					} else {
						retryCount = 0;
					}
				}
			}
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Null is ignored. Duplicates are allowed, so a listener added twice is called twice, and each
     * removeListener call removes one occurrence.
     */
    public void addListener(ConfLifecycleListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ConfLifecycleListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void handleAnsweredMembers(String s) {
        // NO OP
    }

    /**
     * Unknown ids are ignored; the first entry whose confId matches is removed.
     */
    public synchronized void removeConf(String videoConfId) {
        ConfInfo existsConf = findConf(videoConfId);
        if (existsConf == null) {
            return;
        }

        confList.remove(existsConf);
    }

    /** 群组的会议以群号为会议号 */
    public ConfInfo getConfByGroupId(String groupId) {
        return findConf(groupId);
    }

    /**
     * Linear scan that returns the first entry with this confId. A null or empty id returns null
     * without scanning.
     */
    public ConfInfo findConf(String videoConfId) {
        if (TextUtils.isEmpty(videoConfId)) {
            return null;
        }

        for (ConfInfo conf : confList) {
            if (videoConfId.equals(conf.confId)) {
                return conf;
            }
        }

        return null;
    }

    /**
     * Creation uses the same double check on the shared lock as getOrCreateConf.
     * "startedRecording" sets recordState "1", "stopedRecording" sets "0", and any other value
     * leaves it alone. isSubStatus must be non-null.
     */
    public ConfInfo getOrCreateConfWithStatus(String videoConfId, String isSubStatus) {
        ConfInfo conf = findConf(videoConfId);
        if (conf == null) {
            synchronized (lock) {
                conf = findConf(videoConfId);
                if (conf == null) {
                    conf = new ConfInfo();
                    conf.confId = videoConfId;
                    if (isSubStatus.equals("startedRecording")) {
                        conf.recordState = "1";
                    } else if (isSubStatus.equals("stopedRecording")) {
                        conf.recordState = "0";
                    }
                    confList.add(conf);
                }
            }
        } else {
            if (isSubStatus.equals("startedRecording")) {
                conf.recordState = "1";
            } else if (isSubStatus.equals("stopedRecording")) {
                conf.recordState = "0";
            }
        }

        return conf;
    }

    /**
     * Synchronized on the instance and also on the shared lock. The lock also excludes
     * getOrCreateConfWithStatus, which takes only the lock, so two entries with the same id are
     * not created.
     */
    public synchronized ConfInfo getOrCreateConf(String videoConfId) {
        ConfInfo conf = findConf(videoConfId);
        if (conf == null) {
            synchronized (lock) {
                conf = findConf(videoConfId);
                if (conf == null) {
                    conf = new ConfInfo();
                    conf.confId = videoConfId;
                    confList.add(conf);
                }
            }
        }

        return conf;
    }

    private MediaProjectionManager mediaProjectionManager;

    ScreenShare screenShareImpl;

    /**
     * context must be an Activity because both permission requests use startActivityForResult. The
     * share object is built once with the current conference and reused until stopScreenShare
     * clears it. The capture consent result comes back through onActivityResult.
     */
    public void startScreenShare(Context context) {
        requestOverlayPermission(context);

        if (screenShareImpl == null) {
            // 初始化
            try {
                Class<?> clazz = Class.forName("com.ralreno.oncon.app.conf.screenshare.RtmpScreenShareImpl");

                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class, ConfInfo.class, ScreenShareCallback.class);
                constructor.setAccessible(true);

                screenShareImpl = (ScreenShare) constructor.newInstance(context, currentConf, new ScreenShareCallback() {
                    @Override
                    public void onOpen(int code) {
                        // Code 0 shows the "showing" toast. Any other open code stops sharing
                        // through screenShareStopper, which must already be set, and shows an
                        // error.
                        if (code == 0) {
                            showToastResOnUi(R.string.screen_showing);
                        } else {
                            screenShareStopper.stop();
                            showToastResOnUi(R.string.screen_error_code_open);
                        }
                    }

                    @Override
                    public void write(int code) {
                        // Only write code 9 stops the share; other write codes are ignored.
                        if (code == 9) {
                            screenShareStopper.stop();
                            showToastResOnUi(R.string.screen_error_code_write);
                        }
                    }
                });
            } catch (Throwable t) {
                Log.error(t);
            }
        }

        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) MyApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        ((Activity) context).startActivityForResult(captureIntent, SCREEN_CAPTURE_REQUEST_CODE);
    }

    /**
     * Set by the screen-share UI; the share callbacks call it to end sharing on open or write
     * errors.
     */
    private ScreenShareStopper screenShareStopper;

    public void setScreenShareStopper(ScreenShareStopper screenShareStopper) {
        this.screenShareStopper = screenShareStopper;
    }

    /**
     * The capture result goes to screenShareImpl and is dropped if sharing has not been set up.
     * Request code 10 is the overlay permission request from requestOverlayPermission; a refusal
     * produces a toast.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == SCREEN_CAPTURE_REQUEST_CODE) {
            if (screenShareImpl != null) {
                screenShareImpl.onCaptureResult(resultCode, data);
            }
            return;
        }

        if (requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    showToastTextOnUi("ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝");
                } else {
                    WindowManager mWindowManager = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);

                    WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
                    mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    mLayoutParams.format = PixelFormat.RGBA_8888;
                }
            }
        }
    }

    /**
     * Shows the video float window during an active conference, or otherwise the audio window
     * during a SIP call. On Android M and later, nothing is shown without overlay permission. The
     * window is shown through the top activity's UI thread because view changes must run on the
     * main thread.
     */
    public void checkFloatWindow() {
        try {
            MyApplication.getInstance().activityStack.findActivity(IncomingConfActivity.class);
            MyApplication.getInstance().activityStack.findActivity(IncomingCallActivity.class);
            if (ConferenceManager.hasActiveConf()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MyApplication.getInstance())) {
                    return;
                }
                Activity currentActivity = MyApplication.getInstance().activityStack.getTopActivity();
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ConferenceManager.showVideoFloatWindow();
                            } catch (Throwable t) {
                                Log.error(t);
                            }
                        }
                    });
                }
            } else if (SipCallManager.hasActiveCall()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MyApplication.getInstance())) {
                    return;
                }
                Activity currentActivity = MyApplication.getInstance().activityStack.getTopActivity();
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ConferenceManager.showAudioFloatWindow();
                            } catch (Throwable t) {
                                Log.error(t);
                            }
                        }
                    });
                }
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }


    /**
     * Runs on a new thread because it may query the server. A ringing SIP call takes priority.
     * Otherwise a pending invite whose state is not yet accepted or rejected reopens the incoming
     * screen, but only when the app is in the foreground and the screen is not already open.
     */
    public void checkIncomingConfAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (SipCallManager.isIncomingCall()) {
                        // 当前正在来电
                        DeviceUtils.startActivity(MyApplication.getInstance(), IncomingCallActivity.class);
                    } else {
                        if (hasIncomingConf()) {
                            ConfState state = null;
                            ApiResult subResult = new ConfService(MyApplication.getInstance()).
                                    queryConfState(incomingConf.meetingId, incomingConf.bizId);

                            if (subResult.isSuccess()) {
                                if (subResult.getData() instanceof ConfState) {
                                    state = (ConfState) subResult.getData();
                                }
                            }

                            if (state != null && (state.isAccepted() || state.isRejected())) {
                                return;
                            }
                            // hasIncomingConf is checked again after the network call, since the
                            // invite may have been cleared in the meantime.
                            if (MyApplication.getInstance().isAppInForeground() &&
                                    hasIncomingConf() &&
                                    MyApplication.getInstance().activityStack.findActivity(IncomingConfActivity.class) == null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("caller", incomingConf.caller);
                                bundle.putString("confId", incomingConf.confId);
                                bundle.putString("meetingId", incomingConf.meetingId);
                                bundle.putString("bizId", incomingConf.bizId);
                                bundle.putLong("optime", incomingConf.optime);
                                DeviceUtils.bringTaskToFrontAndStart(MyApplication.getInstance(), IncomingConfActivity.class, bundle);
                            }
                        }
                    }
                } catch (Throwable t) {
                    Log.error(t);
                }
            }
        }.start();
    }

    /**
     * Starts refreshConfList(false) on a new thread unless the previous refresh thread is still
     * running.
     */
    public synchronized void checkIncomingConf() {
        try {
            if (confThread == null || confThread.getState() == Thread.State.TERMINATED) {
                confThread = new Thread() {
                    @Override
                    public void run() {
                        refreshConfList(false);
                    }
                };

                confThread.start();
            } else if (!confThread.isAlive()) {
                confThread.start();
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Each helper is paused, released and set to null, so the getters build fresh instances next
     * time. Screen sharing is stopped as well.
     */
    public void releaseAudio() {
        if (visitorAudioHelper != null) {
            visitorAudioHelper.pause();
            visitorAudioHelper.release();
            visitorAudioHelper = null;
        }
        if (normalAudioHelper != null) {
            normalAudioHelper.pause();
            normalAudioHelper.release();
            normalAudioHelper = null;
        }
        stopScreenShare();
    }

    public void stopScreenShare() {
        if (screenShareImpl != null) {
            screenShareImpl.stop();
        }
        screenShareImpl = null;
    }


    /**
     * Does nothing until getNormalAudioHelper has created the helper. The conference is bound on
     * each start, so a later conference is picked up.
     */
    public void startNormalAudio() {
        if (normalAudioHelper != null) {
            normalAudioHelper.setConf(currentConf);
            normalAudioHelper.start();
        }
    }

    public void startVisitorAudio() {
        if (visitorAudioHelper != null) {
            visitorAudioHelper.setConf(currentConf);
            visitorAudioHelper.start();
        }
    }

    public void pauseVisitorAudio() {
        if (visitorAudioHelper != null) {
            visitorAudioHelper.pause();
        }
    }

    public void pauseNormalAudio() {
        if (normalAudioHelper != null) {
            normalAudioHelper.pause();
        }
    }

    /**
     * Releases the helper but keeps the reference; releaseAudio is what clears it.
     */
    public void stopVisitorAudio() {
        if (visitorAudioHelper != null) {
            visitorAudioHelper.release();
        }
    }

    /**
     * Called once the capture consent has produced a MediaProjection; it does nothing when no
     * share object exists.
     */
    public void onMediaProjectionReady(MediaProjection mediaProjection) {
        if (screenShareImpl != null) {
            screenShareImpl.start(mediaProjection);
        }
    }

    public interface ScreenShareStopper {
        void stop();
    }

    /**
     * Called with invite bizIds by handleIncomingConf. Empty ids are never counted as dismissed.
     */
    public boolean isDismissed(String videoConfId) {
        if (!TextUtils.isEmpty(videoConfId) && dismissedIds != null) {
            return dismissedIds.contains(videoConfId);
        }
        return false;
    }

    /**
     * Loops over a copy, so a listener that unregisters during onConfStarted does not break the
     * loop. An exception stops the remaining listeners and is logged.
     */
    public void notifyConfStarted() {
        try {
            List<ConfLifecycleListener> listeners = new ArrayList<>();
            listeners.addAll(this.listeners);

            for (ConfLifecycleListener listener : listeners) {
                listener.onConfStarted();
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * 通知会议结束的方法
     */
    public void notifyConfStopped() {
        try {
            List<ConfLifecycleListener> listeners = new ArrayList<>();
            listeners.addAll(this.listeners);

            for (ConfLifecycleListener listener : listeners) {
                listener.onConfStopped();
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Synchronized, so the set is not written by several threads at once. Empty ids are ignored,
     * and entries are never removed in this class.
     */
    public synchronized void addDismissedId(String videoConfId) {
        if (TextUtils.isEmpty(videoConfId)) {
            return;
        }

        if (dismissedIds == null) {
            dismissedIds = new HashSet<>();
        }

        dismissedIds.add(videoConfId);
    }

    /**
     * Opens the system overlay-permission screen for this package on Android M and later when
     * permission is missing. Request code 10 is matched in onActivityResult.
     */
    public void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, 10);
        }
    }

    /**
     * Posts the toast to the current activity's UI thread and does nothing when there is no
     * current activity.
     */
    public void showToastResOnUi(final int resId) {
        Activity activity = MyApplication.getInstance().activityStack.getCurrentActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastRes(activity,
                        resId);
            }
        });
    }

    /**
     * Only BaseActivity and FragmentBaseActivity can show toasts; other activity types are skipped
     * silently.
     */
    public void showToastRes(Activity activity, int resId) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).toastToMessage(resId);
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).toastToMessage(resId);
        }
    }

    /**
     * Same as showToastResOnUi but shows literal text.
     */
    public void showToastTextOnUi(final String text) {
        Activity activity = MyApplication.getInstance().activityStack.getCurrentActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastText(activity,
                        text);
            }
        });
    }

    public void showToastText(Activity activity, String text) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).toastToMessage(text);
        } else if (activity instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) activity).toastToMessage(text);
        }
    }

    /**
     * Registered in the constructor; its status callback does nothing.
     */
    private SIXmppConnectionListener connectionListener = new SIXmppConnectionListener() {

        @Override
        public void loginStatusChanged(int state, String error) {
        }
    };

    private int retryCount = 0;

    /**
     * Lifecycle listeners for start and stop, managed by addListener and removeListener and copied
     * before each notify loop.
     */
    private List<ConfLifecycleListener> listeners = new ArrayList<>();

}

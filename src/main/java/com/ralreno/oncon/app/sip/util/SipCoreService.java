/*
 * Singleton that sets up the linphone SIP stack, listens to its call and log events, and turns
 * finished calls into chat history. start() builds the single instance under a lock; the
 * constructor wires the logging listener, creates the notifications manager and SipCallManager,
 * then registers the call listener. The call listener fills currentCallInfo at IncomingReceived or
 * OutgoingInit, marks it answered at StreamsRunning, and when the last call ends maps the SIP
 * state and message to a status that handleCallEnd turns into a call record or a not-connected
 * reply. It also opens the incoming or in-call screen, starts and stops P2PFGService, and reads
 * the SIP server address from belle-sip log lines.
 */
package com.ralreno.oncon.app.sip.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.sip.ui.IncallActivity;
import com.ralreno.oncon.app.sip.ui.IncomingCallActivity;
import com.ralreno.oncon.app.sip.ui.IncomingConfActivity;
import com.ralreno.oncon.application.MyApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.LogLevel;
import org.linphone.core.LoggingService;
import org.linphone.core.LoggingServiceListener;
import org.linphone.core.Reason;
import org.linphone.notifications.NotificationsManager;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneUtils;

import unnamed.ApiConstants;
import unnamed.CallEndReason;
import unnamed.LiveRoomManager;
import unnamed.UserSession;

/**
 * 1. linphone自定义log函数输出
 * 2. 自动将通话记录写入聊天界面
 * 3. 封装linphone相关类
 * 4. 来电呼叫界面启动
 */
public final class SipCoreService {
    private static SipCoreService instance;
    private static final Object instanceLock = new Object();

    /**
     * Captured once when the class loads, so MyApplication must already exist before
     * SipCoreService is first touched.
     */
    public static Context appContext = MyApplication.getInstance();

    private NotificationsManager mNotificationsManager;//接收通知
    private SipCallManager mCoreManager;//LIB SIP入口类
    private CoreListenerStub mCoreListener;//linphone sip 主要事件监听

    public static String TAG = "RhtxService";

    /**
     * True from the moment the constructor assigns instance until destroy clears it.
     */
    public static boolean isRunning(){
        return instance != null;
    }

    public static SipCoreService getInstance(){
        return instance;
    }

    /**
     * The unlocked check skips the lock once the service exists, and the locked check keeps two
     * threads from both building an instance; the constructor stores itself in instance, so the
     * result of new is not kept here.
     */
    public static void start(){
        if(isRunning()){
            return;
        }
        synchronized(instanceLock){
            if(isRunning()){
                return;
            }
            new SipCoreService();
        }
    }

    private SipCoreService() {
        LinphonePreferences.instance().setContext(appContext);
        Factory.instance().setLogCollectionPath(appContext.getFilesDir().getAbsolutePath());

        // mLoggingListener is set by a field initializer, which runs before the constructor body,
        // so it is already non-null when it is added below even though it is declared further
        // down.
        LinphoneUtils.configureLoggingService(SipCallManager.debugEnabled, appContext.getString(R.string.app_name));
        // Only the Service listen to the LoggingService
        Factory.instance().getLoggingService().addListener(mLoggingListener);

        mCoreListener = new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                // Core events that arrive before the constructor assigns instance, or after
                // destroy clears it, are dropped.
                if (SipCoreService.getInstance() == null) {
                    Log.print("[Service] Service not ready, discarding call state change to " + state.toString());
                    return;
                }
                // A new incoming call is declined as busy when another call exists, when live
                // streaming is enabled and a live room is being broadcast or watched, or when a
                // conference is active; the return skips notifications, screens and the record
                // tracking below.
                if (state == Call.State.IncomingReceived
                        && (core.getCalls().length > 1
                        || (AppSettings.liveEnabled && (LiveRoomManager.getInstance().isLiving() || LiveRoomManager.getInstance().isWatching()))
                            || ConferenceManager.hasActiveConf()
                        )) {
                    // 存在一路以上通话或者正在调度 拒接
                    call.decline(Reason.Busy);
                    String fromId = call.getCallLog().getFromAddress().getUsername();
                    // A declined caller whose address passes isConfUrl goes to
                    // handleIntercomMessage; any other caller gets a NO_ANSWER record whose start
                    // and end are both now, which handleCallEnd turns into a not-connected reply.
                    if(ConferenceManager.isConfUrl(fromId)){
                        handleIntercomMessage(fromId);
                    }else {
                        CallEndReason info = new CallEndReason();
                        info.dir = Call.Dir.Incoming;
                        info.from = fromId;
                        info.to = UserSession.getInstance().getUsername();
                        info.callType = call.getRemoteParams().videoEnabled() ? CallEndReason.SipCallType.VIDEO : CallEndReason.SipCallType.VOICE;
                        info.startTime = System.currentTimeMillis();
                        info.status = CallEndReason.CallStatus.NO_ANSWER;
                        info.endTime = System.currentTimeMillis();
                        handleCallEnd(info);
                    }
                    return;
                }
                // Calls to a conference address raise a notification only when they arrive or end;
                // other calls refresh the notification on every state change.
                if(ConferenceManager.isConfUrl(call.getRemoteAddress().getUsername())) {
                    if(state == Call.State.IncomingReceived || state == Call.State.End ) {
                        mNotificationsManager.displayCallNotification(call);
                    }

                }else {
                    mNotificationsManager.displayCallNotification(call);
                    // For non-conference calls the foreground service runs from StreamsRunning
                    // until End or Released; a failed start or stop is only logged and the state
                    // handling below goes on.
                    if(state == Call.State.StreamsRunning)
                    try {
                        appContext.startService(new Intent(appContext, P2PFGService.class));
                    }catch(Throwable e){
                        Log.exception(e);
                    }else if(state == Call.State.End || state == Call.State.Released){
                        try {
                            appContext.stopService(new Intent(appContext, P2PFGService.class));
                        }catch(Throwable e){
                            Log.exception(e);
                    }

                }
                }

                // The incoming screen is shown only when no call is already in progress, no live
                // room is being broadcast and no incoming conference screen is open. The record is
                // created only at IncomingReceived, so IncomingEarlyMedia shows the screen again
                // and leaves currentCallInfo as it was.
                if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
                    if(!mCoreManager.isCallInProgress() && !LiveRoomManager.getInstance().isLiving() && MyApplication.getInstance().activityStack.getActivity(IncomingConfActivity.class) == null) {
                        if (state == Call.State.IncomingReceived) {
                            currentCallInfo = new CallEndReason();
                            currentCallInfo.dir = Call.Dir.Incoming;
                            currentCallInfo.from = call.getCallLog().getFromAddress().getUsername();
                            currentCallInfo.to = UserSession.getInstance().getUsername();
                            currentCallInfo.callType = call.getRemoteParams().videoEnabled() ? CallEndReason.SipCallType.VIDEO : CallEndReason.SipCallType.VOICE;
                            currentCallInfo.startTime = System.currentTimeMillis();
                        }
                        // 正在进入，会议或者调度呼叫等待中不显示接听界面
                        notifyIncomingCall();
                    }
                } else if (state == Call.State.OutgoingInit) {
                    // Outgoing calls are recorded from the local user to the dialled username,
                    // with the call type taken from the local params rather than the remote ones.
                    currentCallInfo = new CallEndReason();
                    currentCallInfo.dir = Call.Dir.Outgoing;
                    currentCallInfo.from = UserSession.getInstance().getUsername();
                    currentCallInfo.to = call.getCallLog().getToAddress().getUsername();
                    currentCallInfo.callType = call.getParams().videoEnabled() ? CallEndReason.SipCallType.VIDEO : CallEndReason.SipCallType.VOICE;
                    currentCallInfo.startTime = System.currentTimeMillis();
                    handleOutgoingInit(call);
                } else if (state == Call.State.UpdatedByRemote) {
                    // 对方请求开启视频且未设置自动接受时推迟更新
                    boolean remoteVideoEnabled = call.getRemoteParams().videoEnabled();
                    boolean localVideoEnabled = call.getCurrentParams().videoEnabled();
                    boolean autoAcceptVideo = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
                    // The update is deferred only when the remote side turns video on, video is
                    // off locally, automatic acceptance of video requests is disabled and the core
                    // is not in a conference.
                    if (remoteVideoEnabled && !localVideoEnabled && !autoAcceptVideo
                            && !SipCallManager.getCore().isInConference()) {
                        try {
                            call.deferUpdate();
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                } else if (state == Call.State.StreamsRunning) {
                    // 通话接通 记录接通时间
                    if (CallEndReason.CallStatus.ANSWER != currentCallInfo.status) {
                        currentCallInfo.status = CallEndReason.CallStatus.ANSWER;
                        currentCallInfo.answerTime = System.currentTimeMillis();
                    }
                }
                // Only the end of the last remaining call becomes a record; ending one of several
                // calls leaves currentCallInfo as it is.
                if ((state == Call.State.End || state == Call.State.Error) && SipCallManager.getCore().getCallsNb() < 1) {
                    try {
                        // info is the same object as currentCallInfo, so the status and end time
                        // set below are also seen through currentCallInfo.
                        CallEndReason info = currentCallInfo;
                        info.endTime = System.currentTimeMillis();
                        // 单聊对讲 单聊和群组 会议 调度
                        String dest = StringUtils.normalize(call.getCallLog().getToAddress().getUsername());

                        if(Call.Dir.Incoming.toString().equals(call.getDir().toString())){
                            // This return also skips stopRing and setCallActive below. A group's intercom
                            // calls from "1*" and the group's id.
                            if(ConferenceManager.isConfUrl(info.from) || ImData.getInstance().getGroup(info.from.substring(info.from.indexOf('*') + 1)) != null ){
                                return;
                            }
                            // Incoming status rules: an answered call becomes HANGUP, REJECT is
                            // kept, End with the message "Call ended" becomes CANCEL, and anything
                            // else becomes NO_ANSWER.
                            boolean answered = CallEndReason.CallStatus.ANSWER == info.status;
                            if(answered){
                                info.status = CallEndReason.CallStatus.HANGUP;
                            }else if(CallEndReason.CallStatus.REJECT == info.status){
                                // 接听前拒接
                            }else if(Call.State.End == state && "Call ended".equals(message)){
                                // 接听前对方取消
                                info.status = CallEndReason.CallStatus.CANCEL;
                            }else{
                                // 接听前未接听
                                info.status = CallEndReason.CallStatus.NO_ANSWER;
                            }
                            // 仅已接通的来电写入通话记录
                            if(answered){
                                // Unanswered incoming calls get no record and no reply here,
                                // unlike callers declined as busy above.
                                handleCallEnd(currentCallInfo);
                            }
                            ConferenceManager.stopRingtone();
                            ConferenceManager.setCallActive(false);
                        }else if(Call.Dir.Outgoing.toString().equals(call.getDir().toString())) {
                            // An outgoing "1*" destination is an intercom session; every intercom
                            // listener is told to tear it down with the text after the prefix as
                            // username, so "1*g7" gives "g7".
                            if (dest.startsWith("1*")) {
                                // 对讲
                                try {
                                    List<SIXmppIntercomManageListener> listeners = ImCoreManager.getInstance().getConnection().getIntercomManageListeners();
                                    if (null != listeners && listeners.size() > 0) {
                                        for (SIXmppIntercomManageListener listener : listeners) {
                                            SIXmppThreadInfo threadInfo = new SIXmppThreadInfo();
                                            threadInfo.username = dest.substring(2);
                                            listener.destoryIntercom(threadInfo);
                                        }
                                    }
                                } catch (Exception e) {
                                    // 对讲结束通知失败时忽略
                                }
                            } else if(!ConferenceManager.isConfUrl(dest)) {
                                // 单聊电话
                                if(CallEndReason.CallStatus.ANSWER == info.status){
                                    // Outgoing status rules: an answered call becomes HANGUP and
                                    // End with "Call declined" becomes REJECT, while Busy Here,
                                    // Temporarily Unavailable and any other outcome keep the
                                    // status the record already had; every case still goes to
                                    // handleCallEnd.
                                    info.status = CallEndReason.CallStatus.HANGUP;
                                }else if(Call.State.Error == state && "Busy Here".equals(message)){
                                    // 对方拒接不处理
                                }else if(Call.State.Error == state && "Temporarily Unavailable".equals(message)){
                                    // 对方离线不处理
                                }else if(Call.State.End == state && "Call declined".equals(message)){
                                    info.status = CallEndReason.CallStatus.REJECT;
                                }
                                handleCallEnd(currentCallInfo);
                                ConferenceManager.stopRingtone();
                                ConferenceManager.setCallActive(false);
                            }
                        }
                    }catch(Exception e){
                        Log.exception(e);
                    }
                }
            }
        };

        // When instance is already set, no notifications manager or SipCallManager is created and
        // the call listener built above is never registered.
        if (instance != null) {
            Log.printWarning("[Service] Attempt to start the LinphoneService but it is already running !");
            return;
        }
        mNotificationsManager = new NotificationsManager(appContext);
        // instance is assigned only after SipCallManager is built, so getInstance() still returns
        // null while that constructor runs.
        mCoreManager = new SipCallManager(appContext);//触发初始化linphone sip 协议栈
        instance = this;
        mCoreManager.setBackgroundMode(false);

        // The call listener is registered after instance is set, so its null check at the top
        // passes until destroy clears instance.
        LinphonePreferences.instance().disableFriendsStorage();
        //监听linphone call事件 不能在主线程中做耗时操作
        SipCallManager.addCoreListener(mCoreListener);
        mNotificationsManager.onCoreReady();
    }

    /**
     * The first two characters are dropped, the user runs up to the next '*' and the pool is the
     * rest, so "1*ab*g7" gives user "ab" and pool "g7"; with no second '*', indexOf returns -1 and
     * the user substring throws.
     */
    private void handleIntercomMessage(String from){
        String rest = from.substring(2);
        String user = rest.substring(0, rest.indexOf("*"));
        String pool = rest.substring(rest.indexOf("*")+1);
        ImCoreManager.getInstance().saveMessage(pool, ApiConstants.INTERCOM_MESSAGE_PREFIX+user, SIXmppMessage.SourceType.RECEIVE_MESSAGE, System.currentTimeMillis(), SIXmppMessage.ContentType.TYPE_TEXT);
    }


    /**
     * The record is filed under the other party, which is the caller for incoming calls and the
     * callee for outgoing ones, and is timestamped with the call start; the missed flag is "1"
     * only for incoming calls ending as NO_ANSWER or CANCEL.
     */
    private void saveCallRecord(CallEndReason info){
        String user = Call.Dir.Incoming == info.dir ? info.from : info.to;
        boolean isMiss = Call.Dir.Incoming == info.dir && (CallEndReason.CallStatus.NO_ANSWER == info.status || CallEndReason.CallStatus.CANCEL == info.status);
        ImCoreManager.getInstance().saveCallMessage(user, info.getContent(), Call.Dir.Incoming == info.dir ?
                        SIXmppMessage.SourceType.RECEIVE_MESSAGE
                        : SIXmppMessage.SourceType.SEND_MESSAGE
                , info.startTime
                , SIXmppMessage.ContentType.TYPE_SIP_CALL
                ,isMiss ? "1" : "0"
                );
    }

    /**
     * Answered or hung-up calls are written as call records; every other status sends a
     * not-connected reply through MsgSender and adds the returned message to the chat with the
     * other party. REJECT and CANCEL map to their own reasons, and anything else, including a null
     * status, maps to the not-connected reason.
     */
    private void handleCallEnd(CallEndReason info){
        String user = Call.Dir.Incoming == info.dir ? info.from : info.to;
        String cancalReason = "";
        if(CallEndReason.CallStatus.ANSWER == info.status || CallEndReason.CallStatus.HANGUP == info.status){
            // 记录通话记录
            saveCallRecord(info);
            return;
        }else{
            if(CallEndReason.CallStatus.REJECT == info.status){
                cancalReason = SIXmppMessage.CallStatus_Reject;
            }else if(CallEndReason.CallStatus.CANCEL == info.status){
                cancalReason = SIXmppMessage.CallStatus_Cancel;
            }else{
                cancalReason = SIXmppMessage.CallStatus_NoConnect;
            }
        }

        // 回复未通话消息
        String dev = CallEndReason.SipCallType.VIDEO ==  info.callType ? "2" : "1";

        // The device flag is "2" for video calls and "1" for voice calls.
        SIXmppMessage res = MsgSender.getInstance().send180Message(user, info.from, info.to, cancalReason , dev);

        ImData.getInstance().addMessage(user, res);
    }

    /**
     * Called for both IncomingReceived and IncomingEarlyMedia, so the incoming screen may be
     * started more than once for one call.
     */
    private void notifyIncomingCall() {
        Log.info(TAG, "onIncomingReceived:"+SipCallManager.getCore()+":"+SipCallManager.getCore().getCalls().length);
        // 仅在前台时启动来电界面
        if(MyApplication.getInstance().isAppInForeground()){
            DeviceUtils.startActivity(appContext, IncomingCallActivity.class);
        }
    }

    /**
     * Conference destinations and "1*" intercom destinations get no in-call screen; every other
     * outgoing call opens it.
     */
    private void handleOutgoingInit(Call call){
        if(ConferenceManager.isConfUrl(call.getRemoteAddress().getUsername())) {
            return;
        }
        String dest = call.getRemoteAddress().getUsername();
        if(dest.startsWith("1*")){
            return;
        }
        startCallActivity(call);
    }

    /**
     * SIP服务器IP地址
     */
    public String serverIp = "";

    /**
     * Only belle-sip lines at Message level that start with "Trying to connect to " are used; for
     * any other line, or text that fails to parse as a URI, serverIp keeps its previous value.
     */
    private void parseServerIp(String domain, LogLevel level, String message){
        if(!TextUtils.equals("belle-sip", domain) || LogLevel.Message != level
                || TextUtils.isEmpty(message)
                ) {
            return;
        }
        if(!message.startsWith("Trying to connect to ")){
            return;
        }
        // Drops the first 22 characters, one more than the 21-character prefix, and the last
        // character, keeping what lies between them.
        String url = message.substring(22, message.length()-1);
        try {
            Log.info(TAG, "url:"+url);
            // Removing the IPv4-mapped IPv6 prefix "::ffff:" leaves a plain IPv4 address for URI
            // parsing.
            url = url.replace("::ffff:", "");
            URI uri = new URI(url);
            // getHost() returns null when the text has no authority part, so serverIp can become
            // null rather than empty.
            serverIp = uri.getHost();
            Log.info(TAG, "serverIp:"+serverIp);
        } catch (URISyntaxException e) {
            Log.exception(e);
        }
    }

    /** log 事件 用于输出linphone协议栈日志，以及取得服务器地址 */
    private final LoggingServiceListener mLoggingListener = new LoggingServiceListener() {
        @Override
        public void onLogMessageWritten(LoggingService logService, String domain, LogLevel level, String message) {
            // Each level is echoed to the app log only when both debugEnabled and logToConsole are
            // set; levels without their own case are logged as errors.
            switch(level){
                case Debug:
                    if(SipCallManager.debugEnabled && SipCallManager.logToConsole)
                    Log.debug(TAG, domain+":"+level+":"+message);
                    break;
                case Error:
                    if(SipCallManager.debugEnabled && SipCallManager.logToConsole)
                    Log.error(TAG, domain+":"+level+":"+message);
                    break;
                case Message:
                    if(SipCallManager.debugEnabled && SipCallManager.logToConsole)
                    Log.info(TAG, domain+":"+level+":"+message);
                    // Runs whatever the debug flags are, so the server address is tracked even
                    // with console logging off.
                    parseServerIp(domain, level, message);
                    break;
                case Warning:
                    if(SipCallManager.debugEnabled && SipCallManager.logToConsole)
                    Log.warn(TAG, domain+":"+level+":"+message);
                    break;
                default:
                    if(SipCallManager.debugEnabled && SipCallManager.logToConsole)
                    Log.error(TAG, domain+":"+level+":"+message);
                    break;
            }
        }
    };

    /**
     * The in-call screen always starts with VideoEnabled false; NEW_TASK is required because the
     * activity is started from the application context rather than from an activity.
     */
    private void startCallActivity(Call call) {
            Intent intent = new Intent(appContext, IncallActivity.class);
            intent.putExtra("VideoEnabled", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
    }

    public LoggingServiceListener getLoggingListener() {
        return mLoggingListener;
    }

    public NotificationsManager getNotificationsManager() {
        return mNotificationsManager;
    }

    public SipCallManager getCoreManager() {
        return mCoreManager;
    }

    /** 当前尚未挂断的通话记录信息 用于通话记录写入聊天界面时 */
    public CallEndReason currentCallInfo;

    /**
     * Removes the call listener, destroys the notifications manager and the SIP manager, clears
     * instance, then removes the logging listener and destroys the preferences. Any failure is
     * logged and skips the steps after it, so instance stays set if SipCallManager.destroy throws.
     */
    public synchronized void destroy() {
        try {
            Core core = SipCallManager.getCore();
            if (core != null) {
                core.removeListener(mCoreListener);
            }
            if (mNotificationsManager != null) {
                mNotificationsManager.destroy();
            }
            mCoreManager.destroy();

            instance = null;
            Factory.instance().getLoggingService().removeListener(mLoggingListener);
            LinphonePreferences.instance().destroy();
        }catch(Throwable e){
            Log.exception(e);
        }
    }
}

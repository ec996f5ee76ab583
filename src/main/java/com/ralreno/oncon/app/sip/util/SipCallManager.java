/*
 * Owns one linphone Core per live instance. The constructor builds it from a config file in the
 * app's files directory, attaches listeners recorded earlier, starts it and schedules iteration,
 * and destroy undoes all of this. Static helpers reach the instance through getCore and answer
 * null, zero, false or None when there is none, so callers may query calls and registration before
 * the service runs. Listeners and call screens are tracked in static lists: listeners added with
 * no Core apply once one is built, and detaching the last call screen puts the Core in background
 * mode.
 */
package com.ralreno.oncon.app.sip.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.utils.AndroidAudioManager;

/**
 * linphone SIP 协议栈入口：创建并驱动 Core，提供通话、音频和注册的操作。由 SipCoreService 创建。
 * Core.iterate() 每 20 ms 在主线程运行一次，通话和注册的回调因此都在主线程（通话界面在回调中更新视图）。
 */
public class SipCallManager {

    /** 是否输出 linphone 调试日志 */
    public static boolean debugEnabled = false;
    /** 调试日志是否同时打印到控制台 */
    public static boolean logToConsole = false;

    /**
     * Set by the constructor and cleared by destroy; getInstance starts SipCoreService when it is
     * null and then returns the field as it stands.
     */
    private static SipCallManager instance;
    /**
     * Message code for one iterate; the timer posts it only when none is queued, so slow
     * iterations never pile up.
     */
    private static final int ITERATE = 1;

    private final Context context;
    private Core core;
    private Timer iterateTimer;
    private AndroidAudioManager audioManager;
    /** 注册前加入的监听，core 创建后加到 core 上 */
    private static final List<CoreListenerStub> pendingListeners = new ArrayList<>();
    /**
     * Call screens currently attached; background mode follows whether this is empty.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public SipCallManager(Context context) {
        // Prefers the application context, so the Core is not tied to one activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance = this;
        String basePath = this.context.getFilesDir().getAbsolutePath();
        core = Factory.instance().createCore(basePath + "/.linphonerc", null, this.context);
        // Listeners added before this Core existed are attached before start.
        synchronized (pendingListeners) {
            for (CoreListenerStub l : pendingListeners) {
                core.addListener(l);
            }
        }
        core.start();
        final Handler mainHandler = new Handler(Looper.getMainLooper(), msg -> {
            // Reads the field each time, so once destroy sets core to null any queued message does
            // nothing.
            Core c = core;
            if (c != null) {
                c.iterate();
            }
            return true;
        });
        iterateTimer = new Timer("Linphone scheduler");
        // Runs at once and then every 20 ms on the timer thread; it only posts to the main looper
        // and never touches the Core.
        iterateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mainHandler.hasMessages(ITERATE)) {
                    mainHandler.sendEmptyMessage(ITERATE);
                }
            }
        }, 0, 20);
        audioManager = new AndroidAudioManager(this.context);
    }

    /** 服务未启动时先启动 SipCoreService，返回其中的管理对象 */
    public static synchronized SipCallManager getInstance() {
        if (instance == null) {
            SipCoreService.start();
        }
        return instance;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    public static Core getCore() {
        return instance == null ? null : instance.core;
    }

    public static Core getCoreOrNull() {
        return getCore();
    }

    /**
     * Needs both the service flag and a Core; isRunning and isAvailable return the same answer.
     */
    public static boolean isCoreReady() {
        return SipCoreService.isRunning() && getCore() != null;
    }

    public static boolean isRunning() {
        return isCoreReady();
    }

    public static boolean isAvailable() {
        return isCoreReady();
    }

    public static int getCallCount() {
        Core c = getCore();
        return c == null ? 0 : c.getCallsNb();
    }

    public static boolean hasActiveCall() {
        return getCallCount() > 0;
    }

    public static boolean isInCall() {
        Core c = getCore();
        return c != null && c.getCurrentCall() != null;
    }

    /** 有通话在进行：除尚未接听的来电外还有通话 */
    public static boolean isCallInProgress() {
        Core c = getCore();
        if (c == null) {
            return false;
        }
        // Example: a lone ringing incoming call gives false, and adding an outgoing or connected
        // call gives true.
        for (Call call : c.getCalls()) {
            Call.State s = call.getState();
            if (s != Call.State.IncomingReceived && s != Call.State.IncomingEarlyMedia) {
                return true;
            }
        }
        return false;
    }

    /** 当前通话为尚未接听的来电 */
    public static boolean isIncomingCall() {
        Core c = getCore();
        if (c == null) {
            return false;
        }
        // Looks at every call, not only the current one.
        for (Call call : c.getCalls()) {
            Call.State s = call.getState();
            if (s == Call.State.IncomingReceived || s == Call.State.IncomingEarlyMedia) {
                return true;
            }
        }
        return false;
    }

    public static RegistrationState getRegistrationState() {
        Core c = getCore();
        // No Core or no default proxy configuration reads as RegistrationState.None.
        ProxyConfig cfg = c == null ? null : c.getDefaultProxyConfig();
        return cfg == null ? RegistrationState.None : cfg.getState();
    }

    public static AndroidAudioManager getAudioManager() {
        return instance == null ? null : instance.audioManager;
    }

    /** 通话操作：加视频、去视频、挂断 */
    public static SipCallManager getCallHelper() {
        return getInstance();
    }

    /** 通话期间的前台服务；SIP 服务未启动时先启动它 */
    public static CallService getCallService() {
        SipCoreService.start();
        return CALL_SERVICE;
    }

    /**
     * Initialised when the class loads, before any static method body runs, so getCallService
     * always returns this one object.
     */
    private static final CallService CALL_SERVICE = new CallService();

    /** 启动、停止通话前台服务 P2PFGService，使通话在后台继续 */
    public static class CallService {
        public void start() {
            Context c = SipCoreService.appContext;
            c.startService(new Intent(c, P2PFGService.class));
        }

        public void stop() {
            Context c = SipCoreService.appContext;
            c.stopService(new Intent(c, P2PFGService.class));
        }
    }

    public static void setDebugLog(boolean enabled) {
        debugEnabled = enabled;
        Factory.instance().enableLogCollection(enabled ? org.linphone.core.LogCollectionState.Enabled
                : org.linphone.core.LogCollectionState.Disabled);
    }

    /**
     * Recorded in the static list and added to a Core that exists now; a Core built later gets it
     * in the constructor. Adding the same listener twice records it twice.
     */
    public static void addCoreListener(CoreListenerStub listener) {
        synchronized (pendingListeners) {
            pendingListeners.add(listener);
        }
        Core c = getCore();
        if (c != null) {
            c.addListener(listener);
        }
    }

    /**
     * Removes one recorded entry and detaches it from the current Core, if any.
     */
    public static void removeCoreListener(CoreListenerStub listener) {
        synchronized (pendingListeners) {
            pendingListeners.remove(listener);
        }
        Core c = getCore();
        if (c != null) {
            c.removeListener(listener);
        }
    }

    /** 通话界面显示时进入前台模式 */
    public static void attachActivity(Activity activity) {
        // The list keeps duplicates, so an activity attached twice must be detached twice before
        // background mode starts.
        synchronized (activities) {
            activities.add(activity);
        }
        if (instance != null) {
            instance.setBackgroundMode(false);
        }
    }

    public static void detachActivity(Activity activity) {
        boolean empty;
        synchronized (activities) {
            activities.remove(activity);
            empty = activities.isEmpty();
        }
        if (empty && instance != null) {
            instance.setBackgroundMode(true);
        }
    }

    public void setBackgroundMode(boolean background) {
        if (core == null) {
            return;
        }
        if (background) {
            core.enterBackground();
        } else {
            core.enterForeground();
        }
    }

    public void reRegister() {
        if (core != null) {
            core.refreshRegisters();
        }
    }

    /** 网络变化后重新设置可达状态并刷新注册 */
    public void refreshNetwork(boolean reachable) {
        if (core == null) {
            return;
        }
        // Setting false before the real value makes the Core see a change even when it was already
        // reachable.
        core.setNetworkReachable(false);
        core.setNetworkReachable(reachable);
        if (reachable) {
            core.refreshRegisters();
        }
    }

    public void keepAlive(boolean enabled) {
        if (core != null) {
            core.enableKeepAlive(enabled);
        }
    }

    /** 按给出的号码呼叫：个人号码，或 2*、3* 开头的会议号 */
    public void callConf(String username, boolean video) {
        if (core == null) {
            return;
        }
        // An unparsable number is logged and no call is placed.
        Address address = core.interpretUrl(username);
        if (address == null) {
            Log.error("SipCallManager", "callConf: invalid address " + username);
            return;
        }
        CallParams params = core.createCallParams(null);
        params.enableVideo(video);
        core.inviteAddressWithParams(address, params);
    }

    public boolean acceptCall(Call call) {
        if (core == null || call == null) {
            return false;
        }
        CallParams params = core.createCallParams(call);
        // No parameters means no accept and a false result.
        if (params == null) {
            return false;
        }
        call.acceptWithParams(params);
        return true;
    }

    public void addVideo() {
        // Nothing is offered for a missing, ended or released current call.
        Call call = core == null ? null : core.getCurrentCall();
        if (call == null || call.getState() == Call.State.End || call.getState() == Call.State.Released) {
            return;
        }
        CallParams params = core.createCallParams(call);
        if (params.videoEnabled()) {
            return; // video is on already: no new offer (each offer ends in StreamsRunning, whose handler adds video)
        }
        params.enableVideo(true);
        call.update(params);
    }

    public void removeVideo() {
        // Unlike addVideo, this sends an update even when video is already off and does not check
        // the call state.
        Call call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            return;
        }
        CallParams params = core.createCallParams(call);
        params.enableVideo(false);
        call.update(params);
    }

    public void terminateCurrentCallOrConferenceOrAll() {
        if (core == null) {
            return;
        }
        // Preference order is the current call, else a running conference, else all calls, so only
        // one of the three actions runs.
        Call call = core.getCurrentCall();
        if (call != null) {
            call.terminate();
        } else if (core.isInConference()) {
            core.terminateConference();
        } else {
            core.terminateAllCalls();
        }
    }

    /**
     * Stops the timer before the Core, then detaches and forgets every recorded listener, so a
     * Core built later starts with none. Clearing instance makes every static helper see no Core.
     */
    public synchronized void destroy() {
        if (iterateTimer != null) {
            iterateTimer.cancel();
            iterateTimer = null;
        }
        if (core != null) {
            synchronized (pendingListeners) {
                for (CoreListenerStub l : pendingListeners) {
                    core.removeListener(l);
                }
                pendingListeners.clear();
            }
            core.stop();
        }
        core = null;
        instance = null;
    }
}

/*
 * Static helpers that run the app's session lifecycle: login with field checks, post-login
 * start-up of IM, push, polling and contact sync, and two logout paths that tear these down on a
 * worker thread, then broadcast "com.exit.app" or reopen the login screen. Much of the shared
 * state is static. UserSession's singleton holds the current account, AppSettings and ApiConstants
 * hold feature flags and server addresses (written by applyServerConfig, blanked by
 * clearServerConfig), and MyApplication's listener lists feed the app-mode notifiers. Most steps
 * are gated by AppSettings.needsSyncCheck(), feature flags or a non-empty mobile in UserSession,
 * so a call can do nothing for a logged-out user. It also holds process checks, X5, Umeng and
 * analytics set-up, entry-component switching, gesture-lock checks and thin forwarding wrappers.
 */
package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.analytics.AnalyticsConfig;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.js.ClearCacheDealer;
import com.ralreno.core.util.CacheWriter;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.AppDataHelper;
import com.ralreno.core.util.ProcessNameUtil;
import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.MoreFragment;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.core.UserNetInfo;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.personappcenter.AppCenterCacheSync;
import com.ralreno.oncon.app.playvideo.VideoPlayActivity;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.app.team.NoEnterStatus;
import com.ralreno.oncon.app.web.WebJsApiManager;
import com.ralreno.oncon.controller.HomepageShowSync;
import com.ralreno.oncon.controller.AppDataSync;
import com.ralreno.oncon.controller.CompanyListSync;
import com.ralreno.oncon.controller.ContactsSyncHelper;
import com.ralreno.oncon.controller.AppListSyncHelper;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.LogoutController;
import com.ralreno.oncon.controller.PersonAppSyncHelper;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.QueryLoginStateData;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.service.MyJobService;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.service.NotificationMonitorService;
import com.ralreno.oncon.service.BackgroundService;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.lockpattern.LockPatternStore;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.receiver.LocFGService;
import com.ralreno.onloc.receiver.OnLocReceiver;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.OpenUDID.OpenUDID_manager;

import unnamed.ComponentRegistry;
import com.ralreno.oncon.controller.UserSafetyAuthController;
import unnamed.UserSession;
import unnamed.UserLoginApi;
import unnamed.AppModeListener;
import unnamed.SessionStore;
import unnamed.MeetingController;
import unnamed.FinishCallback;
import unnamed.ApiConstants;
import unnamed.MessageBundle;
import unnamed.ContactListSync;
import unnamed.LocationHelper;
import unnamed.VideoRoomManager;
import unnamed.LiveRoomManager;
import unnamed.CacheKeys;
import unnamed.LocationSupport;
import unnamed.FeedbackKeys;
import unnamed.AppListSync;
import unnamed.PersonalSync;
import unnamed.DatabaseManager;

/**
 * 应用侧工具与生命周期辅助（登录、初始化、Activity 辅助方法）
 */
public class AppUtil {
    /**
     * Held around the second MyService.isRunning() check in stopMyServiceIfNeeded, so the re-check
     * and the stopService call run one thread at a time.
     */
    private static final Object stopLock = new Object();
    /**
     * Flipped to true by the first initX5 call through compareAndSet; later calls in the same
     * process skip all QbSdk work. Nothing in this class resets it.
     */
    private static AtomicBoolean x5Started = new AtomicBoolean(false);

    /**
     * Copies the LISTENER_AppMode entries into a new list before looping, so changes to the
     * registered list during a callback do not affect this loop. Null entries are skipped, and an
     * exception from one listener is swallowed so the rest still get enterBackground().
     */
    public static void notifyEnterBackground() {
        List objs = new ArrayList();
        objs.addAll(MyApplication.getInstance().getListeners("LISTENER_AppMode"));
        for (int i = 0; i < objs.size(); i++) {
            try {
                if (objs.get(i) != null) {
                    AppModeListener l = (AppModeListener) objs.get(i);
                    l.enterBackground();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Starts OnLocService only when location is enabled, a mobile is set and the service's static
     * mDemoService is still null; a non-null mDemoService is read as "already running" and only
     * logged. A failure to start is logged, not thrown.
     */
    public static void startOnLocService(Context context) {
        if (!AppSettings.enableLocation) {
            return;
        }
        if (TextUtils.isEmpty(UserSession
                .getInstance().getMobile())) {
            return;
        }
        if (OnLocService.mDemoService == null) {
            Log.debug(AppSettings.TAG, "启动OnLocService.mDemoService服务");
            try {
                Intent intent = new Intent(
                        context, OnLocService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            } catch (Throwable e) {
                Log.info("starOnLocService:" + e.getMessage());
            }
        } else {
            Log.print("OnLocService.mDemoService服务已经启动，不需要重复启动");
        }
    }

    /**
     * Same copy-then-iterate pattern as notifyEnterBackground, calling enterForeground(); a
     * listener that throws does not stop the others.
     */
    public static void notifyEnterForeground() {
        List objs = new ArrayList();
        objs.addAll(MyApplication.getInstance().getListeners("LISTENER_AppMode"));
        for (int i = 0; i < objs.size(); i++) {
            try {
                if (objs.get(i) != null) {
                    AppModeListener l = (AppModeListener) objs.get(i);
                    l.enterForeground();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Polling starts only when UserSession has a mobile; stopChatServiceIfNeeded is its
     * counterpart in the logout paths.
     */
    public static void startPollingService() {
        if (TextUtils.isEmpty(UserSession.getInstance().getMobile())) {
            return;
        }
        BackgroundService.getInstance().startPolling();
    }

    /**
     * The exiting dialog, the exiting mark and the NoEnterStatus reset happen on the caller's
     * thread; all teardown runs on a new thread. stopIm decides whether the IM logout-listen
     * runnable is kept and whether MyService is stopped in the first two exit modes. Whatever
     * happens, the finally block hides the dialog and sends the local "com.exit.app" broadcast, so
     * its receivers hear about the exit even when a step threw.
     */
    public static void exitApp(final Activity activity,
                               final boolean stopIm,
                               final boolean sendLogout) {
        try {
            showProgressDialogRes(activity, R.string.exiting);
            // Records whether this exit returns to the login screen, taken from
            // AppSettings.exitToLogin, before any teardown starts.
            AppDataHelper.setExiting(activity, AppSettings.exitToLogin);
            NoEnterStatus.resetStatus();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Services, IM, live room, notifications and polling are shut down before
                        // UserSession is reset further on, while the current account is still
                        // readable.
                        stopBackgroundServices();
                        // stopIm true passes false here, so when needsSyncCheck() holds and no IM
                        // manager exists, ThirdIMCore is left untouched.
                        clearImConnection(!stopIm, sendLogout);
                        stopNvService();
                        cancelNotifications();
                        stopChatServiceIfNeeded();
                        if (AppSettings.clearSessionFlagA ||
                                AppSettings.clearSessionFlagB) {
                            AppSettings.sessionToken = "";
                        }
                        // Server logout runs when forced or when not in offline mode; logoutServer
                        // waits for the response, which is why it sits on this worker thread.
                        if (AppSettings.forceServerLogout
                                || !AppSettings.offlineMode) {
                            logoutServer();
                        }
                        // Three exit modes. Not returning to login: close the database and reset
                        // the session, keeping the stored token. Returning to login with
                        // auto-login: the same, plus a blanked session token. Returning to login
                        // without auto-login: full logout, also clearing the stored token, IM core
                        // and data, the SINA share authorisation and the logged-in flag.
                        if (!AppSettings.exitToLogin) {
                            releaseZz();
                            if (!stopIm) {
                                stopMyServiceIfNeeded(MyApplication.getInstance());
                            }
                            UserSession.getInstance()
                                    .reset();
                        } else if (MyApplication.getInstance().settings
                                .isAutoLogin()) {
                            releaseZz();
                            AppSettings.sessionToken = "";
                            if (!stopIm) {
                                stopMyServiceIfNeeded(MyApplication.getInstance());
                            }
                            UserSession.getInstance()
                                    .reset();
                        } else {
                            // In the full-logout mode MyService is stopped whatever stopIm says.
                            stopMyServiceIfNeeded(MyApplication.getInstance());
                            UserSession.getInstance().reset();
                            UserSession.getInstance().clearToken();
                            ImCoreManager.release();
                            if (ImData.isInitialized()) {
                                ImData.getInstance().clearAll();
                            }
                            removeWeiboAuthors(activity);
                            MyApplication.getInstance().settings.setLogined(false);
                        }
                        // Cleared on every exit mode, after the branch, together with the uni-mp
                        // and video channel state.
                        AppSettings.illegalAccountData = null;
                        AppController.exitUniMp();
                        AppController.clearVideoChannel();
                    } catch(Throwable e) {
                        Log.error(e);
                    } finally {
                        hideProgressDialog(activity);
                        Intent intent = new Intent();
                        intent.setAction("com.exit.app");
                        sendLocalBroadcast(activity, intent);
                    }
                }
            }).start();
            // Runs on the calling thread straight after the worker starts, so the lock time is
            // zero before teardown finishes; checkGestureLock treats a zero lock time as no
            // previous activity.
            MyApplication.getInstance().settings.setLockTime(0);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Schedules MyJobService under job id 1 only on Lollipop and later and only when
     * isDebugBuild() is true. Since N a periodic job cannot run more often than every 15 minutes,
     * so on N and later a one-shot job pinned to exactly 300000 ms (5 minutes) is built, with
     * linear 5-minute backoff; below N a 5-minute periodic job is used. Scheduling again with the
     * same id replaces the pending job.
     */
    public static void scheduleSyncJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isDebugBuild()) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            long period = 300000L;
            int jobId = 1;
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(),
                    MyJobService.class.getName()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMinimumLatency(period);
                builder.setOverrideDeadline(period);
                builder.setBackoffCriteria(period, JobInfo.BACKOFF_POLICY_LINEAR);
            } else {
                builder.setPeriodic(period);
            }
            // No network requirement, so the job can run while offline.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * With needsSyncCheck() true and an IM manager present, its logout gets both flags. Without a
     * manager, ThirdIMCore is cleared only when stopLogoutListenRunnable is true, after copying
     * the current username into ThirdIMCore.userName and initialising UserNetInfo if its context
     * is null. With needsSyncCheck() false, ThirdIMCore is always cleared.
     */
    public static void clearImConnection(boolean stopLogoutListenRunnable, boolean sendLogout) {
        if (AppSettings.needsSyncCheck()) {
            if (ImCoreManager.isInitialized()) {
                ImCoreManager.getInstance()
                        .logout(stopLogoutListenRunnable, sendLogout);
            } else {
                if (stopLogoutListenRunnable) {
                    ThirdIMCore.userName = UserSession.getInstance().getUsername();
                    if (UserNetInfo.context == null) {
                        UserNetInfo.getInstance().init(MyApplication.getInstance());
                    }
                    ThirdIMCore.clear(MyApplication.getInstance(), sendLogout);
                }
            }
        } else {
            ThirdIMCore.clear(MyApplication.getInstance(), sendLogout);
        }
    }

    /**
     * Arms a one-shot alarm 120000 ms (2 minutes) from now that broadcasts LOC_ACTION_ALARM to
     * OnLocReceiver inside this package; it does not repeat on its own. Request code 4444 with
     * FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so a second call re-arms the
     * one alarm instead of adding another. Without a location rule nothing is scheduled.
     */
    public static void scheduleLocAlarm() {
        if (MyApplication.getInstance().settings.getLocationRule() == null) {
            Log.print("无定位规则");
            return;
        }
        Log.print("开启一个 Loc Alarm !");
        AlarmManager mgr = (AlarmManager) MyApplication.getInstance()
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(MyApplication.getInstance(), OnLocReceiver.class);
        intent.setAction("LOC_ACTION_ALARM");
        intent.setPackage(MyApplication.getInstance().getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getInstance(),
                4444, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long interval = 120000;
        long firstTime = System.currentTimeMillis() + interval;
        // setExactAndAllowWhileIdle lets the alarm fire during Doze on M and later; KitKat made
        // plain set() inexact, so setExact is used there; before KitKat set() is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC_WAKEUP, firstTime, pi);
        } else {
            mgr.set(AlarmManager.RTC_WAKEUP, firstTime, pi);
        }
    }

    /**
     * 根据编码返回需要启用的入口组件名。
     */
    private static String resolveRhtxPackage(String districtCode) {
        // Compares exact strings. A null or unmatched code falls back to
        // "com.ralreno.rhtx.default", and five different codes share "com.ralreno.rhtx.ymt". Every
        // name returned here must also appear in the list in switchPackageComponents.
        if (TextUtils.equals(districtCode,
                "9811000052624478"))
            return "com.ralreno.rhtx.zxqx";
        if (TextUtils.equals(districtCode,
                "9852000046762381"))
            return "com.ralreno.rhtx.hczq";
        if (TextUtils.equals(districtCode,
                "9852000073177717"))
            return "com.ralreno.rhtx.xj";
        if (TextUtils.equals(districtCode,
                "981100006261564"))
            return "com.ralreno.rhtx.gzbjjys";
        if (TextUtils.equals(districtCode,
                "981100006228370")
                || TextUtils.equals(districtCode,
                "9852000088417514")
                || TextUtils.equals(districtCode,
                "9811000028210478")
                || TextUtils.equals(districtCode,
                "9811000039358999")
                || TextUtils.equals(districtCode,
                "9811000026132975"))
            return "com.ralreno.rhtx.ymt";
        return "com.ralreno.rhtx.default";
    }

    /**
     * Returns without action whenever needsSyncCheck() is true; otherwise push starts through
     * startPush.
     */
    public static void startPushIfNeeded() {
        if (AppSettings.needsSyncCheck()) {
            return;
        }
        startPush();
    }

    /**
     * Resolves the location-info activity from the class name held in a string resource; a missing
     * or unloadable class gives null instead of an exception.
     */
    public static Class getLocationInfoClass() {
        try {
            return Class.forName(MyApplication.getInstance().getString(
                    R.string.im_location_info_class_name));
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * OpenUDID is synced once; later calls skip it after the manager reports it is initialised.
     */
    public static void initOpenUdid() {
        if (!OpenUDID_manager.isInitialized()) {
            OpenUDID_manager.sync(MyApplication.getInstance());
        }
    }

    /**
     * Always returns an Intent; when the class cannot be resolved it has no target component, and
     * callers must expect that.
     */
    public static Intent getLocationInfoIntent(Context context) {
        Intent intent = new Intent();
        Class c = getLocationInfoClass();
        if (c != null) {
            intent.setClass(context, c);
        }
        return intent;
    }

    /**
     * PresentService is looked up by name at runtime; a missing class or a start failure is only
     * logged.
     */
    public static void startPresentService(Context context) {
        try {
            context.startService(new Intent(context,
                    Class.forName("com.ralreno.service.PresentService")));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Same runtime lookup as getLocationInfoClass, for the location-query activity; null on
     * failure.
     */
    public static Class getLocationQueryClass() {
        try {
            return Class.forName(MyApplication.getInstance().getString(
                    R.string.im_location_query_class_name));
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * 根据编码启用对应的入口组件，其余入口组件禁用（仅 com.ralreno.rhtx / com.ralreno.rhtxt 包生效）。
     */
    public static void switchPackageComponents(String districtCode) {
        // Only acts in the "com.ralreno.rhtx" and "com.ralreno.rhtxt" packages; elsewhere it is a
        // no-op. In one pass it enables exactly the component picked by resolveRhtxPackage and
        // disables every other one in the list. DONT_KILL_APP keeps the running process alive
        // while the launcher entries change. A new entry must be added both here and in
        // resolveRhtxPackage, or it is never switched.
        try {
            String curPackg = MyApplication.getInstance().getPackageName();
            if (TextUtils.equals(curPackg, "com.ralreno.rhtx")
                    || TextUtils.equals(curPackg, "com.ralreno.rhtxt")) {
                List<String> packageList = new ArrayList<String>();
                packageList.add("com.ralreno.rhtx.zxqx");
                packageList.add("com.ralreno.rhtx.hczq");
                packageList.add("com.ralreno.rhtx.xj");
                packageList.add("com.ralreno.rhtx.gzbjjys");
                packageList.add("com.ralreno.rhtx.ymt");
                packageList.add("com.ralreno.rhtx.default");
                String targetNew = resolveRhtxPackage(districtCode);
                PackageManager pm = MyApplication.getInstance().getPackageManager();
                // All six names are written on every call, including those already in the wanted
                // state.
                for (String str : packageList) {
                    if (TextUtils.equals(targetNew, str)) {
                        pm.setComponentEnabledSetting(
                                new ComponentName(MyApplication.getInstance(), str),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    } else {
                        pm.setComponentEnabledSetting(
                                new ComponentName(MyApplication.getInstance(), str),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Starts ThirdIMCore with the session's mobile; with no mobile it only logs, so push stays off
     * until a mobile is set.
     */
    public static void startPush() {
        String mPhone = UserSession.getInstance().getMobile();
        if (!TextUtils.isEmpty(mPhone)) {
            ThirdIMCore.init(MyApplication.getInstance(), mPhone);
        } else {
            Log.print("AppUtil.startPush acc.phone is empty");
        }
    }

    /**
     * Like getLocationInfoIntent: a non-null Intent, with no component when the query class is
     * missing.
     */
    public static Intent getLocationQueryIntent(Context context) {
        Intent intent = new Intent();
        Class c = getLocationQueryClass();
        if (c != null) {
            intent.setClass(context, c);
        }
        return intent;
    }

    public static void initSipUi() {
        com.ralreno.oncon.app.sip.ui.LoginStarter.startRhtxLogin();
    }

    /**
     * The login activity class is named in resources. Null is returned when it cannot be loaded;
     * logoutAndRelogin then broadcasts com.exit.app instead of opening login.
     */
    public static Intent getLoginIntent(Context context) {
        try {
            return new Intent(context, Class.forName(context.getString(
                    R.string.login_class)));
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    public static void syncMessagesIncremental() {
        syncMessages(false, false);
    }

    /**
     * Returns the fully qualified class name only if the class loads; otherwise null.
     */
    public static String getLoginClassName() {
        try {
            return Class.forName(MyApplication.getInstance().getString(
                    R.string.login_class)).getName();
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * Chooses between full and incremental contact sync. manual=true always gives a full sync.
     * Otherwise a stored contacts update version different from ApiConstants.API_VERSION gives
     * full; else a last full-sync time of 0 gives full; else isSameDay(lastSyncTime) being false
     * gives full; else incremental. Nothing runs when IM sync is off or no mobile is set.
     */
    public static void syncMessages(boolean fromResume, boolean manual) {
        if (AppSettings.imSyncEnabled) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getMobile())) {
                boolean synAll = false;
                if (manual) {
                    Log.print("手动触发通讯录全量同步");
                    synAll = true;
                } else {
                    if (!TextUtils.equals(MyApplication.getInstance().settings.getContactsUpdateVersion(), ApiConstants.API_VERSION)) {
                        Log.print("接口版本变化触发通讯录全量同步");
                        synAll = true;
                    } else {
                        long lastSyncTime = MyApplication.getInstance().settings.getSyncContactsAllLastTime();
                        if (lastSyncTime == 0) {
                            Log.print("未全量同步过触发通讯录全量同步");
                            synAll = true;
                        } else {
                            boolean isSameDay = DateUtils.isSameDay(lastSyncTime);
                            if (isSameDay == false) {
                                Log.print("当日未全量同步过触发通讯录全量同步 " + lastSyncTime);
                                synAll = true;
                            }
                        }
                    }
                }
                Log.print("AppUtil.startSynService 调用同步通讯录 " + (synAll ? "全量" : "非全量"));
                ContactsSyncHelper.startSync(fromResume, synAll);
            }
        }
    }

    /**
     * Main activity class from a resource string; null when it cannot be loaded.
     */
    public static Class getMainClass() {
        try {
            return Class.forName(MyApplication.getInstance().getString(R.string.main_class_name));
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }


    public static Intent getMainIntent(Context context) {
        Intent intent = new Intent(context, getMainClass());
        return intent;
    }

    /**
     * Returns the package name reported by PackageManager, or "" when the lookup throws
     * NameNotFoundException.
     */
    public static String getAppPackageName(final Context context) {
        String pkgName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            pkgName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * Runs only when the voice-broadcast setting is on. From O onward a background start needs
     * startForegroundService, which obliges the service to call startForeground shortly after
     * starting.
     */
    public static void startNotificationMonitor() {
        if (MyApplication.getInstance().settings.isVoiceBroadcastServiceStart()) {
            Intent intent = new Intent(MyApplication.getInstance(), NotificationMonitorService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MyApplication.getInstance().startForegroundService(intent);
            } else {
                MyApplication.getInstance().startService(intent);
            }
        }
    }

    /**
     * Reads the mobile in UserSession, whereas isSessionValid reads the persisted logined flag;
     * the two are changed at different points during login and logout.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserSession.getInstance().getMobile());
    }

    /**
     * Stops SIP, the recommendation service, three location services, conferences and
     * PresentService; stopService on a service that is not running returns without effect.
     */
    public static void stopBackgroundServices() {
        stopSipService();
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), OnLocService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), ScheduledLocService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), LocFGService.class));
        ConferenceManager.stopConfService();
        stopPresentService(MyApplication.getInstance());
    }

    public static boolean isSessionValid() {
        return MyApplication.getInstance().settings.getLogined();
    }

    /**
     * Acts only when needsSyncCheck() holds and the device is below Lollipop.
     * MyService.isRunning() is checked once outside and again inside stopLock before the stop.
     */
    public static void stopMyServiceIfNeeded(Context context) {
        if (AppSettings.needsSyncCheck()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (MyService.isRunning()) {
                    synchronized (stopLock) {
                        if (MyService.isRunning()) {
                            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), MyService.class));
                        }
                    }
                }
            }
        }
    }

    /**
     * Posted to the UI thread because exitApp and logoutAndRelogin call it from worker threads. A
     * null activity, or one that is neither BaseActivity nor FragmentBaseActivity, is ignored.
     */
    public static void hideProgressDialog(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideProgressDialog();
                    } else if (activity instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) activity).hideProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Same gate as stopMyServiceIfNeeded but with no running check and no lock; stopService on a
     * stopped service has no effect.
     */
    public static void stopMyService() {
        if (AppSettings.needsSyncCheck()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), MyService.class));
            }
        }
    }

    /**
     * Called by loginIm when the session's username differs from the IM account: the old IM core
     * is released and IM data wiped before connectIm logs in as the new user.
     */
    private static void resetImData() {
        ImCoreManager.release();
        if (ImData.isInitialized()) {
            ImData.getInstance().clearAll();
        }
        connectIm();
    }

    /**
     * Same gates as startOnLocService. Stops only OnLocService and LocFGService;
     * stopBackgroundServices also stops ScheduledLocService and NewRecommendAttentionService.
     */
    public static void stopLocServices(final Context context) {
        if (!AppSettings.enableLocation) {
            return;
        }
        if (TextUtils.isEmpty(UserSession
                .getInstance().getMobile())) {
            return;
        }
        context.stopService(new Intent(context
                , OnLocService.class));
        context.stopService(new Intent(context, LocFGService.class));
    }

    /**
     * Both singletons are requested before login, manager first. Push start is attempted after
     * login whether it succeeds or fails.
     */
    private static void connectIm() {
        ImCoreManager.getInstance();
        ImData.getInstance();
        ImCoreManager.getInstance().login(new IMLoginListener() {

            @Override
            public void onSuccess() {
                startPushIfNeeded();
            }

            @Override
            public void onError(IMLoginoutListener.ERRORCODE errcode,
                                String message) {
                startPushIfNeeded();
            }
        });
    }

    /**
     * A missing PresentService class is ignored without logging; any other failure is logged.
     */
    public static void stopPresentService(Context context) {
        try {
            context.stopService(new Intent(context, Class.forName("com.ralreno.service.PresentService")));
        } catch (ClassNotFoundException e) {

        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Order: OpenUDID, location helper, then Umeng (policy grant, init, automatic page collection,
     * OAID stored in settings whenever its callback arrives), in-house analytics, then reserved().
     * Weex and X5 start only in the main process, as judged by isMainProcess.
     */
    public static void initApp() {
        initOpenUdid();
        LocationHelper.getInstance().init(MyApplication.getInstance());
        if (AppSettings.umengEnabled) {
            UMConfigure.submitPolicyGrantResult(MyApplication.getInstance(), true);
            UMConfigure.init(MyApplication.getInstance(), UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            UMConfigure.getOaid(MyApplication.getInstance(), new OnGetOaidListener() {
                @Override
                public void onGetOaid(String s) {
                    MyApplication.getInstance().settings.setOaid(s);
                }
            });
        }
        initAnalytics();
        MyApplication.getInstance().reserved();

        if (isMainProcess(MyApplication.getInstance())) {
            if (AppSettings.weexEnabled) {
                WeexSDK weexSdk = WeexSDK.getInstance();
                if (weexSdk != null) {
                    weexSdk.init(MyApplication.getInstance());
                }
            }
            initX5(MyApplication.getInstance());
        }
    }


    /**
     * Destroys the SIP core only when SIP is enabled and the service reports it is running.
     */
    public static void stopSipService() {
        if (!AppSettings.sipEnabled) return;
        if (SipCoreService.isRunning()) {
            SipCoreService.getInstance().destroy();
        }
    }

    /**
     * Sets a 300000 ms (5-minute) send period and the enter code as channel before init, then
     * binds the account. It is also called after login, which binds the newly logged-in user's
     * name, mobile and device id.
     */
    public static void initAnalytics() {
        if (AnalyticsConfig.enabled) {
            AnalyticsAgent.sendPeriod = 300000L;
            AnalyticsAgent.setChannel(MyApplication.getInstance().settings.getEnterCode());
            AnalyticsAgent.init(MyApplication.getInstance());
            AnalyticsAgent.setAccount(UserSession.getInstance().getUsername(), UserSession.getInstance().getMobile(), DeviceUtils.getDeviceIdentifier());
        }
    }

    public static void emptyHookA() {
    }

    /**
     * Post-login start with empty selectedBar and openUrl; PostInitTask then takes its listener
     * path unless web views are disabled.
     */
    public static void startLoginInit(final Activity activity, boolean activityStart) {
        startInitAfterLogin(activity, activityStart, "", "");
    }

    public static void emptyHookB() {
    }

    public static void stopNotificationMonitor() {
        Intent intent = new Intent(MyApplication.getInstance(), NotificationMonitorService.class);
        MyApplication.getInstance().stopService(intent);
    }

    /**
     * Analytics are refreshed on the caller's thread; LoginInitTask runs on a new thread and ends
     * in PostInitTask on the UI thread, which finishes the activity.
     */
    public static void startInitAfterLogin(final Activity activity, final boolean activityStart, final String selectedBar, final String openUrl) {
        initAnalytics();
        new Thread(new LoginInitTask(activity, selectedBar, openUrl)).start();
    }

    /**
     * The opposite gate to startPushIfNeeded: group sync runs only when needsSyncCheck() is true,
     * through the IM core manager.
     */
    public static void syncGroups() {
        if (!AppSettings.needsSyncCheck()) {
            return;
        }
        ImCoreManager.getInstance().getGroupChatManager().synGroups();
    }

    /**
     * Obtains the LiveRoomManager instance when live rooms are enabled; stopNvService releases it.
     */
    public static void initNvService() {
        if (AppSettings.liveRoomEnabled) {
            LiveRoomManager.getInstance();
        }
    }

    /**
     * Re-fetches data for the current username after a language change: contact and app-list
     * syncs, company list, a manual full contact sync, app data, app-center cache and personal
     * data. The default app-list sync is skipped when the enter code is empty or "9999". After the
     * reloads are started, a local ONCON_LANGUAGE_CHANGEED broadcast goes out. Nothing runs
     * without a username.
     */
    public static void syncDataWhenChangeLanguage() {
        if (TextUtils.isEmpty(UserSession.getInstance()
                .getUsername())) {
            return;
        }
        ContactListSync contactSync =
                new ContactListSync(UserSession.getInstance()
                .getUsername());
        AppListSync appSync =
                new AppListSync(UserSession.getInstance()
                        .getUsername());
        contactSync.start();
        appSync.start();
        Log.print("call get_company_list");
        CompanyListSync.startSync();
        Log.print("AppUtil.syncDataWhenChangeLanguage 调用同步通讯录");
        syncMessages(true, true);
        AppDataSync.startSync();
        AppCenterCacheSync.startSync();
        PersonalSync.syncAll();
        String envCode = MyApplication.getInstance().settings.getEnterCode();
        if (!TextUtils.isEmpty(envCode)
                && !envCode.equals("9999")) {
            AppListSyncHelper.syncWithDefault();
        }
        AppDataHelper.reloadAppData(MyApplication.getInstance());
        sendAppLocalBroadcast(
                new Intent("ONCON_LANGUAGE_CHANGEED"));
    }

    public static void initLocation(Context context) {
        LocationHelper.getInstance();
        LocationSupport.init(context);
    }

    /**
     * After an organisation change the app data and session token are cleared before reloading, so
     * the reload and later syncs start without the old token. The OnconMe sync time is zeroed and
     * MoreFragment's cached me data removed before the forced company, person-app and homepage
     * syncs.
     */
    public static void syncDataWhenChangeOrg() {
        AppDataHelper.clearAppData(MyApplication.getInstance());
        AppSettings.sessionToken = "";
        AppDataHelper.reloadAppData(MyApplication.getInstance());
        MyApplication.getInstance().settings.setSyncOnconMeAppTime(0);
        CacheWriter.removeCache(MoreFragment.meDataKey, MyApplication.getInstance());
        Log.print("call get_company_list");
        CompanyListSync.syncCompanyList(true);
        PersonAppSyncHelper.refresh(true);
        Log.print("AppUtil.syncDataWhenChangeOrg 调用同步通讯录");
        syncMessagesIncremental();
        HomepageShowSync.checkAndSync(true);
        PersonalSync.syncAll();
    }


    public static void initY5Placeholder() {
    }

    /**
     * Runs at most once per process through x5Started. The local TBS core is installed first, then
     * the settings map (speedy class loader off, dex loader service and private class loader on)
     * is passed before initX5Environment runs with the application context; the callbacks only
     * log.
     */
    public static void initX5(Context context) {
        if (x5Started.compareAndSet(false, true)) {
            Log.print("X5 canLoad:" + QbSdk.canLoadX5(context) + ";version:" + QbSdk.getTbsVersion(context));
            installTbsCore(context);
            QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.print("no param");
                }

                @Override
                public void onViewInitFinished(boolean x5Loaded) {
                    Log.debugBoolean(x5Loaded);
                }
            };
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("use_speedy_classloader", Boolean.FALSE);
            params.put("use_dexloader_service", Boolean.TRUE);
            params.put("use_private_classloader", Boolean.TRUE);
            QbSdk.initTbsSettings(params);
            QbSdk.initX5Environment(context.getApplicationContext(), preInitCallback);
        }
    }


    /**
     * When preload is enabled and a mobile is set, requests the safety auth for that mobile; any
     * failure is logged and ignored.
     */
    public static void preloadUserData() {
        if (AppSettings.preloadEnabled) {
            if (UserSession.getInstance() != null && !TextUtils.isEmpty(UserSession.getInstance().getMobile())) {
                try {
                    UserSafetyAuthController.getInstance().getAuth(UserSession.getInstance().getMobile(), true, null);
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
    }

    /**
     * Only on 64-bit ARM and only for two package names, which get version 47501; any other
     * package keeps version 0 and nothing happens. For 47501 the target is PathUtils.getTbsDir() +
     * "tbs_047501_64.apk" and the raw resource "tbs_047501_64" is looked up; a result of -1 means
     * nothing is copied or installed. Any failure is logged.
     */
    public static void installTbsCore(Context context) {
        try {
            if (DeviceUtils.isArm64()) {
                int version = 0;
                if ("com.ralreno.rhtx".equals(context.getPackageName())
                        || "com.ralreno.aiyongzhoushangjiaduan".equals(context.getPackageName())) {
                    version = 47501;
                }
                if (version > 0) {
                    String target = PathUtils.getTbsDir() + "tbs_0" + version + "_64.apk";
                    EmojiResolver emojiResolver = new EmojiResolver(context, "raw");
                    final int resId = emojiResolver.getResourceId("tbs_0" + version + "_64");
                    if (resId != -1) {
                        FileUtils.copyRawResource(context, resId, target);
                        QbSdk.installLocalTbsCore(context, version, target);
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

     /**
      * Records the feedback event, then always opens IMMessageListActivity. Only when the cached
      * MessageBundle has both a non-empty entrance and non-empty data does it pass that data plus
      * the resource feedback label as "entrance" (not the cached entrance text). No cache, no
      * content, or either field missing or empty all fall back to AppSettings.defaultFeedbackData
      * alone.
      */
     public static void openFeedback(Context context) {
        AnalyticsAgent.onEvent(context.getApplicationContext(), AnalyticsEvent.FEEDBACK_EVENT, null, null);
        MessageBundle m = (MessageBundle) CacheWriter.readCache(CacheKeys.MESSAGE_BUNDLE, MyApplication.getInstance());
        if (m != null && m.content != null) {
            String entrance = "";
            String data = m.content.fields.get(FeedbackKeys.KEY_DATA) != null
                    ? m.content.fields.get(FeedbackKeys.KEY_DATA).text : "";
            if (m.content.fields.get(FeedbackKeys.KEY_ENTRANCE) != null) {
                entrance = m.content.fields.get(FeedbackKeys.KEY_ENTRANCE).text;
            }
            if (!TextUtils.isEmpty(entrance) && !TextUtils.isEmpty(data)) {
                Intent intent = new Intent(context, IMMessageListActivity.class);
                intent.putExtra("entrance",
                        ComponentRegistry.getInstance().getString(R.string.feedback));
                intent.putExtra("data", data);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, IMMessageListActivity.class);
                intent.putExtra("data", AppSettings.defaultFeedbackData);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, IMMessageListActivity.class);
            intent.putExtra("data", AppSettings.defaultFeedbackData);
            context.startActivity(intent);
        }
    }


    /**
     * Needs both feature flags and an enter code other than "9999"; a null enter code counts as
     * not "9999", so it passes.
     */
    public static boolean isServerEnvironment() {
        return AppSettings.featureEnabled &&
                AppSettings.secondaryFeatureEnabled &&
                !"9999".equals(MyApplication.getInstance().settings.getEnterCode());
    }

    /**
     * NameNotFoundException leaves packageInfo null and gives false; other exceptions are not
     * caught.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    /**
     * With the launcher package present, tries the launcher2 activity, then the Launcher class in
     * the same package, then the generic HOME intent; without the package it goes straight to
     * HOME.
     */
    public static void goToLauncher(Context context) {
        if (isPackageInstalled("com.android.launcher")) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(
                        "com.android.launcher",
                        "com.android.launcher2.Launcher"));
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName(
                            "com.android.launcher",
                            "com.android.launcher.Launcher"));
                    context.startActivity(intent);
                } catch (Exception e1) {
                    // 回到系统桌面
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(intent);
                }
            }
        } else {
            // 回到系统桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        }
    }

    /**
     * Like isServerEnvironment but without the secondary flag.
     */
    public static boolean isAdvancedEnabled() {
        return AppSettings.featureEnabled &&
                !"9999".equals(MyApplication.getInstance().settings.getEnterCode());
    }

    /**
     * True only with SIP enabled and a conference active or incoming, or a SIP call in progress.
     */
    public static boolean isSipEnabled() {
        return AppSettings.sipEnabled && (ConferenceManager.hasActiveConf() ||
                ConferenceManager.hasIncomingConf() ||
                SipCallManager.isCallInProgress());
    }

    /**
     * Contexts that are neither BaseActivity nor FragmentBaseActivity show nothing.
     */
    public static void showToastRes(Context context, int resContent) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).toastToMessage(resContent);
        } else if (context instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) context).toastToMessage(resContent);
        }
    }

    /**
     * Cancels notification ids 1000 and 3023; cancelling an id that is not shown has no effect.
     * After this call MyApplication.debugFlagA is true.
     */
    public static void cancelNotifications() {
        NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1000);
        if (!MyApplication.debugFlagA) {
            MyApplication.debugFlagA = true;
        }
        nm.cancel(3023);
    }

    public static boolean isMainActivity(Context context) {
        return context instanceof FragmentMainActivity;
    }

    /**
     * Same type dispatch as showToastRes, for text; any failure is logged.
     */
    public static void showToast(Context context,
                                 String content) {
        try {
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                activity.toastToMessage(content);
            } else if (context instanceof FragmentBaseActivity) {
                FragmentBaseActivity activity = (FragmentBaseActivity) context;
                activity.toastToMessage(content);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Uses the top activity and a null login-state, so the login screen opened later carries no
     * QueryLoginStateData extra.
     */
    public static void showCurrentStateDialog(int stateRes, boolean otherDeviceLogin) {
        showStateDialog(MyApplication.getInstance().activityStack.getCurrentActivity(), null, stateRes, otherDeviceLogin);
    }

    public static boolean isMainProcess() {
        return isMainProcess(MyApplication.getInstance());
    }

    /**
     * The main process's name equals the package name; processes declared with a suffix such as
     * ":remote" compare unequal.
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), ProcessNameUtil.getProcessName(context));
    }

    /**
     * Uses the current top activity; with none on the stack nothing is shown.
     */
    public static void showToastResOnUi(final int resContent) {
        final Activity activity = MyApplication.getInstance().activityStack.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastRes(activity, resContent);
                }
            });
        }
    }

    /**
     * Every logout wrapper ends here. otherDeviceLogin is forwarded into the sendIMLogout slot,
     * and resetSettings is always true, so server logout stays allowed.
     */
    public static void showStateDialog(final Activity activity,
                                       final QueryLoginStateData loginStateData,
                                       final int stateRes,
                                       final boolean otherDeviceLogin) {
        logoutOnMainThread(activity, loginStateData, stateRes, otherDeviceLogin, true);
    }

    /**
     * Compares the current thread's id with the main looper's thread id.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Same as showToastResOnUi for text, with failures logged.
     */
    public static void showToastOnUi(final String content) {
        try {
            final Activity activity = MyApplication.getInstance().activityStack.getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(activity, content);
                    }
                });
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * On the main thread logoutAndRelogin runs directly; from any other thread it is posted
     * through the activity's runOnUiThread.
     */
    public static void logoutOnMainThread(final Activity activity,
                                          final QueryLoginStateData loginStateData,
                                          final int exitStateRes,
                                          final boolean sendIMLogout,
                                          final boolean resetSettings) {
        if (isMainThread()) {
            logoutAndRelogin(activity, loginStateData, exitStateRes, sendIMLogout, resetSettings);
        } else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    logoutAndRelogin(activity, loginStateData, exitStateRes, sendIMLogout, resetSettings);
                }
            });
        }
    }

    /**
     * Stops all location first, ignoring failures, then kills its own process id.
     */
    public static void killProcess() {
        try {
            LocationHelper.getInstance().stopAllLocation();
        } catch (Exception e) {

        }
        android.os.Process.killProcess(android.os.Process.myPid());
        MobclickAgent.onKillProcess(MyApplication.getInstance());
    }

    /**
     * Failures during unregistering are logged, not thrown.
     */
    public static void unregisterLocalReceiver(Context context,
                                               BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(context);
            localBroadcastManager.unregisterReceiver(receiver);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Chain: logoutSimple and showLoginStateDialog go through here into showStateDialog with the
     * "exiting" string.
     */
    public static void logoutWithDialog(final Activity activity,
                                        final QueryLoginStateData loginStateData,
                                        final boolean otherDeviceLogin) {
        showStateDialog(activity, loginStateData, R.string.exiting, otherDeviceLogin);
    }

    public static void logoutSimple(final Activity activity,
                                    final boolean otherDeviceLogin) {
        logoutWithDialog(activity, null, otherDeviceLogin);
    }

    public static void showLoginStateDialog(final Activity activity, final QueryLoginStateData loginStateData,
                                            final boolean otherDeviceLogin) {
        logoutWithDialog(activity, loginStateData, otherDeviceLogin);
    }

    public static void handleLoginState(final QueryLoginStateData loginStateData, final int exitStateRes,
                                        final boolean otherDeviceLogin) {
        logoutCurrent(loginStateData, exitStateRes, otherDeviceLogin);
    }

    /**
     * Uses the current top activity as the one that shows the dialog and starts login.
     */
    public static void logoutCurrent(final QueryLoginStateData loginStateData,
                                     final int exitStateRes,
                                     final boolean otherDeviceLogin) {
        showStateDialog(MyApplication.getInstance().activityStack.getCurrentActivity(),
                loginStateData,
                exitStateRes,
                otherDeviceLogin);
    }

    /**
     * Two paths share the same checks and session set-up. With AppSettings.useDialogFlow the
     * previous session is first torn down by clearSessionAndFinish, which runs synchronously and
     * calls the callback from its finally; otherwise the checks run at once.
     */
    public static void login(final Activity activity,
                             final String _drivedName,
                             final String _pwd,
                             final String _countryCode,
                             final boolean _isUserNameLogin,
                             final AccountController.LoginListener _loginListener) {
        // The login start is recorded through onErrorCode before any check, so attempts with blank
        // fields are counted too.
        AnalyticsAgent.onErrorCode(activity.getApplicationContext(),
                AnalyticsEvent.LOGIN_START,
                null);
        // The waiting dialog is shown and hidden only for BaseActivity; FragmentBaseActivity
        // callers get none on this path.
        if (AppSettings.useDialogFlow) {
            if (activity instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) activity;
                ba.showProgressDialog(R.string.wait, false);
            }
            clearSessionAndFinish(true,
                    null, new FinishCallback() {

                        @Override
                        public void finish() {
                            if (activity instanceof BaseActivity) {
                                BaseActivity ba = (BaseActivity) activity;
                                ba.hideProgressDialog();
                            }
                            // A name or password that is empty or only whitespace shows "please
                            // enter" plus the field label and stops; the label depends on username
                            // or work-number login.
                            if (TextUtils.isEmpty(_drivedName) || _drivedName
                                    .trim().length() == 0) {
                                if (_isUserNameLogin) {
                                    showToast(activity, activity
                                            .getString(R.string.please_enter)
                                            + activity
                                            .getString(R.string.username_or_mobile));
                                } else {
                                    showToast(activity, activity
                                            .getString(R.string.please_enter)
                                            + activity
                                            .getString(R.string.work_number));
                                }
                                return;
                            }
                            if (TextUtils.isEmpty(_pwd)
                                    || _pwd.trim().length() == 0) {
                                showToast(activity, activity
                                        .getString(R.string.please_enter)
                                        + activity
                                        .getString(R.string.password));
                                return;
                            }
                            // UserSession is reset before new credentials go in, so fields from a
                            // previous account do not carry over; login type "0" stores the name
                            // as username, "1" as mobile.
                            UserSession
                                    .getInstance()
                                    .reset();
                            if (_isUserNameLogin) {
                                UserSession
                                        .getInstance()
                                        .setLoginType("0");
                                UserSession
                                        .getInstance()
                                        .setUsername(_drivedName);
                            } else {
                                UserSession
                                        .getInstance()
                                        .setLoginType("1");
                                UserSession
                                        .getInstance()
                                        .setMobile(_drivedName);
                            }
                            try {
                                UserSession
                                        .getInstance()
                                        .setPassword(_pwd);
                                // Country code: "+86" becomes "0086" because every "+" is replaced
                                // by "00"; "0852" is kept as is; an empty code, or any mobile
                                // login, gets "0086".
                                if (_isUserNameLogin) {
                                    if (!TextUtils
                                            .isEmpty(_countryCode)) {
                                        UserSession
                                                .getInstance()
                                                .setCountryCode(
                                                        _countryCode
                                                                .startsWith("+") ?
                                                                _countryCode.replace(
                                                                        "+",
                                                                        "00") :
                                                                _countryCode);
                                    } else {
                                        UserSession
                                                .getInstance()
                                                .setCountryCode("0086");
                                    }
                                } else {
                                    UserSession
                                            .getInstance()
                                            .setCountryCode("0086");
                                }
                            } catch (Exception e) {
                                Log.w(AppSettings.TAG, e.getMessage(), e);
                            }
                            // A new AccountController is made per attempt with the caller's
                            // listener; login is called with 30000, an empty string, false and
                            // LoginMode.Pwd.
                            AccountController ac = new AccountController(
                                    activity);
                            AccountController.LoginListener listener =
                                    _loginListener;
                            ac.setLoginListener(listener);
                            UserSession.getInstance()
                                    .setPassword(_pwd);
                            ac.login(UserSession.getInstance(),
                                    true, 30000, "", false, AccountController.LoginMode.Pwd);
                        }
                    });
        } else {
            // Non-dialog path: the same checks and set-up as the callback above, run at once on
            // the caller's thread.
            if (TextUtils.isEmpty(_drivedName) || _drivedName
                    .trim().length() == 0) {
                if (_isUserNameLogin) {
                    showToast(activity, activity
                            .getString(R.string.please_enter)
                            + activity
                            .getString(R.string.username_or_mobile));
                } else {
                    showToast(activity, activity
                            .getString(R.string.please_enter)
                            + activity
                            .getString(R.string.work_number));
                }
                return;
            }
            if (TextUtils.isEmpty(_pwd)
                    || _pwd.trim().length() == 0) {
                showToast(activity, activity
                        .getString(R.string.please_enter)
                        + activity
                        .getString(R.string.password));
                return;
            }
            UserSession
                    .getInstance()
                    .reset();
            if (_isUserNameLogin) {
                UserSession
                        .getInstance()
                        .setLoginType("0");
                UserSession
                        .getInstance()
                        .setUsername(_drivedName);
            } else {
                UserSession
                        .getInstance()
                        .setLoginType("1");
                UserSession
                        .getInstance()
                        .setMobile(_drivedName);
            }
            try {
                UserSession
                        .getInstance()
                        .setPassword(_pwd);
                if (_isUserNameLogin) {
                    if (!TextUtils
                            .isEmpty(_countryCode)) {
                        UserSession
                                .getInstance()
                                .setCountryCode(
                                        _countryCode
                                                .startsWith("+") ?
                                                _countryCode.replace(
                                                        "+",
                                                        "00") :
                                                _countryCode);
                    } else {
                        UserSession
                                .getInstance()
                                .setCountryCode("0086");
                    }
                } else {
                    UserSession
                            .getInstance()
                            .setCountryCode("0086");
                }
            } catch (Exception e) {
                Log.w(AppSettings.TAG, e.getMessage(), e);
            }
            AccountController ac = new AccountController(
                    activity);
            AccountController.LoginListener listener =
                    _loginListener;
            ac.setLoginListener(listener);
            UserSession.getInstance()
                    .setPassword(_pwd);
            ac.login(UserSession.getInstance(),
                    true, 30000, "", false, AccountController.LoginMode.Pwd);
        }
    }

    /**
     * Always a full logout. The exiting mark is true whatever AppSettings.exitToLogin says. On a
     * worker thread it clears the web JS APIs, services, IM (listen runnable flag always true),
     * live room, notifications and polling, then session, token, logout controller, IM data, SINA
     * authorisation, contacts and video room state.
     */
    public static void logoutAndRelogin(final Activity activity,
                                        final QueryLoginStateData loginStateData,
                                        final int stateRes,
                                        final boolean sendIMLogout,
                                        final boolean resetSettings) {
        try {
            showProgressDialogRes(activity, stateRes);
            AppDataHelper.setExiting(activity, true);
            NoEnterStatus.resetStatus();

            Thread th = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        WebJsApiManager.clear();
                        stopBackgroundServices();
                        clearImConnection(true, sendIMLogout);
                        // Server logout needs resetSettings as well as forced-or-online;
                        // showStateDialog always passes true.
                        if (AppSettings.forceServerLogout || !AppSettings.offlineMode) {
                            if (resetSettings) {
                                logoutServer();
                            }
                        }
                        stopNvService();
                        cancelNotifications();
                        stopChatServiceIfNeeded();
                        if (AppSettings.clearSessionFlagA ||
                                AppSettings.clearSessionFlagB) {
                            AppSettings.sessionToken = "";
                        }
                        stopMyServiceIfNeeded(MyApplication.getInstance());
                        UserSession.getInstance().reset();
                        UserSession.getInstance().clearToken();
                        LogoutController.getInstance().clear();
                        MyApplication.getInstance().settings.setLogined(false);
                        ImCoreManager.release();
                        AppSettings.sessionToken = "";
                        if (ImData.isInitialized()) {
                            ImData.getInstance().clearAll();
                        }
                        removeWeiboAuthors(activity);
                        MyApplication.getInstance().settings.setLogined(false);
                        if (ContactController.hasInstance()) {
                            ContactController.getInstance(MyApplication.getInstance()).onDestroy();
                        }
                        if (VideoRoomManager.isActive()) {
                            VideoRoomManager.getInstance().onDestroy();
                        }
                        AppSettings.illegalAccountData = null;
                        AppController.exitUniMp();
                        AppController.clearVideoChannel();
                    } catch (Throwable e) {
                        Log.error(e);
                    } finally {
                        hideProgressDialog(activity);
                        // Only an app in the foreground reopens login, with the login-state extra
                        // when one was given; in the background, or when the login class cannot be
                        // loaded, the com.exit.app broadcast goes out instead.
                        if (MyApplication.getInstance().isAppInForeground()) {
                            Intent intent = getLoginIntent(activity);
                            if (intent != null) {
                                if (loginStateData != null) {
                                    intent.putExtra("QueryLoginStateData",
                                            loginStateData);
                                    activity.startActivity(intent);
                                } else {
                                    activity.startActivity(intent);
                                }
                            } else {
                                Intent i = new Intent();
                                i.setAction("com.exit.app");
                                sendLocalBroadcast(activity, i);
                            }
                        } else {
                            Intent i = new Intent();
                            i.setAction("com.exit.app");
                            sendLocalBroadcast(activity, i);
                        }
                    }
                }
            });
            th.start();
            // Zeroed on the caller's thread at once; checkGestureLock reads both values on the
            // next resume.
            MyApplication.getInstance().lastActiveTime = 0;
            MyApplication.getInstance().settings.setLockTime(0);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Without needsSyncCheck() it just starts push. Otherwise an existing IM manager for the same
     * username reconnects, a different username resets IM data and connects anew, and no manager
     * connects fresh. Exceptions, including a NullPointerException from a null session username,
     * are logged.
     */
    public static void loginIm() {
        if (!AppSettings.needsSyncCheck()) {
            startPush();
            return;
        }
        try {
            if (ImCoreManager.isInitialized()) {
                if (!UserSession.getInstance()
                        .getUsername()
                        .equals(ImCoreManager.getInstance()
                                .getAccount()
                                .getUsername())) {
                    resetImData();
                } else {
                    Log.print("AppUtil.loginIM 调用XMPPConnection连接管理线程连接");
                    ImCoreManager.getInstance().requestConnect(true, false);
                }
            } else {
                connectIm();
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Only a response code of "0" counts as success and clears SessionStore; any other code just
     * logs and leaves SessionStore as it was. The call waits for the response on the calling
     * thread.
     */
    public static void logoutServer() {
        if ("0".equals(new UserLoginApi(MyApplication.getInstance()).logoutContact().getCode())) {
            Log.debug("", "登出成功");
            SessionStore.clear();
        } else {
            Log.debug("", "登出失败");
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON following the keep-screen-on setting; clearSecureFlag
     * always clears it.
     */
    public static void setSecureFlag(Activity activity) {
        if (MyApplication.getInstance().settings.isAppScreenKeepOn()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * True when any of location, SIP or the debug flag is on; scheduleSyncJob uses it as a gate.
     */
    public static boolean isDebugBuild() {
        return AppSettings.enableLocation || AppSettings.sipEnabled || AppSettings.debugFlag;
    }

    /**
     * Lists every package sharing this app's uid, logs them and reports whether this package is
     * the first in that list; without a shared uid the list holds only this package, giving true.
     * Any failure is logged and also gives true.
     */
    public static boolean isDefaultPackage(Context context) {
        try {
            String pManager = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            int uid = pm.getApplicationInfo(pManager,
                    PackageManager.GET_META_DATA).uid;
            final String[] sharedPkgList = pm.getPackagesForUid(uid);
            final StringBuffer sb = new StringBuffer();
            for (final String str : sharedPkgList) {
                sb.append("\n");
                sb.append(str);
            }

            boolean isDefaultPkg = pManager.equals(sharedPkgList[0]);
            final String msg = sb.append("\nisDefaultPkg[" + isDefaultPkg + "]").toString();
            Log.print(msg);
            return isDefaultPkg;
        } catch (Throwable e) {
            Log.error(e);
        }
        return true;
    }

    /**
     * VideoPlayActivity receives these exact keys, mixing camelCase and snake_case; renaming one
     * breaks the hand-over.
     */
    public static void startVideoPlay(Context context, String coverPath, String coverUrl, String localPath
            , String remoteUrl, String downloadUrl) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("coverPath", coverPath);
        intent.putExtra("coverUrl", coverUrl);
        intent.putExtra("local_path", localPath);
        intent.putExtra("remote_url", remoteUrl);
        intent.putExtra("download_url", downloadUrl);
        context.startActivity(intent);
    }

    public static void clearSecureFlag(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Turns Umeng logging off, then pre-initialises with UMENG_APPKEY and UMENG_CHANNEL from the
     * manifest meta-data. Without meta-data it returns; any failure is printed, not thrown.
     */
    public static void preInitUmeng(final Context context) {
        if (AppSettings.umengEnabled) {
            try {
                UMConfigure.setLogEnabled(false);
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                if (metaData == null) return;
                UMConfigure.preInit(context,
                        metaData.getString("UMENG_APPKEY"),
                        metaData.getString("UMENG_CHANNEL"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous teardown on the caller's thread: services, IM (listen runnable flag true,
     * cancelLoginBroadcast as sendLogout), live room, notifications, polling, then session reset
     * and token clear. An exception skips the remaining steps and is logged; the finally still
     * dismisses the given dialog and calls the callback, whose own errors are printed.
     */
    public static void clearSessionAndFinish(final boolean cancelLoginBroadcast,
                                             final ProgressDialog progressDialog,
                                             final FinishCallback callback) {
        try {
            stopBackgroundServices();
            clearImConnection(true, cancelLoginBroadcast);
            stopNvService();
            cancelNotifications();
            stopChatServiceIfNeeded();
            UserSession
                    .getInstance()
                    .reset();
            UserSession.getInstance().clearToken();
        } catch (Exception e) {
            Log.w(AppSettings.TAG, e.getMessage(), e);
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
                getLoginClassName();
            }
            if (callback != null) {
                try {
                    callback.finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the LiveRoomManager obtained in initNvService.
     */
    public static void stopNvService() {
        if (AppSettings.liveRoomEnabled) {
            LiveRoomManager.release();
        }
    }

    /**
     * The cleaner implementation is picked by the class-name string; its context is set before
     * dealCache runs.
     */
    public static void clearCache() {
        ClearCacheDealer cleaner =
                ClearCacheDealer.getInstance("com.ralreno.core.util.js.cmcc.SXClearCache");
        cleaner.setContext(MyApplication.getInstance());
        cleaner.dealCache();
    }

    /**
     * Receivers registered here see only intents sent through LocalBroadcastManager in this
     * process, such as sendLocalBroadcast; failures are logged.
     */
    public static void registerLocalReceiver(Context context,
                                             BroadcastReceiver receiver,
                                             IntentFilter filter) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(context);
            localBroadcastManager.registerReceiver(receiver, filter);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Null-safe; a failing close is logged, not thrown.
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }

    /**
     * Only BaseActivity and FragmentBaseActivity can drop the authorisation, and only when the
     * SINA platform is configured; any other activity, or null, is skipped.
     */
    public static void removeWeiboAuthors(Activity activity) {
        if (activity instanceof BaseActivity) {
            boolean config = PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured();
            if (config) {
                ((BaseActivity) activity).removeWeiboAuthors();
            }
        } else if (activity instanceof FragmentBaseActivity) {
            boolean config = PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured();
            if (config) {
                ((FragmentBaseActivity) activity).removeWeiboAuthors();
            }
        }
    }

    /**
     * Closes the DatabaseManager instance when getInstance returns one.
     */
    public static void releaseZz() {
        DatabaseManager zz = DatabaseManager.getInstance();
        if (zz != null) {
            zz.close();
        }
    }

    /**
     * Blanks a subset of the fields applyServerConfig writes; SIXmppAccout.host,
     * MeetingController.commonHttpsUrl, editSchoolInfoUrl and AnalyticsConfig.uploadUrl keep their
     * values.
     */
    public static void clearServerConfig() {
        // 清空内存中的服务器地址
        ApiConstants.sipDomain = "";
        ApiConstants.imDomain = "";
        ApiConstants.conferenceDomain = "";
        ApiConstants.commonHttps = "";
        NetInterface.common_https = "";
        FastdfsHttp.UPLOAD_URL = "";
        FastdfsHttp.DOWNLOAD_URL = "";
        NetConnectMan.HTTP_ADDRESS = "";
        NetConnectMan.UPLOAD_URL = "";
        AppSettings.teamBuildUrlTemplate = "";
        AppSettings.managementUrlTemplate = "";
        AppSettings.exitCompanyUrlTemplate = "";
        AppSettings.officeUrlTemplate = "";
        AppSettings.publishActivityUrl = "";
        AppSettings.publishTopicUrl = "";
        AppSettings.addressTestUrl = "";
        AppSettings.clubUrl = "";
        AppSettings.fileServiceUrl = "";
        AppSettings.reportRequestUrl = "";
        AppSettings.syncContactPutUrl = "";
        AppSettings.syncContactGetUrl = "";
        AppSettings.connectionsCardUrl = "";
        AppSettings.signOtherUrl = "";
        AppSettings.signRalrenoUrl = "";
        AppSettings.masPushUrl = "";
        AppSettings.qrcodePrefix = "";
    }



    /**
     * Decrypts with AppSettings.qrcodeKey and expects "mobile,name". Text that splits into exactly
     * two parts either adds a known contact or member through ContactHelper, or opens
     * AddFriendActivity with the normalised mobile and the name. Text with no comma, or any split
     * into other than two parts, does nothing.
     */
    public static void handleQrCode(String qrCodeContent) {
        String decryptText = CryptoUtil.decrypt(qrCodeContent,
                AppSettings.qrcodeKey);
        String[] decryptTextArray;
        if (decryptText.contains(",")) {
            decryptTextArray = decryptText.split(",");
            if (2 == decryptTextArray.length) {
                if (ContactController.isKnownContactOrMember(decryptTextArray[0], false)) {
                    PersonInfoData data = new PersonInfoData();
                    data.mobile = StringUtils.normalizeMobile(decryptTextArray[0]);
                    data.name = decryptTextArray[1];
                    data.isQRCode = true;
                    ContactHelper.addContact(MyApplication.getInstance(),
                            data.mobile);
                } else {
                    Intent intent = new Intent(MyApplication.getInstance(), AddFriendActivity.class);
                    // The start goes through the application context, not an activity, so NEW_TASK
                    // is required.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("qrcode_mobile",
                            StringUtils.normalizeMobile(decryptTextArray[0]));
                    intent.putExtra("qrcode_name",
                            decryptTextArray[1]);
                    intent.putExtra("isQRCode", true);
                    MyApplication.getInstance().startActivity(intent);
                }
            }
        }
    }

    /**
     * A system broadcast limited to this package by setPackage, so it reaches receivers in any of
     * the app's processes; a null intent is ignored.
     */
    public static void sendAppBroadcast(Context context, final Intent intent) {
        if (intent != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    private static void copyActivityExtrasDefault(final Activity activity, final Intent intent) {
        copyActivityExtras(activity, intent, "", "");
    }

    /**
     * Delivered only to receivers registered through LocalBroadcastManager in this process; the
     * logout paths send com.exit.app this way.
     */
    public static void sendLocalBroadcast(Context context, final Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Copies menu_tag and encryptInfo from the activity's launch intent when present, and sets
     * selectedBar and openUrl only when non-empty, so empty values never overwrite extras already
     * on the intent.
     */
    static void copyActivityExtras(final Activity activity,
                                   final Intent intent,
                                   final String selectedBar,
                                   final String openUrl) {
        if (activity.getIntent().hasExtra("menu_tag"))
            intent.putExtra("menu_tag", activity.getIntent().getStringExtra("menu_tag"));
        if (activity.getIntent().hasExtra("encryptInfo"))
            intent.putExtra("encryptInfo", activity.getIntent().getStringExtra("encryptInfo"));
        if (!TextUtils.isEmpty(selectedBar))
            intent.putExtra("selectedBar", selectedBar);
        if (!TextUtils.isEmpty(openUrl))
            intent.putExtra("openUrl", openUrl);
    }

    /**
     * Local broadcast through the application context, for callers without an activity.
     */
    public static void sendAppLocalBroadcast(Intent intent) {
        sendLocalBroadcast(MyApplication.getInstance(), intent);
    }

    /**
     * Same copy-then-iterate pattern as the other notifiers, calling onAppStarted().
     */
    public static void notifyAppStarted() {
        List objs = new ArrayList();
        objs.addAll(MyApplication.getInstance().getListeners("LISTENER_AppMode"));
        for (int i = 0; i < objs.size(); i++) {
            try {
                if (objs.get(i) != null) {
                    AppModeListener l = (AppModeListener) objs.get(i);
                    l.onAppStarted();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * "Default" or autoDetect uses MyApplication.currentLanguage and stores "Default"; otherwise
     * the given language is used and stored. The split result is logged, then its first two parts
     * build the Locale, e.g. parts "zh" and "CN" give zh_CN, and the context's resources are
     * updated with it.
     */
    public static void setLocale(Context context, String language, boolean autoDetect) {
        Log.print(language + "," + autoDetect);
        if ("Default".equals(language) || autoDetect) {
            String[] ss = AppLocaleUtils.splitLocale(MyApplication.getInstance().currentLanguage);
            String value = "";
            if (ss == null) {
                value = "split is null";
            } else if (ss.length == 0) {
                value = "split lenth is 0";
            } else if (ss.length == 1) {
                value = ss[0];
            } else {
                value = ss[0] + "," + ss[1];
            }
            Log.print(value);
            Locale locale = new Locale(ss[0], ss[1]);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            context.getResources().updateConfiguration(config, dm);
            MyApplication.getInstance().settings.setDefaultLanguage("Default");
        } else {
            String[] ss = AppLocaleUtils.splitLocale(language);
            String value = "";
            if (ss == null) {
                value = "split is null";
            } else if (ss.length == 0) {
                value = "split lenth is 0";
            } else if (ss.length == 1) {
                value = ss[0];
            } else {
                value = ss[0] + "," + ss[1];
            }
            Log.print(value);
            Locale locale = new Locale(ss[0], ss[1]);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            context.getResources().updateConfiguration(config, dm);
            MyApplication.getInstance().settings.setDefaultLanguage(language);
        }
    }

    /**
     * Reads the mobile, so the logout paths call it before UserSession.reset().
     */
    public static void stopChatServiceIfNeeded() {
        if (TextUtils.isEmpty(UserSession.getInstance().getMobile())) {
            return;
        }
        if (BackgroundService.isRunning()) {
            BackgroundService.getInstance().stopPolling();
        }
    }

    /**
     * 把服务器下发的地址配置写入 AppSettings、ApiConstants 等。
     * key 为服务器下发的键名，value 为对应地址。
     */
    public static void applyServerConfig(HashMap<String, String> map) {
        // A missing key sets its field to null, since HashMap.get returns null. The exceptions are
        // IM_HOST, which falls back to IM_DOMAIN; EDIT_SCHOOL_INFO, which falls back to ""; and
        // ANALYTICS_UPLOAD, which leaves AnalyticsConfig.uploadUrl unchanged when absent or empty.
        ApiConstants.sipDomain = map.get("SIP_DOMAIN");
        ApiConstants.imDomain = map.get("IM_DOMAIN");
        // The IM_HOST fallback reads ApiConstants.imDomain, so IM_DOMAIN is assigned first.
        SIXmppAccout.host = map.containsKey("IM_HOST") ? map.get("IM_HOST") : ApiConstants.imDomain;
        ApiConstants.conferenceDomain = map.get("CONFERENCE_DOMAIN");
        ApiConstants.commonHttps = map.get("common_https");
        // common_https feeds three fields in different classes; they are kept in step here.
        NetInterface.common_https = map.get("common_https");
        MeetingController.commonHttpsUrl = map.get("common_https");
        FastdfsHttp.UPLOAD_URL = map.get("UPLOAD_URL");
        FastdfsHttp.DOWNLOAD_URL = map.get("DOWNLOAD_URL");
        NetConnectMan.HTTP_ADDRESS = map.get("HTTP_ADDRESS");
        NetConnectMan.UPLOAD_URL = map.get("UPLOAD_URL_ONLOC");
        AppSettings.teamBuildUrlTemplate = map.get("NOW_CREATE_TEAM");
        AppSettings.managementUrlTemplate = map.get("NOW_MANAGER_TEAM");
        AppSettings.exitCompanyUrlTemplate = map.get("CLOSE_TEAM");
        AppSettings.officeUrlTemplate = map.get("PERSION_INFO");
        AppSettings.publishActivityUrl = map.get("PUBLISH_ACTIVITY");
        AppSettings.publishTopicUrl = map.get("PUBLISH_TOPIC");
        AppSettings.addressTestUrl = map.get("address_test");
        AppSettings.clubUrl = map.get("URL_CLUB");
        AppSettings.fileServiceUrl = map.get("URL_FILE_SERVICE");
        AppSettings.editSchoolInfoUrl = map.containsKey("EDIT_SCHOOL_INFO") ?
                map.get("EDIT_SCHOOL_INFO") : "";
        AppSettings.reportRequestUrl = map.get("url_report_request");
        AppSettings.syncContactPutUrl = map.get("address_syncpersonalcontact_put");
        AppSettings.syncContactGetUrl = map.get("address_syncpersonalcontact_get");
        AppSettings.connectionsCardUrl = map.get("CONNECTINOS_CARD_ADDRESS");
        AppSettings.signOtherUrl = map.get("sign_other_address");
        AppSettings.signRalrenoUrl = map.get("sign_ralreno_address");
        AppSettings.masPushUrl = map.get("mas_push");
        AppSettings.qrcodePrefix = map.get("QRCODE_PREFIX");
        if (map.containsKey("ANALYTICS_UPLOAD") && !TextUtils.isEmpty(map.get("ANALYTICS_UPLOAD"))) {
            AnalyticsConfig.uploadUrl = map.get("ANALYTICS_UPLOAD");
        }
    }


    /**
     * Same notifier pattern, calling onAppReady(), with an outer catch that logs failures outside
     * the loop.
     */
    public static void notifyAppReady() {
        try {
            List objs = new ArrayList();
            objs.addAll(MyApplication.getInstance().getListeners("LISTENER_AppMode"));
            for (int i = 0; i < objs.size(); i++) {
                try {
                    if (objs.get(i) != null) {
                        AppModeListener l = (AppModeListener) objs.get(i);
                        l.onAppReady();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Acts only on resume, for a session with a username, and only when this context is the
     * activity on top. Lock modes 0 and 1 take the home-key path; any other mode takes the
     * lock-type path, and only when AppSettings.lockEnabled.
     */
    public static void checkGestureLock(Context context, boolean isResumed) {
        if (isResumed) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                if (MyApplication.getInstance().activityStack.getCurrentActivity() == context) {
                    int mode = GestureLockSetActivity.getLockMode();
                    LockPatternStore patternPref = new LockPatternStore(context);
                    if (mode == 0 || mode == 1) {
                        // After a HOME event with a recorded activity time, and either no timeout
                        // locking or at most homeLockTimeoutMs elapsed, a saved pattern only
                        // refreshes lastActiveTime, while no saved pattern opens
                        // LockPatternActivity. Every other case (a screen event, a zero time, a
                        // timeout) opens LockPatternActivity.
                        if (ScreenOrHomeReceiver.lastEvent == ScreenOrHomeReceiver.EVENT_HOME && MyApplication.getInstance().lastActiveTime != 0 &&
                                (!ScreenOrHomeReceiver.lockAfterTimeout || System.currentTimeMillis() - MyApplication.getInstance().lastActiveTime <= AppSettings.homeLockTimeoutMs)) {
                            if (!TextUtils.isEmpty(patternPref.getSavedPattern())) {
                                MyApplication.getInstance().lastActiveTime = System.currentTimeMillis();
                            } else {
                                context.startActivity(new Intent(context, LockPatternActivity.class));
                            }
                        } else {
                            context.startActivity(new Intent(context, LockPatternActivity.class));
                        }
                    } else if (AppSettings.lockEnabled) {
                        int lockType = MyApplication.getInstance().settings.getHandLockType();
                        // lastActiveTime is overwritten from the persisted lock time, which
                        // exitApp and logoutAndRelogin set to 0.
                        MyApplication.getInstance().lastActiveTime = MyApplication.getInstance().settings.getLockTime();
                        // A zero lock time means no earlier activity: with lock type 2 and no
                        // saved pattern the pattern screen opens; otherwise now is stored as the
                        // lock time.
                        if (MyApplication.getInstance().lastActiveTime == 0) {
                            if (TextUtils.isEmpty(patternPref.getSavedPattern()) && lockType == 2) {
                                context.startActivity(new Intent(context, LockPatternActivity.class));
                            } else {
                                MyApplication.getInstance().settings.setLockTime(System.currentTimeMillis());
                            }
                        } else {
                            // Locks when lock-on-home is on and the last event was not HOME, or
                            // when timeout locking is on and more than getLockMinutes() minutes
                            // have passed; 60L keeps the product in long arithmetic. Example: 5
                            // minutes gives 5*60*1000 = 300000 ms, so a gap of 300001 ms locks and
                            // 300000 ms does not.
                            if ((AppSettings.lockOnHomeEnabled && ScreenOrHomeReceiver.lastEvent != ScreenOrHomeReceiver.EVENT_HOME) ||
                                    (ScreenOrHomeReceiver.lockAfterTimeout && System.currentTimeMillis() - MyApplication.getInstance().lastActiveTime >
                                            MyApplication.getInstance().settings.getLockMinutes() * 60L * 1000L)) {
                                // Lock type 2 with a saved pattern opens the pattern screen;
                                // otherwise LoginActivity opens with EXTRA_DESTORY false.
                                if (!TextUtils.isEmpty(patternPref.getSavedPattern()) && lockType == 2) {
                                    context.startActivity(new Intent(context, LockPatternActivity.class));
                                } else {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("EXTRA_DESTORY", false);
                                    context.startActivity(intent);
                                }
                            } else {
                                // No lock needed, so the stored lock time becomes now and the next
                                // timeout counts from this resume.
                                MyApplication.getInstance().settings.setLockTime(System.currentTimeMillis());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls stopAll on the LiveRoomManager instance when live rooms are enabled.
     */
    public static void startNvService() {
        if (AppSettings.liveRoomEnabled) {
            LiveRoomManager.getInstance().stopAll();
        }
    }

    /**
     * Non-cancellable dialog with the given string, posted to the UI thread so worker threads can
     * call it; unsupported activity types and null are ignored.
     */
    public static void showProgressDialogRes(final Activity activity, final int stateRes) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showProgressDialog(stateRes, false);
                    } else if (activity instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) activity).showProgressDialog(stateRes, false);
                    }
                }
            });
        }
    }

    // ---- the post-login steps and helpers under the names their callers use

    public static void prepareLaunch() { notifyAppStarted(); }
    /**
     * These wrappers only forward; their gates and side effects are those of the methods they
     * call.
     */
    public static void initPush() { startPushIfNeeded(); }
    public static void initIm() { loginIm(); }
    public static void initSip() { initSipUi(); }
    public static void initNotice() { startNotificationMonitor(); }
    public static void startContactSync() { syncMessagesIncremental(); }
    public static void startFullContactSync(boolean fromResume, boolean manual) { syncMessages(fromResume, manual); }
    public static void startRelatedSync() { syncGroups(); }
    public static void syncPersonalContacts() { PersonalSync.syncAll(); }
    public static void releaseResources() { releaseZz(); }
    public static void openCustomerService(Context context) { openFeedback(context); }
    public static void backToDesktop(Context context) { goToLauncher(context); }
    public static boolean isNewUI(Context context) { return isMainActivity(context); }
    public static boolean isFriendCircleEnabled() { return AppSettings.friendCircleEnabled; }
    public static void logout(Activity activity, boolean otherDeviceLogin) { logoutSimple(activity, otherDeviceLogin); }

    /** The app's own notifications (token invalid, ...) go to the receivers registered locally. */
    public static void sendBroadcast(Context context, Intent intent) { sendLocalBroadcast(context, intent); }
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) { registerLocalReceiver(context, receiver, filter); }
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) { unregisterLocalReceiver(context, receiver); }

    /** Loads the IM settings again, for the account now logged in. */
    public static void initConfig() {
        com.ralreno.oncon.api.core.im.core.IMConfig.getInstance().loadConfig(MyApplication.getInstance());
    }

    /** Puts the gateway tokens saved by the last online login (TokenStore) back in use. */
    public static void restoreTokens(HashMap<String, String> tokens) {
        // A null or empty map leaves SessionStore untouched; otherwise the entries are wrapped in
        // a JSONObject and handed to updateFromJson.
        if (tokens != null && !tokens.isEmpty()) {
            SessionStore.getInstance().updateFromJson(new org.json.JSONObject(tokens));
        }
    }

    /** The app lists reload their data (AppDataHelper.reloadAppData); icons too when asked. */
    public static void refreshAppIcons(boolean force, boolean notify) {
        AppDataHelper.reloadAppData(MyApplication.getInstance());
    }

    public static void refreshAppList() {
        AppDataHelper.reloadAppData(MyApplication.getInstance());
    }
}

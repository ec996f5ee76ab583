/*
 * Sets up process-wide state for the app. attachBaseContext runs first: on API 24+ it wraps the
 * base context with the chosen locale, and on older releases it installs MultiDex. onCreate then
 * publishes the instance and sets up logging, the shared settings and the activity stack. It
 * registers broadcast receivers, most of them only in the main process, runs slower setup on a
 * background thread, and starts push, SIP, polling and the video channel. Listeners are kept in
 * ordered lists per string key in listenersByKey. onConfigurationChanged handles system language
 * changes.
 */
package com.ralreno.oncon.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AppContextHolder;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.LocaleConfig;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.glide.ImageLoader;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.receiver.PhoneStateReceiver;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.receiver.ScreenReceiver;
import com.ralreno.oncon.receiver.TimeTickReceiver;
import com.ralreno.oncon.update.UpdateServiceReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import me.weishu.reflection.Reflection;

import org.linphone.receivers.IncomingCallNotiTimeoutReceiver;
import org.linphone.utils.ActivityMonitor;

import unnamed.AppModeListener;
import unnamed.ComponentRegistry;
import unnamed.ContactObserver;
import unnamed.ExcludedNames;
import unnamed.FeatureFlags;
import unnamed.NetworkUtil;
import unnamed.PreferencesManager;
import unnamed.ServiceManager;

public class MyApplication extends Application {

    public static boolean debugFlagB;
    public static boolean debugFlagA;
    // The app update download: running, and asked to stop.
    public static volatile boolean updateDownloading;
    /**
     * Both flags are volatile, so a write on one thread is seen by any other thread without
     * locking.
     */
    public static volatile boolean stopDownload;

    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static MyApplication instance = null;

    private OnNotiReceiver notiReceiver;
    private TimeTickReceiver timeTickReceiver;
    private ScreenReceiver screenReceiver;
    private PhoneStateReceiver phoneStateReceiver;
    private PhoneStateListener phoneStateListener;
    private UpdateServiceReceiver updateReceiver;

    private ActivityMonitor activityMonitor;
    private IncomingCallNotiTimeoutReceiver callTimeoutReceiver;

    private TelephonyManager telephonyManager;

    public ContactObserver contactObserver;

    /**
     * Maps a string key to an ordered list of listener objects of any type; for example, the
     * app-mode listener is stored under "LISTENER_AppMode".
     */
    public HashMap<String, ArrayList> listenersByKey = new HashMap<String, ArrayList>();
    private AppModeListener appModeListener;

    public PreferencesManager settings;
    // The same settings object under the names that some callers use.
    public PreferencesManager accountSettings;
    public PreferencesManager settingData;

    public ActivityStackManager activityStack;

    public long lastActiveTime = 0;

    public String currentLanguage;
    public String currentTag;

    public static final String PLACEHOLDER = "___________";

    public MyApplication() {
    }

    public void registerListener(String key, Object listener) {
        addListener(key, listener);
    }

    public void unregisterListener(String key, Object listener) {
        removeListener(key, listener);
    }

    /**
     * After a login, the app-level services that onCreate starts for a saved auto-login: the
     * push-click listener, the polling and the video channel. Push, IM and SIP are started by the
     * caller.
     */
    public void initAfterLogin() {
        ImCoreManager.registerThirdPushListener();
        AppUtil.startPollingService();
        Log.info("Myapplication.initMyyuleVideoChannel.3");
        AppController.initVideoChannel();
    }

    public void addListener(String key, Object listener) {
        addListenerAt(key, listener, -1);
    }

    /**
     * A null listener or an empty key is ignored. An index of -1 appends; any other index inserts
     * at that position and shifts later entries, and an index beyond the list size throws
     * IndexOutOfBoundsException. Duplicates are allowed.
     */
    public void addListenerAt(String key, Object listener, int index) {
        if (listener == null || TextUtils.isEmpty(key)) {
            return;
        }
        ArrayList list = listenersByKey.get(key);
        if (list == null) {
            list = new ArrayList();
            listenersByKey.put(key, list);
        }
        if (index == -1) {
            list.add(listener);
        } else {
            list.add(index, listener);
        }
    }

    private void initActivityMonitor() {
        // Guards against registering the lifecycle callbacks twice, which would count each
        // activity event twice.
        if (activityMonitor != null) {
            return;
        }

        activityMonitor = new ActivityMonitor(this);
        this.registerActivityLifecycleCallbacks(activityMonitor);
    }

    /**
     * Runs only below API 24, where attachBaseContext does not apply a locale. A stored language
     * of "Default" means following the system. The device locale is applied, data is synced when a
     * non-empty saved system tag differs from the current one, and the current tag is saved. Any
     * other stored language is applied as is.
     */
    private void applyLocaleOnCreate() {

        if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.LANGUAGE_MODIFIABLE) {
            String oldSysLang = settings.getSystemLanguage();
            currentLanguage = DeviceUtils.getLocaleTag(this);

            String language = settings.getDefaultLanguage();
            if (AppLocaleUtils.DEFAULT_VALUE.equals(language)) {
                AppUtil.setLocale(this, currentLanguage, true);
                if (!TextUtils.isEmpty(oldSysLang) && !oldSysLang.equals(currentLanguage)) {
                    AppUtil.syncDataWhenChangeLanguage();
                }
                settings.setSystemLanguage(currentLanguage);
            } else {
                AppUtil.setLocale(this, language, false);
            }
        } else if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.ENGLISH_ONLY) {
            AppUtil.setLocale(this, "en_US", false);
        }
    }

    /**
     * Runs on the startup background thread. The observer object is always created, but it is
     * registered for phone-number changes only if READ_CONTACTS is already granted; otherwise it
     * never receives changes.
     */
    private void initContactObserver() {
        ComponentRegistry.getInstance().prepare();
        contactObserver = new ContactObserver(null);
        if (RTUtils.hasPermission(MyApplication.getInstance(), "android.permission.READ_CONTACTS")) {
            this.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactObserver);
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void initAppModeListener() {
        // Secondary processes skip this, so IM connect and disconnect are driven from the main
        // process only.
        if (!AppUtil.isMainProcess(this)) {
            return;
        }
        appModeListener = new AppModeListener() {
            // On return to the foreground, IM reconnects only if a sync check is needed, a user is
            // logged in and the IM core is initialized; a failure is logged. With conferences
            // enabled, incoming conferences are checked as well.
            @Override
            public void enterForeground() {
                if (AppSettings.needsSyncCheck() && AppUtil.isLoggedIn() && ImCoreManager.isInitialized()) {
                    try {
                        Log.info("MyApplication.enterForeground 调用XMPPConnection连接管理线程连接");
                        ImCoreManager.getInstance().requestConnect(false, true);
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
                if (AppSettings.conferenceEnabled && AppUtil.isLoggedIn()) {
                    ConferenceManager.getInstance().checkIncomingConf();
                }
            }

            // When the foreground service goes away with IM disconnect-in-background on, the app
            // not in front and SIP not enabled, a new thread waits imDisconnectDelay milliseconds
            // and then requests the IM disconnect. An interrupted sleep is logged, and the
            // disconnect still runs.
            @Override
            public void onDestroyFGService() {
                try {
                    if(AppSettings.imDisconnectInBackground) {
                        if (!isAppInForeground()) {
                            if (!AppUtil.isSipEnabled()) {
                                // 后台模式，都不在会议或通话中
                                Log.info("MyApplication appModeListener destroyFGService 后台模式且没有会议或通话，调用IM断开");

                                new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(AppSettings.imDisconnectDelay);
                                        } catch (Throwable e) {
                                            Log.error(e);
                                        }
                                        try {
                                            Log.info("MyApplication.destroyFGService 无会议无通话 调用XMPPConnection连接管理线程断开");
                                            ImCoreManager.getInstance().requestDisconnect(false, false, true);
                                        } catch (Throwable e) {
                                            Log.error(e);
                                        }
                                    }
                                }.start();
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }

            // Unlike onDestroyFGService, this disconnects at once, with no delay, and stays
            // connected while SIP is enabled.
            @Override
            public void enterBackground() {
                if (AppSettings.imDisconnectInBackground && AppSettings.needsSyncCheck() && AppUtil.isLoggedIn() && ImCoreManager.isInitialized()) {

                    try {
                        if (AppUtil.isSipEnabled()) {
                            // 后台模式，都在会议或通话中
                            Log.info("MyApplication appModeListener enterBackground 有会议或通话, 保持IM连接");
                        } else {
                            Log.info("MyApplication.destroyFGService 无会议无通话 调用XMPPConnection连接管理线程断开");
                            ImCoreManager.getInstance().requestDisconnect(false, false, true);
                        }
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }

                if(AppSettings.conferenceEnabled && AppUtil.isLoggedIn()) {
                    ConferenceManager.getInstance().checkFloatWindow();
                }
            }

            @Override
            public void onLeave() {
            }

        };
        // The listener is stored under the key "LISTENER_AppMode" in listenersByKey.
        getInstance().addListener("LISTENER_AppMode", appModeListener);
    }

    private void initCallTimeoutReceiver() {
        if (!AppUtil.isMainProcess(this)) {
            return;
        }

        callTimeoutReceiver = new IncomingCallNotiTimeoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Action_IncomingCallNotiTimeout");
        // Registered as a local receiver, so it hears only the "Action_IncomingCallNotiTimeout"
        // broadcasts sent inside the app.
        AppUtil.registerLocalReceiver(this, callTimeoutReceiver, filter);
    }

    private void initScreenReceiver() {
        if (!AppUtil.isMainProcess(this)) {
            return;
        }

        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        // Screen on and off go to ScreenReceiver. A second receiver also hears screen off together
        // with ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the home key is pressed.
        this.registerReceiver(screenReceiver, filter);

        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(new ScreenOrHomeReceiver(), homeFilter);
    }

    /**
     * This method has no main-process check, so every process registers it. An invalid
     * session-token broadcast opens the relogin dialog with the session-invalid message.
     */
    private void initNotiReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("ONCON_SessionToken_Invalid");

        notiReceiver = new OnNotiReceiver();
        notiReceiver.addListener("ONCON_SessionToken_Invalid", new OnNotiReceiver.NotiListener() {
            @Override
            public void finishNoti(String noti) {
                AccountController.showTokenInvalidDialog(MyApplication.this,
                        MyApplication.this.getString(R.string.session_invalid_relogin));
            }
        });
        AppUtil.registerLocalReceiver(this, notiReceiver, filter);
    }

    /**
     * 来去电弹窗: 电话状态的变化以 com.ralreno.oncon.PHONE_STATE 广播(带来电号码)交给 phoneStateReceiver, 去电亦然
     */
    private void initPhoneStateReceiver() {
        // Secondary processes return early, so only the main process listens for call states.
        if (!AppUtil.isMainProcess(this)) {
            return;
        }
        phoneStateReceiver = new PhoneStateReceiver();
        // On API 33+ the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it. The rebroadcast below sets the package, so it is delivered inside this
        // app.
        IntentFilter filter = new IntentFilter("com.ralreno.oncon.PHONE_STATE");
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(phoneStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(phoneStateReceiver, filter);
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Each call-state change is rebroadcast with only the incoming number as an extra; the
        // state value itself is not put in the intent.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                sendBroadcast(new Intent("com.ralreno.oncon.PHONE_STATE").setPackage(getPackageName())
                        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber));
            }
        };
        try {
            // Without the phone-state permission, listen throws SecurityException. The error is
            // logged and calls are simply not heard.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // without the phone permission the call states are not heard
            Log.error(e);
        }
    }

    private void initTimeTickReceiver() {
        if (!AppUtil.isMainProcess(this)) {
            return;
        }

        timeTickReceiver = new TimeTickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        // TIME_TICK can be received only by a receiver registered at runtime; the system sends it
        // once a minute.
        this.registerReceiver(timeTickReceiver, filter);
    }

    private void initUpdateReceiver() {
        if (!AppUtil.isMainProcess(this)) {
            return;
        }

        updateReceiver = new UpdateServiceReceiver(this);
        IntentFilter filter = new IntentFilter("com.ralreno.rhtx.action.APPUPDATE");
        AppUtil.registerLocalReceiver(this, updateReceiver, filter);
    }

    /**
     * A TTL of zero for both successful and failed lookups makes Java resolve each host name again
     * instead of reusing a cached address.
     */
    private void disableDnsCache() {
        try {
            java.security.Security.setProperty("networkaddress.cache.ttl", String.valueOf(0));
            java.security.Security.setProperty("networkaddress.cache.negative.ttl", String.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return activityMonitor;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * An unknown key gets an empty list that is stored in the map, so callers never see null. The
     * returned list is the live one, so changes to it affect the registered listeners.
     */
    public ArrayList getListeners(String key) {
        ArrayList list = listenersByKey.get(key);
        if (list == null) {
            list = new ArrayList();
            listenersByKey.put(key, list);
        }
        return list;
    }

    /**
     * Reads false until initActivityMonitor has run, and afterwards whatever the monitor reports
     * as active.
     */
    public boolean isAppInForeground() {
        return (activityMonitor != null && activityMonitor.isActive());
    }

    /**
     * The saved system language is compared with the locale in newConfig; an empty saved value
     * means nothing happens. Example: saved "zh-CN" and a new locale of en/US give "en-US", which
     * differs. Below API 24, applyLanguageChange then runs on a new thread; on API 24 and later,
     * the process exits.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String newLanguage = "";
        String currentLanguage = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            currentLanguage = settings.getSystemLanguage();
        } else {
            currentLanguage = AppLocaleUtils.getCurrentSysLanguage(MyApplication.getInstance());
        }
        if (!TextUtils.isEmpty(currentLanguage)) {
            newLanguage = AppLocaleUtils.buildLocale(newConfig.locale.getLanguage(),
                    newConfig.locale.getCountry());
            if (!currentLanguage.equals(newLanguage)) {
                // 语言发生变化
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    new Thread() {
                        @Override
                        public void run() {
                            applyLanguageChange(newConfig);
                        }
                    }.start();
                } else {
                    // Ends the process. On the next start, attachBaseContext runs applyFollowSys,
                    // which records that the language changed, and onCreate then syncs data and
                    // clears the flag.
                    System.exit(0);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, because later steps, such as reading getInstance().settings and the
        // contact observer, go through getInstance().
        instance = this;

        AppSettings.packageName = getPackageName();
        AppSettings.appPackageName = getPackageName();

        PathUtils.init(this);
        Log.init(this, new Log.ErrorListener() {
            @Override
            public void onError(Throwable e) {
                AnalyticsAgent.onError(MyApplication.getInstance(), e);
            }

            @Override
            public void onException(Throwable e) {
                AnalyticsAgent.reportException(MyApplication.getInstance(), e);
            }
        });
        Log.info("MyApplication.onCreate");

        // Produces "oncon(Android,<release>,<package>,<client version>)".
        AppSettings.userAgent = "oncon(" + "Android," + Build.VERSION.RELEASE + "," + getPackageName()
                + "," + AppSettings.clientVersion + ")";
        ExcludedNames.values.add(".");

        ImageLoader.register(this);
        NotificationHelper.createNotificationChannels(this);
        ImCoreManager.registerThirdPushListener();
        // settings initialization
        settings = accountSettings = settingData = new PreferencesManager(this);
        settings.updateAppStartupTime();

        activityStack = ActivityStackManager.getInstance();

        // With the privacy feature check on, privacy is marked as read only when the feature flags
        // do not allow opened features without reading it. With consent required, the flag is left
        // for the user to set. In the remaining case, it is marked read. AppUtil.initApp then runs
        // only when the flag is true.
        if (AppSettings.checkPrivacyFeatureFlag) {

            if (!FeatureFlags.getInstance().isAllowOpenedFeatureWithoutReadPrivacy()) {
                if (!settings.isReadPrivacy()) {
                    settings.setReadPrivacy(true);
                }

            }

        } else if (AppSettings.privacyConsentRequired) {

        } else {
            if (!settings.isReadPrivacy()) {
                settings.setReadPrivacy(true);
            }
        }

        // application callback for tracking activity lifecycle
        initActivityMonitor();

        AppUtil.preInitUmeng(this);
        if (settings.isReadPrivacy()) {
            AppUtil.initApp();
        }

        // The stored take time is multiplied by 1000 into milliseconds; for example, 30 becomes
        // 30000.
        AppSettings.takeTimeMillis = Long.valueOf(getInstance().settings.getTakeTime()) * 1000L;

        AppContextHolder.getInstance().init(getApplicationContext());

        NetworkUtil.registerNetworkReceiver(this);

        initScreenReceiver();
        initTimeTickReceiver();
        initPhoneStateReceiver();

        if (AppSettings.serviceManagerEnabled) {
            ServiceManager.getInstance().init(this);
        }
        ComponentRegistry.getInstance().init(this);

        // The flag is set by applyFollowSys in attachBaseContext when the system language changed
        // since the last start. Data is synced once, and then the flag is cleared so the next
        // start does not repeat it.
        if (AppLocaleUtils.isLanguageChanged(instance)) {
            AppUtil.syncDataWhenChangeLanguage();
            AppLocaleUtils.saveLanguageChanged(instance, false);
        }

        // On API 24+ the locale was already applied in attachBaseContext, so only older releases
        // apply it here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            applyLocaleOnCreate();
        }

        // All five steps share one try, so a throw in one of them is logged and skips the steps
        // after it. For example, a failure in initContactObserver leaves the call-timeout receiver
        // and the app-mode listener unregistered.
        new Thread() {
            public void run() {
                try {
                    disableDnsCache();
                    DeviceUtils.createNoMediaFiles(MyApplication.instance);
                    initContactObserver();
                    initCallTimeoutReceiver();
                    initAppModeListener();
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();

        //添加im配置
        IMConfig.getInstance().loadConfig(this);

        // When auto-login is required, push, SIP UI, polling and the video channel start here only
        // for a saved auto-login; otherwise they always start. initAfterLogin covers part of this
        // list after a later login.
        if (AppSettings.requireAutoLogin) {
            if (getInstance().settings.isAutoLogin()) {
                AppUtil.startPushIfNeeded();
                AppUtil.initSipUi();

                AppUtil.startPollingService();

                Log.info("Myapplication.initMyyuleVideoChannel.1");
                AppController.initVideoChannel();
            }
        } else {
            AppUtil.startPushIfNeeded();
            AppUtil.initSipUi();

            AppUtil.startPollingService();

            Log.debug("Myapplication.initMyyuleVideoChannel.2");
            AppController.initVideoChannel();
        }
        AppUtil.scheduleSyncJob(this);

        if (AppSettings.floatWindowEnabled) {
            com.yhao.floatwindow.d.g(this);

        }

        initNotiReceiver();

        initUpdateReceiver();

        // With overrideSwitches set, the on switch is forced to true and the off switch to false.
        if (AppSettings.overrideSwitches) {
            AppSettings.overrideOnSwitch = true;
            AppSettings.overrideOffSwitch = false;
        }
    }

    /**
     * A null listener or an empty key is ignored. An unknown key gets an empty list stored and
     * returns. Otherwise only the first equal occurrence is removed.
     */
    public void removeListener(String key, Object listener) {
        if (listener == null || TextUtils.isEmpty(key)) {
            return;
        }
        ArrayList list = listenersByKey.get(key);
        if (list == null) {
            list = new ArrayList();
            listenersByKey.put(key, list);
            return;
        }
        list.remove(listener);
    }

    public void clearCurrentTag() {
        currentTag = "";
    }

    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    /**
     * On API 24+, the locale-wrapped context becomes the base context, chosen by languageMode and
     * the follow-system setting. Below API 24, the base context is attached as given and MultiDex
     * is installed; the locale is set later in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 7.0及以上版本,在attachBaseContext中更改locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(LocaleConfig.languageMode == LocaleConfig.LanguageMode.LANGUAGE_MODIFIABLE) {
            if (AppLocaleUtils.isFollowSysLanguage(newBase)) {
                super.attachBaseContext(AppLocaleUtils.applyFollowSys(newBase));
            } else {
                super.attachBaseContext(AppLocaleUtils.applyDefaultLanguage(newBase));
            }
            } else if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.ENGLISH_ONLY) {
                super.attachBaseContext(AppLocaleUtils.applyEnglish(newBase));
            }
            Reflection.unseal(newBase);
        }else {
            super.attachBaseContext(newBase);
            MultiDex.install(newBase);
        }
    }

    /**
     * Runs on its own thread below API 24. When following the system, the app syncs data and saves
     * the new system tag, but only if the tag differs from the saved one. A fixed language or
     * English-only mode is applied again, because the system change resets the app's locale.
     */
    private void applyLanguageChange(Configuration newConfig) {
        if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.LANGUAGE_MODIFIABLE) {
            final String language = settings.getDefaultLanguage();
            if (AppLocaleUtils.DEFAULT_VALUE.equals(language)) {
                String currentLanguage = settings.getSystemLanguage();
                String newLanguage = AppLocaleUtils.buildLocale(newConfig.locale.getLanguage(),
                        newConfig.locale.getCountry());
                if (!currentLanguage.equals(newLanguage)) {
                    // 语言发生变化
                    AppUtil.syncDataWhenChangeLanguage();
                    settings.setSystemLanguage(newLanguage);
                }
            } else {
                AppUtil.setLocale(this, language, false);
            }
        } else if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.ENGLISH_ONLY) {
            AppUtil.setLocale(this, "en_US", false);
        }
    }

    public void reserved() {
    }

}

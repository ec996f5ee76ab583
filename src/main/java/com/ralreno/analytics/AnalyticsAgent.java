/*
 * Static state ties the calls together. init stores the application context, creates the task
 * queue, restores settings, and starts the upload worker and the alarm. Later calls wrap events,
 * exceptions, limited uploads and manual uploads as tasks on that queue, which is created lazily
 * under queueLock. Each alarm tick reaches uploadIfNeeded, which lets at most one upload check
 * through per roughly fifteen minutes. Page, channel and account values are plain writes into
 * AnalyticsSettings, and user details are passed on to an AccountListener when one is set.
 */
package com.ralreno.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.core.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Static entry point for analytics. It records events and exceptions as tasks in one shared queue
 * and starts uploads. Most calls return early when AnalyticsSettings.enabled is false.
 */
public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";
    /**
     * Set by init. Until then recordEvent drops events and ensureQueue builds no queue.
     */
    static Context appContext;

    public static long sendPeriod = 15 * 60 * 1000;

    private static long lastRecordTime;

    private UploadPrefs prefs;

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onError(Context context, Throwable ex) {
        reportException(context, ex);
    }

    /**
     * The int becomes the event type, the name stays empty, and errorInfo is passed on as the
     * action.
     */
    public static void onErrorCode(Context context, int category, String errorInfo) {
        onEvent(context, category, null, errorInfo);
    }

    /**
     * The type is the decimal string of the int, and a null category becomes an empty name. For
     * example, onEvent(ctx, 3, null, "x") hands recordEvent a record with type "3", name "" and
     * action "x".
     */
    public static void onEvent(Context context, int type, String category, String action) {
        RecordedRequest event = new RecordedRequest();
        event.protocol = "event";
        event.type = String.valueOf(type);
        event.name = category == null ? "" : category;
        event.end("", action);
        recordEvent(event);
    }

    public static void trackEvent(Context context, int type, String category, String action) {
        onEvent(context, type, category, action);
    }

    /**
     * Only moves the current page; no event is built.
     */
    public static void trackEvent(int page) {
        setCurrentPage(page);
    }

    public static void trackPage(int page) {
        setCurrentPage(page);
    }

    public static void setCurrentPage(int page) {
        setCurrentPage(String.valueOf(page));
    }

    public static void reportSession(AnalyticsSession session) {
        recordEvent(session);
    }

    public static void report(RequestEvent event) {
        recordEvent(event);
    }

    public static void recordRequest(RequestRecord record) {
        recordEvent(record);
    }

    public static void reportDownload(DownloadEvent event) {
        recordEvent(event);
    }

    public static void setUser(String account, String accountName, String userId) {
        setAccount(account, accountName, userId);
    }

    /**
     * A pushed real-time log command (rType "1"): uploads the records from its limitTime on.
     */
    public static void report(Map<String, String> data) {
        recordLimited(appContext, data);
    }

    /**
     * A pushed periodic log command (rType "2"): stores its schedule (RecordConfig).
     */
    public static void printLog(Context context, Map<String, String> data) {
        updateConfig(data);
    }

    /**
     * Uploads the stored records now and tells the callback the outcome (status 0 for success).
     */
    public static void uploadLogs(Context context, LogSource source, UploadCallback callback) {
        // If the queue still cannot be built, which happens before init has stored a context, the
        // callback receives -1 and an empty list at once.
        if (queue == null) {
            ensureQueue();
        }
        if (queue != null) {
            queue.add(new UploadTask(context, false, 0, callback));
        } else if (callback != null) {
            callback.afterUpload(-1, new java.util.ArrayList<String>());
        }
    }

    public static void onEventDuration(Context context, String category, String name, String errorInfo, long time) {
    }

    public static void onPause() {
    }

    public static void onEventPayload(Context context, UserMessagePayload userMessage, QueryPayload queryObject) {
    }

    static UploadWorker worker;

    public static void flush() {
        // Both the master switch and the upload switch must be on.
        if (AnalyticsSettings.enabled && AnalyticsSettings.uploadEnabled) {
            RecordStore.start();
        }
    }

    public static String getReportSchedule() {
        if (appContext != null) {
            UploadPrefs prefs = new UploadPrefs(appContext);
            return prefs.getLoganReportSchedule();
        }
        // Before init, callers get an empty JSON object, which is also the stored value's default.
        return "{}";
    }

    public static void init(Context context) {
        // Stored before the enabled check, so updateConfig, saveConfig and getReportSchedule still
        // have a context while analytics is off.
        appContext = context;

        // 检查总开关
        if (!AnalyticsSettings.enabled) return;

        RecordStore.prepare(appContext);
        ensureQueue();
        // Records the session start as text down to milliseconds.
        AnalyticsSettings.startTime = RecordTimes.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss SSS");
        AnalyticsSettings.restore(context);
        // Besides replacing the worker, this books the first alarm, which starts the AlarmReceiver
        // cycle.
        restartWorker();
    }

    private static boolean needRecord(RecordedRequest event) {
        // A missing context or event means the record is kept; the filter drops only errors it can
        // match.
        if (appContext == null || event == null) return true;

        // Network-loss errors are filtered out. For http or https, that is an error containing the
        // connection-abort text or the app's localized disconnection string. For sip, it is an
        // error containing "network down". For example, a sip event whose errorInfo includes
        // "network down" returns false and is never queued.
        if (TextUtils.equals(event.protocol, "http") || TextUtils.equals(event.protocol, "https")) {
            String errorInfo = StringUtils.normalize(event.errorInfo);
            if (TextUtils.indexOf(errorInfo, "Software caused connection abort") > -1
                    || TextUtils.indexOf(errorInfo, appContext.getString(R.string.network_disconnection)) > -1) {
                Log.debug(TAG, "needRecord.1.protocol:" + event.protocol + ";errorInfo:" + event.errorInfo);
                return false;
            }

        } else if (TextUtils.equals(event.protocol, "sip")) {
            String errorInfo = StringUtils.normalize(event.errorInfo);
            if (TextUtils.indexOf(errorInfo, "network down") > -1) {
                Log.debug(TAG, "needRecord.2.protocol:" + event.protocol + ";errorInfo:" + event.errorInfo);
                return false;
            }
        }

        return true;

    }

    public static void resolvePageName(Context context) {
        // previousPage takes the current page, or the context's class name when no page has been
        // set.
        if (AnalyticsSettings.currentPage == null || "".equals(AnalyticsSettings.currentPage)) {
            AnalyticsSettings.previousPage = context.getClass().getName();
        } else {
            AnalyticsSettings.previousPage = AnalyticsSettings.currentPage;
        }
    }

    public static void initPageName(Context context) {
        // Fills the page only when it is empty, so a page set earlier is kept.
        if (AnalyticsSettings.currentPage == null || "".equals(AnalyticsSettings.currentPage))
            AnalyticsSettings.currentPage = context.getClass().getName();
    }

    public static void reportException(Context context, Throwable err) {
        // 检查总开关
        if (!AnalyticsSettings.enabled) return;

        // Renders the full stack trace, causes included, into one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        err.printStackTrace(pw);
        String errorMessage = sw.toString();
        pw.close();

        if (queue == null) {
            ensureQueue();
        }
        // The trace is dropped, not kept for later, when no queue can be made or uploads are off.
        if (queue != null && AnalyticsSettings.uploadEnabled) {
            RecordAction action = new RecordAction(RecordStore.exceptionType, errorMessage);
            queue.add(new ActionRecordTask(context, action));
        }
    }

    public static void recordEvent(RecordedRequest event) {
        // 检查总开关
        if (!AnalyticsSettings.enabled) return;

        // Events that arrive before init, and null events, are dropped.
        if (appContext == null || event == null) return;

        // Only events that pass needRecord become tasks, and only while uploads are on.
        if (AnalyticsSettings.uploadEnabled && needRecord(event)) {
            queue.add(new EventRecordTask(appContext, event));
        }

    }

    public static void saveConfig(RecordConfig rConf) {
        if (appContext != null) {
            UploadPrefs prefs = new UploadPrefs(appContext);
            prefs.setLoganReportSchedule(rConf.toString());
        }
    }

    /**
     * parseMap resets every key missing from data to its default, so a partial command clears
     * earlier values. The whole config is then saved as JSON.
     */
    public static void updateConfig(Map<String, String> data) {
        if (appContext != null) {
            RecordStore.getConfig().parseMap(data);
            UploadPrefs prefs = new UploadPrefs(appContext);
            prefs.setLoganReportSchedule(RecordStore.getConfig().toString());
        }
    }

    public static void setCurrentPage(String page) {
        // The old current page becomes the previous page before the new value is stored.
        AnalyticsSettings.previousPage = AnalyticsSettings.currentPage;
        AnalyticsSettings.currentPage = page;
    }

    public static void setUserId(String userId) {
        // With no listener registered, this call has no effect.
        if (callback != null) {
            callback.setUserId(userId);
        }
    }

    public static void setChannel(String channel) {
        AnalyticsSettings.channel = channel;
    }

    public static void setAccount(String account, String accountName, String userId) {
        // The account fields are stored whatever the listener state; only the forwarding needs a
        // listener.
        AnalyticsSettings.account = account;
        AnalyticsSettings.accountName = accountName;
        if (callback != null) {
            callback.setAccountName(accountName);
            callback.setUserId(userId);
        }
    }

    static boolean enabled = true;

    static AccountListener callback;

    private synchronized static void restartWorker() {
        // A live worker is asked to stop through its flag and an interrupt. The new worker starts
        // without waiting for the old one to end.
        if (worker != null && worker.getState() != Thread.State.TERMINATED) {
            try {
                worker.stopRequested = true;
                worker.interrupt();
            } catch (Throwable ex) {

            }
        }
        worker = new UploadWorker();
        worker.start();
        AlarmScheduler.schedule(appContext);
    }

    static TaskQueue queue;

    static final Object queueLock = new Object();

    /**
     * The second null check, made inside queueLock, keeps a thread that waited on the lock from
     * replacing a queue another thread has just built and started.
     */
    private static void ensureQueue() {
        if (appContext == null) return;

        if (queue == null) {
            synchronized (queueLock) {
                if (queue == null) {
                    queue = new TaskQueue(appContext);
                    queue.start();
                }
            }
        }
    }

    public static void disable(Context context) {
        enabled = false;
    }

    public static void recordLimited(Context context, Map<String, String> data) {
        // 检查总开关
        if (!AnalyticsSettings.enabled) return;
        if (!AnalyticsSettings.uploadEnabled) return;

        if (queue == null) {
            ensureQueue();
        }
        if (queue == null) return;

        String targetAppId = data.get("appId");
        String targetAppVersion = data.get("appVersion");
        String targetAppPlatform = data.get("platform");

        // The targeting keys decide whether this app is addressed. For example, platform "ios"
        // makes matchesApp false, and nothing is queued.
        if (RecordConfig.matchesApp(targetAppId, targetAppVersion, targetAppPlatform)) {
            String limitTime = data.get("limitTime");
            // limitTime becomes epoch milliseconds. When it is empty or cannot be parsed, the
            // value falls back to the current time minus RecordStore.baseTime.
            UploadTask task = new UploadTask(context, true, RecordConfig.getElapsedSince(limitTime));
            queue.add(task);
        }

    }

    static long minInterval = 15 * 60 * 1000;

    private static long lastCheckTime;

    public static void uploadIfNeeded() {
        // 检查总开关
        if (!AnalyticsSettings.enabled) return;

        if (appContext != null) {
            // Returning here leaves lastCheckTime unchanged, so the next alarm that finds a
            // network tries again.
            if (!NetworkChecker.isNetworkAvailable(appContext)) return;

            long current = System.currentTimeMillis();
            // The one-second slack lets a check that arrives slightly early still run. With
            // minInterval at 900000 and the last check at 0, the five-minute alarms at 300000 and
            // 600000 return here, and the one at 900000 passes, since 900000 ≥ 899000.
            // lastCheckTime starts at 0, so the first call passes.
            if (current - lastCheckTime < minInterval - 1000) return;

            ensureQueue();
            if (queue != null) {
                int networkType = DeviceFacts.getNetworkType(appContext);
                // Types 1 and 2 queue the same task. Any other type queues nothing, yet still
                // counts as a check below.
                switch (networkType) {
                    case 1:
                        UploadTask wifiTask = new UploadTask(appContext);
                        queue.add(wifiTask);
                        break;
                    case 2:
                        UploadTask mobileTask = new UploadTask(appContext);
                        queue.add(mobileTask);
                        break;
                }
            }
            lastCheckTime = current;
        }
    }
}

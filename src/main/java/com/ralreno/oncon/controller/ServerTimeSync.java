/*
 * Asks the server for its time through UserLoginApi, at most once per REFRESH_INTERVAL_MS unless
 * forced, with startSyncThread keeping one worker thread at a time.
 */
package com.ralreno.oncon.controller;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import unnamed.UserLoginApi;

/**
 * 定期同步服务器时间，30分钟同步一次
 */
public class ServerTimeSync {

    private static Thread syncThread = null;

    private static final Object syncLock = new Object();

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final int REFRESH_INTERVAL_MS = 30 * 60 * 1000;

    /**
     * 从服务器端同步时间
     */
    public static void startSyncThread(final boolean force) {
        // A call made while a worker is alive is dropped together with its force value.
        if (AppSettings.serverTimeSyncEnabled) {
            try {
                if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                    synchronized (syncLock) {
                        if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                            syncThread = new Thread() {
                                public void run() {
                                    refreshServerTime(force);
                                }
                            };
                            syncThread.start();
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    public static void refreshServerTime(boolean force) {

        try {

            if (!force) {
                //距上次同步不足30分钟则不同步
                long last = MyApplication.getInstance().settings.getServerTimeSyncTime();
                // For example, a last sync 20 minutes ago gives 1,200,000 ms elapsed, which is
                // below the interval, so nothing is requested. The stored time is read here but
                // never written in this class.
                if (System.currentTimeMillis() - last < REFRESH_INTERVAL_MS) {
                    return;
                }
            }

            new UserLoginApi(MyApplication.getInstance()).syncServerTime();

        } catch (Exception e) {
            Log.exception(e);
        }
    }
}

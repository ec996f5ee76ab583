/*
 * Keeps a local copy of the app list, or of the IM list when IM mode is on, refreshed on a
 * background thread. The public entry points fill in the current username and account and pass
 * them to startSync, which starts at most one live worker thread. The worker opens an AppListStore
 * for the account and decides from the stored query time and the configured interval whether a
 * fetch is due. On a successful response it replaces the stored list and records the new time. The
 * store is kept in a static field that fetchAndSave reads, so runSync must open it first.
 */
package com.ralreno.oncon.controller;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.AppListStore;
import unnamed.ChatOpener;
import unnamed.ImApiService;
import unnamed.UserSession;

public class AppListSyncHelper {
    /**
     * Guards creation of the worker, so two callers that both see no live thread cannot start two
     * threads.
     */
    private static final Object lock = new Object();
    /**
     * Set and opened by runSync before any fetch; fetchAndSave uses it without a null check.
     */
    private static AppListStore dbHelper;
    private static Thread worker;

    public static void syncWithDefault() {
        startSync(UserSession.getInstance().getUsername(),
                MyApplication.getInstance().settings.getAccount(), "", false);
    }

    public static void startSync(final String account, final String userId,
                                 final String menuType, final boolean force) {
        try {
            // When the settings say no sync check is needed, no thread starts at all, even for a
            // forced request.
            if (!AppSettings.needsSyncCheck()) return;

            // The state is checked again inside the lock. A call made while a sync is running is
            // dropped, not queued, so its menuType and force values are lost.
            if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                synchronized (lock) {
                    if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                        worker = new Thread() {
                            @Override
                            public void run() {
                                runSync(account, userId, menuType, force);
                            }
                        };
                        worker.start();
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static void syncWithKey(String menuType, boolean refresh) {
        startSync(UserSession.getInstance().getUsername(),
                MyApplication.getInstance().settings.getAccount(), menuType, refresh);
    }

    public static void syncAll(boolean refresh) {
        startSync(UserSession.getInstance().getUsername(),
                MyApplication.getInstance().settings.getAccount(), "", refresh);
    }

    private static void fetchAndSave(String menuType, String userId) {
        if (AppSettings.syncEnabled) {
            ApiResult api;
            if (AppSettings.imMode) {
                api = new ImApiService(MyApplication.getInstance()).queryImList(userId, "");
            } else {
                api = new ApiConstants(MyApplication.getInstance()).queryAppList(userId, menuType);
            }
            if (api != null && api.isSuccess()) {
                ArrayList appList = (ArrayList) api.getResult();
                // The old list is cleared only after a successful response, so a failed or null
                // result leaves the previous list in place.
                dbHelper.clear();
                dbHelper.save(appList);
                MyApplication.getInstance().settings.setQueryClientMenuTime(System.currentTimeMillis());
            }
        }
        // Runs whether or not syncEnabled is set and whether or not the fetch succeeded.
        if (AppSettings.imMode && ImData.isInitialized()) {
            new ChatOpener(MyApplication.getInstance()).refresh();
        }
    }

    private static void runSync(String account, String userId, String menuType, boolean force) {
        try {
            dbHelper = new AppListStore(account);
            dbHelper.open();

            if (force) {
                fetchAndSave(menuType, userId);
            } else {
                // A stored time of 0 means no successful fetch yet. Example: with an interval of
                // 3600000 and a last sync 4000000 ms ago, 4000000 > 3600000, so a fetch runs.
                long lastSync = MyApplication.getInstance().settings.getQueryClientMenuTime();
                if (lastSync == 0) {
                    fetchAndSave(menuType, userId);
                } else if (System.currentTimeMillis() - lastSync > AppSettings.syncIntervalMs) {
                    fetchAndSave(menuType, userId);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }
}

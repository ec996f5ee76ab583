/*
 * Fetches the user's enterprise list, stores it in CompanyCache, picks the default enterprise, and
 * notifies listeners registered under "LISTENER_SYNC_COMPANYLIST" that the sync finished.
 * startSyncThread runs one worker at a time. The other entry points run on the caller's thread and
 * differ in whether they check the AppSettings flag and in which timeout they pass. A non-forced
 * fetch goes to the server only after companyListSyncInterval has passed since the last successful
 * fetch. When no notified listener is an AppCenterFragment, the app-data sync is started from
 * here.
 */
package com.ralreno.oncon.controller;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.AppCenterFragment;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.SsoLoginUtil;
import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.CompanyCache;
import unnamed.SyncListener;
import unnamed.UserSession;

/**
 * 获取企业列表，并通知注册的监听器
 */
public class CompanyListSync {

    private static Thread syncThread = null;

    private static final Object syncLock = new Object();

    /**
     * 从服务器端强制同步企业列表
     */
    public static void startSync() {
        // Always forced, so the interval check is skipped, but it still goes through the
        // single-worker guard.
        startSyncThread(true);
    }

    /**
     * Uses the same single-worker guard as the other sync classes: a call made while a worker is
     * alive is dropped together with its force value.
     */
    public static void startSyncThread(final boolean force) {
        if (AppSettings.companyListSyncEnabled) {
            try {
                if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                    synchronized (syncLock) {
                        if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                            syncThread = new Thread() {
                                public void run() {
                                    syncCompanyList(force);
                                };
                            };
                            syncThread.start();
                        }
                    }
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }

    public static void syncCompanyList(final boolean force) {
        if (AppSettings.companyListSyncEnabled) {
            syncCompanyListNow(force);
        }
    }

    /**
     * 开关打开时拉取企业列表
     * @param force 是否强制拉取企业列表
     * @param timeout 企业列表接口超时时间
     */
    public static void syncCompanyListIfEnabled(final boolean force, final int timeout) {
        if (AppSettings.companyListSyncEnabled) {
            fetchCompanyList(force,timeout);
        }
    }

    /**
     * 以默认超时时间拉取企业列表
     */
    public static void syncCompanyListNow(final boolean force) {
        // Does not check companyListSyncEnabled itself and passes a 30000 ms timeout.
        fetchCompanyList(force,30000);
     }

    public static void fetchCompanyList(final boolean force,final int timeout) {
        try {
            //1. 是否拉取企业列表
            boolean getCList = false;

            // For example, with an interval of 3600000 and a last fetch 4000000 ms ago, the list
            // is fetched. At 1000000 ms it is not fetched, and listeners are still notified with
            // an empty ApiResult.
            if (!force) {
                //判断距上次拉取企业列表的时间是否超过同步间隔
                long last = MyApplication.getInstance().settings.getSyncCompanyLastTime();
                if (System.currentTimeMillis() - last > AppSettings.companyListSyncInterval) {
                    getCList = true;
                }
            } else {
                getCList = true;
            }

            ApiResult companyResult = null;
            // Without a mobile number nothing is fetched and companyResult stays null.
            if (getCList && !TextUtils.isEmpty(UserSession.getInstance().getMobile())) {
                // The enterprise code before the fetch, compared afterwards with the chosen
                // default to decide whether components must be switched.
                String rootEnter_code = MyApplication.getInstance().settings.getEnterCode();

                // 2. 拉取完整企业列表
                ApiConstants api = new ApiConstants(MyApplication.getInstance());
                companyResult = api.getCompanyList(UserSession.getInstance().getMobile(), timeout);

                // Starts equal to rootEnter_code, so components are switched only when a default
                // company is found and its code differs.
                String then_default_enter_code = MyApplication.getInstance().settings.getEnterCode();

                // 3. 数据库存储列表数据
                if (companyResult.isSuccess() && companyResult.getData() instanceof List<?>) {
                    ArrayList companies = (ArrayList) companyResult.getData();
                    CompanyCache companyCache = new CompanyCache(UserSession.getInstance().getUsername());

                    companyCache.clear();
                    companyCache.saveCompanies(companies);
                    // 当前企业不在列表中时（如首次登录）选主企业，再没有时选第一个
                    CompanyData current = companyCache.getDefaultCompany();
                    if (current != null) {
                        MyApplication.getInstance().settings.setEnterName(current.enterName);
                        MyApplication.getInstance().settings.setEnterCode(current.enterCode);
                        then_default_enter_code = current.enterCode;
                    }

                    // The last-fetch time below is set only after a successful save, so a failed
                    // fetch is tried again on the next non-forced call.
                    SsoLoginUtil.refresh();

                    //记录上次拉取企业列表时间
                    MyApplication.getInstance().settings.setSyncCompanyLastTime(System.currentTimeMillis());
                }

                Log.print(rootEnter_code + ":" + then_default_enter_code);
                //组件切换
                if (!TextUtils.equals(rootEnter_code, then_default_enter_code)) {
                    AppUtil.switchPackageComponents(then_default_enter_code);
                }
            }

            // 4. 通知注册的监听器企业列表同步完毕
            notifyCompanyListListeners(companyResult == null ? new ApiResult() : companyResult);
        } catch (Exception e) {
            // An exception thrown anywhere above skips notification, so listeners are not called
            // for that attempt.
            Log.exception(e);
        }
    }

    /**
     * Notifies a copy of the registered listeners. An exception from one listener is logged and
     * the rest are still notified.
     */
    private static void notifyCompanyListListeners(ApiResult result) {

        try {
            List<SyncListener> listeners = new ArrayList<SyncListener>();
            listeners.addAll(MyApplication.getInstance().getListeners(
                    "LISTENER_SYNC_COMPANYLIST"));
            boolean handleListener = false;
            for (SyncListener listener : listeners) {
                try {
                    if (listener instanceof AppCenterFragment)
                        handleListener = true;
                    if (listener != null) {
                        listener.onSyncFinished(result);
                    }
                } catch (Exception e) {
                    Log.exception(e);
                }
            }

            // The app-data sync starts here only when no AppCenterFragment listener was found,
            // including when there are no listeners at all.
            if (!handleListener) {
                AppDataSync.startSync();
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }
}

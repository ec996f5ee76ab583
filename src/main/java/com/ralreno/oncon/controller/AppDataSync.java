/*
 * Pulls per-user data from the server into local stores on a background thread: enterprise
 * contacts, enterprise app groups, app-center classes, ads, workbenches with their members, and
 * the custom entries of the "More" page. startSync keeps a single worker thread that runs syncAll.
 * syncAll reads the user, the enterprise codes and the session once and passes them to each step
 * in a fixed order. Every step is gated by its own AppSettings flag, except the contacts step,
 * which always runs. Each step catches its own exceptions, so one failing request does not stop
 * the later ones, and a local broadcast at the end tells pages to refresh.
 */
package com.ralreno.oncon.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.CacheWriter;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.MoreFragment;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.MoreCustomBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.CommunityIdentity;
import unnamed.ContactApi;
import unnamed.EnterpriseDataStore;
import unnamed.Identity;
import unnamed.UserSession;
import unnamed.WorkbenchStore;

/**
 * 同步应用中心、在线应用、通讯录顶端部分数据
 */
public class AppDataSync {
    /**
     * Guards creation of syncThread, so two callers that both pass the first state check cannot
     * both start a worker.
     */
    private static final Object syncLock = new Object();

    /**
     * Starts a worker only when none exists or the previous one has terminated. A call made while
     * a sync is running is dropped, not queued.
     */
    public static void startSync() {
        if (AppSettings.appDataSyncEnabled) {
            try {
                if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                    synchronized (syncLock) {
                        // Checked again inside the lock because another caller may have started a
                        // thread between the outer check and taking the lock.
                        if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                            syncThread = new Thread() {
                                public void run() {
                                    syncAll();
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

    /**
     * The last worker started by startSync; it is only read for its state, never joined or
     * interrupted.
     */
    private static Thread syncThread = null;

    /**
     * Static synchronized, so a direct call and the worker thread run one after the other instead
     * of interleaving writes to the same stores.
     */
    public static synchronized void syncAll() {

        if (AppSettings.appDataSyncEnabled) {

            String dbKey = UserSession.getInstance().getUsername();
            String user_mobile = UserSession.getInstance().getMobile();
            String rootEnter_code = MyApplication.getInstance().settings.getEnterCode();
            String defaultEnter_code = MyApplication.getInstance().settings.getGlobalEnterCode();
            String session = UserSession.getInstance().getSessionToken();
            // Stays empty unless the branch below finds a community identity; the contacts request
            // then receives an empty community id.
            String community_id = "";

            // The community id is taken from the stored identity only when the app runs under this
            // one package name and that identity is a CommunityIdentity.
            if (TextUtils.equals(MyApplication.getInstance().getPackageName(), "com.ralreno.guirenjiayuan")) {
                Identity se = MyApplication.getInstance().settings.getIdentity();
                if (se instanceof CommunityIdentity) {
                    community_id = ((CommunityIdentity) se).communityId;
                }
            }

            // 获取企业全量组织架构
            syncCompanyData(dbKey, user_mobile, rootEnter_code, defaultEnter_code, community_id);

            // 获取企业应用分组
            if (AppSettings.appGroupSyncEnabled) {
                syncAppGroups(dbKey, rootEnter_code, session);
            }

            // 获取应用中心应用分类标签
            if (AppSettings.appClassSyncEnabled) {
                syncAppClasses(dbKey);
            }

            // 获取应用广告
            if (AppSettings.appAdSyncEnabled) {
                syncAds(dbKey);
            }

            // 获取工作台数据
            if (AppSettings.workbenchEnabled) {
                // Called with useCache true. After this step, syncMoreCustom only starts its own
                // thread, so the refresh broadcast that follows can be sent before the custom
                // entries are cached.
                syncWorkbench(dbKey, defaultEnter_code, user_mobile, rootEnter_code, true);
            }

            // 更多页面自定义入口
            syncMoreCustom();

            // 发送不分页面刷新广播
            AppUtil.sendAppLocalBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
        }
    }

    /**
     * 获取广告数据
     *
     * @param dbKey
     */
    private static void syncAds(String dbKey) {
        try {
            ContactApi api = new ContactApi(MyApplication.getInstance());
            ApiResult entity = api.getAppAds();
            AppDataStore store = new AppDataStore(dbKey);
            // Old ads are cleared only when the reply succeeds and carries a list, so a failed
            // request keeps the ads already stored.
            if (entity.isSuccess() && entity.getObject() instanceof List<?>) {
                store.clearAds();
                List<AppAdData> models = (List<AppAdData>) entity.getObject();
                for (AppAdData data : models) {
                    store.saveAd(data);
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * 获取应用分类标签
     *
     * @param dbKey
     */
    private static void syncAppClasses(String dbKey) {
        try {
            ContactApi api = new ContactApi(MyApplication.getInstance());
            ApiResult entity = api.getAppClasses();
            AppDataStore store = new AppDataStore(dbKey);
            // Unlike ads, classes are cleared on any success, so a successful reply with null or
            // empty data leaves no classes stored.
            if (entity.isSuccess()) {
                store.clearAppClasses();
                List<AppClassData> models = (List<AppClassData>) entity.getData();
                if (models != null && models.size() > 0) {
                    for (AppClassData data : models) {
                        store.saveAppClass(data);
                    }
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * 获取工作台列表及各工作台联系人
     */
    private static void syncWorkbench(String dbKey, String enter_code,
                                      String mobile, String code, boolean useCache) {
        try {
            // Both workbench tables are emptied before the request is sent, so if the request
            // fails or throws, the workbench cache stays empty until the next sync.
            WorkbenchStore store = new WorkbenchStore(dbKey);
            // 清空缓存
            store.clearWorkbenches();
            store.clearWorkbenchUsers();
            ContactApi api = new ContactApi(MyApplication.getInstance());
            ApiResult entity = api.getWorkbenches(enter_code, mobile, code, useCache);
            if (entity.isSuccess()) {
                // 缓存工作台列表
                List<WorkbenchData> workbenchs = (List<WorkbenchData>) entity.getObject();
                // The list is saved even when it is null or empty; members are only handled when
                // at least one workbench exists.
                store.saveWorkbenches(workbenchs);

                if (workbenchs != null && workbenchs.size() > 0) {

                    // The first workbench's members arrive in the same reply's extra field. Each
                    // further workbench costs one getWorkbenchUsers request, so three workbenches
                    // mean one list request plus two member requests.
                    List users = (List) entity.getExtra();
                    store.saveWorkbenchUsers(workbenchs.get(0).workbenchId, users);

                    if (workbenchs.size() > 1) {
                        for (int i = 1; i < workbenchs.size(); i++) {
                            syncWorkbenchGroup(store,
                                    workbenchs.get(i).workbenchId, enter_code,
                                    mobile, code);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * 获取工作台分组联系人列表
     */
    private static void syncWorkbenchGroup(WorkbenchStore store, String keyOfChanged,
                                           String enter_code, String mobile, String code) {
        // Its own try block keeps one failed workbench from stopping the loop over the rest. That
        // workbench then has no members stored, because the tables were already cleared.
        try {
            ContactApi api = new ContactApi(MyApplication.getInstance());
            ApiResult entity = api.getWorkbenchUsers(keyOfChanged, enter_code,
                    mobile, code);
            if (entity.isSuccess()) {
                // 缓存工作台联系人列表
                List users = (List) entity.getObject();
                store.saveWorkbenchUsers(keyOfChanged, users);
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Clears this enterprise's stored contacts before requesting the full set, so a failed request
     * leaves none stored for it.
     */
    private static void syncCompanyData(String dbKey, String mobileNum,String enter_code, String mLoginEnterCode, String community_id) {
        try {
            EnterpriseDataStore store = new EnterpriseDataStore(dbKey);
            // 拉取全量数据前先清空本地数据库中本企业的数据
            store.clearEnterpriseData(enter_code, mLoginEnterCode, 0);

            ContactApi api = new ContactApi(MyApplication.getInstance());
            ApiResult entity = api.getEnterpriseContacts(enter_code, mLoginEnterCode,
                    mobileNum, community_id);

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // The refresh time is recorded once the request returns, whether or not it succeeded;
            // an exception thrown before this line skips it.
            MyApplication.getInstance().settings.setFreshAppTime(enter_code,
                    formatter.format(Calendar.getInstance().getTime()));

            if (entity.isSuccess()) {
                store.saveContacts((ArrayList) entity
                        .getData(), 0);

                // Only after contacts are saved is the temp directory created if absent and the
                // no-media marker files written.
                String tempDir = PathUtils.getTempDir();

                File tempFile = new File(tempDir);
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }

                DeviceUtils.createNoMediaFiles(MyApplication.getInstance());
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * 同步“更多”里的“自定义应用入口”
     */
    private static void syncMoreCustom() {
        // Runs on its own untracked thread, so syncAll returns without waiting for it, and
        // overlapping syncAll calls can start several of these.
        if (AppSettings.moreCustomEnabled) {
            new Thread(new Runnable() {

                public void run() {
                    try {
                        ApiConstants api = new ApiConstants(
                                MyApplication.getInstance());
                        ApiResult entity = api.getMoreCustomApps(StringUtils.formatMobile(UserSession.getInstance().getMobile()));
                        // The settings timestamp and the cached bean are written only for a
                        // successful reply with a non-null list; anything else leaves the previous
                        // cache under MoreFragment.meDataKey in place.
                        if (entity != null) {
                            if (entity.isSuccess()) {
                                // 记录最近一次成功访问自定义的入口的时间
                                ArrayList list = (ArrayList) entity
                                        .getData();
                                if (list != null) {
                                    MyApplication.getInstance().settings.setMsgMoreFuncUpdateTime(
                                            System.currentTimeMillis());

                                    MoreCustomBean bean = new MoreCustomBean();
                                    bean.moreFragmentAppGroupDatas = list;

                                    CacheWriter.saveObject(
                                            bean,
                                            MoreFragment.meDataKey,
                                            MyApplication.getInstance());
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.exception(e);
                    }
                }
            }).start();

        }
    }

    /**
     * 获取企业应用分组
     *
     * @param dbKey
     * @param rootEnter_code
     * @param session
     */
    private static void syncAppGroups(String dbKey, String rootEnter_code, String session) {
        try {
            ContactApi api = new ContactApi(MyApplication.getInstance());
            ApiResult entity = api.getAppGroups(rootEnter_code, session);
            EnterpriseDataStore store = new EnterpriseDataStore(dbKey);
            // Groups for this root enterprise are cleared before the reply is checked, so a failed
            // or non-list reply leaves none stored.
            store.clearAppGroups(rootEnter_code, "1");
            if (entity.isSuccess() && entity.getObject() instanceof List<?>) {
                store.saveAppGroups(rootEnter_code, (ArrayList) entity.getObject());
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }
}

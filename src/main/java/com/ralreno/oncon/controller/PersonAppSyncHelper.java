/*
 * Syncs the personal app list for the codes held in pendingCodes. refresh decides whether a sync
 * is due: always when manual, otherwise when no time is stored or the stored time is more than a
 * day old. startSync then runs syncPersonApps on one worker thread at a time. The worker joins the
 * codes into one query, records the attempt time, and on success saves the returned apps to the
 * account's database. It then notifies each registered LISTENER_SYNC_WEB_APP listener.
 */
package com.ralreno.oncon.controller;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiResult;
import unnamed.ContactApi;
import unnamed.PersonAppDatabase;
import unnamed.UserSession;

public class PersonAppSyncHelper {
    private static final Object lock = new Object();
    private static Thread worker;
    /**
     * Only the keys are read here, as the codes to query; an empty map makes every sync return
     * before any request.
     */
    public static ConcurrentHashMap<String, String> pendingCodes = new ConcurrentHashMap();
    /**
     * 86,400,000 ms, which fits in an int.
     */
    private static final int ONE_DAY_MS = 24 * 60 * 60 * 1000;

    /**
     * Not manual, so the one-day check applies.
     */
    public static void refreshNow() {
        refresh(false);
    }

    /**
     * 从服务器同步个人应用列表
     */
    private static void startSync(final String account, final String userId, final String deviceCode) {
        try {
            // A call made while a worker is alive is dropped.
            if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                synchronized (lock) {
                    if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                        worker = new Thread() {
                            @Override
                            public void run() {
                                syncPersonApps(account, userId, deviceCode);
                            }
                        };
                        worker.start();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
    }

    public static void refresh(boolean manual) {
        final String account = UserSession.getInstance().getUsername();
        final String userId = MyApplication.getInstance().settings.getAccount();
        // deviceCode is passed through to saveApp for each stored app.
        final String deviceCode = MyApplication.getInstance().settings.getOaid();

        if(manual){
            startSync(account, userId, deviceCode);
        }else{
            // The time is stored per userId as text in the yyyy-MM-dd HH:mm:ss pattern that
            // syncPersonApps writes.
            String syncTime = MyApplication.getInstance().settings.getFreshPersonAppTime(userId);
            if(StringUtils.isEmpty(syncTime)){
                startSync(account, userId, deviceCode);
            }else {
                try {
                    // Example: a time stored 25 hours ago gives 90,000,000 > 86,400,000, so a sync
                    // starts; 23 hours ago does not.
                    Date sync = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(syncTime);
                    if (System.currentTimeMillis() - sync.getTime() > ONE_DAY_MS) {
                        startSync(account, userId, deviceCode);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }


        }
    }

    private static void syncPersonApps(String account, String userId, String deviceCode) {
        try {
            List handlers;
            //没有需要查询的应用企业编码，直接返回
            if (pendingCodes.size() == 0) {
                return;
            }
            StringBuffer ids = new StringBuffer();
            Set<String> keys = pendingCodes.keySet();
            int i = 0;
            // Example: keys "A" and "B" become "A,B", in the map's iteration order.
            for (String key : keys) {
                if (i > 0) {
                    ids.append(",");
                }
                ids.append(key);
                i++;
            }
            //查询个人应用列表
            ApiResult result = new ContactApi(MyApplication.getInstance()).queryPersonApps(ids.toString());
            //保存同步时间
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar now = Calendar.getInstance();
            // The time is saved before success is checked, so a failed query also puts off the
            // next automatic sync by a day.
            MyApplication.getInstance().settings.setFreshPersonAppTime(userId, format.format(now.getTime()));
            PersonAppDatabase database = new PersonAppDatabase(account);
            if (result.isSuccess()) {
                // markSynced(1) runs on any success, even when the list is empty.
                database.markSynced(1);
                ArrayList<PersonAppData> dataList = (ArrayList<PersonAppData>) result.getData();
                // All apps from one response share one update time.
                String updTime = DateUtils.getCurrentDateTime("-", ":");
                if (dataList.size() != 0) {
                    //如果查询成功到应用列表，保存到数据库中
                    for (PersonAppData data : dataList) {
                        data.upd_time = updTime;
                        database.saveApp(data.enter_code, deviceCode, data);
                    }
                }
            }
            // Listeners are notified whether or not the query succeeded, but not when pendingCodes
            // was empty.
            handlers = MyApplication.getInstance().getListeners("LISTENER_SYNC_WEB_APP");
            Log.debug("emm","走监听之前"+String.valueOf(handlers != null));
            if (handlers != null && handlers.size() > 0) {
                Log.debug("emm","走监听了"+handlers.size());
                // The loop walks a copy, so changes to the registered list during the callbacks
                // don't affect it.
                List handlerList = new ArrayList<>();
                handlerList.addAll(handlers);

                for (i = 0; i < handlerList.size(); i++) {
                    try {
                        ((WebAppSyncListener) handlerList.get(i)).onSyncFinished();
                    } catch (Exception e) {
                        // A failing listener is logged, and the rest still run.
                        Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
    }

    public static interface WebAppSyncListener {
        public void onSyncFinished();
    }
}

package com.ralreno.oncon.app.personappcenter;

import android.content.Intent;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AddressBookManager;
import unnamed.ApiResult;
import unnamed.ContactApi;
import unnamed.UserSession;

public class AppCenterCacheSync {
    private static Thread syncThread;
    private static final Object SYNC_LOCK = new Object();

    /**
     * Returns without doing anything when sync is disabled. A call made while a sync thread is
     * alive is dropped, not queued.
     */
    public static void startSync() {
        if (!AppSettings.appCenterSyncEnabled) {
            return;
        }
        try {
            // only one sync thread runs at a time
            if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                synchronized (SYNC_LOCK) {
                    if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                        syncThread = new Thread() {
                            @Override
                            public void run() {
                                syncAll();
                            }
                        };
                        syncThread.start();
                    }
                }
            }
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * Synchronized on the class, so direct calls wait for a running sync.
     */
    public static synchronized void syncAll() {
        saveAppCenterData(UserSession.getInstance().getUsername(), UserSession.getInstance().getDomain(),
                MyApplication.getInstance().settings.getEnterCode());
        // Sent even when the fetch fails, because saveAppCenterData catches every exception.
        AppUtil.sendAppLocalBroadcast(new Intent("Oncon_MyPersonApp_Changed"));
    }

    private static void saveAppCenterData(String jid, String userDomain, String enterId) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // The time is taken before fetching and written only when every group request
            // succeeds, so a failed fetch leaves the cache stale.
            String freshTime = sdf.format(Calendar.getInstance().getTime());

            ContactApi api = new ContactApi(MyApplication.getInstance());
            AddressBookManager adddressBookManager = new AddressBookManager(jid);
            // Group types "1", "2" and "3" are saved under 2, 3 and 4. A failed request leaves
            // that type's saved groups untouched.
            ApiResult result = api.getAppGroups(userDomain, "1");
            boolean allOk = result.isSuccess();
            if (result.isSuccess()) {
                adddressBookManager.saveGroups((ArrayList) result
                        .getData(), 2);
            }
            result = api.getAppGroups(userDomain, "2");
            allOk &= result.isSuccess();
            if (result.isSuccess()) {
                adddressBookManager.saveGroups((ArrayList) result
                        .getData(), 3);
            }
            result = api.getAppGroups(userDomain, "3");
            allOk &= result.isSuccess();
            if (result.isSuccess()) {
                adddressBookManager.saveGroups((ArrayList) result
                        .getData(), 4);
            }
            if (allOk) {
                MyApplication.getInstance().settings.setFreshPersonAppTime(enterId, freshTime);
            }

            String dir = PathUtils.getAppDir();
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            DeviceUtils.createNoMediaFiles(MyApplication.getInstance());

        } catch (Exception e) {
            Log.logException(e);
        }

    }
}

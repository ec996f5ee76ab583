/*
 * Refreshes platform configuration and a stored key on a background thread. startRefresh starts a
 * worker only when no earlier one is alive, and the worker calls refreshConfig. refreshConfig runs
 * the metadata refresh and the query refresh, each only when its setting allows. refreshConfig is
 * public and class-synchronized, so a direct call and the worker's call run one after the other.
 */
package com.ralreno.oncon.controller;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.util.Map;

import unnamed.ApiResult;
import unnamed.ConfigApi;

public class ConfigRefreshHelper {
    private static final Object lock = new Object();
    private static Thread worker;

    public static void refreshAll() {
        startRefresh(true);
    }

    public static void startRefresh(final boolean force) {
        // With both switches off there is nothing to refresh, so no thread is created.
        if (!AppSettings.metadataRefreshEnabled && !AppSettings.queryRefreshEnabled){
            return;
        }
        try {
            if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                synchronized (lock) {
                    if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                        worker = new Thread() {
                            @Override
                            public void run() {
                                refreshConfig(force);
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

    public static synchronized void refreshConfig(boolean force) {
        if (AppSettings.metadataRefreshEnabled){
            refreshMetadata(force);
        }
        if (AppSettings.queryRefreshEnabled) {
            refreshQueryData();
        }
    }

    private static void refreshQueryData() {
        try {
            SecretKeyStore keyStore = SecretKeyStore.getInstance(MyApplication.getInstance());
            ConfigApi api = new ConfigApi(MyApplication.getInstance());
            ApiResult result = api.queryByType("1");
            // Only a String result is stored under key "1"; any other result type is dropped
            // without a log.
            if (result.isSuccess() && result.getResult() instanceof String) {
                keyStore.saveKey("1", (String) result.getResult());
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public static void refreshMetadata(boolean force) {
        try {
            // Without force, metadata is fetched at most once per calendar day: a stored time that
            // falls on today returns early.
            if (!force && DateUtils.isToday(MyApplication.getInstance().settings.getQueryPlatformConfigTime())){
                return;
            }
            ConfigController configController = ConfigController.getInstance(MyApplication.getInstance());
            ConfigApi api = new ConfigApi(MyApplication.getInstance());
            ApiResult result = api.queryConfig();
            if (result.isSuccess()) {
                // The time is recorded on any success, even when the result is not a Map and
                // nothing is applied, so the next unforced call that day is skipped.
                MyApplication.getInstance().settings.setQueryPlatformConfigTime(System.currentTimeMillis());
                if (result.getResult() instanceof Map) {
                    configController.applyConfig((Map) result.getResult());
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }
}

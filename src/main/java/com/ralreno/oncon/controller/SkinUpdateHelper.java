/*
 * Downloads a custom skin package and tells the tab-spec listeners when it changes.
 * startSkinUpdate runs one worker at a time and, depending on the configured skin API version,
 * takes either the "1.0" path through downloadSkin or updateModelData. Both paths fetch a skin
 * description, download a zip to cstm.zip in the skin directory, check it with
 * SkinFileUtil.verifyZip and delete it. They then notify listeners, store the skin version in the
 * session and reset an applied skin. updateModelData also caches the last description in settings
 * and compares model versions, so an unchanged version is not downloaded again.
 */
package com.ralreno.oncon.controller;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.SkinRejectData;
import com.ralreno.oncon.data.SkinRejectSubData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.AppPaths;
import unnamed.DownloadTask;
import unnamed.FileManager;
import unnamed.SkinChangeListener;
import unnamed.SkinFileUtil;
import unnamed.UserSession;
import com.ralreno.core.util.DateUtils;

public class SkinUpdateHelper {
    private static final Object lock = new Object();
    private static Thread worker;

    static void checkSkinUpdate() {
        downloadSkin();
    }

    /**
     * Listeners are called from a copy of the registered list, and an exception from one is
     * swallowed while the rest still run. The version is stored and an applied skin reset even if
     * notifying fails.
     */
    private static void notifySkinApplied(String version) {
        try {
            List handlers = new ArrayList<>();
            handlers.addAll(MyApplication.getInstance().getListeners("LISTENER_CHANGE_TABSPEC"));
            for (SkinChangeListener handler : (List<SkinChangeListener>) handlers) {
                if (handler != null) {
                    try {
                        handler.onSkinChanged();
                    } catch (Exception e1) {
                        String tag = AppSettings.LOG_TAG;
                        e1.getMessage();
                    }
                }
            }
        } catch (Exception e1) {
            String tag = AppSettings.LOG_TAG;
            e1.getMessage();
        }
        // Receives an empty version when the server no longer names an active skin.
        UserSession.getInstance().setSkinVersion(version);
        if (SkinFileUtil.isSkinApplied()) {
            SkinFileUtil.resetSkin();
        }
    }

    private static void downloadSkin() {
        try {
            ApiConstants api = new ApiConstants(MyApplication.getInstance());
            ApiResult result = api.queryCustomSkin();
            if ("0".equals(result.getCode()) && result.getData() != null) {
                SkinRejectData skinData = (SkinRejectData) result.getData();
                // An empty skin URL ends the check with nothing changed.
                if (TextUtils.isEmpty(skinData.skin_url)) {
                    return;
                }
                String savePath = AppPaths.skinDir + "cstm.zip";
                File file = new File(savePath);
                // Any earlier zip is removed before the download writes to the same path.
                if (file.exists()) {
                    file.delete();
                }
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.savePath = file.getAbsolutePath();
                downloadTask.url = skinData.skin_url;
                // Only a download that passes verifyZip changes the skin; a failed download or
                // check leaves the stored version as it was.
                if (downloadTask.download() && SkinFileUtil.verifyZip(file)) {
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        List handlers = new ArrayList<>();
                        // The same listener notification as notifySkinApplied, followed by storing
                        // skin_version.
                        handlers.addAll(MyApplication.getInstance().getListeners("LISTENER_CHANGE_TABSPEC"));
                        for (SkinChangeListener handler : (List<SkinChangeListener>) handlers) {
                            if (handler != null) {
                                try {
                                    handler.onSkinChanged();
                                } catch (Exception e1) {
                                    String tag = AppSettings.LOG_TAG;
                                    e1.getMessage();
                                }
                            }
                        }
                    } catch (Exception e1) {
                        String tag = AppSettings.LOG_TAG;
                        e1.getMessage();
                    }
                    UserSession.getInstance().setSkinVersion(skinData.skin_version);
                    if (SkinFileUtil.isSkinApplied()) {
                        SkinFileUtil.resetSkin();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
    }

    private static void updateModelData(boolean force) {
        try {
            SkinRejectSubData oldSkinData = null;
            // The cached description is the last server response stored by this method; its active
            // entry is the old skin used for comparison.
            String cachedSkin = MyApplication.getInstance().settings.getSkin();
            if (!TextUtils.isEmpty(cachedSkin)) {
                SkinRejectData cachedData = new SkinRejectData();
                cachedData.parse(cachedSkin);
                oldSkinData = cachedData.getUseData();
            }
            ApiConstants api = new ApiConstants(MyApplication.getInstance());
            ApiResult result = api.queryModelReject();
            // A code other than "0", or missing data, returns before any file or setting changes.
            if (!"0".equals(result.getCode()) || result.getData() == null) {
                return;
            }

            SkinRejectData newSkinData = (SkinRejectData) result.getData();

            String savePath = AppPaths.skinDir + "cstm.zip";
            File file = new File(savePath);
            // Removes a leftover zip before a possible download; file still points at the same
            // path.
            deleteSkinZip();

            SkinRejectSubData newSkinInfo = newSkinData.getUseData();
            // With no active skin, the skin directory is cleared, listeners are told only if there
            // was an old skin, and the new description is cached.
            if (newSkinInfo == null) {
                clearSkinDirectory();
                if (oldSkinData != null) {
                    notifySkinApplied("");
                }
                MyApplication.getInstance().settings.setSkinTime(DateUtils.getCurrentDateTime("-", ":"));
                MyApplication.getInstance().settings.setSkin(newSkinData.toString());
                return;
            }
            // Downloads when there was no old skin, its version is empty, or the versions differ.
            // Example: old "3" and new "4" downloads; old "4" and new "4" only refreshes the
            // cached description and time.
            if (oldSkinData == null || TextUtils.isEmpty(oldSkinData.model_version) ||
                    !oldSkinData.model_version.equals(newSkinInfo.model_version)) {
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.savePath = file.getAbsolutePath();
                downloadTask.url = newSkinInfo.model_url;
                // If the download or the check fails, the cached description is not updated, so
                // the next run compares against the old version and tries again.
                if (downloadTask.download()) {
                    if (SkinFileUtil.verifyZip(file)) {
                        deleteSkinZip();
                        notifySkinApplied(newSkinInfo.model_version);
                        MyApplication.getInstance().settings.setSkinTime(DateUtils.getCurrentDateTime("-", ":"));
                        MyApplication.getInstance().settings.setSkin(newSkinData.toString());
                    }
                }
            } else {
                MyApplication.getInstance().settings.setSkinTime(DateUtils.getCurrentDateTime("-", ":"));
                MyApplication.getInstance().settings.setSkin(newSkinData.toString());
            }
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
    }

    private static void clearSkinDirectory() {
        FileManager.getInstance(MyApplication.getInstance()).clearDirectory(new File(AppPaths.skinDir));
    }

    private static void deleteSkinZip() {
        String zipPath = AppPaths.skinDir + "cstm.zip";
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    public static void startSkinUpdate(final boolean force) {
        // With skin updates disabled, no thread is created.
        if (!AppSettings.skinUpdateEnabled){
            return;
        }
        try {
            if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                synchronized (lock) {
                    if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                        worker = new Thread() {
                            @Override
                            public void run() {
                                // Only the exact string "1.0" selects the download path, and force
                                // is not passed on that path.
                                if (AppSettings.skinApiVersion.equals("1.0")) {
                                    checkSkinUpdate();
                                } else {
                                    updateModelData(force);
                                }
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
}

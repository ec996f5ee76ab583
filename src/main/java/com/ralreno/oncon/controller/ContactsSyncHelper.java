/*
 * Checks the server for contact changes on a worker thread and applies them. startSync starts at
 * most one live thread, and the AtomicBoolean running stops a new check while the previous one is
 * still being handled, including the work done in the callback. The callback either applies the
 * update when sendNum is above zero or, when nothing changed, records the sync times; in every
 * case it broadcasts the result code locally. needRefresh and fullSync are static state shared by
 * startSync, the callback and applyContactsUpdate.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.SynEnterContactActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiConstants;
import unnamed.ContactsUpdateInfo;

public class ContactsSyncHelper {
    private static final Object lock = new Object();
    private static Thread workerThread;
    /**
     * Set by a check that asked for a refresh and found changes; applyContactsUpdate clears it
     * after calling AppDataSync.syncAll.
     */
    static boolean needRefresh;
    /**
     * Holds the fullSync flag of the latest started run. The callback and applyContactsUpdate read
     * it later, so they see whatever value was set last.
     */
    static boolean fullSync;
    /**
     * Cleared in applyContactsUpdate's finally block or in the callback's else branch; until one
     * of these runs, new worker threads return at once.
     */
    static AtomicBoolean running = new AtomicBoolean(false);

    private static void checkContactsUpdate(final boolean refresh) {
        Context context = MyApplication.getInstance();
        AccountController.ContactsCheckCallback listener = new AccountController.ContactsCheckCallback() {
            @Override
            public void onResult(String code, ContactsUpdateInfo data) {
                // sendNum is parsed as a long, so a non-numeric value throws inside the callback.
                if ("0".equals(code) && Long.parseLong(data.sendNum) > 0) {
                    if (refresh) {
                        needRefresh = true;
                    }
                    applyContactsUpdate(data);
                    // After an applied update the broadcast carries "-2", which receivers can tell
                    // apart from "0" for no change.
                    code = "-2";
                } else {
                    if ("0".equals(code) && Long.parseLong(data.sendNum) == 0) {
                        long ctime = System.currentTimeMillis();
                        // Only a full sync records the full-sync time and the API version.
                        if(data.fullSync){

                            Log.info("记录通讯录全量同步处理时间");

                            MyApplication.getInstance().settings.setSyncContactsAllLastTime(ctime);
                            MyApplication.getInstance().settings.setContactsUpdateVersion(ApiConstants.API_VERSION);
                        }
                        MyApplication.getInstance().settings.setSyncContactsLastTime(ctime);
                        Log.info("SyncContacts.checkContactsUpdate 接口调用成功, sendnum为0 设置lasttime为" + data.lastTime);
                        MyApplication.getInstance().settings.setSyncContactsLastTimeString(data.lastTime);
                        DepartmentHideSync.startSyncThread();
                        // Tests the static fullSync of this run, not data.fullSync; the toast is
                        // posted to the top activity's UI thread.
                        if (fullSync) {
                            MyApplication.getInstance().activityStack.getTopActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
                                    if (activity instanceof BaseActivity) {
                                        ((BaseActivity) activity).toastToMessage(R.string.contact_no_change);
                                    } else if (activity instanceof FragmentBaseActivity) {
                                        ((FragmentBaseActivity) activity).toastToMessage(R.string.contact_no_change);
                                    }
                                }
                            });
                        }
                    }
                    // Reached both for a no-change result and for any code other than "0", so a
                    // failed check also frees the flag.
                    running.set(false);
                }

                Intent sendIntent = new Intent();
                sendIntent.putExtra("sync_result", code);
                sendIntent.setAction(SynEnterContactActivity.refreshAction);
                AppUtil.sendLocalBroadcast(MyApplication.getInstance(), sendIntent);
            }
        };
        // Passes the static fullSync that the worker set just before this call.
        AccountController.checkContactsUpdate(context, listener, fullSync, refresh);
    }

    public static void startSync(final boolean fullSync, final boolean refresh) {
        if (!AppSettings.contactSyncEnabled){
            return;
        }
        try {
            if (workerThread == null || workerThread.getState() == Thread.State.TERMINATED) {
                synchronized (lock) {
                    if (workerThread == null || workerThread.getState() == Thread.State.TERMINATED) {
                        workerThread = new Thread() {
                            @Override
                            public void run() {
                                // While a check is still being handled, this thread exits without
                                // checking or sending the broadcast.
                                if (running.get()) {
                                    return;
                                }
                                running.set(true);
                                ContactsSyncHelper.fullSync = fullSync;
                                checkContactsUpdate(refresh);
                                // Sent after checkContactsUpdate returns, on every run that got
                                // past the running test.
                                AppUtil.sendAppLocalBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                            }
                        };
                        workerThread.start();
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    private static void applyContactsUpdate(ContactsUpdateInfo data) {
        Context context = MyApplication.getInstance();
        try {
            // syncContacts gets the static fullSync; data.fullSync decides below whether the
            // full-sync time is saved.
            AccountController.syncContacts(context, data, fullSync);
            long ctime = System.currentTimeMillis();
            if(data.fullSync){

                Log.info("记录通讯录全量同步处理时间");

                MyApplication.getInstance().settings.setSyncContactsAllLastTime(ctime);
                MyApplication.getInstance().settings.setContactsUpdateVersion(ApiConstants.API_VERSION);
            }
            MyApplication.getInstance().settings.setSyncContactsLastTime(ctime);
            // needRefresh is cleared once acted on, so only an update that requested a refresh
            // triggers the full app data sync.
            if (needRefresh) {
                needRefresh = false;
                AppDataSync.syncAll();
            }
            DepartmentHideSync.syncHiddenNodes();
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            // Runs even when syncContacts throws, so a failed apply does not block later syncs.
            running.set(false);
        }
    }


}

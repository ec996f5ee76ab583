/*
 * Tracks in one shared static field whether the user has not entered any team, by querying the
 * user's corporations and reducing the reply to yes, no or unknown. refreshStatus runs the query
 * on the calling thread, updates the status and then notifies the listeners registered under
 * LISTENER_NoEnter. refreshStatusAsync runs the same refresh on a new thread. An AtomicBoolean
 * stops two refreshes from running at once, and both refresh methods do nothing when teamEnabled
 * is off.
 */
package com.ralreno.oncon.app.team;

import android.content.Context;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.BaseController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiResult;

public class NoEnterStatus extends BaseController {

    public static final String STATUS_YES = "y";
    public static final String STATUS_NO = "n";
    public static final String STATUS_UNKNOWN = "unknown";
    /**
     * The field is volatile so a value written by the refresh thread is seen by readers on other
     * threads.
     */
    public static volatile String status = STATUS_UNKNOWN;

    private static AtomicBoolean refreshing = new AtomicBoolean(false);

    public NoEnterStatus(Context context) {
        super(context);
        // Creating any instance resets the shared status to unknown for every caller.
        resetStatus();
    }

    /**
     * Unknown counts as entered: only a confirmed yes with teams enabled returns true.
     */
    public static boolean isNoEnterAccount() {
        return AppSettings.teamEnabled && STATUS_YES.equals(status);
    }

    @Override
    public void onDestroy() {

    }

    public static void notifyNoEnterListeners() {
        // Listeners are copied into a new list first, so the callbacks run over a snapshot. An
        // exception from one listener is caught, so the remaining listeners still run.
        ArrayList imlistenerlist = new ArrayList<>();
        imlistenerlist.addAll(MyApplication.getInstance().getListeners(
                "LISTENER_NoEnter"));
        for (int i = 0; i < imlistenerlist.size(); i++) {
            try {
                if (imlistenerlist.get(i) != null) {
                    /**
                     * 更新未进入状态
                     */
                    ((NoEnterListener) imlistenerlist.get(i)).queryUserCorpInfo();

                }
            } catch (Exception e) {

            }
        }
    }

    public static void refreshStatus() {
        if (!AppSettings.teamEnabled) {
            return;
        }
        // compareAndSet lets only one caller switch the flag from false to true; any other caller
        // at the same time returns at once without querying.
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }

        CorpInfoQuery request = new CorpInfoQuery(MyApplication.getInstance());

        List<CorpInfo> corpList = new ArrayList<CorpInfo>();
        List<CorpInfo> custCorpList = new ArrayList<CorpInfo>();
        ApiResult apiResult = request.queryCorpLists(corpList, custCorpList);

        if (apiResult.isSuccess()) {
            // Any corporation in either list means the user has entered (status n). The exception
            // is one package build, where only a match on one fixed corpId in corpList counts. An
            // empty reply for both lists means y.
            if (corpList.size() > 0 || custCorpList.size() > 0) {
                if ("com.ralreno.xingfugaoxin".equals(MyApplication
                        .getInstance().getPackageName())) {
                    boolean admin = false;
                    for (CorpInfo info : corpList) {
                        if ("9821000078479564".equals(info.corpId)) {
                            admin = true;
                            break;
                        }
                    }
                    if (admin) {
                        status = STATUS_NO;
                    } else {
                        status = STATUS_YES;
                    }

                } else {
                    status = STATUS_NO;
                }
            } else {
                status = STATUS_YES;
            }
        } else {
            // A failed request leaves the status at unknown.
            resetStatus();
        }
        /**
         * 更新未进入状态
         */
        notifyNoEnterListeners();
        refreshing.set(false);
    }

    public static void refreshStatusAsync() {
        if (!AppSettings.teamEnabled) {
            return;
        }
        // This check is only a quick early exit; the compareAndSet inside refreshStatus is what
        // stops two runs from overlapping.
        if (refreshing.get()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                refreshStatus();
            }
        }.start();
    }

    public static void resetStatus() {
        status = STATUS_UNKNOWN;
    }

    @Override
    public void initDatabase() {

    }
}

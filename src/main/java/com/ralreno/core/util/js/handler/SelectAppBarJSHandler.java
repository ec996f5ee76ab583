/*
 * Switches the host app's tab for a web page, passing an index and a refresh flag to every
 * listener registered under "LISTENER_SWITCH_TAB". For one specific package name with index 0, it
 * first resynchronises company and user data on a worker thread and notifies only after that work
 * finishes. In every case status "1" is replied immediately, before any worker sync completes.
 */
package com.ralreno.core.util.js.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.AppDataHelper;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.industry.AppEnterAddYZActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppDataSync;
import com.ralreno.oncon.controller.CompanyListSync;
import com.ralreno.oncon.controller.HomepageShowSync;
import com.ralreno.oncon.controller.WebUrlController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SwitchTabListener;

public class SelectAppBarJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        JSONObject params = req.getJSONObject("params");
        if(params==null){
            returnFailRes("req params not exists");
            return;
        }

        // A missing index becomes -1 and a missing refresh becomes 0; a non-numeric value makes
        // getInt throw out of deal before any reply.
        int index = params.has("index") ? params.getInt("index") : -1;
        int refresh = params.has("refresh") ? params.getInt("refresh") : 0;


        // Only this package with index 0 takes the sync path; every other combination notifies the
        // listeners directly on the calling thread.
        if(TextUtils.equals(webView.getContext().getPackageName(), "com.ralreno.aiyongzhoushangjiaduan")&&index==0){
            syncCompany(webView.getContext(), index, refresh);
        }else {
            notifySwitchTab(index,refresh);
        }

        JSONObject err=new JSONObject();
        err.put("status","1");
        returnRes(err);

    }

    /**
     * The steps run in order on one worker thread: reset app data, clear the cached ticket, sync
     * the company list, homepage, app data and messages, preload user data, close
     * AppEnterAddYZActivity, resync default cookies, then switch the tab. A throw at any step is
     * logged and skips the remaining steps, including the tab switch.
     */
    private void syncCompany(final Context context,final int index, final int refresh) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AppDataHelper.reset(MyApplication.getInstance());
                    AppSettings.ticket = "";//清空ticket
                    CompanyListSync.syncCompanyList(true);
                    HomepageShowSync.checkAndSync(true);
                    AppDataSync.syncAll();
                    AppUtil.syncMessages(false, false);
                    AppUtil.preloadUserData();
                    MyApplication.getInstance().activityStack.finishActivity(AppEnterAddYZActivity.class);
                    WebUrlController.syncDefaultCookies();
                    notifySwitchTab(index,refresh);
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();

    }

        /**
         * Listeners are copied into a local list first. refresh 1 maps to true and any other value
         * to false, and a failing listener does not stop the others. On the sync path this runs on
         * the worker thread.
         */
        private static void notifySwitchTab(int index, int refresh) {
        try {
            ArrayList<SwitchTabListener> listeners = new ArrayList<SwitchTabListener>();
            listeners.addAll(MyApplication
                    .getInstance().getListeners("LISTENER_SWITCH_TAB"));
            SwitchTabListener l;
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    l = listeners.get(i);
                    l.switchTab(index,1==refresh?true:false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}

/*
 * Checks, on a background thread, which phone contacts are registered users, then records the sync
 * time for the signed-in user. It returns early unless the sync-check setting, the contact sync
 * flag and the READ_CONTACTS permission all allow the sync. Each contact's mobile is normalised
 * with formatMobile, the user's own number is skipped, and the rest go to
 * ImRosterManager.resolveRegisterStatuses in batches of at most 100. An exception is logged, and
 * the sync time is then not stored.
 */
package com.ralreno.oncon.controller;

import android.Manifest;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.im.data.ImRosterManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactDao;
import unnamed.UserSession;

public class ContactSyncThread extends Thread {

    @Override
    public void run() {
        super.run();
        try {
            if (!AppSettings.needsSyncCheck()) {
                return;
            }
            if (!AppSettings.contactSyncEnabled) {
                return;
            }
            if (!DeviceUtils.hasPermission(MyApplication.getInstance(), Manifest.permission.READ_CONTACTS)) {
                return;
            }
            ArrayList<FriendData> list = ContactDao.getInstance(MyApplication.getInstance()).queryFriends("");
            ImRosterManager im_ = new ImRosterManager(MyApplication.getInstance(),
                    UserSession.getInstance().getUsername());
            ArrayList<String> strs = new ArrayList<String>();
            List resultList = new ArrayList();
            List allList;
            for (int i = 0; i < list.size(); i++) {
                String acct = list.get(i).mobile;
                // Formatting happens before the comparison, so the user's own number is skipped
                // even when the contact stores it in another format.
                acct = StringUtils.formatMobile(acct);
                if (!acct.equals(UserSession.getInstance().getUsername())) {
                    strs.add(acct);
                }
                // Sends a batch when 100 numbers are queued, or at the last contact if any are
                // pending. Example: 250 contacts, none of them the user, gives batches of 100, 100
                // and 50. The check comes after the own-number skip, so pending numbers are still
                // sent when the last contact is the user.
                if (strs.size() == 100 || (i == list.size() - 1 && !strs.isEmpty())) {
                    allList = im_.resolveRegisterStatuses(strs);
                    resultList.addAll(allList);
                    strs.clear();
                }
            }
            // Stored even when no batch was sent, for example with an empty contact list, because
            // the loop then simply does not run.
            MyApplication.getInstance().settings.setContactSyncTime(UserSession.getInstance().getUsername(),
                    String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            Log.logThrowable(e);
        }
    }

}

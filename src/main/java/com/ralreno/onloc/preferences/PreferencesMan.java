package com.ralreno.onloc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 易位业务的本地设置：各类新消息提醒的未读数，收到对应的推送时加一
 */
public class PreferencesMan {
    private static PreferencesMan instance;
    private final SharedPreferences prefs;

    private PreferencesMan(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("onloc", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesMan getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesMan(context);
        }
        return instance;
    }

    private synchronized void increase(String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    public void addInfoCollectRemindNum() {
        increase("InfoCollectRemindNum");
    }

    public void addCustRemindNum() {
        increase("CustRemindNum");
    }

    public void addTaskRemindNum() {
        increase("TaskRemindNum");
    }

    public void addActiveRemindNum() {
        increase("ActiveRemindNum");
    }

    public void addNoticeRemindNum() {
        increase("NoticeRemindNum");
    }

    public void addAttendanceRemindNum() {
        increase("AttendanceRemindNum");
    }
}

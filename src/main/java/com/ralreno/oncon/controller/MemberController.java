/*
 * Keeps a per-user SQLCipher table of opened members, one row per enterprise code and employee id,
 * each stamped with the time it was last opened. initDatabase must run before saveRecentContact,
 * which uses the database that initDatabase opens.
 */
package com.ralreno.oncon.controller;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DatabaseManager;
import unnamed.UserSession;

/**
 * Member-list controller: remembers the members the user opened, newest last.
 */
public class MemberController extends BaseController {
    private SQLiteDatabase database;

    public MemberController(Context context) {
        super(context);
    }

    @Override
    public void initDatabase() {
        database = DatabaseManager.getInstance().getDatabase(UserSession.getInstance().getUsername());
        database.execSQL("create table if not exists recent_contact"
                + " (enter_code text, empid text, upd_time integer, primary key (enter_code, empid))");
    }

    public void saveRecentContact(String enterCode, String empid) {
        // Because the table's primary key is the pair of codes, replace into updates upd_time when
        // a member is reopened instead of adding a second row.
        database.execSQL("replace into recent_contact (enter_code, empid, upd_time) values (?, ?, ?)",
                new Object[]{enterCode, empid, System.currentTimeMillis()});
    }

    @Override
    public void onDestroy() {
        cancelTasks();
    }
}

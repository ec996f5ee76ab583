/*
 * Local SQLite cache of AiInfo rows in the "ai_info" table, stored in the database DatabaseManager
 * opens for a JID. Every read and write first calls ensureTable, which creates the table or adds
 * the columns an older schema lacks. Rows are matched by imAccount: save and saveUpdateTime look
 * the account up and then insert or update it. The update path of save writes the profile fields,
 * while saveUpdateTime writes only the timestamp. updateTags separately stores the settings JSON,
 * the image and file types, and the status. Errors are logged and turn into -1, null or an empty
 * map.
 */
package com.ralreno.oncon.app.ai;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DatabaseManager;

public class AiCache {
    private static final String TABLE_NAME = "ai_info";
    /**
     * Opened once in the constructor and reused by every call; nothing in this class closes it.
     */
    private SQLiteDatabase database;

    public AiCache(String jid) {
        database = DatabaseManager.getInstance().openDatabase(jid);
    }

    // Creates the table, or adds the columns that older versions of it lack
    private static synchronized void ensureTable(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Reads the CREATE statement SQLite stored for ai_info. Each check below is a
            // substring search on its lowercase text, and any column not found is added with ALTER
            // TABLE. Because the method is static and synchronized, callers from any instance run
            // this check one at a time.
            cursor = db.rawQuery("select sql from sqlite_master WHERE type='table' and tbl_name = 'ai_info'", null);
            if (cursor != null && cursor.moveToFirst()) {
                String sql = cursor.getString(0).toLowerCase();
                if (sql.toLowerCase().indexOf("updtime") < 0) {
                    db.execSQL("alter table ai_info add column updtime int");
                }
                if (sql.toLowerCase().indexOf("welcometitle") < 0) {
                    db.execSQL("alter table ai_info add column welcometitle TEXT");
                }
                if (sql.toLowerCase().indexOf("welcomecontent") < 0) {
                    db.execSQL("alter table ai_info add column welcomecontent TEXT");
                }
                if (sql.toLowerCase().indexOf("welcometitleleftimage") < 0) {
                    db.execSQL("alter table ai_info add column welcometitleleftimage TEXT");
                }
                if (sql.toLowerCase().indexOf("msgsessiontag") < 0) {
                    db.execSQL("alter table ai_info add column msgsessiontag TEXT");
                }
                // A stored schema that declared the aidId column unique causes the table to be
                // dropped.
                if (sql.toLowerCase().indexOf("aidid text unique") > 0) {
                    db.execSQL("drop table ai_info");
                }
                if (sql.toLowerCase().indexOf("imagetypes") < 0) {
                    db.execSQL("alter table ai_info add column imagetypes TEXT");
                }
                if (sql.toLowerCase().indexOf("filetypes") < 0) {
                    db.execSQL("alter table ai_info add column filetypes TEXT");
                }
                if (sql.toLowerCase().indexOf("status") < 0) {
                    db.execSQL("alter table ai_info add column status TEXT");
                }
            } else {
                // When no table exists, it is created with every column at once, so none of the
                // upgrade steps above apply to new databases.
                String create_tb = "CREATE TABLE IF NOT EXISTS ai_info (_id INTEGER primary key autoincrement, aidId TEXT, aidName TEXT, aidIntro TEXT, enterCode TEXT, enterName TEXT, imAccount TEXT, updtime int, " +
                        "welcometitle TEXT, welcomecontent TEXT, welcometitleleftimage TEXT, msgsessiontag TEXT, imagetypes TEXT, filetypes TEXT, status TEXT)";
                db.execSQL(create_tb);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        } finally {
            AppUtil.closeCursor(cursor);
        }
    }

    /**
     * Overwrites the profile fields of the row for aiInfo.imAccount and leaves the tag columns
     * alone. Returns the number of rows changed, 0 when none match, or -1 on error.
     */
    private long updateInfo(AiInfo aiInfo) {
        ensureTable(database);
        try {
            ContentValues cv = new ContentValues();
            cv.put("aidId", aiInfo.aidId);
            cv.put("aidName", aiInfo.aidName);
            cv.put("aidIntro", aiInfo.aidIntro);
            cv.put("enterCode", aiInfo.enterCode);
            cv.put("enterName", aiInfo.enterName);
            cv.put("updtime", aiInfo.lastUsedTime);
            cv.put("welcometitle", aiInfo.welcomeTitle);
            cv.put("welcomecontent", aiInfo.welcomeContent);
            cv.put("welcometitleleftimage", aiInfo.welcomeTitleLeftImage);
            return database.update(TABLE_NAME, cv, "imAccount=?", new String[]{aiInfo.imAccount});
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Touches only updtime, for calls where just the last-used time changes.
     */
    private long updateLastUsedTime(AiInfo aiInfo) {
        ensureTable(database);
        try {
            ContentValues cv = new ContentValues();
            cv.put("updtime", aiInfo.lastUsedTime);
            return database.update(TABLE_NAME, cv, "imAccount=?", new String[]{aiInfo.imAccount});
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Writes the profile columns only, so msgsessiontag, imagetypes, filetypes and status start as
     * NULL until updateTags runs. Returns the new row id, or -1 on failure.
     */
    public long insert(AiInfo aiInfo) {
        ensureTable(database);
        try {
            ContentValues cv = new ContentValues();
            cv.put("aidId", aiInfo.aidId);
            cv.put("aidName", aiInfo.aidName);
            cv.put("aidIntro", aiInfo.aidIntro);
            cv.put("enterCode", aiInfo.enterCode);
            cv.put("enterName", aiInfo.enterName);
            cv.put("imAccount", aiInfo.imAccount);
            cv.put("updtime", aiInfo.lastUsedTime);
            cv.put("welcometitle", aiInfo.welcomeTitle);
            cv.put("welcomecontent", aiInfo.welcomeContent);
            cv.put("welcometitleleftimage", aiInfo.welcomeTitleLeftImage);
            return database.insert(TABLE_NAME, null, cv);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Upsert keyed by imAccount. The lookup and the write run under this instance's lock, so two
     * save calls on the same AiCache cannot both insert. Separately created instances do not share
     * that lock.
     */
    public synchronized void save(AiInfo aiInfo) {
        AiInfo oldInfo = getByImAccount(aiInfo.imAccount);
        if (null == oldInfo) {
            insert(aiInfo);
        } else {
            updateInfo(aiInfo);
        }
    }

    /**
     * Same upsert, but an existing row only gets its updtime refreshed. A new account is still
     * inserted with all its profile fields.
     */
    public synchronized void saveUpdateTime(AiInfo aiInfo) {
        AiInfo oldInfo = getByImAccount(aiInfo.imAccount);
        if (null == oldInfo) {
            insert(aiInfo);
        } else {
            updateLastUsedTime(aiInfo);
        }
    }

    /**
     * Loads only aidName, imAccount and updtime. The map is keyed by imAccount, so when two rows
     * share an account, the one read later wins. An empty table or an error gives an empty map.
     */
    public Map<String, AiInfo> getAll() {
        ensureTable(database);
        Cursor cursor = null;
        Map<String, AiInfo> list = new HashMap<String, AiInfo>();
        try {
            cursor = database.rawQuery("select aidName, imAccount, updtime from ai_info", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AiInfo ai = new AiInfo();
                    ai.aidName = cursor.getString(0);
                    ai.imAccount = cursor.getString(1);
                    ai.lastUsedTime = cursor.getLong(2);
                    list.put(ai.imAccount, ai);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns null when no row matches or the query fails. The column indexes below follow the
     * order of the select list, so adding a column means changing both.
     */
    public AiInfo getByImAccount(String imAccount) {
        ensureTable(database);
        Cursor cursor = null;
        AiInfo aiInfo = null;
        try {
            cursor = database.rawQuery("select aidId, aidName, aidIntro, enterCode, enterName, updtime, welcometitle, welcomecontent, welcometitleleftimage, msgsessiontag, imagetypes, filetypes, status " +
                    " from ai_info where imAccount = ?", new String[]{imAccount});
            if (cursor != null && cursor.moveToFirst()) {
                aiInfo = new AiInfo();
                aiInfo.imAccount = imAccount;
                aiInfo.aidId = cursor.getString(0);
                aiInfo.aidName = cursor.getString(1);
                aiInfo.aidIntro = cursor.getString(2);
                aiInfo.enterCode = cursor.getString(3);
                aiInfo.enterName = cursor.getString(4);
                aiInfo.lastUsedTime = cursor.getLong(5);
                aiInfo.welcomeTitle = cursor.getString(6);
                aiInfo.welcomeContent = cursor.getString(7);
                aiInfo.welcomeTitleLeftImage = cursor.getString(8);
                String settingsString = cursor.getString(9);
                // msgsessiontag holds the JSON written by updateTags. A NULL or empty value makes
                // fromJsonString return early, so settings keeps whatever values it already had.
                aiInfo.settings.fromJsonString(settingsString);
                String imageTypes = cursor.getString(10);
                String fileTypes = cursor.getString(11);
                aiInfo.setImageTypes(imageTypes);
                aiInfo.setFileTypes(fileTypes);
                aiInfo.status = cursor.getString(12);
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return aiInfo;
    }

    /**
     * Only updates, never inserts: for an account that was never saved, it changes 0 rows.
     */
    public long updateTags(AiInfo aiInfo) {
        ensureTable(database);
        try {
            ContentValues cv = new ContentValues();
            cv.put("msgsessiontag", aiInfo.settings.toJsonString());
            cv.put("imagetypes", aiInfo.getImageTypesText());
            cv.put("filetypes", aiInfo.getFileTypesText());
            cv.put("status", aiInfo.status);
            return database.update(TABLE_NAME, cv, "imAccount=?", new String[]{aiInfo.imAccount});
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return -1;
    }
}

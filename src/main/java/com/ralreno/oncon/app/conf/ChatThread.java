/*
 * Caches whole ConfInfo objects in a per-account SQLCipher database, one row per conference id,
 * each stored as a Java-serialized blob with the operator and a save time. The constructor opens
 * the database for the given jid and creates the table, so save and query can be used right after
 * construction. query reads back exactly what save wrote.
 */
package com.ralreno.oncon.app.conf;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DatabaseManager;

/**
 * 会议信息的本地缓存，按会议号保存整份 ConfInfo；每个帐号一个库
 */
public class ChatThread {
    private static final String TABLE_NAME = "conf_info";
    private final SQLiteDatabase database;

    public ChatThread(String jid) {
        database = DatabaseManager.getInstance().openDatabase(jid);
        // The table is created only if missing, so building another ChatThread for the same
        // account keeps the rows already stored.
        database.execSQL("create table if not exists conf_info (confId TEXT primary key, operator TEXT, updtime int, data BLOB)");
    }

    /** 以 conf.confId 为键保存，已存在则覆盖 */
    public void save(ConfInfo conf, String operator) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(conf);
            out.close();
            ContentValues cv = new ContentValues();
            cv.put("confId", conf.confId);
            cv.put("operator", operator);
            cv.put("updtime", System.currentTimeMillis());
            cv.put("data", bytes.toByteArray());
            // Deleting any old row before inserting lets a later save for the same confId replace
            // the earlier one instead of clashing on the primary key.
            database.delete(TABLE_NAME, "confId = ?", new String[]{conf.confId});
            database.insert(TABLE_NAME, null, cv);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /** 没有记录或读取失败时返回 null */
    public ConfInfo query(String confId) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select data from conf_info where confId = ?", new String[]{confId});
            if (cursor != null && cursor.moveToFirst()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                // The blob is turned back into a ConfInfo; unreadable bytes or a class mismatch
                // throw and end in the null return below.
                return (ConfInfo) in.readObject();
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            // Runs on every path, including the return of a found result, so the cursor is always
            // closed.
            AppUtil.closeCursor(cursor);
        }
        return null;
    }
}

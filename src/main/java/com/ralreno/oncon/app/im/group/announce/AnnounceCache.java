/*
 * Keeps a local copy of each group's announcement in the im_group_announce table of a database
 * that DatabaseManager returns for a key. save is the normal entry point: it looks the group up
 * and then inserts or updates, so a group written only through save has one row. Failures in every
 * method are logged and swallowed rather than thrown.
 */
package com.ralreno.oncon.app.im.group.announce;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DatabaseManager;

public class AnnounceCache {

    private SQLiteDatabase db;

    /**
     * key selects which database DatabaseManager returns; GroupAnnounceManager passes the current
     * username.
     */
    public AnnounceCache(String key){
        DatabaseManager dbm = DatabaseManager.getInstance();
        db = dbm.getDatabase(key);
    }

    public void insert(GroupAnnounce re){
        try {
            // insert and the synchronized update both lock this instance, so their writes do not
            // interleave.
            synchronized (this){
                db.execSQL("insert into im_group_announce (groupid, pid,content,username,updateTime) values (?,?,?,?,?)",
                        new Object[]{re.groupId, re.pid,re.content,re.operator,re.updateTime});
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }
    public void save(GroupAnnounce re){
        // findByGroupId also runs createTable, so the table exists before insert or update
        // executes here.
        if(findByGroupId(re.groupId) == null) {
            insert(re);
        }else{
            update(re);
        }
    }
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS im_group_announce (_id INTEGER primary key autoincrement, groupid TEXT, pid TEXT, content TEXT, username TEXT, updateTime TEXT)");
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void deleteByGroupId(String groupId){
        // Ensures the table exists so the delete does not fail on a fresh database.
        createTable(db);
        try {
            db.execSQL("delete from im_group_announce where groupid = ?",
                    new Object[]{groupId});

        } catch (Exception e) {
            Log.error(e);
        }
    }
    public void deleteAll(){
        try {
            db.execSQL("delete from im_group_announce");

        } catch (Exception e) {
            Log.error(e);
        }
    }
    public GroupAnnounce findByGroupId(String groupId) {
        GroupAnnounce re = null;
        createTable(db);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select pid,content,username,updateTime from im_group_announce where groupid = ?",
                    new String[]{groupId});
            if(cursor == null){
                return null;
            }
            // Only the first matching row is read. The returned object's groupId is left null
            // because groupid is not selected, so callers must set it themselves if they need it.
            if (cursor != null && cursor.moveToFirst()) {
                re = new GroupAnnounce();
                re.pid = cursor.getString(0);
                re.content = cursor.getString(1);
                re.operator = cursor.getString(2);
                re.updateTime = cursor.getString(3);
            }
        } catch (Exception e) {
            Log.error(e);
        }finally{
            AppUtil.closeCursor(cursor);
        }
        return re;
    }

    public synchronized void update(GroupAnnounce re){
        try{
            ContentValues values = new ContentValues();
            values.put("pid",re.pid);
            values.put("content",re.content);
            values.put("username",re.operator);
            values.put("updateTime",re.updateTime);

            // Rewrites every row whose groupid matches. If none matches nothing changes, which is
            // why save checks for an existing row first.
            db.update("im_group_announce", values, "groupid=?", new String[]{re.groupId});
        }catch (Throwable e){
            Log.error(e);
        }
    }
}

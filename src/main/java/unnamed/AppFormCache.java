/*
 * Stores one user's cached form submissions in the app_form_bg table of a SQLCipher database, and
 * records an operation log for them in app_form_bg_log. The constructor opens that user's
 * database, adds columns that older tables may lack, and creates the log table. Saving inserts a
 * row with status "1", logs it, and then notifies and starts CacheInfoService. Status updates
 * rewrite rows by itemid and log changes to "3" and "4". Every query maps each row to a
 * CacheInfoData keyed by itemid, and every public method synchronizes on the instance that owns
 * the shared database handle.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.data.CacheInfoData;
import com.ralreno.oncon.data.CacheInfoOPLogData;
import com.ralreno.oncon.service.CacheInfoService;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * @classDesc 功能描述：缓存数据库操作类
 */
public class AppFormCache {
    /**
     * Per-user database handle, opened once in the constructor and used by every other method.
     */
    private SQLiteDatabase database;

    /**
     * Opens the database for the given user through DatabaseManager, then patches app_form_bg and
     * creates the log table. If app_form_bg is absent, both the column probe and the ALTER fail,
     * and those errors are only logged.
     */
    public AppFormCache(String user) {
        database = DatabaseManager.getInstance().openDatabase(user);

        // 旧表缺少的列在此补充
        ensureColumn("app_form_bg", "title", "TEXT");
        ensureColumn("app_form_bg", "upload_result", "TEXT");

        // A failure to create the log table is logged and swallowed, so construction still
        // succeeds and later log inserts fail one by one inside insertOpLog.
        try {

            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS app_form_bg_log(_id INTEGER primary key autoincrement, appid TEXT, fncode TEXT, itemid TEXT, title TEXT, fsize TEXT, ostate TEXT default '0', otime TEXT, odesc TEXT)");
        } catch (Throwable throwable) {
            Log.printThrowable(throwable);
        }

    }

    /**
     * Adds a column only when a probe SELECT of it throws, which is taken to mean the column is
     * absent; if the probe succeeds nothing changes. The table and column names are concatenated
     * into the SQL text because identifiers cannot be bound as parameters, so callers pass fixed
     * names.
     */
    private void ensureColumn(String tableName, String columnName, String columnType) {
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT " + columnName + " FROM " + tableName, null);
        } catch (Throwable e) {
            Log.printMessage(AppFormCache.class.getName() + ":addColumn:" + e.getMessage());
            try {
                // Runs only after the probe failed; an error here, such as a missing table, is
                // logged and ignored.
                database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
            } catch (Throwable e1) {
                Log.printMessage(AppFormCache.class.getName() + ":addColumn:" + e1.getMessage());
            }
        } finally {
            // Closes the probe cursor on every path; c is still null when the probe threw.
            AppUtil.closeCursor(c);
        }
    }

    /**
     * 功能描述：添加缓存信息
     *
     * @param cacheInfoData 缓存表单信息
     */
    private synchronized void insertCacheInfo(CacheInfoData cacheInfoData) {
        // The values are bound by position, so the array order must match the column list. A
        // failed insert is logged, and the method still goes on to write the log row below.
        try {
            database.execSQL("insert into app_form_bg (appid, fncode, itemid, title, content, attachment, status) values (?,?,?,?,?,?,?)",
                    new Object[] {cacheInfoData.appid, cacheInfoData.fncode, cacheInfoData.itemid, cacheInfoData.title, cacheInfoData.content, cacheInfoData.attachment, cacheInfoData.status});
        } catch (Throwable throwable) {
            Log.printThrowable(throwable);
        }

        // Each insert is paired with a log row that has ostate "0" and the current time; fsize and
        // odesc are not set here.
        CacheInfoOPLogData cacheInfoOPLogData = new CacheInfoOPLogData();
        cacheInfoOPLogData.appid = cacheInfoData.appid;
        cacheInfoOPLogData.fncode = cacheInfoData.fncode;
        cacheInfoOPLogData.itemid = cacheInfoData.itemid;
        cacheInfoOPLogData.title = cacheInfoData.title;
        cacheInfoOPLogData.ostate = "0";
        cacheInfoOPLogData.otime = DateUtils.getCurrentDateTime("-", ":");
        insertOpLog(cacheInfoOPLogData);

    }

    /**
     * Writes one app_form_bg_log row from the given record, and unset fields go in as null. It is
     * not synchronized itself, but its only callers, insertCacheInfo and updateStatus, are
     * synchronized.
     */
    private void insertOpLog(CacheInfoOPLogData cacheInfoData) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("appid", cacheInfoData.appid);
            cv.put("fncode", cacheInfoData.fncode);
            cv.put("itemid", cacheInfoData.itemid);
            cv.put("title", cacheInfoData.title);
            cv.put("fsize", cacheInfoData.fsize);
            cv.put("ostate", cacheInfoData.ostate);
            cv.put("otime", cacheInfoData.otime);
            cv.put("odesc", cacheInfoData.odesc);
            database.insert("app_form_bg_log", null, cv);

        } catch (Throwable throwable) {
            Log.printThrowable(throwable);
        }
    }

    /**
     * Builds a new record with status "1" and stores it together with its log row, then tells
     * CacheInfoService about it and starts the service. The insert runs first, so the row is
     * already in the table when the service is notified.
     */
    public synchronized void saveCacheInfo(String appid, String fncode, String itemid,String title, String content, String attachment) {
        CacheInfoData cacheInfoData = new CacheInfoData();
        cacheInfoData.appid = appid;
        cacheInfoData.fncode = fncode;
        cacheInfoData.itemid = itemid;
        cacheInfoData.title = title;
        cacheInfoData.content = content;
        cacheInfoData.attachment = attachment;
        cacheInfoData.status = "1";
        insertCacheInfo(cacheInfoData);
        CacheInfoService.onCacheInfoAdded(cacheInfoData);
        CacheInfoService.getInstance().start();
    }

    /**
     * 功能描述：更新缓存表单状态
     *
     * @param cacheInfoData 缓存表单信息
     */
    public synchronized void updateStatus(CacheInfoData cacheInfoData, boolean insertOpLog) {
        // Only status is always rewritten; upload_result is rewritten only when uploadResult is
        // non-empty, so a null or empty result leaves the stored value as it was.
        try {
            ContentValues values = new ContentValues();
            values.put("status", cacheInfoData.status);
            if (!TextUtils.isEmpty(cacheInfoData.uploadResult)) {
                values.put("upload_result", cacheInfoData.uploadResult);
            }
            // The match is on itemid alone, so every row sharing that itemid gets the new status
            // whatever its appid or fncode.
            database.update("app_form_bg", values, "itemid = ? ", new String[]{cacheInfoData.itemid});

            // 状态为3或4时记录操作日志
            if (insertOpLog && ("3".equals(cacheInfoData.status) || "4".equals(cacheInfoData.status))) {
                CacheInfoOPLogData cacheInfoOPLogData = new CacheInfoOPLogData();
                cacheInfoOPLogData.appid = cacheInfoData.appid;
                cacheInfoOPLogData.fncode = cacheInfoData.fncode;
                cacheInfoOPLogData.itemid = cacheInfoData.itemid;
                // Example: status "3" is logged as ostate "1" and status "4" as ostate "2"; any
                // other status, or insertOpLog false, writes no log row.
                cacheInfoOPLogData.ostate = "3".equals(cacheInfoData.status) ? "1" : "2";
                cacheInfoOPLogData.otime = DateUtils.getCurrentDateTime("-", ":");
                cacheInfoOPLogData.fsize = cacheInfoData.fsize;
                insertOpLog(cacheInfoOPLogData);
            }

            // Reached only when the update and logging did not throw; an exception above jumps to
            // the catch and skips this notification.
            CacheInfoService.onCacheInfoUpdated(cacheInfoData);

        } catch (Throwable throwable) {
            Log.printThrowable(throwable);
        }
    }

    /**
     * 功能描述：清除所有缓存表单
     */
    public synchronized void clear() {
        // Empties the form table only; rows in app_form_bg_log are kept.
        try {
            database.execSQL("delete from app_form_bg");
        } catch (Throwable throwable) {
            Log.printThrowable(throwable);
        }
    }

    /**
     * 功能描述：根据appid、fncode和itemid信息删除表单数据
     *
     * @param appid  应用id
     * @param fncode 应用功能号
     * @param itemid 表单号
     */
    public synchronized void deleteByItem(String appid, String fncode, String itemid) {
        try {
            // A row is removed only when all three keys match; rows that differ in any one of them
            // stay.
            database.delete("app_form_bg", "appid = ? and fncode = ? and itemid = ?", new String[]{appid, fncode, itemid});
        } catch (Throwable throwable) {
            Log.printThrowable(throwable);
        }
    }

    /**
     * 功能描述：根据appid、fncode和状态删除表单数据
     *
     * @param appid      应用id
     * @param fncode     应用功能号
     * @param itemstatus 状态
     */
    public synchronized void deleteByItemStatus(String appid, String fncode, String itemstatus) {
        try {
            database.delete("app_form_bg", "appid = ? and fncode = ? and itemstatus = ?", new String[]{appid, fncode, itemstatus});
        } catch (Throwable throwable) {
            Log.printThrowable(throwable);
        }
    }

    /**
     * 功能描述：获取所有缓存表单
     * @return 所有缓存记录
     */
    public synchronized HashMap<String, CacheInfoData> getAll() {
        // Returns null only when rawQuery gives no cursor. Otherwise it returns an empty or filled
        // map, and on a read error it returns the rows read before the failure.
        HashMap<String, CacheInfoData> result = new HashMap<String, CacheInfoData>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from app_form_bg", null);
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheInfoData item = new CacheInfoData();
                    item.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    item.fncode = cursor.getString(cursor.getColumnIndex("fncode"));
                    item.itemid = cursor.getString(cursor.getColumnIndex("itemid"));
                    item.content = cursor.getString(cursor.getColumnIndex("content"));
                    item.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    item.status = cursor.getString(cursor.getColumnIndex("status"));
                    // Keyed by itemid, so rows with the same itemid collapse into one and the last
                    // one read wins. Title and upload_result are not copied into the record.
                    result.put(item.itemid, item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.printThrowable(ex);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * 功能描述：根据appId和fnCode获取该表下的表单缓存数据
     * @param appId 应用Id
     * @param fnCode 应用功能号
     */
    public synchronized HashMap<String, CacheInfoData> getByAppAndFncode(String appId, String fnCode) {
        // Uses the same row mapping and null or partial-result behaviour as getAll, limited to
        // rows with the bound appid and fncode.
        HashMap<String, CacheInfoData> result = new HashMap<String, CacheInfoData>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from app_form_bg where appid = ? and fncode = ?", new String[]{appId, fnCode});
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheInfoData item = new CacheInfoData();
                    item.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    item.fncode = cursor.getString(cursor.getColumnIndex("fncode"));
                    item.itemid = cursor.getString(cursor.getColumnIndex("itemid"));
                    item.content = cursor.getString(cursor.getColumnIndex("content"));
                    item.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    item.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(item.itemid, item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.printThrowable(ex);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * 功能描述：根据appId、fnCode、状态获取缓存数据
     * @param appId 应用Id
     * @param fnCode 应用功能号
     * @param itemstatus 缓存表单状态
     */
    public synchronized HashMap<String, CacheInfoData> getByAppFncodeAndStatus(String appId, String fnCode, String itemstatus) {
        HashMap<String, CacheInfoData> result = new HashMap<String, CacheInfoData>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from app_form_bg where appid = ? and fncode = ? and itemstatus = ?", new String[]{appId, fnCode,itemstatus});
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheInfoData item = new CacheInfoData();
                    item.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    item.fncode = cursor.getString(cursor.getColumnIndex("fncode"));
                    item.itemid = cursor.getString(cursor.getColumnIndex("itemid"));
                    item.content = cursor.getString(cursor.getColumnIndex("content"));
                    item.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    item.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(item.itemid, item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.printThrowable(ex);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * 功能描述：获取状态不为4的缓存表单
     */
    public synchronized HashMap<String, CacheInfoData> getNotFinished() {
        HashMap<String, CacheInfoData> result = new HashMap<String, CacheInfoData>();
        Cursor cursor = null;
        try {
            // Keeps rows with statuses such as "1" or "3". A row whose status is NULL is left out
            // too, because comparing NULL with '4' is not true in SQL.
            cursor = database.rawQuery("select * from app_form_bg where status != '4'", null);
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheInfoData item = new CacheInfoData();
                    item.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    item.fncode = cursor.getString(cursor.getColumnIndex("fncode"));
                    item.itemid = cursor.getString(cursor.getColumnIndex("itemid"));
                    item.content = cursor.getString(cursor.getColumnIndex("content"));
                    item.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    item.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(item.itemid, item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.printThrowable(ex);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * 功能描述：分页获取表单数据
     * @param appid 应用Id
     * @param fncode 应用功能号
     * @param start 在表单数据中的第几个offset开始
     * @param limit 分页条数
     */
    public synchronized HashMap<String, CacheInfoData> getPage(String appid, String fncode, int start, int limit) {
        HashMap<String, CacheInfoData> result = new HashMap<String, CacheInfoData>();
        Cursor cursor = null;
        try {
            // Offset and count are bound as strings in LIMIT offset,count; for example, start 20
            // and limit 10 asks for rows 21 to 30 of the filtered set. There is no ORDER BY, so
            // which rows make up a page follows SQLite's row order, and the returned HashMap does
            // not keep that order.
            cursor = database.rawQuery("select * from app_form_bg where appid = ? and fncode = ? LIMIT ?,?", new String[]{appid, fncode,String.valueOf(start),String.valueOf(limit)});
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheInfoData item = new CacheInfoData();
                    item.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    item.fncode = cursor.getString(cursor.getColumnIndex("fncode"));
                    item.itemid = cursor.getString(cursor.getColumnIndex("itemid"));
                    item.content = cursor.getString(cursor.getColumnIndex("content"));
                    item.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    item.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(item.itemid, item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.printThrowable(ex);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * 功能描述：分页获取表单数据（根据表单状态）
     * @param appid 应用Id
     * @param fncode 应用功能号
     * @param itemstatus 缓存表单状态
     * @param start 在表单数据中的第几个offset开始
     * @param limit 分页条数
     */
    public synchronized HashMap<String, CacheInfoData> getPageByStatus(String appid, String fncode, String itemstatus, int start, int limit) {
        HashMap<String, CacheInfoData> result = new HashMap<String, CacheInfoData>();
        Cursor cursor = null;
        try {
            // Works like getPage with an extra itemstatus filter, and the same offset and count
            // example applies.
            cursor = database.rawQuery("select * from app_form_bg where appid = ? and fncode = ? and itemstatus = ? LIMIT ? , ? ", new String[]{appid,fncode,itemstatus,String.valueOf(start),String.valueOf(limit)});
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheInfoData item = new CacheInfoData();
                    item.appid = cursor.getString(cursor.getColumnIndex("appid"));
                    item.fncode = cursor.getString(cursor.getColumnIndex("fncode"));
                    item.itemid = cursor.getString(cursor.getColumnIndex("itemid"));
                    item.content = cursor.getString(cursor.getColumnIndex("content"));
                    item.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    item.status = cursor.getString(cursor.getColumnIndex("status"));
                    result.put(item.itemid, item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.printThrowable(ex);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * 功能描述：根据表单id获取该表单信息
     * @param itemid 表单号
     */
    public synchronized CacheInfoData getByItemId(String itemid) {
        CacheInfoData item = null;
        Cursor cursor = null;
        try {
            // itemid is the only filter; if several rows share it, only the first row the cursor
            // returns is mapped.
            cursor = database.rawQuery("select * from app_form_bg where itemid = ?", new String[]{itemid});
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                item = new CacheInfoData();
                item.appid = cursor.getString(cursor.getColumnIndex("appid"));
                item.fncode = cursor.getString(cursor.getColumnIndex("fncode"));
                item.itemid = cursor.getString(cursor.getColumnIndex("itemid"));
                item.content = cursor.getString(cursor.getColumnIndex("content"));
                item.attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                item.status = cursor.getString(cursor.getColumnIndex("status"));
            }
        } catch (Exception ex) {
            Log.printThrowable(ex);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        // Null when no row matches, when there is no cursor, or when the query fails before a row
        // is read; a failure partway through a row returns a partly filled record.
        return item;
    }
}

/*
 * Keeps the personal app centre's data in the account's database: apps by enterprise code,
 * employee code and location, app groups stored as JSON rows, app badges, and colleague-circle
 * posts. A sync first clears a location with markSynced and then writes each app with saveApp.
 * Opening an app stamps open_time, which queryCommonlyApps orders by. Rows map to PersonAppData by
 * reflection over COLS, so each name there must be both a column and a public String field of that
 * class.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.friendcircle.CircleBlog;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppCommonlyData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人应用中心的本地数据(用户加密库): 各企业的应用(myapp, 按 enter_code 和所属编码 empid),
 * 应用分组(EnterpriseDataStore 写入的 enter_app_group), 应用角标, 同事圈动态与发帖通知.
 */
public class PersonAppDatabase {
    private static final String APPS = "myapp";
    private static final String BLOGS = "app_blog";
    private static final String NOTIS = "app_noti";
    private static final String GROUPS = "enter_app_group";
    /** 按字段名存取的 PersonAppData 文字字段 */
    private static final String[] COLS = {"app_id", "app_type", "app_name", "app_version", "app_logo_url",
            "app_rel_time", "app_author", "app_remarks", "app_desc_url", "app_install_url", "app_load_url",
            "app_packagename", "app_transact_key", "app_class1_name", "app_class1_code", "app_class2_name",
            "app_class2_code", "priority", "categoryId", "categoryName", "param", "upd_time", "browser", "open_url",
            "base_app_id", "token", "tokenName", "install_status", "price"};

    /**
     * The database DatabaseManager gives for this account; all four tables live in it.
     */
    private final SQLiteDatabase db;

    public PersonAppDatabase(String account) {
        db = DatabaseManager.getInstance().getDatabase(account);
        // Joining COLS with " text, " and closing with " text" gives "app_id text, app_type text,
        // ..., price text" after the four fixed columns. open_time has no default, so it stays
        // null until updateOpenTime sets it.
        db.execSQL("create table if not exists " + APPS + " (enter_code text, empid text, location integer, open_time integer, "
                + TextUtils.join(" text, ", COLS) + " text)");
        // blog_key is the primary key, which is why saveBlog deletes before inserting; data holds
        // the serialized CircleBlog.
        db.execSQL("create table if not exists " + BLOGS + " (blog_key text primary key, enter_code text, noti integer, save_time integer, data blob)");
        db.execSQL("create table if not exists " + NOTIS + " (app_id text primary key, noti text)");
        db.execSQL("create table if not exists " + GROUPS + " (enter_code text, type text, json text)");
    }

    // ---------- 应用 ----------

    /** 新同步到的应用列表保存前, 先删掉该位置的旧应用 */
    public synchronized void markSynced(int location) {
        // Removes every app at that location across all enterprises and employee codes, not only
        // one enterprise's.
        db.delete(APPS, "location = ?", new String[]{String.valueOf(location)});
    }

    /** 存入(该位置已有则更新)一个应用, 打开时间保留 */
    public synchronized void saveApp(String enterCode, String empid, PersonAppData app) {
        // open_time is never put, so an update keeps the stored value and an insert leaves it
        // null.
        ContentValues v = new ContentValues();
        v.put("enter_code", enterCode);
        v.put("empid", empid);
        v.put("location", app.location);
        try {
            // Each COLS name is read from the same-named public field of PersonAppData, and the
            // cast expects a String.
            for (String col : COLS) {
                v.put(col, (String) PersonAppData.class.getField(col).get(app));
            }
        } catch (Exception e) {
            Log.error(e);
        }
        // A row is matched by enterprise, employee code, app id and location. When none matches,
        // update returns 0 and the row is inserted, so one app can have a row per location.
        if (db.update(APPS, v, "enter_code = ? and empid = ? and app_id = ? and location = ?",
                new String[]{enterCode, empid, app.app_id, String.valueOf(app.location)}) == 0) {
            db.insert(APPS, null, v);
        }
    }

    public void updateOpenTime(String appId) {
        // Stamps every row with this app id, in any enterprise or location, with the current time
        // in milliseconds; queryCommonlyApps then lists it first.
        db.execSQL("update " + APPS + " set open_time = ? where app_id = ?", new Object[]{System.currentTimeMillis(), appId});
    }

    /** 把 updateAppId 挂到 targetAppId 之下(其基础应用) */
    public void updateAppRelation(String targetAppId, String updateAppId) {
        // Touches every row with updateAppId. queryCommonlyApps then reports base_app_id in place
        // of the app's own id.
        db.execSQL("update " + APPS + " set base_app_id = ? where app_id = ?", new Object[]{targetAppId, updateAppId});
    }

    public void deleteEnterApp(String enterCode, String appId) {
        // Removes the app at all its locations and employee codes within that enterprise.
        db.delete(APPS, "enter_code = ? and app_id = ?", new String[]{enterCode, appId});
    }

    public void deleteAppById(String appId) {
        // Removes the app from every enterprise and location.
        db.delete(APPS, "app_id = ?", new String[]{appId});
    }

    public void clear() {
        // Empties the app table for all enterprises; groups and cached posts stay.
        db.delete(APPS, null, null);
    }

    /** 同事圈动态、发帖通知和应用角标 */
    public void clearCache() {
        // App rows and groups are kept.
        db.delete(BLOGS, null, null);
        db.delete(NOTIS, null, null);
    }

    public PersonAppData queryApp(String appId) {
        // When the same app id is stored under several enterprises or locations, the first row
        // returned is taken; null when none exists.
        List<PersonAppData> list = readApps("select * from " + APPS + " where app_id = ? limit 1", new String[]{appId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** location 为 0 时取全部位置 */
    public List<PersonAppData> queryApps(String enterCode, String empid, int location) {
        // No stored location is 0, so 0 serves here as "every location".
        if (location == 0) {
            return readApps("select * from " + APPS + " where enter_code = ? and empid = ? order by priority",
                    new String[]{enterCode, empid});
        }
        return readApps("select * from " + APPS + " where enter_code = ? and empid = ? and location = ? order by priority",
                new String[]{enterCode, empid, String.valueOf(location)});
    }

    public List<PersonAppData> queryAppsByClass(String enterCode, String empid, String classCode) {
        // An app matches when either its first or its second class code equals classCode.
        return readApps("select * from " + APPS + " where enter_code = ? and empid = ? and (app_class1_code = ? or app_class2_code = ?) order by priority",
                new String[]{enterCode, empid, classCode, classCode});
    }

    /** 应用名, 以逗号分隔 */
    public String queryAppsText(String enterCode, String empid, int location) {
        List<String> names = new ArrayList<String>();
        for (PersonAppData app : queryApps(enterCode, empid, location)) {
            names.add(app.app_name);
        }
        // Apps named A and B give "A,B"; no apps give an empty string.
        return TextUtils.join(",", names);
    }

    /** 打开过的应用, 最近打开的在前; location "1" 为个人, "2" 为企业 */
    public List<PersonAppCommonlyData> queryCommonlyApps(String enterCode, String location) {
        List<PersonAppCommonlyData> list = new ArrayList<PersonAppCommonlyData>();
        Cursor c = null;
        try {
            // Rows that were never opened have a null open_time and fail open_time > 0, so only
            // opened apps are listed.
            c = db.rawQuery("select app_id, base_app_id from " + APPS + " where enter_code = ? and location = ? and open_time > 0 order by open_time desc",
                    new String[]{enterCode, location});
            while (c.moveToNext()) {
                PersonAppCommonlyData data = new PersonAppCommonlyData();
                // Falls back to the app's own id when base_app_id is null or empty: a row with
                // base_app_id "x" yields "x", and one without yields its app_id.
                data.baseAppId = TextUtils.isEmpty(c.getString(1)) ? c.getString(0) : c.getString(1);
                list.add(data);
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return list;
    }

    private List<PersonAppData> readApps(String sql, String[] args) {
        List<PersonAppData> list = new ArrayList<PersonAppData>();
        Cursor c = null;
        try {
            // Columns are looked up by name, so the query must select enter_code, empid, location
            // and every COLS column, as select * does.
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                PersonAppData app = new PersonAppData();
                app.enter_code = c.getString(c.getColumnIndex("enter_code"));
                app.empid = c.getString(c.getColumnIndex("empid"));
                app.location = c.getInt(c.getColumnIndex("location"));
                for (String col : COLS) {
                    // A failure here or in the query ends the read; the apps built so far are
                    // returned and the error is logged.
                    PersonAppData.class.getField(col).set(app, c.getString(c.getColumnIndex(col)));
                }
                list.add(app);
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return list;
    }

    // ---------- 应用分组 ----------

    public ArrayList<PersonAppCategoryData> queryCategories(int type) {
        // type is passed as text.
        return readCategories("select json from " + GROUPS + " where type = ?", new String[]{String.valueOf(type)});
    }

    public ArrayList<PersonAppCategoryData> queryAllCategories() {
        // No arguments: every row of every type.
        return readCategories("select json from " + GROUPS, null);
    }

    private ArrayList<PersonAppCategoryData> readCategories(String sql, String[] args) {
        ArrayList<PersonAppCategoryData> list = new ArrayList<PersonAppCategoryData>();
        java.util.Set<String> ids = new java.util.HashSet<String>();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                JSONObject o = new JSONObject(c.getString(0));
                // A category stored under several types is kept once, at its first row. optString
                // gives "" for a missing id, so rows without an id collapse into one entry.
                if (ids.contains(o.optString("categoryId"))) {
                    continue; // 同一分组另存于别的类型(个人应用中心)下
                }
                ids.add(o.optString("categoryId"));
                PersonAppCategoryData data = new PersonAppCategoryData();
                data.categoryId = o.optString("categoryId");
                data.categoryName = o.optString("categoryName");
                data.categoryShortName = o.optString("categoryShortName");
                data.memo = o.optString("memo");
                // idx is the position in the returned list after duplicates are dropped: rows A,
                // B, A give A idx 0 and B idx 1.
                data.idx = list.size();
                list.add(data);
            }
        } catch (Exception e) {
            // A row whose json does not parse ends the read; the categories before it are
            // returned.
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return list;
    }

    // ---------- 角标与同事圈 ----------

    public HashMap<String, PersonAppNotiData> queryAppNotis() {
        HashMap<String, PersonAppNotiData> map = new HashMap<String, PersonAppNotiData>();
        Cursor c = null;
        try {
            c = db.rawQuery("select app_id, noti from " + NOTIS, null);
            while (c.moveToNext()) {
                // Keyed by app id; PersonAppNotiData.parse gets both the id and the stored text.
                map.put(c.getString(0), PersonAppNotiData.parse(c.getString(0), c.getString(1)));
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return map;
    }

    /** key 为 postId 时是发帖通知(未读, 记在当前企业下), 否则是应用动态 */
    public synchronized void saveBlog(String key, CircleBlog blog) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Stored with Java serialization, so CircleBlog must be Serializable; readBlogs reads
            // it back the same way.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(blog);
            out.close();
            ContentValues v = new ContentValues();
            v.put("blog_key", key);
            // The enterprise current at save time, which clearBadge later matches.
            v.put("enter_code", MyApplication.getInstance().settings.getEnterCode());
            // A key equal to the post's own postId marks an unread notification (noti 1); any
            // other key, or null, stores an app post (noti 0).
            v.put("noti", key != null && key.equals(blog.postId) ? 1 : 0);
            v.put("save_time", System.currentTimeMillis());
            v.put("data", bytes.toByteArray());
            // Deleting first lets a row with the same key be replaced instead of clashing with the
            // primary key.
            db.delete(BLOGS, "blog_key = ?", new String[]{key});
            db.insert(BLOGS, null, v);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public HashMap<String, CircleBlog> queryAppBlogs() {
        return readBlogs("select blog_key, data from " + BLOGS + " where noti = 0", null);
    }

    public HashMap<String, CircleBlog> queryAppNotiBlogs() {
        return readBlogs("select blog_key, data from " + BLOGS + " where noti = 1", null);
    }

    public CircleBlog queryLatestBlog() {
        // The newest notification by save_time across all enterprises; null when there is none.
        HashMap<String, CircleBlog> map = readBlogs("select blog_key, data from " + BLOGS + " where noti = 1 order by save_time desc limit 1", null);
        return map.isEmpty() ? null : map.values().iterator().next();
    }

    /** 删掉该企业的未读发帖通知, 返回删掉的条数 */
    public int clearBadge(String enterCode) {
        // Returns 0 when the enterprise has no notifications; app posts (noti 0) are kept.
        return db.delete(BLOGS, "noti = 1 and enter_code = ?", new String[]{enterCode});
    }

    private HashMap<String, CircleBlog> readBlogs(String sql, String[] args) {
        HashMap<String, CircleBlog> map = new HashMap<String, CircleBlog>();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                // Each blob is read back into the CircleBlog that saveBlog wrote. A row that fails
                // to read ends the loop, and the posts read so far are returned.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(1)));
                map.put(c.getString(0), (CircleBlog) in.readObject());
                in.close();
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return map;
    }
}

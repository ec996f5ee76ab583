/*
 * Caches the user's companies in the company_list table of the user's encrypted database.
 * saveCompanies replaces the whole table in one transaction and stamps every row with the same
 * save time. The lookups read rows back in save order through one query helper and pick fields
 * such as role, audit status or cache time for an enter code. getDefaultCompany chooses among the
 * cached rows, starting from the current enter code in the app settings.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 本人所属企业的本地缓存, 存在用户的加密数据库中.
 */
public class CompanyCache {

    private static final String TABLE = "company_list";
    private final SQLiteDatabase db;

    public CompanyCache(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement, "
                + "enter_code text, enter_name text, enter_alias text, enter_enname text, auth text, "
                + "audit_status text, eip_role text, role text, isprimary text, cache_time text)");
    }

    /** 清空后保存, 并记下缓存时间 */
    public synchronized void saveCompanies(ArrayList<CompanyData> companies) {
        // One timestamp is taken before the transaction and shared by every row of this save.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        db.beginTransaction();
        try {
            // Because the delete runs inside the transaction, a failure midway rolls back to the
            // previous list instead of leaving the table empty or partly filled.
            db.delete(TABLE, null, null);
            // A null list is treated as empty, so saving null just clears the cache.
            for (CompanyData c : companies == null ? new ArrayList<CompanyData>() : companies) {
                ContentValues v = new ContentValues();
                v.put("enter_code", c.enterCode);
                v.put("enter_name", c.enterName);
                v.put("enter_alias", c.enterAlias);
                v.put("enter_enname", c.enterEnname);
                v.put("auth", c.auth);
                v.put("audit_status", c.auditStatus);
                v.put("eip_role", c.eip_role);
                v.put("role", c.role);
                v.put("isprimary", c.isprimary);
                v.put("cache_time", time);
                // The new row id is written back onto the caller's object.
                c._id = db.insert(TABLE, null, v);
            }
            // Without this call, endTransaction rolls back both the inserts and the delete.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clear() {
        db.delete(TABLE, null, null);
    }

    private ArrayList<CompanyData> query(String where, String[] args) {
        // Rows are ordered by _id, which is the order they were saved in. A null where clause and
        // null args select every row.
        return DatabaseManager.readRows(() -> db.query(TABLE, null, where, args, null, null, "_id"), c -> {
            CompanyData d = new CompanyData();
            d._id = c.getLong(c.getColumnIndex("_id"));
            d.enterCode = c.getString(c.getColumnIndex("enter_code"));
            d.enterName = c.getString(c.getColumnIndex("enter_name"));
            d.enterAlias = c.getString(c.getColumnIndex("enter_alias"));
            d.enterEnname = c.getString(c.getColumnIndex("enter_enname"));
            d.auth = c.getString(c.getColumnIndex("auth"));
            d.auditStatus = c.getString(c.getColumnIndex("audit_status"));
            d.eip_role = c.getString(c.getColumnIndex("eip_role"));
            d.role = c.getString(c.getColumnIndex("role"));
            d.isprimary = c.getString(c.getColumnIndex("isprimary"));
            return d;
        });
    }

    public ArrayList<CompanyData> getCompanies() {
        return query(null, null);
    }

    public ArrayList<CompanyData> getCompanyDatas() {
        return getCompanies();
    }

    public ArrayList<CompanyData> loadCompanies() {
        return getCompanies();
    }

    /** 企业代码对应的企业, 没有时为null */
    public CompanyData getCompany(String enterCode) {
        List<CompanyData> list = query("enter_code=?", new String[]{enterCode});
        // If an enter code appears more than once, the row saved first wins.
        return list.isEmpty() ? null : list.get(0);
    }

    /** 当前企业, 没有时为主企业, 再没有时为第一个企业 */
    public CompanyData getDefaultCompany() {
        // Example: the settings code is not cached and rows A and B are, with B primary, so B is
        // returned; if neither is primary, A is returned.
        CompanyData current = getCompany(MyApplication.getInstance().settings.getEnterCode());
        if (current != null) {
            return current;
        }
        List<CompanyData> list = getCompanies();
        for (CompanyData d : list) {
            if (d.isPrimary()) {
                return d;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /** 本人在该企业的角色 */
    public String getEnterpriseId(String enterCode) {
        CompanyData d = getCompany(enterCode);
        // Returns the cached role, or an empty string when the company is not cached.
        return d == null ? "" : d.role;
    }

    /** 加入该企业的申请状态 */
    public String getApplyStatus(String enterCode) {
        CompanyData d = getCompany(enterCode);
        return d == null ? "" : d.auditStatus;
    }

    /** 企业列表缓存的时间("yyyy-MM-dd HH:mm:ss"), 没有时为空串 */
    public String getCacheTime(String enterCode) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"cache_time"}, "enter_code=?", new String[]{enterCode}, null, null, null);
            // Only the first matching row is read, since all rows of one save share the same time.
            return c.moveToFirst() ? c.getString(0) : "";
        } catch (Exception e) {
            // A query failure is logged and reported as an empty string, the same as a missing
            // company.
            Log.error(e);
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}

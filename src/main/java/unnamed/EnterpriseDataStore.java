/*
 * Stores enterprise contact rows and app-group rows as JSON text in two tables of the account's
 * database, creating the tables when the object is built. The save methods only insert, so rows
 * from an earlier save stay until clearEnterpriseData or clearAppGroups removes them.
 * saveAppGroups also rebuilds this account's apps for that enterprise through PersonAppDatabase.
 */
package unnamed;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 企业通讯录数据和企业应用分组, 每项原样(JSON)存在用户加密数据库中, 按企业编码分开.
 */
public class EnterpriseDataStore {

    private static final String CONTACTS = "enter_contact";
    private static final String APP_GROUPS = "enter_app_group";
    private final SQLiteDatabase db;
    private final String account;

    public EnterpriseDataStore(String account) {
        this.account = account;
        // The database comes from DatabaseManager for this account. Both tables are created here
        // if they are absent, so any method can run right after construction.
        db = DatabaseManager.getInstance().getDatabase(account);
        db.execSQL("create table if not exists " + CONTACTS + " (enter_code text, kind integer, json text)");
        db.execSQL("create table if not exists " + APP_GROUPS + " (enter_code text, type text, json text)");
    }

    /** 清空本企业(及登录企业)的该类通讯录数据 */
    public void clearEnterpriseData(String enterCode, String loginEnterCode, int kind) {
        // Rows of this kind are removed for both codes in one statement; passing the same code
        // twice just matches it once.
        db.execSQL("delete from " + CONTACTS + " where kind = ? and (enter_code = ? or enter_code = ?)",
                new Object[]{kind, enterCode, loginEnterCode});
    }

    /** 逐项存入, 企业编码取自每项的 enter_code */
    public void saveContacts(ArrayList list, int kind) {
        // A null list does nothing. The inserts run in one transaction, so a failure partway
        // through writes none of them.
        if (list == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object item : list) {
                ContentValues v = new ContentValues();
                // An item that is not a JSONObject is stored with an empty enter_code, and a null
                // item is stored as the text "null".
                v.put("enter_code", item instanceof JSONObject ? ((JSONObject) item).optString("enter_code") : "");
                v.put("kind", kind);
                v.put("json", String.valueOf(item));
                db.insert(CONTACTS, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearAppGroups(String enterCode, String type) {
        db.execSQL("delete from " + APP_GROUPS + " where enter_code = ? and type = ?", new Object[]{enterCode, type});
    }

    /**
     * 企业应用分组(类型"1"); 各分组的应用(分组的 list, 服务端应用列表的字段)替换本账号在该企业的应用,
     * 应用中心按企业编码和账号读出
     */
    public void saveAppGroups(String enterCode, ArrayList list) {
        // Unlike saveContacts, this method needs a non-null list.
        insertAppGroups(enterCode, "1", list);
        PersonAppDatabase apps = new PersonAppDatabase(account);
        // This account's earlier apps in this enterprise are deleted from myapp, then every app in
        // each group's list is saved again.
        db.delete("myapp", "enter_code = ? and empid = ?", new String[]{enterCode, account});
        for (Object group : list) {
            JSONArray groupApps = group instanceof JSONObject ? ((JSONObject) group).optJSONArray("list") : null;
            for (int i = 0; groupApps != null && i < groupApps.length(); i++) {
                PersonAppData app = new PersonAppData();
                app.parseFromJsonString(groupApps.optString(i));
                apps.saveApp(enterCode, account, app);
            }
        }
    }

    protected void insertAppGroups(String enterCode, String type, ArrayList list) {
        db.beginTransaction();
        try {
            for (Object item : list) {
                ContentValues v = new ContentValues();
                v.put("enter_code", enterCode);
                v.put("type", type);
                v.put("json", String.valueOf(item));
                db.insert(APP_GROUPS, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

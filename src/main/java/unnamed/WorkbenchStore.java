/*
 * Keeps two append-only tables in the account's database. workbench holds each workbench as a JSON
 * string, and workbench_user holds each module's text under its workbench id. Saving only inserts,
 * so a caller must clear a table before saving a fresh list, or rows pile up. Reads return rows in
 * insertion order, sorted by the autoincrement seq.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台列表和各工作台的模块(服务器称其为工作台联系人), 存在用户加密数据库中.
 */
public class WorkbenchStore {

    private static final String WORKBENCH = "workbench";
    private static final String WORKBENCH_USER = "workbench_user";
    private final SQLiteDatabase db;

    public WorkbenchStore(String account) {
        db = DatabaseManager.getInstance().getDatabase(account);
        // The autoincrement seq gives the order that both read methods sort by.
        db.execSQL("create table if not exists " + WORKBENCH + " (seq integer primary key autoincrement, json text)");
        db.execSQL("create table if not exists " + WORKBENCH_USER + " (seq integer primary key autoincrement, workbench_id text, json text)");
    }

    public void clearWorkbenches() {
        db.delete(WORKBENCH, null, null);
    }

    public void clearWorkbenchUsers() {
        db.delete(WORKBENCH_USER, null, null);
    }

    /**
     * A null list is ignored. An item saved twice is stored twice, since nothing here checks ids.
     */
    public void saveWorkbenches(List<WorkbenchData> list) {
        if (list == null) {
            return;
        }
        for (WorkbenchData data : list) {
            ContentValues v = new ContentValues();
            v.put("json", NetworkClient.toJsonFields(data).toString());
            db.insert(WORKBENCH, null, v);
        }
    }

    public void saveWorkbenchUsers(String workbenchId, List users) {
        if (users == null) {
            return;
        }
        for (Object item : users) {
            ContentValues v = new ContentValues();
            v.put("workbench_id", workbenchId);
            // String.valueOf stores each item's toString, or "null" for a null item. queryModules
            // later parses this text with new JSONObject, and any item whose text is not a JSON
            // object stops that read.
            v.put("json", String.valueOf(item));
            db.insert(WORKBENCH_USER, null, v);
        }
    }

    /** 按保存的顺序 */
    public ArrayList<WorkbenchData> getWorkbenches() {
        ArrayList<WorkbenchData> list = new ArrayList<WorkbenchData>();
        Cursor c = db.rawQuery("select json from " + WORKBENCH + " order by seq", null);
        try {
            // One unparsable row ends the loop: the exception is logged and the rows read before
            // it are returned.
            while (c.moveToNext()) {
                list.add(NetworkClient.bindJson(new WorkbenchData(), new JSONObject(c.getString(0))));
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            c.close();
        }
        return list;
    }

    public ArrayList<WorkbenchModuleData> queryModules(String workbenchId) {
        ArrayList<WorkbenchModuleData> list = new ArrayList<WorkbenchModuleData>();
        Cursor c = db.rawQuery("select json from " + WORKBENCH_USER + " where workbench_id = ? order by seq", new String[]{workbenchId});
        try {
            while (c.moveToNext()) {
                WorkbenchModuleData data = NetworkClient.bindJson(new WorkbenchModuleData(), new JSONObject(c.getString(0)));
                // The workbench id is set from the query argument after binding, so it overrides
                // whatever the module's JSON held.
                data.workbenchId = workbenchId;
                list.add(data);
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            c.close();
        }
        return list;
    }
}

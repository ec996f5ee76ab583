/*
 * Reads rows of the org table through one query helper that maps each cursor row to an Orgnization
 * in rowid order. The list methods return all rows, getOrgs groups them by enterprise code,
 * getOrganization filters by code, and clear deletes every row.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 读用户通讯录数据库的企业(org)表. 通讯录同步时由 MemberHelper.syncData 写入.
 */
public class CategoryStore {

    private final SQLiteDatabase database;

    public CategoryStore(String username) {
        database = DatabaseManager.getInstance().getDatabase(username);
    }

    private ArrayList<Orgnization> query(String where, String[] args) {
        // readRows gets the cursor from the first lambda and builds each item with the second;
        // args bind the ? marks in where.
        return DatabaseManager.readRows(() -> database.rawQuery("select rowid, enter_code, enter_name, real_name, additional, mem_num from org"
                + (where == null ? "" : " where " + where) + " order by rowid", args), c -> {
            Orgnization org = new Orgnization();
            org.id = c.getLong(0);
            org.enter_code = c.getString(1);
            org.enter_name = c.getString(2);
            org.real_name = c.getString(3);
            org.additional = c.getString(4);
            org.count = c.getString(5);
            // org_Seq is the 0-based position in the result, so the first org by rowid gets 0.
            org.org_Seq = c.getPosition();
            return org;
        });
    }

    public ArrayList<Orgnization> getOrganizations() {
        return query(null, null);
    }

    public ArrayList<Orgnization> getOrgnizations() {
        return getOrganizations();
    }

    public ArrayList<Orgnization> loadOrganizations() {
        return getOrganizations();
    }

    /** 企业代码 -> 该代码的企业 */
    public HashMap<String, ArrayList<Orgnization>> getOrgs() {
        HashMap<String, ArrayList<Orgnization>> map = new HashMap<String, ArrayList<Orgnization>>();
        for (Orgnization org : getOrganizations()) {
            ArrayList<Orgnization> list = map.get(org.enter_code);
            if (list == null) {
                list = new ArrayList<Orgnization>();
                map.put(org.enter_code, list);
            }
            list.add(org);
        }
        return map;
    }

    /** 企业代码对应的企业, 没有时为null */
    public Orgnization getOrganization(String enterCode) {
        // Several orgs can share a code; the one with the lowest rowid is returned.
        ArrayList<Orgnization> list = query("enter_code=?", new String[]{enterCode});
        return list.isEmpty() ? null : list.get(0);
    }

    public void clear() {
        try {
            // A failure is logged and not reported to the caller.
            database.execSQL("delete from org");
        } catch (Exception e) {
            Log.error(e);
        }
    }
}

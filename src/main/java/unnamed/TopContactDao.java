/*
 * Reads and writes the topcontact table in a database opened by name through DatabaseManager,
 * mapping each row to a TopContactData. Writes go through insertAll, deleteByMobile and clearAll.
 * Reads go through getFirst, getAll, search and getPage; the last three share the same row mapping
 * and sort by update_time, newest first. Every method except clearAll catches exceptions and logs
 * them with Log.w, so callers get an empty, partial or null result instead of an error.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Constants;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.data.TopContactData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class TopContactDao {

    /**
     * Opened once in the constructor and used by every method; no method here closes it.
     */
    private SQLiteDatabase db = null;

    /**
     * 构造函数
     *
     * @param context
     */
    public TopContactDao(String context) {
        db = DatabaseManager.getInstance().openDatabase(context);
    }

    /**
     * There is no transaction, so each insert stands alone. An exception ends the loop and is
     * logged but not rethrown. Rows inserted before it stay, and later ones are skipped.
     */
    public void insertAll(ArrayList<TopContactData> tcs) {
        try {
            for (TopContactData tc : tcs) {
                // A fresh ContentValues for each row means no value carries over from the previous
                // contact.
                ContentValues values = new ContentValues();
                values.put("contact_name", tc.contact_name);
                values.put("contact_mobile", tc.contact_mobile);
                values.put("contact_desc", tc.contact_desc);
                values.put("header_img", tc.header_img);
                values.put("call_times", tc.call_times);
                values.put("p2p_times", tc.p2p_times);
                values.put("email_times", tc.email_times);
                values.put("communication_times", tc.communication_times);
                // update_time stores whatever TimeUtil.parseTime returns for the contact's string.
                // upd_time is the moment of insertion in epoch milliseconds.
                values.put("update_time", TimeUtil.parseTime(tc.update_time));
                values.put("upd_time", System.currentTimeMillis());
                // SQLiteDatabase.insert returns -1 on failure instead of throwing. That value is
                // not checked, so such a row is skipped and the loop continues.
                db.insert("topcontact", null, values);
            }
        } catch (Exception ex) {
            Log.w(Constants.LOG_TAG, ex.getMessage(), ex);
        }
    }

    public void deleteByMobile(String mobile) {
        try {
            // Deletes every row whose contact_mobile equals the argument, which may be none or
            // several.
            db.delete("topcontact", "contact_mobile = ?", new String[]{mobile});
        } catch (Exception e) {
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    public void clearAll() {
        // Unlike the other writes, this has no try/catch, so a database error reaches the caller.
        db.execSQL("delete from topcontact");
    }

    /**
     * Returns the first row the query yields, or null when the table is empty. The query has no
     * ORDER BY clause.
     */
    public TopContactData getFirst() {
        Cursor cursor = null;
        TopContactData tc = null;
        try {
            // In SQLite, LIMIT 0,1 means skip zero rows and return at most one.
            cursor = db.rawQuery("select * from topcontact limit 0,1", null);
            if (cursor != null && cursor.moveToFirst()) {
                tc = new TopContactData();

                // Columns are looked up by name, so their order in the table does not matter. If a
                // read throws, the catch logs it and tc is still returned, holding only the fields
                // set before the failure.
                tc.contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                tc.contact_mobile = cursor.getString(cursor.getColumnIndex("contact_mobile"));
                tc.contact_desc = cursor.getString(cursor.getColumnIndex("contact_desc"));
                tc.header_img = cursor.getString(cursor.getColumnIndex("header_img"));
                // Count columns come back as text whatever type was stored; for example, upd_time
                // stored as the long 12345 is read back as "12345".
                tc.call_times = cursor.getString(cursor.getColumnIndex("call_times"));
                tc.p2p_times = cursor.getString(cursor.getColumnIndex("p2p_times"));
                tc.email_times = cursor.getString(cursor.getColumnIndex("email_times"));
                tc.communication_times = cursor.getString(cursor.getColumnIndex("communication_times"));
                tc.update_time = cursor.getString(cursor.getColumnIndex("update_time"));
                tc.upd_time = cursor.getString(cursor.getColumnIndex("upd_time"));
            }
        } catch (Exception e) {
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed even when reading threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tc;
    }

    /**
     * Returns every row with the newest update_time first. An empty table gives an empty list, and
     * a failure partway through returns the rows mapped so far.
     */
    public ArrayList<TopContactData> getAll() {

        ArrayList<TopContactData> topContactDataArrayList = new ArrayList<TopContactData>();
        Cursor cursor = null;
        try {
            // Sorts by the value insertAll stored from TimeUtil.parseTime, in descending order.
            cursor = db.rawQuery("select * from topcontact order by update_time DESC", null);
            // A null cursor returns null rather than an empty list, so callers must handle both.
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each row gets a new object; the fields are read by column name and then
                    // copied in.
                    TopContactData tc = new TopContactData();

                    String contact_name = cursor
                            .getString(cursor.getColumnIndex("contact_name"));
                    String contact_mobile = cursor
                            .getString(cursor.getColumnIndex("contact_mobile"));
                    String contact_desc = cursor
                            .getString(cursor.getColumnIndex("contact_desc"));
                    String header_img = cursor
                            .getString(cursor.getColumnIndex("header_img"));
                    String call_times = cursor
                            .getString(cursor.getColumnIndex("call_times"));
                    String p2p_times = cursor
                            .getString(cursor.getColumnIndex("p2p_times"));
                    String email_times = cursor
                            .getString(cursor.getColumnIndex("email_times"));
                    String communication_times = cursor
                            .getString(cursor.getColumnIndex("communication_times"));
                    String update_time = cursor
                            .getString(cursor.getColumnIndex("update_time"));
                    String upd_time = cursor
                            .getString(cursor.getColumnIndex("upd_time"));

                    tc.contact_name = contact_name;
                    tc.contact_mobile = contact_mobile;
                    tc.contact_desc = contact_desc;
                    tc.header_img = header_img;
                    tc.call_times = call_times;
                    tc.p2p_times = p2p_times;
                    tc.email_times = email_times;
                    tc.communication_times = communication_times;
                    tc.update_time = update_time;
                    tc.upd_time = upd_time;

                    // Rows are added in cursor order, so the list keeps the update_time ordering.
                    topContactDataArrayList.add(tc);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        } finally {
            // Runs before the list is returned, whether or not the loop failed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return topContactDataArrayList;
    }

    /**
     * Returns rows whose name or mobile contains userSearchKey anywhere, newest update_time first.
     */
    public ArrayList<TopContactData> search(String userSearchKey) {

        ArrayList<TopContactData> topContactDataArrayList = new ArrayList<TopContactData>();
        net.sqlcipher.Cursor cur_tc = null;
        try {
            // The key is bound as a parameter wrapped in % on both sides, so "13" becomes "%13%".
            // Any % or _ inside the key still act as LIKE wildcards, and a null key becomes the
            // text "%null%". SQLite's LIKE ignores ASCII letter case by default.
            cur_tc = db.rawQuery("select * from topcontact where contact_name like ? or contact_mobile like ? order by update_time DESC", new String[]{"%" + userSearchKey + "%", "%" + userSearchKey + "%"});

            // As in getAll, a null cursor returns null rather than an empty list.
            if (cur_tc == null) {
                return null;
            }
            if (cur_tc != null && cur_tc.moveToFirst()) {
                do {
                    // The mapping is the same as in getAll, field by field.
                    TopContactData tc = new TopContactData();

                    String contact_name = cur_tc
                            .getString(cur_tc.getColumnIndex("contact_name"));
                    String contact_mobile = cur_tc
                            .getString(cur_tc.getColumnIndex("contact_mobile"));
                    String contact_desc = cur_tc
                            .getString(cur_tc.getColumnIndex("contact_desc"));
                    String header_img = cur_tc
                            .getString(cur_tc.getColumnIndex("header_img"));
                    String call_times = cur_tc
                            .getString(cur_tc.getColumnIndex("call_times"));
                    String p2p_times = cur_tc
                            .getString(cur_tc.getColumnIndex("p2p_times"));
                    String email_times = cur_tc
                            .getString(cur_tc.getColumnIndex("email_times"));
                    String communication_times = cur_tc
                            .getString(cur_tc.getColumnIndex("communication_times"));
                    String update_time = cur_tc
                            .getString(cur_tc.getColumnIndex("update_time"));
                    String upd_time = cur_tc
                            .getString(cur_tc.getColumnIndex("upd_time"));

                    tc.contact_name = contact_name;
                    tc.contact_mobile = contact_mobile;
                    tc.contact_desc = contact_desc;
                    tc.header_img = header_img;
                    tc.call_times = call_times;
                    tc.p2p_times = p2p_times;
                    tc.email_times = email_times;
                    tc.communication_times = communication_times;
                    tc.update_time = update_time;
                    tc.upd_time = upd_time;

                    topContactDataArrayList.add(tc);
                } while (cur_tc.moveToNext());
            }
        } catch (Exception e) {
            // A failure is logged, and the rows matched before it are still returned.
            Log.w(Constants.LOG_TAG, e.getMessage(), e);

        } finally {
            if (cur_tc != null) {
                cur_tc.close();
            }
        }

        return topContactDataArrayList;
    }

    /**
     * offSet acts as the page size here, and page counts from 1.
     */
    public ArrayList<TopContactData> getPage(int offSet, int page) {
        ArrayList<TopContactData> topContactDataArrayList = new ArrayList<TopContactData>();
        net.sqlcipher.Cursor cur_tc = null;
        try {
            // The query becomes LIMIT offSet OFFSET offSet*(page-1). For example, offSet 20 and
            // page 3 skip 40 rows and return rows 41 to 60. A page of 0 or less gives a negative
            // OFFSET, which SQLite treats as 0, so the first rows come back.
            cur_tc = db.rawQuery("select * from topcontact order by update_time DESC limit ? offset ?", new String[]{String.valueOf(offSet), String.valueOf(offSet * (page - 1))});

            // A null cursor returns null here too, rather than an empty list.
            if (cur_tc == null) {
                return null;
            }
            if (cur_tc != null && cur_tc.moveToFirst()) {
                do {
                    // Each row is mapped the same way as in getAll and search.
                    TopContactData tc = new TopContactData();

                    String contact_name = cur_tc
                            .getString(cur_tc.getColumnIndex("contact_name"));
                    String contact_mobile = cur_tc
                            .getString(cur_tc.getColumnIndex("contact_mobile"));
                    String contact_desc = cur_tc
                            .getString(cur_tc.getColumnIndex("contact_desc"));
                    String header_img = cur_tc
                            .getString(cur_tc.getColumnIndex("header_img"));
                    String call_times = cur_tc
                            .getString(cur_tc.getColumnIndex("call_times"));
                    String p2p_times = cur_tc
                            .getString(cur_tc.getColumnIndex("p2p_times"));
                    String email_times = cur_tc
                            .getString(cur_tc.getColumnIndex("email_times"));
                    String communication_times = cur_tc
                            .getString(cur_tc.getColumnIndex("communication_times"));
                    String update_time = cur_tc
                            .getString(cur_tc.getColumnIndex("update_time"));
                    String upd_time = cur_tc
                            .getString(cur_tc.getColumnIndex("upd_time"));

                    tc.contact_name = contact_name;
                    tc.contact_mobile = contact_mobile;
                    tc.contact_desc = contact_desc;
                    tc.header_img = header_img;
                    tc.call_times = call_times;
                    tc.p2p_times = p2p_times;
                    tc.email_times = email_times;
                    tc.communication_times = communication_times;
                    tc.update_time = update_time;
                    tc.upd_time = upd_time;

                    topContactDataArrayList.add(tc);
                } while (cur_tc.moveToNext());
            }
        } catch (Exception e) {
            // A failure is logged, and the rows read before it are kept.
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (cur_tc != null) {
                cur_tc.close();
            }
        }

        // A page that starts past the last row yields an empty list.
        return topContactDataArrayList;
    }
}

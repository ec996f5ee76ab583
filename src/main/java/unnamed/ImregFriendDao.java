/*
 * Stores mobile numbers with a timestamp in the imreg_fromfriend table of a database opened by
 * name through DatabaseManager. The insert methods run inside a transaction, so each call keeps
 * all of its rows or none. clear empties the table, getMobiles returns every stored mobile, and
 * getLastUdpTime returns the timestamp of the last row read.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.core.util.StringUtil;
import com.ralreno.core.util.TimeUtil;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ImregFriendDao {

    /**
     * Set once in the constructor and used by every method; no method here closes it.
     */
    private SQLiteDatabase db = null;

    /**
     * 构造函数
     *
     * @param context
     */
    public ImregFriendDao(String context) {
        db = DatabaseManager.getInstance().openDatabase(context);
    }

    public void insertFriend(String mobile, String udp_time) {
        try {
            // setTransactionSuccessful is reached only if execSQL did not throw, and
            // endTransaction in the finally block then commits or rolls back, so a failed insert
            // leaves no row.
            db.beginTransaction();    //手动设置开始事务
            db.execSQL("insert into imreg_fromfriend (imreg_mobile, udp_time) values (?,?)",
                    new Object[]{mobile, udp_time});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertFriends(ArrayList<FriendData> friends) {
        try {
            // One timestamp is taken before the loop, so every row from this call shares the same
            // udp_time.
            String udp_time = TimeUtil.formatNow("-", ":");
            db.beginTransaction();    //手动设置开始事务
            // Each mobile passes through StringUtil.formatMobile before storage. All rows share
            // one transaction, so an exception on any row discards the whole batch.
            for (FriendData friend : friends) {
                db.execSQL("insert into imreg_fromfriend (imreg_mobile, udp_time) values (?,?)",
                        new Object[]{StringUtil.formatMobile(friend.mobile), udp_time});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertMobiles(List<String> mobiles) {
        try {
            String udp_time = TimeUtil.formatNow("-", ":");
            db.beginTransaction();    //手动设置开始事务
            // Mobiles are stored exactly as given, unlike insertFriends, under one transaction and
            // one timestamp.
            for (String mobile : mobiles) {
                db.execSQL("insert into imreg_fromfriend (imreg_mobile, udp_time) values (?,?)",
                        new Object[]{mobile, udp_time});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clear() {
        // A null where clause deletes every row, outside any transaction.
        db.delete("imreg_fromfriend", null, null);
    }

    public ArrayList<String> getMobiles() {
        ArrayList<String> mobiles = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select imreg_mobile,udp_time from imreg_fromfriend",
                null);
        // An empty table yields an empty list, not null. Rows whose mobile StringUtil.isNull
        // accepts as null are skipped.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String mobile = cursor.getString(0);
                    String udpTime = cursor.getString(1);
                    if (!StringUtil.isNull(mobile)) {
                        mobiles.add(mobile);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return mobiles;
    }

    /**
     * Reads every row and keeps the udp_time of the last one the cursor yields. The query has no
     * ORDER BY clause. Returns the empty string when the table has no rows, or null if that last
     * row's udp_time is NULL.
     */
    public String getLastUdpTime() {
        String udpTime = "";
        Cursor cursor = db.rawQuery("select imreg_mobile,udp_time from imreg_fromfriend",
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    udpTime = cursor.getString(1);
                    StringUtil.isNull(udpTime);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return udpTime;
    }
}

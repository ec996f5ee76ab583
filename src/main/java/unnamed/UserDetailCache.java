/*
 * Keeps users' auth details in a user_detail table of the account's SQLCipher database, keyed by
 * mobile plus enterprise code. The constructor creates the table if needed; the lookup maps the
 * ten columns by position into UserDetailInfoData, the writes bind the same ten fields in the same
 * order through values, and removal goes by mobile alone. Writes are synchronized on the instance;
 * the lookup is not.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.UserDetailInfoData;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Real-name and enterprise auth details of users, one record per mobile and enterprise code.
 */
public class UserDetailCache {
    private static final String TABLE = "user_detail";
    /**
     * Fixes the order used both by the cursor reads by index and by values; changing it means
     * changing both.
     */
    private static final String COLUMNS = "mobile, enter_code, real_name, auth_state, auth_level, enter_name, enter_abbr, enter_auth_state, enter_auth_level, enter_homepage";
    private final SQLiteDatabase database;

    public UserDetailCache(String account) {
        database = DatabaseManager.getInstance().getDatabase(account);
        // Runs on each construction; "if not exists" makes every later run do nothing.
        database.execSQL("create table if not exists " + TABLE + " (mobile text, enter_code text, real_name text, auth_state text, auth_level text,"
                + " enter_name text, enter_abbr text, enter_auth_state text, enter_auth_level text, enter_homepage text, primary key (mobile, enter_code))");
    }

    /** The record of the mobile in the enterprise, or null when there is none. */
    public UserDetailInfoData findUserDetail(String mobile, String enterCode) {
        Cursor c = database.rawQuery("select " + COLUMNS + " from " + TABLE + " where mobile = ? and enter_code = ?",
                new String[]{mobile, enterCode});
        try {
            // No matching row returns null, and the finally block still closes the cursor.
            if (!c.moveToFirst()) return null;
            UserDetailInfoData d = new UserDetailInfoData();
            d.mobile = c.getString(0);
            d.enterCode = c.getString(1);
            d.userRealName = c.getString(2);
            d.userAuthState = c.getString(3);
            d.userAuthLevel = c.getString(4);
            d.enterName = c.getString(5);
            d.enterAbbreviation = c.getString(6);
            d.enterAuthState = c.getString(7);
            d.enterAuthLevel = c.getString(8);
            d.enterHomepage = c.getString(9);
            return d;
        } finally {
            c.close();
        }
    }

    public synchronized void addUserDetail(UserDetailInfoData d) {
        // A plain insert fails on an existing (mobile, enter_code) pair; updateUserDetail
        // overwrites that row instead.
        database.execSQL("insert into " + TABLE + " (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values(d));
    }

    public synchronized void updateUserDetail(UserDetailInfoData d) {
        // replace removes any row with the same key and inserts the new one, so it also works when
        // no row exists yet.
        database.execSQL("replace into " + TABLE + " (" + COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values(d));
    }

    /** Drops the mobile's records in every enterprise. */
    public synchronized void removeUserDetail(String mobile) {
        database.execSQL("delete from " + TABLE + " where mobile = ?", new Object[]{mobile});
    }

    private static Object[] values(UserDetailInfoData d) {
        // Same order as COLUMNS; the first two values form the primary key.
        return new Object[]{d.mobile, d.enterCode, d.userRealName, d.userAuthState, d.userAuthLevel,
                d.enterName, d.enterAbbreviation, d.enterAuthState, d.enterAuthLevel, d.enterHomepage};
    }
}

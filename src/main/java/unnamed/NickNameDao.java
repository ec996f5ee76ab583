package unnamed;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The mobile behind each user id, as the server has told it.
 */
public class NickNameDao {
    private static final String TABLE = "uid_mobile";
    private final SQLiteDatabase database;

    public NickNameDao(String account) {
        database = DatabaseManager.getInstance().getDatabase(account);
        database.execSQL("create table if not exists " + TABLE + " (uid text primary key, mobile text)");
    }

    /** The stored mobile, or "" when the uid is unknown. */
    public String getMobile(String uid) {
        Cursor c = database.rawQuery("select mobile from " + TABLE + " where uid = ?", new String[]{uid});
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    public void saveMobile(String uid, String mobile) {
        database.execSQL("replace into " + TABLE + " (uid, mobile) values (?, ?)", new Object[]{uid, mobile});
    }
}

package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.NickNameBean;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Nicknames of group members. A member's record holds the comma-separated "groupId_nickname"
 * entries of all its groups and the time of the last fetch.
 */
public class NickNameStore {
    private static final String TABLE = "group_nickname";
    private final SQLiteDatabase database;

    public NickNameStore(String account) {
        database = DatabaseManager.getInstance().getDatabase(account);
        database.execSQL("create table if not exists " + TABLE + " (member_id text primary key, nicknames text, updtime text)");
    }

    /**
     * Version 2.0 kept the bare nickname without its group; such records cannot be told apart and
     * are dropped, so they are fetched again.
     */
    public void migrate() {
        database.execSQL("delete from " + TABLE + " where nicknames not like '%\\_%' escape '\\'");
    }

    /** [nickname entries, update time]; both "" when there is no record. */
    public String[] getRecord(String memberId) {
        String[] value = {"", ""};
        Cursor c = database.rawQuery("select nicknames, updtime from " + TABLE + " where member_id = ?", new String[]{memberId});
        try {
            if (c.moveToFirst()) {
                value[0] = c.isNull(0) ? "" : c.getString(0);
                value[1] = c.isNull(1) ? "" : c.getString(1);
            }
        } finally {
            c.close();
        }
        return value;
    }

    /** Puts the member's nickname in the given group first, replacing its earlier entry there. */
    public synchronized void saveRecord(NickNameBean item, String groupId) {
        StringBuilder list = new StringBuilder(groupId + "_" + item.name);
        for (String entry : getRecord(item.mobile)[0].split(",")) {
            if (entry.length() > 0 && !entry.startsWith(groupId + "_")) {
                list.append(',').append(entry);
            }
        }
        database.execSQL("replace into " + TABLE + " (member_id, nicknames, updtime) values (?, ?, ?)",
                new Object[]{item.mobile, list.toString(), item.updTime});
    }
}

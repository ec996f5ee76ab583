package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.DepRoomRelationData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/**
 * The chat room of each department, per enterprise, as the server has told it.
 */
public class DepRoomDao {
    private static final String TABLE = "dep_room";
    private final SQLiteDatabase database;

    public DepRoomDao(String account) {
        database = DatabaseManager.getInstance().getDatabase(account);
        database.execSQL("create table if not exists " + TABLE
                + " (enter_code text, depid text, roomid text, primary key (enter_code, depid))");
    }

    /** Stores the relations; with clearOld the enterprise's earlier relations are dropped first. */
    public void saveRelations(List<DepRoomRelationData> list, String enterCode, boolean clearOld) {
        if (clearOld) {
            database.execSQL("delete from " + TABLE + " where enter_code = ?", new Object[]{enterCode});
        }
        for (DepRoomRelationData data : list) {
            database.execSQL("replace into " + TABLE + " (enter_code, depid, roomid) values (?, ?, ?)",
                    new Object[]{enterCode, data.depid, data.roomid});
        }
    }

    /** The stored room id, or "" when none is known. */
    public String getRoomId(String depid, String enterCode) {
        Cursor c = database.rawQuery("select roomid from " + TABLE + " where depid = ? and enter_code = ?",
                new String[]{depid, enterCode});
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }
}

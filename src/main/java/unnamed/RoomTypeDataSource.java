/*
 * Keeps the server's room types in a table of the current user's database whose columns match
 * RoomTypeInfo fields by name. sync overwrites the table in one transaction, and queryAll rebuilds
 * objects from it; both are synchronized on the instance, so a read on the same object waits for a
 * running sync.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.group.RoomTypeInfo;
import com.ralreno.oncon.application.AppUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The group (room) types of the server, kept in the user's database: sync replaces them with the
 * server's list, queryAll reads them.
 */
public class RoomTypeDataSource {
    private static final String TABLE = "room_type";
    private static final String[] COLS = {"id", "roomtypeCode", "title", "imageUrl", "companyMode", "descImageUrl",
            "descText", "fallbackText"};
    private final Context context;
    private final SQLiteDatabase db;

    public RoomTypeDataSource(Context context) {
        this.context = context;
        db = DatabaseManager.getInstance().getDatabase(UserSession.getInstance().getUsername());
        // Gives one text column per entry of COLS, as in "id text, roomtypeCode text, ...
        // fallbackText text".
        db.execSQL("create table if not exists " + TABLE + " (" + TextUtils.join(" text, ", COLS) + " text)");
    }

    /** A failed request keeps the stored types. */
    public synchronized void sync() {
        ApiResult result = new ApiConstants(context).queryRoomTypes();
        if (!result.isSuccess() || !(result.getData() instanceof List)) {
            return;
        }
        // Delete and inserts share one transaction. If any field lookup or insert throws,
        // setTransactionSuccessful is never reached, endTransaction rolls back and the old rows
        // stay.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (Object item : (List<?>) result.getData()) {
                ContentValues v = new ContentValues();
                for (String col : COLS) {
                    // Each column is filled from the RoomTypeInfo field of the same name, so every
                    // item must be a RoomTypeInfo whose field holds a String or null.
                    v.put(col, (String) RoomTypeInfo.class.getField(col).get(item));
                }
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<RoomTypeInfo> queryAll() {
        List<RoomTypeInfo> list = new ArrayList<RoomTypeInfo>();
        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + TABLE, null);
            while (c.moveToNext()) {
                RoomTypeInfo info = new RoomTypeInfo();
                for (String col : COLS) {
                    String value = c.getString(c.getColumnIndex(col));
                    // Null columns become empty strings; an exception stops reading and returns
                    // the types already built.
                    RoomTypeInfo.class.getField(col).set(info, value == null ? "" : value);
                }
                list.add(info);
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return list;
    }
}

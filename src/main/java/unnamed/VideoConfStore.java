/*
 * Caches one serialized card per room id in the account's database. save turns the card into a
 * JSON string and replaces any earlier row for that room; get parses it back. A room therefore
 * holds at most one card, the one saved last.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.VideoConfData;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * The video-conference cards (title, content, image) already loaded, by room id.
 */
public class VideoConfStore {
    private static final String TABLE = "video_conf";
    private final SQLiteDatabase database;

    public VideoConfStore(String account) {
        database = DatabaseManager.getInstance().getDatabase(account);
        // Making room_id the primary key is what lets "replace into" overwrite the earlier row
        // instead of adding a second one.
        database.execSQL("create table if not exists " + TABLE + " (room_id text primary key, data text)");
    }

    public void save(VideoConfData data, String roomId) {
        database.execSQL("replace into " + TABLE + " (room_id, data) values (?, ?)",
                new Object[]{roomId, NetworkClient.toJsonFields(data).toString()});
    }

    /** The stored card, or null when the room has none. */
    public VideoConfData get(String roomId) {
        Cursor c = database.rawQuery("select data from " + TABLE + " where room_id = ?", new String[]{roomId});
        try {
            // A row whose text no longer parses as JSON gives null, as a room with no row does;
            // the finally block closes the cursor either way.
            return c.moveToFirst() ? NetworkClient.bindJson(new VideoConfData(), new JSONObject(c.getString(0))) : null;
        } catch (org.json.JSONException e) {
            return null;
        } finally {
            c.close();
        }
    }
}

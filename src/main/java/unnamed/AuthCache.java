/*
 * Keeps one JSON row per user id in a table of the user's database. The constructor opens the
 * database and creates the table if it is missing. save writes a UserSafetyAuth as JSON, and get
 * and getAll read rows back through one shared query that parses each row's JSON into a
 * UserSafetyAuth. Errors in save and query are logged, not thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import org.json.JSONObject;

/**
 * 用户实名认证信息的本地缓存, 按用户id存在用户的加密数据库中.
 */
public class AuthCache {

    private static final String TABLE = "user_safety_auth";
    private final SQLiteDatabase db;

    public AuthCache(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
        db.execSQL("create table if not exists " + TABLE + " (user_id text primary key, json text)");
    }

    public void save(UserSafetyAuth auth) {
        try {
            ContentValues v = new ContentValues();
            v.put("json", auth.toJson().toString());
            // Update first; when no row has this user id (0 rows changed), the user_id is added
            // and the row inserted, so each user keeps a single row.
            if (db.update(TABLE, v, "user_id=?", new String[]{auth.userId}) == 0) {
                v.put("user_id", auth.userId);
                db.insert(TABLE, null, v);
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    private Map<String, UserSafetyAuth> query(String where, String[] args) {
        Map<String, UserSafetyAuth> map = new HashMap<String, UserSafetyAuth>();
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"user_id", "json"}, where, args, null, null, null);
            while (c.moveToNext()) {
                UserSafetyAuth auth = new UserSafetyAuth();
                // A row whose JSON fails to parse ends the loop, and the map then holds only the
                // rows read before it.
                auth.parseJson(new JSONObject(c.getString(1)));
                map.put(c.getString(0), auth);
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }

    /** 用户id的认证信息, 没有缓存时为null */
    public UserSafetyAuth get(String userId) {
        return query("user_id=?", new String[]{userId}).get(userId);
    }

    public Map<String, UserSafetyAuth> getAll() {
        return query(null, null);
    }
}

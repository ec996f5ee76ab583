/*
 * Keeps the server's app menu items as JSON text in a table of the account's database from
 * DatabaseManager. open must run before any other method, because db is null until then. save
 * appends rows, clear empties the table, and queryAll parses the rows back in the order they were
 * saved, using the autoincrement seq.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 服务器下发的应用菜单列表, 每项原样(JSON)存在用户加密数据库的 app_menu 表中.
 */
public class AppListStore {

    private static final String TABLE = "app_menu";
    private final String account;
    private SQLiteDatabase db;

    public AppListStore(String account) {
        this.account = account;
    }

    public void open() {
        db = DatabaseManager.getInstance().getDatabase(account);
        // "if not exists" keeps existing rows when open is called again.
        db.execSQL("create table if not exists " + TABLE + " (seq integer primary key autoincrement, json text)");
    }

    public void clear() {
        db.delete(TABLE, null, null);
    }

    /**
     * Appends rather than replaces, so callers call clear first to replace the list.
     * String.valueOf stores a null item as "null", which queryAll later fails to parse and skips.
     */
    public void save(ArrayList list) {
        if (list == null) {
            return;
        }
        // All inserts commit together; if one throws, setTransactionSuccessful is skipped and none
        // are kept.
        db.beginTransaction();
        try {
            for (Object item : list) {
                ContentValues v = new ContentValues();
                v.put("json", String.valueOf(item));
                db.insert(TABLE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 全部菜单项(JSON), 按保存的顺序 */
    public ArrayList<JSONObject> queryAll() {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        Cursor c = db.rawQuery("select json from " + TABLE + " order by seq", null);
        try {
            while (c.moveToNext()) {
                try {
                    list.add(new JSONObject(c.getString(0)));
                } catch (Exception e) {
                    com.ralreno.core.util.Log.error(e);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}

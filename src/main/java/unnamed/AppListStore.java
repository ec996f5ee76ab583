package unnamed;

import android.content.ContentValues;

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
        db.execSQL("create table if not exists " + TABLE + " (seq integer primary key autoincrement, json text)");
    }

    public void clear() {
        db.delete(TABLE, null, null);
    }

    public void save(ArrayList list) {
        if (list == null) {
            return;
        }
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
}

package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 每个用户(键)一个加密数据库文件, 打开后缓存, 退出时统一关闭.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME_PREFIX = "oncon_"; // 数据库名前缀
    private static final String KEY = "YOUR_DB_CIPHER_KEY"; // 数据库加密密码

    private static DatabaseManager instance;
    private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
            SQLiteDatabase.loadLibs(MyApplication.getInstance());
        }
        return instance;
    }

    /** 键对应的数据库, 未打开时打开(不存在时创建) */
    public synchronized SQLiteDatabase getDatabase(String key) {
        SQLiteDatabase db = databases.get(key);
        if (db == null || !db.isOpen()) {
            Context context = MyApplication.getInstance();
            File file = context.getDatabasePath(DATABASE_NAME_PREFIX + key + ".db");
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), KEY, null);
            databases.put(key, db);
        }
        return db;
    }

    public SQLiteDatabase openDatabase(String key) {
        return getDatabase(key);
    }

    /** 关闭所有已打开的数据库 */
    public synchronized void close() {
        for (SQLiteDatabase db : databases.values()) {
            try {
                db.close();
            } catch (Exception e) {
                Log.error(e);
            }
        }
        databases.clear();
    }
}

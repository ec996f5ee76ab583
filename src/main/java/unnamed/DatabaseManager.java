/*
 * Keeps one SQLCipher database per key, stored in a file named from the prefix and the key under
 * the app's database directory, and reuses it while it stays open. getInstance loads the SQLCipher
 * native libraries once, before any database is opened. getDatabase opens a missing or closed
 * entry and runs MemberHelper.createTables every time it opens one. close closes every cached
 * database and empties the map; later calls to getDatabase open them again.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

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
        // A database that is cached but closed gets replaced, so a caller that closed one still
        // gets a usable handle.
        if (db == null || !db.isOpen()) {
            Context context = MyApplication.getInstance();
            // For example, key "u1" gives the file oncon_u1.db.
            File file = context.getDatabasePath(DATABASE_NAME_PREFIX + key + ".db");
            // Creates the databases directory if it is missing, before the file is opened in it.
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), KEY, null);
            // Runs on every open, not only when the file is created, so the table setup must work
            // when the tables already exist.
            MemberHelper.createTables(db);
            databases.put(key, db);
        }
        return db;
    }

    public SQLiteDatabase openDatabase(String key) {
        return getDatabase(key);
    }

    /** 把游标的一行读成一项 */
    public interface RowReader<T> {
        T read(Cursor c);
    }

    /** 查询所得的每一行经 reader 读成一项; 出错时记日志, 返回已读到的 */
    public static <T> ArrayList<T> readRows(Callable<Cursor> query, RowReader<T> reader) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = query.call();
            // Rows read before an exception stay in the returned list. A null cursor throws here
            // and gives an empty list.
            while (c.moveToNext()) {
                list.add(reader.read(c));
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** 关闭所有已打开的数据库 */
    public synchronized void close() {
        for (SQLiteDatabase db : databases.values()) {
            try {
                // Each close is guarded, so a failure on one database does not stop the rest from
                // closing.
                db.close();
            } catch (Exception e) {
                Log.error(e);
            }
        }
        databases.clear();
    }
}

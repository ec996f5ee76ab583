/*
 * Keeps the user's friends in a linkman_friend table of the account's database, with one row per
 * id holding mobile, remark and pinyin. Writes fill in a missing pinyin with genPinyin before
 * storing. Reads go through query, which returns rows sorted by pinyin, and filtering by section
 * is done in memory over all friends.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.LinkManFriend;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 用户的好友(联系人)表, 在用户的加密数据库中.
 */
public class FriendDao {

    private static final String TABLE = "linkman_friend";
    private final SQLiteDatabase db;

    public FriendDao(String username) {
        db = DatabaseManager.getInstance().getDatabase(username);
        db.execSQL("create table if not exists " + TABLE
                + " (id text primary key, mobile text, remark text, pinyin text)");
    }

    private static ContentValues values(LinkManFriend f) {
        ContentValues v = new ContentValues();
        v.put("id", f.id);
        v.put("mobile", f.mobile);
        v.put("remark", f.remark);
        v.put("pinyin", f.pinyin);
        return v;
    }

    /** 用服务器的列表替换全部好友 */
    public synchronized void saveFriends(List<LinkManFriend> friends) {
        db.beginTransaction();
        try {
            // Deleting and inserting in one transaction means an exception partway rolls back to
            // the old list instead of leaving it half replaced.
            db.delete(TABLE, null, null);
            for (LinkManFriend f : friends) {
                if (f.pinyin == null) {
                    f.genPinyin();
                }
                db.insert(TABLE, null, values(f));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void addFriend(LinkManFriend f) {
        if (f.pinyin == null) {
            f.genPinyin();
        }
        // Updates first and inserts only when no row has this id, so adding an existing friend
        // overwrites it.
        if (db.update(TABLE, values(f), "id=?", new String[]{f.id}) == 0) {
            db.insert(TABLE, null, values(f));
        }
    }

    public void updateFriend(LinkManFriend f) {
        // Changes nothing when the id has no row.
        db.update(TABLE, values(f), "id=?", new String[]{f.id});
    }

    public void deleteFriend(String id) {
        db.delete(TABLE, "id=?", new String[]{id});
    }

    private List<LinkManFriend> query(String where, String[] args) {
        List<LinkManFriend> list = new ArrayList<LinkManFriend>();
        Cursor c = null;
        try {
            // Rows come back ordered by pinyin. A query error is logged and returns the rows read
            // so far, possibly none.
            c = db.query(TABLE, new String[]{"id", "mobile", "remark", "pinyin"}, where, args, null, null, "pinyin");
            while (c.moveToNext()) {
                LinkManFriend f = new LinkManFriend();
                f.id = c.getString(0);
                f.mobile = c.getString(1);
                f.remark = c.getString(2);
                f.pinyin = c.getString(3);
                list.add(f);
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

    /** id 对应的好友, 没有时为null */
    public LinkManFriend getFriend(String id) {
        List<LinkManFriend> list = query("id=?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public LinkManFriend findFriend(String id) {
        return getFriend(id);
    }

    public List<LinkManFriend> getAllFriends() {
        return query(null, null);
    }

    /** 分组字母为 section 的好友 */
    public List<LinkManFriend> queryFriends(String section) {
        List<LinkManFriend> list = new ArrayList<LinkManFriend>();
        for (LinkManFriend f : getAllFriends()) {
            // A null section returns every friend; "A" keeps only the friends whose getSection is
            // "A".
            if (section == null || section.equals(f.getSection())) {
                list.add(f);
            }
        }
        return list;
    }
}

/*
 * Keeps favourited chat messages in the my_collection table of the account's encrypted database.
 * The constructor creates the table if needed. add stores one message as text columns stamped with
 * the time it was collected, and getAll reads them back newest first as MyCollData objects. Adding
 * an id that is already stored replaces the old row, so each message id appears once.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.MyCollData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 我的收藏: 收藏的消息存在用户加密数据库的 my_collection 表中, 最近收藏的在前.
 */
public class CollectionStore {

    private static final String TABLE = "my_collection";
    /**
     * getAll reads columns by position, so this order must match the assignments made there.
     */
    private static final String[] COLUMNS = {"id", "msg_from", "content_type", "text_content", "voice_file_id",
            "voice_path", "image_path", "title", "group_name", "time", "coll_time"};
    private final SQLiteDatabase db;

    public CollectionStore(String account) {
        db = DatabaseManager.getInstance().getDatabase(account);
        db.execSQL("create table if not exists " + TABLE + " (id text primary key, msg_from text, content_type text,"
                + " text_content text, voice_file_id text, voice_path text, image_path text, title text, group_name text,"
                + " time text, coll_time text)");
    }

    /** 收藏一条消息; chatId 为会话id(群或个人), 自己添加的为空 */
    public void add(String chatId, boolean isGroup, SIXmppMessage msg) {
        ContentValues v = new ContentValues();
        v.put("id", msg.id);
        v.put("msg_from", msg.from);
        // The content type is stored as its enum ordinal, so reordering that enum changes the
        // meaning of saved rows.
        v.put("content_type", String.valueOf(msg.contentType.ordinal()));
        v.put("text_content", msg.textContent);
        v.put("voice_file_id", msg.audioFileId);
        v.put("voice_path", msg.audioPath);
        v.put("image_path", msg.imagePath);
        v.put("title", chatId);
        // title holds chatId in every case, while group_name repeats it only for group chats and
        // is empty otherwise.
        v.put("group_name", isGroup ? chatId : "");
        v.put("time", String.valueOf(msg.time));
        v.put("coll_time", String.valueOf(System.currentTimeMillis()));
        // Deleting first turns a repeat collect into a replace, which also gives the row a new
        // coll_time and moves it to the top of getAll.
        db.delete(TABLE, "id = ?", new String[]{msg.id});
        db.insert(TABLE, null, v);
    }

    public void insertMessage(String chatId, boolean isGroup, SIXmppMessage msg) {
        add(chatId, isGroup, msg);
    }

    public ArrayList<MyCollData> getAll() {
        ArrayList<MyCollData> list = new ArrayList<MyCollData>();
        // coll_time is a millisecond count stored as text, so this sort compares strings. That
        // matches numeric order only while all values have the same number of digits.
        Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, "coll_time desc");
        try {
            while (c.moveToNext()) {
                MyCollData d = new MyCollData();
                d.id = c.getString(0);
                d.from = c.getString(1);
                d.contentType = c.getString(2);
                d.textContent = c.getString(3);
                d.voiceFileId = c.getString(4);
                d.voicePath = c.getString(5);
                d.imagePath = c.getString(6);
                d.title = c.getString(7);
                d.groupName = c.getString(8);
                d.time = c.getString(9);
                d.collTime = c.getString(10);
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void delete(String id) {
        db.delete(TABLE, "id = ?", new String[]{id});
    }

    public void deleteAll() {
        // Removes every collected message for this account.
        db.delete(TABLE, null, null);
    }
}

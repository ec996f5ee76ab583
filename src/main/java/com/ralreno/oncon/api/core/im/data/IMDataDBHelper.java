/*
 * Stores one user's instant-messaging data in an SQLCipher-encrypted SQLite file. The file holds a
 * thread table with unread and @ counters, a group table, a P2P settings table, lazily created
 * pin, do-not-disturb and group-property tables, and one message table per conversation named "m_"
 * plus MD5.bytes2hex(MD5.md5(id)). The constructor opens the file and precompiles three thread
 * statements. insertThread reuses them so that insertMessage can write a message row and update
 * its thread inside one transaction. Missing columns are repaired along two paths: onUpgrade
 * replays ALTER steps by old version, and read paths catch "no such column" errors and add the
 * column. Failures are typically logged and turned into a default return such as null, an empty
 * list, 0, -1 or false.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupMember;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONObject;

/**
 * Extends SQLCipher's SQLiteOpenHelper, so onCreate and onUpgrade run when the file is opened with
 * the key. The file name is DATABASE_NAME_STRING followed by the user name, which gives each
 * account its own encrypted file. Many public methods are synchronized on this helper, while the
 * status, path and snaptime updates are not.
 */
public class IMDataDBHelper extends SQLiteOpenHelper {

	/**
	 * Joined with the user name both in the constructor's super call and in getWritableDatabase.
	 * The two must match, so that the file checked for existence is the file the helper opens.
	 */
	public static final String DATABASE_NAME_STRING = "oncon_im_"; // 数据库名前缀
	/**
	 * When this is raised, SQLiteOpenHelper calls onUpgrade with the stored version. onUpgrade has
	 * branches only up to oldVersion < 25, so a file at version 25 gets no schema step on its way
	 * to 26.
	 */
	public static final int DATABASE_VERSION_INT = 26; // 数据库版本

	/**
	 * Holds one row per conversation, keyed by onconid. After addUniqueIdx runs, that key is
	 * unique.
	 */
	public static final String IM_THREAD_TABLE_NAME_STRING = "oncon_im_thread"; // 会话表名
	public static final String IM_GROUP_TABLE_NAME_STRING = "oncon_im_group"; // 群表名
	public static final String IM_GROUP_PROP_TABLE = "oncon_im_group_prop"; // 群属性表名

	/**
	 * Each conversation's messages live in a table named this prefix plus
	 * MD5.bytes2hex(MD5.md5(threadId.getBytes())). sqlite_master scans find these tables with LIKE
	 * 'm_%', where the underscore matches any single character, so the pattern selects every table
	 * name that starts with m and has at least two characters.
	 */
	public static final String MESSAGE_TABLE_NAME_STRING = "m_"; // 消息表名前缀

	public static final String IM_THREAD_KEY_ID = "_id"; // 会话表主健
	public static final String IM_THREAD_ID_STRING = "onconid"; // 会话ID
	public static final String IM_THREAD_NICKNAME_STRING = "nickname"; // 会话昵称
	/**
	 * Stored as text holding the ordinal of SIXmppThreadInfo.Type, or an empty string. queryThread
	 * and queryAllThreads fall back to guessing the type when the text matches no ordinal.
	 */
	public static final String IM_THREAD_TYPE = "threadtype"; // 会话类别
	/**
	 * Incremented by threadUpdateStatement and decremented by repealMessage. The updNewMsgCount
	 * overloads overwrite it, either with a given value or with a recount of the newmsgflag
	 * column.
	 */
	public static final String IM_THREAD_NEWMSGCOUNT = "newmsgcount"; // 会话级别未读消息数
	/**
	 * insertThread sets this to 1 when the current user or an "all" id appears in a message's @
	 * list. Only updateThreadAtStatus writes any other value.
	 */
	public static final String IM_THREAD_AT_STATE = "at_state"; // 会话级别@消息状态

	/**
	 * Passed as the key on every open path in getWritableDatabase.
	 */
	private static final String KEY = "YOUR_DB_CIPHER_KEY"; // 数据库加密密码

	/**
	 * Not created in onCreate. createChatTop creates it with IF NOT EXISTS before each access.
	 */
	public static final String IM_CHAT_TOP_TABLE = "oncon_im_chat_top"; // 会话置顶表

	// 会话消息免打扰
	public static final String IM_CHAT_NODISTURB_TABLE = "oncon_im_chat_nodisturb";

	/** 群组表相关字段 */
	public static final String IM_GROUP_KEY_ID = "_id"; // 群主健
	/**
	 * Business id of a group. Every group lookup matches on it, and addUniqueIdx and distinctGroup
	 * deduplicate the group table by it.
	 */
	public static final String IM_GROUP_ID = "id"; // 群ID
	public static final String IM_GROUP_NAME = "name"; // 群名称
	/**
	 * Holds a comma-separated id list. group_kickMember removes entries from it exactly as it does
	 * from members.
	 */
	public static final String IM_GROUP_OWNER = "owner"; // 群主
	/**
	 * Comma-terminated id list such as "a,b,". group_addMember and group_kickMember edit this text
	 * directly; the other methods go through SIXmppGroupInfo's parse helpers.
	 */
	public static final String IM_GROUP_MEMBERS = "members"; // 群成员
	/**
	 * Defaults to '1'. getContactGroup, and through it onUpgrade15, select only rows where this
	 * column equals '1'.
	 */
	public static final String IM_GROUP_SAVETOCONTACT = "save"; // 保存群到通讯录
	public static final String IM_GROUP_PUSH = "push"; // 消息推送
	public static final String IM_GROUP_TONE = "tone"; // 消息提示音
	public static final String IM_GROUP_TOP = "top"; // 置顶
	public static final String IM_GROUP_THDAPPID = "thdappid"; // 第三方系统appid
	public static final String IM_GROUP_THDROOMID = "thdroomid"; // 第三方系统群id
	public static final String IM_GROUP_DEPID = "dep_id"; // 所属部门id
	public static final String IM_GROUP_WSPACEURL = "wspace_url"; // 群web版URL
	public static final String IM_GROUP_MSPACEURL = "mspace_url"; // 群mobile版URL
	/**
	 * These camel-case columns are separate from wspace_url and mspace_url. Both pairs exist in
	 * the table and are read and written independently.
	 */
	public static final String IM_GROUP_WspaceUrl = "wspaceUrl"; // 群web版URL
	public static final String IM_GROUP_MspaceUrl = "mspaceUrl"; // 群mobile版URL
	public static final String IM_GROUP_ROOMTYPE = "roomtype"; // 群类型
	public static final String IM_GROUP_BIZTYPE = "biztype"; // 群业务类型
	public static final String IM_GROUP_BIZCODE = "bizcode"; // 群业务编码

	/** P2P配置表相关字段 */
	public static final String IM_P2P_TABLE_NAME_STRING = "oncon_im_p2p"; // p2p表名
	public static final String IM_P2P_KEY_ID = "_id"; // p2p表主健
	/**
	 * The other party's id. p2p_setAttributes treats it as the key for its insert-or-update.
	 */
	public static final String IM_P2P_ID = "id"; // P2P
													// ID(对方的onconid)
	public static final String IM_P2P_PUSH = "push"; // 消息推送
	public static final String IM_P2P_TONE = "tone"; // 消息提示音
	public static final String IM_P2P_TOP = "top"; // 置顶

	/** 消息表字段名 */
	public static final String MESSAGE_KEY_ID = "_id"; // 消息表自增ID
	/**
	 * Message id used to deduplicate rows. insertMessage refuses a second row with the same value,
	 * and addUniqueIdx makes it unique for the tables present at upgrade time.
	 */
	public static final String MESSAGE_PACKET_ID_STRING = "packetid"; // packetID
	public static final String MESSAGE_FROM_STRING = "fromid"; // 发送者
	public static final String MESSAGE_TO_STRING = "toid"; // 接收者
	public static final String MESSAGE_CONTENT_TYPE_INT = "contenttype"; // 消息类型
	/**
	 * qryMsgByWord compares this column with Date.getTime() values, and the range filters compare
	 * it numerically with caller-supplied strings.
	 */
	public static final String MESSAGE_TIME_LONG = "time"; // 消息发送或接收时间
	public static final String MESSAGE_TEXT_CONTENT_STRING = "textcontent"; // 消息文本内容
	public static final String MESSAGE_IMAGE_NAME_STRING = "imagename"; // 图片名称
	public static final String MESSAGE_AUDIO_NAME_STRING = "audioname"; // 音频名称
	public static final String MESSAGE_VIDEO_NAME_STRING = "videoname"; // 视频消息的文件名称
	public static final String MESSAGE_IMAGE_PATH_STRING = "imagepath"; // 图片地址
	public static final String MESSAGE_THUMBNAIL_PATH_STRING = "thumbnailpath"; // 缩略图地址
	public static final String MESSAGE_AUDIO_PATH_STRING = "audiopath"; // 音频地址
	public static final String MESSAGE_VIDEO_PATH_STRING = "videopath"; // 视频消息的文件路径
	public static final String MESSAGE_IMAGE_ID_STRING = "imageid"; // 图片服务器文件ID
	public static final String MESSAGE_THUMBNAIL_ID_STRING = "thumbnailid"; // 缩略图服务器文件ID
	public static final String MESSAGE_AUDIO_ID_STRING = "audioid"; // 音频服务器文件ID
	public static final String MESSAGE_VIDEO_ID_STRING = "videoid"; // 视频消息的文件ID
	public static final String MESSAGE_IMAGE_SIZE_LONG = "imagesize"; // 图片大小
	public static final String MESSAGE_AUDIO_SIZE_LONG = "audiosize"; // 音频大小
	public static final String MESSAGE_VIDEO_SIZE_LONG = "videosize"; // 视频消息的文件大小
	/**
	 * sourcetype, sendstatus, contenttype, device and urgestatus store enum ordinals.
	 * cursor2Message maps them back only when they fall inside the enum's range.
	 */
	public static final String MESSAGE_SOURCE_TYPE_INT = "sourcetype"; // 消息类型(发送或接收)
	public static final String MESSAGE_SEND_STATUS_INT = "sendstatus"; // 消息发送状态
	public static final String MESSAGE_DEVICE_INT = "device"; // 消息发送设备
	/**
	 * '1' marks a received message the user has not viewed. qryNewMsgCount counts these rows, and
	 * the updateRecvMsgView overloads reset them to '0'.
	 */
	public static final String MESSAGE_NEW_MSG_FLAG = "newmsgflag"; // 用于标识该消息是否在未读取状态
	/**
	 * Declared as text with default '2'. insertMessage and updateMessage write "2" whenever
	 * snapTime is 0, so rows written through them carry a value here even when none was set.
	 */
	public static final String MESSAGE_SNAP_TIME = "snaptime"; // 阅后即焚时间
	/**
	 * Holds JSON text. updateMessageReadids derives noread_count and the read status from its
	 * "noreadlist" array.
	 */
	public static final String MESSAGE_READ_IDS = "read_ids"; // 已读人员ID列表
	public static final String MESSAGE_NOREAD_COUNT = "noread_count"; // 未读消息数量
	/**
	 * Comma-joined ids written by insertMessage and split back into a list by cursor2Message.
	 * queryAtMsgOfThread filters on it with LIKE.
	 */
	public static final String MESSAGE_AT_LST = "at_list"; // at列表
	public static final String MESSAGE_REPEALTIME = "repealtime"; // 撤回时间
	public static final String MESSAGE_Quote = "quote"; // 消息的引用内容
	public static final String MESSAGE_URGE_STATUS_INT = "urgestatus"; // 催办标记，用于标记该消息已被催办，还是未被催办
	/**
	 * '1' means not yet clicked and '0' means clicked. updateMessageUnClicked writes '1', and
	 * updateMessageClicked turns '1' into '0'. Rows default to '0'.
	 */
	public static final String MESSAGE_CLICKED = "clicked"; // 标识消息是否点击过
	/**
	 * These type suffixes are shared by createTableBeforInsert and the lazy ALTER TABLE repairs,
	 * so a new table and a repaired table get the same column definition.
	 */
	public static final String MESSAGE_CLICKED_COLUMNTYPE = " text default '0'";
	public static final String MESSAGE_REPEALTIME_COLUMNTYPE = " int";
	public static final String MESSAGE_Quote_COLUMNTYPE = " text";

	private Context mContext; // 上下文

	private String mUsername; // 用户名

	/**
	 * Opened once in the constructor and used by most methods. It stays null until
	 * getWritableDatabase returns. That is why onCreate, onUpgrade and the helpers they call take
	 * the database as a parameter instead of using this field.
	 */
	protected SQLiteDatabase db; // 数据库操作句柄

	/** 以下语句用于提高数据库效率 */
	private SQLiteStatement threadInsertStatement;
	/**
	 * Compiled against db in the constructor and executed only by insertThread. Because they run
	 * on the same connection, they join whatever transaction insertMessage has open.
	 */
	private SQLiteStatement threadUpdateStatement;
	private SQLiteStatement threadUpdateAtSatateStatement;

	/**
	 * The three statements depend on the thread table already having threadtype, newmsgcount and
	 * at_state. Opening the database first lets onCreate or onUpgrade add those columns before
	 * compileStatement checks them.
	 */
	public IMDataDBHelper(Context context, String username) {
		super(context, DATABASE_NAME_STRING + username, null,
				DATABASE_VERSION_INT);

		SQLiteDatabase.loadLibs(context);
		mUsername = username;
		mContext = context;
		// Calls the private no-argument overload below, which needs mContext and mUsername. That
		// is why both fields are assigned first.
		db = getWritableDatabase();

		/** 以下语句用于提高数据库效率 */
		threadInsertStatement = db.compileStatement("insert into "
				+ IM_THREAD_TABLE_NAME_STRING
				+ "(onconid,nickname,threadtype,newmsgcount,at_state) VALUES(?,?,?,?,?)");
		// Increments the counter inside SQL, so no read is needed. When no row has the given
		// onconid, the statement changes nothing.
		threadUpdateStatement = db
				.compileStatement("update "
						+ IM_THREAD_TABLE_NAME_STRING
						+ " set newmsgcount=newmsgcount+1 where onconid=?");
		// Parameter 1 is the new at_state and parameter 2 is the onconid.
		threadUpdateAtSatateStatement = db
				.compileStatement("update "
						+ IM_THREAD_TABLE_NAME_STRING
						+ " set at_state=? where onconid=?");
	}

	/**
	 * 数据库表新增字段
	 * 
	 * @param tableName
	 *            : 新增字段的表
	 * @param colName
	 *            : 新增字段
	 * @param colType
	 *            : 新增字段类型
	 * **/
	private void addColumn(String tableName, String colName, String colType) {
		// Works on the db field, not a parameter, so it can run only after the constructor has
		// assigned the field. execSQL only logs a duplicate-column error, so calling this for a
		// column that already exists changes nothing.
		String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + colName
				+ " " + colType;
		execSQL(db, sql);
	}

	/**
	 * Scans sqlite_master for message tables. For each requested column whose name does not appear
	 * anywhere in a table's CREATE text, it issues ALTER TABLE; typeArr[i] is the type for
	 * showArr[i]. The test is a case-insensitive substring match on that text, so a name contained
	 * in another column name also counts as present. ALTER TABLE ADD COLUMN rewrites the stored
	 * CREATE text, so a second run finds the column and adds nothing.
	 */
	private void addMessageColumn(SQLiteDatabase db, String[] showArr,
			String[] typeArr) {
		Cursor cursor = null;
		// Maps each missing column to the tables that lack it. This lets the scan finish and the
		// cursor close before any ALTER statement runs.
		HashMap<String, ArrayList<String>> mHashMap = new HashMap<String, ArrayList<String>>();
		try {
			String sql = "select * from sqlite_master WHERE type='table' and tbl_name like '"
					+ MESSAGE_TABLE_NAME_STRING + "%'";
			cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					// 取出表名
					String tableName = cursor.getString(cursor
							.getColumnIndex("tbl_name"));
					String tableSql = cursor.getString(cursor
							.getColumnIndex("sql"));
					for (String temp : showArr) {
						// For example, if showArr is {"at_list"} and a table's CREATE text has no
						// "at_list", that table name is appended to the list under "at_list".
						if (tableSql.toLowerCase().indexOf(temp.toLowerCase()) < 0) {
							ArrayList<String> sqlArr = mHashMap.get(temp);
							if (sqlArr == null) {
								sqlArr = new ArrayList<String>();
								mHashMap.put(temp, sqlArr);
							}
							sqlArr.add(tableName);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		// Each ALTER runs through execSQL. A failure on one table is logged and the loop goes on
		// to the next table and column.
		for (int i = 0; i < showArr.length; i++) {
			String keyStr = showArr[i];
			ArrayList<String> sqlArr = mHashMap.get(keyStr);
			if (sqlArr != null) {
				// 遍历表
				Iterator<String> it = sqlArr.iterator();
				while (it.hasNext()) {
					String sql = "ALTER TABLE " + it.next() + " ADD COLUMN "
							+ keyStr + " " + typeArr[i];
					execSQL(db, sql);
				}
			}
		}
	}

	/**
	 * Repairs every message table that lacks the clicked column. The String overload near the end
	 * of the class repairs only one named table.
	 */
	private void addMsgColumnClicked(SQLiteDatabase db) {
		addMessageColumn(db, new String[] { MESSAGE_CLICKED },
				new String[] { MESSAGE_CLICKED_COLUMNTYPE });
	}

	/**
	 * Adds the column to a single named table through addColumn, which uses the db field.
	 */
	private void addMsgColumnQuote(String tableName) {
		addColumn(tableName, MESSAGE_Quote, MESSAGE_Quote_COLUMNTYPE);
	}

	private void addMsgColumnRepealTime(String tableName) {
		addColumn(tableName, MESSAGE_REPEALTIME, MESSAGE_REPEALTIME_COLUMNTYPE);
	}

	/**
	 * 数据表如存在字段变更，新增字段
	 * 
	 * @param db
	 *            : 数据库操作句柄
	 * @param showArr
	 *            : 新增的字段
	 * @param typeArr
	 *            : 新增字段的类型
	 * @return 是否有字段需要新增
	 ***/
	private boolean addThreadColumn(SQLiteDatabase db, String[] showArr,
			String[] typeArr) {
		// Uses the same scan-then-alter steps as addMessageColumn, but the LIKE pattern has no %
		// and so matches only the thread table name. It returns true as soon as any column was
		// found missing, before knowing whether the ALTER succeeded. onUpgrade uses that result to
		// decide whether to recount unread numbers.
		Cursor cursor = null;
		boolean addcolumnflag = false;
		HashMap<String, ArrayList<String>> mHashMap = new HashMap<String, ArrayList<String>>();
		try {
			String sql = "select * from sqlite_master WHERE type='table' and tbl_name like '"
					+ IM_THREAD_TABLE_NAME_STRING + "'";
			cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				do {
					// 取出表名
					String tableName = cursor.getString(cursor
							.getColumnIndex("tbl_name"));
					String tableSql = cursor.getString(cursor
							.getColumnIndex("sql"));
					for (String temp : showArr) {
						if (tableSql.toLowerCase().indexOf(temp.toLowerCase()) < 0) {
							ArrayList<String> sqlArr = mHashMap.get(temp);
							if (sqlArr == null) {
								sqlArr = new ArrayList<String>();
								mHashMap.put(temp, sqlArr);
							}
							sqlArr.add(tableName);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		for (int i = 0; i < showArr.length; i++) {
			String keyStr = showArr[i];
			ArrayList<String> sqlArr = mHashMap.get(keyStr);
			if (sqlArr != null) {
				// 遍历表
				Iterator<String> it = sqlArr.iterator();
				while (it.hasNext()) {
					String sql = "ALTER TABLE " + it.next() + " ADD COLUMN "
							+ keyStr + " " + typeArr[i];
					execSQL(db, sql);
				}
			}
		}
		// The map gains an entry only for a missing column, so a non-empty map means at least one
		// ALTER was attempted.
		if (mHashMap.size() > 0) {
			addcolumnflag = true;
		}
		return addcolumnflag;
	}

	/**
	 * Deduplicates and then enforces uniqueness. For the thread table it keeps the smallest _id
	 * per onconid, for each message table the smallest _id per packetid, and for the group table
	 * the smallest _id per id, and then it builds a unique index. The deletes must come first
	 * because CREATE UNIQUE INDEX fails while duplicate keys exist. For example, rows with
	 * packetid "p1" and _id 4, 7 and 9 leave only _id 4.
	 */
	private void addUniqueIdx(SQLiteDatabase db) {
		String sql;
		String sql1;
		// Rows whose key is null form one group, so only the first of them survives the delete.
		sql1 = "delete from " + IM_THREAD_TABLE_NAME_STRING + " where "
				+ IM_THREAD_KEY_ID + " not in (select min(" + IM_THREAD_KEY_ID
				+ ") from " + IM_THREAD_TABLE_NAME_STRING + " group by "
				+ IM_THREAD_ID_STRING + ")";

		execSQL(db, sql1);
		sql = "CREATE UNIQUE INDEX IF NOT EXISTS " + "IDX1_"
				+ IM_THREAD_TABLE_NAME_STRING + " ON "
				+ IM_THREAD_TABLE_NAME_STRING + "(" + IM_THREAD_ID_STRING + ")";
		execSQL(db, sql);

		Cursor cursor = null;
		try {
			String sqlStr = "select * from sqlite_master WHERE type='table' and tbl_name like '"
					+ MESSAGE_TABLE_NAME_STRING + "%'";
			cursor = db.rawQuery(sqlStr, null);

			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor
							.getColumnIndex("tbl_name"));
					// 去重
					sql1 = "delete from "
							+ tableName
							+ " where "
							+ MESSAGE_KEY_ID
							+ " not in (select min("
							+ MESSAGE_KEY_ID
							+ ") from "
							+ tableName
							+ " group by "
							+ MESSAGE_PACKET_ID_STRING + ")";
					execSQL(db, sql1);
					// createMsgIdx and createTableBeforInsert may already have built a plain index
					// under the same IDX1_ name, and IF NOT EXISTS would keep it. Dropping it
					// first lets the unique version take its place. No other code builds an index
					// named IDX1_oncon_im_thread, so the thread table needs no drop.
					sql = "DROP INDEX IF EXISTS " + "IDX1_" + tableName;
					execSQL(db, sql);
					/** 创建唯一索引 */
					sql = "CREATE UNIQUE INDEX IF NOT EXISTS " + "IDX1_"
							+ tableName + " ON " + tableName + " ("
							+ MESSAGE_PACKET_ID_STRING + ")";
					execSQL(db, sql);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			// The logger call is wrapped again, so a failure inside logging cannot stop the
			// group-table steps that follow.
			try {
				Log.logThrowable(e);
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		} finally {
			closeCursor(cursor);
		}

		// 群
		sql1 = "delete from " + IM_GROUP_TABLE_NAME_STRING + " where "
				+ IM_GROUP_KEY_ID + " not in (select min(" + IM_GROUP_KEY_ID
				+ ") from " + IM_GROUP_TABLE_NAME_STRING + " group by "
				+ IM_GROUP_ID + ")";
		execSQL(db, sql1);
		sql = "DROP INDEX IF EXISTS " + "IDX1_" + IM_GROUP_TABLE_NAME_STRING;
		execSQL(db, sql);
		sql = "CREATE UNIQUE INDEX IF NOT EXISTS " + "IDX1_"
				+ IM_GROUP_TABLE_NAME_STRING + " ON "
				+ IM_GROUP_TABLE_NAME_STRING + " (" + IM_GROUP_ID + ")";
		execSQL(db, sql);
	}

	/**
	 * Called before every read or write of the do-not-disturb table because onCreate does not
	 * create it. IF NOT EXISTS makes repeated calls no-ops. A failure here is dropped silently and
	 * surfaces as a logged error from the query that follows.
	 */
	private void createChatNodisturbTable() {
		try {
			String sql = "create table IF NOT EXISTS "
					+ IM_CHAT_NODISTURB_TABLE
					+ " (_id INTEGER primary key autoincrement, "
					+ "chatid text, chattype text, starttime text, endtime text, attention text)";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same lazy-creation pattern as the do-not-disturb table. findChatTop and both
	 * setChatTop overloads call it before touching the pin table.
	 */
	private void createChatTop() {
		try {
			String sql = "create table IF NOT EXISTS "
					+ IM_CHAT_TOP_TABLE
					+ " (_id INTEGER primary key autoincrement, "
					+ "chatid text, createtime text)";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * 创建群属性表
	 * */
	private void createGroupPropTable() {
		// The table holds only group ids. getGroupProp counts the rows for an id, so inserting the
		// same id twice gives a count of 2.
		try {
			String sql = "create table IF NOT EXISTS "
					+ IM_GROUP_PROP_TABLE
					+ " (_id INTEGER primary key autoincrement, "
					+ IM_GROUP_ID + " text)";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * 创建消息扫描索引
	 * 
	 * @param db
	 *            : 数据库句柄
	 */
	private void createMsgIdx(SQLiteDatabase db) {
		// Builds three plain indexes per message table, on packetid, sendstatus and time, matching
		// those that createTableBeforInsert builds for new tables. It calls db.execSQL directly,
		// so the first failure is caught by the outer catch and ends the loop for all remaining
		// tables.
		String sql;
		// 创建消息扫描索引
		Cursor cursor = null;
		try {
			String sqlStr = "select * from sqlite_master WHERE type='table' and tbl_name like '"
					+ MESSAGE_TABLE_NAME_STRING + "%'";
			cursor = db.rawQuery(sqlStr, null);

			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor
							.getColumnIndex("tbl_name"));

					sql = "CREATE INDEX IF NOT EXISTS " + "IDX1_" + tableName
							+ " ON " + tableName + " ("
							+ MESSAGE_PACKET_ID_STRING + ")";
					db.execSQL(sql);
					sql = "CREATE INDEX IF NOT EXISTS " + "IDX2_" + tableName
							+ " ON " + tableName + " ("
							+ MESSAGE_SEND_STATUS_INT + ")";
					db.execSQL(sql);
					sql = "CREATE INDEX IF NOT EXISTS " + "IDX3_" + tableName
							+ " ON " + tableName + " ("
							+ MESSAGE_TIME_LONG + ")";
					db.execSQL(sql);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Reads clicked and defaults it to "0" when the value is null or empty. If the read throws, as
	 * it can when an older table has no such column, the column is added to this thread's table so
	 * that later reads find it.
	 */
	private void cursor2MessageClicked(String threadId, Cursor cursor,
			SIXmppMessage msg) {
		try {
			String clicked = cursor.getString(cursor
					.getColumnIndex(MESSAGE_CLICKED));
			msg.clicked = TextUtils.isEmpty(clicked) ? "0" : clicked;
		} catch (Exception e) {
			Log.logThrowable(e);
			// The table name is rebuilt from the thread id in the same way as everywhere else, so
			// the repair lands on the table the cursor came from.
			addMsgColumnClicked(MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(threadId.getBytes())));
		}
	}

	/**
	 * Passes the stored quote text unchanged to setQuoteFromDB. A failed read adds the quote
	 * column to this thread's table.
	 */
	private void cursor2MessageQuote(String threadId, Cursor cursor,
			SIXmppMessage msg) {
		try {
			msg.setQuoteFromDB(cursor.getString(cursor
					.getColumnIndex(MESSAGE_Quote)));
		} catch (Exception e) {
			Log.logThrowable(e);
			addMsgColumnQuote(MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(threadId.getBytes())));
		}
	}

	/**
	 * Same read-or-repair pattern for repealtime. A failed read leaves msg.repealtime at its
	 * default value.
	 */
	private void cursor2MessageRepealTime(String threadId, Cursor cursor,
			SIXmppMessage msg) {
		try {
			msg.repealtime = cursor.getLong(cursor
					.getColumnIndex(MESSAGE_REPEALTIME));
		} catch (Exception e) {
			Log.logThrowable(e);
			addMsgColumnRepealTime(MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(threadId.getBytes())));
		}
	}

	/**
	 * 执行SQL，异常只记录日志
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
		// Wraps db.execSQL so that schema statements which may fail, such as adding a column that
		// exists or altering a missing table, only log and let the caller go on to the next
		// statement.
		try {
			db.execSQL(sql);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 打开加密数据库。已存在的库打开失败时，依次尝试迁移旧版加密格式和按旧版加密参数打开
	 */
	private SQLiteDatabase getWritableDatabase() {
		// For an existing file there are three attempts. First the helper's own open with KEY,
		// which also runs onUpgrade. Then a direct open that runs cipher_migrate. Then a direct
		// open with explicit cipher settings. The two direct opens bypass SQLiteOpenHelper, so
		// onCreate and onUpgrade do not run for them. If all three fail, the method returns the
		// current db field.
		File dbFile = mContext.getDatabasePath(DATABASE_NAME_STRING
				+ mUsername);
		// Creates the database directory so that openOrCreateDatabase can create the file on a
		// fresh install.
		if (!dbFile.getParentFile().exists()) {
			dbFile.getParentFile().mkdirs();
		}
		if (dbFile.exists()) {
			try {
				return super.getWritableDatabase(KEY);
			} catch (Exception e) {
				Log.logThrowable(e);
				try {
					SQLiteDatabaseHook migrateHook = new SQLiteDatabaseHook() {
						@Override
						public void postKey(SQLiteDatabase database) {
							database.rawExecSQL("PRAGMA cipher_migrate");
						}

						@Override
						public void preKey(SQLiteDatabase database) {
						}
					};
					return SQLiteDatabase.openDatabase(dbFile.getPath(), KEY,
							null, 0, migrateHook);
				} catch (Exception e1) {
					Log.logThrowable(e1);
					try {
						// After keying, sets the page size, key-derivation iteration count, HMAC
						// algorithm and KDF algorithm, so the file is read with these parameters
						// instead of the library defaults.
						SQLiteDatabaseHook compatHook = new SQLiteDatabaseHook() {
							@Override
							public void postKey(SQLiteDatabase database) {
								database.execSQL("PRAGMA cipher_page_size = 1024");
								database.execSQL("PRAGMA kdf_iter = 64000");
								database.execSQL("PRAGMA cipher_hmac_algorithm = HMAC_SHA1");
								database.execSQL("PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA1");
							}

							@Override
							public void preKey(SQLiteDatabase database) {
							}
						};
						return SQLiteDatabase.openDatabase(dbFile.getPath(),
								KEY, null, 0, compatHook);
					} catch (Exception e2) {
						Log.logThrowable(e2);
					}
				}
			}
		} else {
			(db = SQLiteDatabase.openOrCreateDatabase(dbFile.getPath(), KEY,
					null)).close();
			db = super.getWritableDatabase(KEY);
		}
		return db;
	}

	/**
	 * 消息表缺少字段时补充字段
	 */
	private void handleMessageThrowable(Throwable e, String tableName) {
		// Inspects the message of an exception from a message-table statement. When it reports a
		// missing column, the clicked and/or quote column is added to tableName; other missing
		// columns are left alone. A null exception message throws inside the try and is only
		// logged. When tableName is still "", the ALTER fails and is logged.
		try {
			if (e.getMessage().indexOf("no such column") > -1
					|| e.getMessage().indexOf("no column named") > -1) {
				if (e.getMessage().indexOf(MESSAGE_CLICKED) > -1) {
					addMsgColumnClicked(tableName);
				}
				if (e.getMessage().indexOf(MESSAGE_Quote) > -1) {
					addMsgColumnQuote(tableName);
				}
			}
		} catch (Throwable e1) {
			Log.logThrowable(e1);
		}
	}

	/**
	 * 群表或消息表缺少字段时补充字段
	 */
	private void handleThrowable(Throwable e) {
		// Maps a "no such column" error on a group column to the matching ALTER TABLE. The checks
		// are else-if, so each failure repairs one column, and a table missing several columns
		// needs several failed calls. The match is case-sensitive, which keeps mspaceUrl and
		// mspace_url apart. A missing clicked column is repaired across all message tables.
		try {
			if (e.getMessage().indexOf("no such column: mspaceUrl") > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
						+ " add column " + IM_GROUP_MspaceUrl + " text");
			} else if (e.getMessage().indexOf("no such column: wspaceUrl") > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
						+ " add column " + IM_GROUP_WspaceUrl + " text");
			} else if (e.getMessage().indexOf("no such column: mspace_url") > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
						+ " add column " + IM_GROUP_MSPACEURL + " text");
			} else if (e.getMessage().indexOf("no such column: wspace_url") > -1) {
				execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
						+ " add column " + IM_GROUP_WSPACEURL + " text");
			} else if (e.getMessage().indexOf("no such column: clicked") > -1) {
				addMsgColumnClicked(db);
			}
		} catch (Throwable e1) {
			Log.logThrowable(e1);
		}
	}

	/**
	 * 会话存在时更新未读数及@状态，不存在时插入会话
	 */
	private void insertThread(boolean isThreadExist, String username,
			String nickname, SIXmppMessage message, SIXmppThreadInfo.Type type) {
		// For an existing thread, increments newmsgcount when newMsgFlag is "1", then sets
		// at_state to 1 on the first @ entry equal to the current user or accepted by
		// SIXmppGroupMember.isAll. For a new thread, inserts one row with the same counts computed
		// up front. at_state is never lowered here. Example: newMsgFlag "1" and atList ["u2","u1"]
		// with mUsername "u1" gives newmsgcount+1 and at_state 1.
		try {
			if (isThreadExist) {
				if ("1".equals(message.newMsgFlag)) {
					threadUpdateStatement.bindString(1, username);
					threadUpdateStatement.executeUpdateDelete();
				}
				if (message.atList != null && message.atList.size() > 0) {
					for (int i = 0; i < message.atList.size(); i++) {
						String atId = message.atList.get(i);
						if (atId.equals(mUsername)
								|| SIXmppGroupMember.isAll(atId)) {
							threadUpdateAtSatateStatement.bindLong(1, 1L);
							threadUpdateAtSatateStatement.bindString(2,
									username);
							threadUpdateAtSatateStatement.executeUpdateDelete();
							// Ends the scan at the first matching @ entry. Nothing follows in the
							// method, so returning only skips the remaining entries.
							return;
						}
					}
				}
			} else {
				threadInsertStatement.bindString(1, username);
				// Falls back to the thread id when no nickname is given, so the nickname column is
				// never bound to null.
				threadInsertStatement.bindString(2,
						!TextUtils.isEmpty(nickname) ? nickname : username);
				// The type is stored as the ordinal's decimal text, or "" for null. Readers treat
				// "" as unknown and infer the type.
				threadInsertStatement.bindString(3,
						type != null ? "" + type.ordinal() : "");
				threadInsertStatement.bindLong(4,
						"1".equals(message.newMsgFlag) ? 1L : 0L);
				long atState = 0L;
				if (message.atList != null) {
					for (String atId : message.atList) {
						if (atId.equals(mUsername)
								|| SIXmppGroupMember.isAll(atId)) {
							atState = 1L;
							break;
						}
					}
				}
				threadInsertStatement.bindLong(5, atState);
				threadInsertStatement.executeInsert();
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * Exact match on onconid. Any failure reads as "does not exist", which sends insertThread down
	 * the insert path.
	 */
	private boolean isThreadExists(String threadId) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + IM_THREAD_ID_STRING + " FROM "
					+ IM_THREAD_TABLE_NAME_STRING + " WHERE "
					+ IM_THREAD_ID_STRING + "=?", new String[] { threadId });
			if (cursor.getCount() > 0) {
				return true;
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	/**
	 * 将通讯录群中已发送的消息状态置为已读
	 */
	private void onUpgrade15(SQLiteDatabase db) {
		// For every group saved to contacts (save = '1'), marks its sent messages that are not yet
		// read as STATUS_READED. It recomputes each group's table name and compares it with the
		// names in sqlite_master. The break stops at the first group that matches the current
		// table. It takes the database as a parameter because it runs during onUpgrade.
		Cursor cursor = null;
		try {
			ArrayList<SIXmppGroupInfo> groups = getContactGroup(db);
			if (groups == null || groups.size() == 0) {
				return;
			}
			cursor = db.rawQuery(
					"select * from sqlite_master WHERE type='table' and tbl_name like '"
							+ MESSAGE_TABLE_NAME_STRING + "%'", null);
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor
							.getColumnIndex("tbl_name"));
					for (SIXmppGroupInfo groupInfo : groups) {
						String tmpUserName = MD5.bytes2hex(MD5
								.md5(groupInfo.groupid.getBytes()));
						if (tableName.equals(MESSAGE_TABLE_NAME_STRING
								+ tmpUserName)) {
							db.execSQL("UPDATE " + MESSAGE_TABLE_NAME_STRING
									+ tmpUserName + " SET "
									+ MESSAGE_SEND_STATUS_INT + "="
									+ SendStatus.STATUS_READED.ordinal()
									+ " WHERE " + MESSAGE_SOURCE_TYPE_INT + "="
									+ SourceType.SEND_MESSAGE.ordinal()
									+ " AND " + MESSAGE_SEND_STATUS_INT + "<>"
									+ SendStatus.STATUS_READED.ordinal());
							break;
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 查询会话中未读的接收消息数量
	 */
	private int qryNewMsgCount(SQLiteDatabase db, String threadId) {
		// Creates the table first, so a thread with no messages counts 0 instead of failing. It
		// counts received rows whose newmsgflag is '1'. onUpgrade and updNewMsgCount(threadid)
		// store the result in the thread row.
		Cursor cursor = null;
		int count = 0;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, tmpUserName);
			cursor = db.rawQuery("SELECT count(1) FROM "
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " where "
					+ MESSAGE_NEW_MSG_FLAG + " = '1' and "
					+ MESSAGE_SOURCE_TYPE_INT + " = "
					+ SourceType.RECEIVE_MESSAGE.ordinal(), null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * 查询消息的自增ID，查不到返回-1
	 */
	private long queryMessageKeyIdOfThreadById(String threadId, String packetId) {
		// Returns the _id of the first row with this packetid, or -1. Errors are swallowed without
		// logging. insertMessage calls it right after its insert to copy the autoincrement id back
		// onto the message object.
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			cursor = db.rawQuery("SELECT " + MESSAGE_KEY_ID + " FROM "
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " where "
					+ MESSAGE_PACKET_ID_STRING + "=?", new String[] { packetId });
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return -1L;
	}

	/**
	 * 用新消息的内容和时间替换已存在的212类型消息
	 */
	private void replace212Msg(String threadId, SIXmppMessage message) {
		try {
			Log.logMessage("\u4f1a\u8bdd[" + message.from + "]\u6d88\u606f["
					+ message.id
					+ "]\u4e3a212\u7c7b\u578b\uff0c\u5df2\u5b58\u5728\u5f00\u542f\u65b0\u4f1a\u8bdd\u6d88\u606f["
					+ message.replaceMsgId
					+ "]\uff0c\u66ff\u6362\u6d88\u606f\u4f53\u548c\u65f6\u95f4");
			// Overwrites only the text and time of the row whose packetid equals replaceMsgId;
			// every other column keeps its stored value.
			ContentValues values = new ContentValues();
			values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);
			values.put(MESSAGE_TIME_LONG, message.time);
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			db.update(MESSAGE_TABLE_NAME_STRING + tmpUserName, values,
					MESSAGE_PACKET_ID_STRING + "=?",
					new String[] { message.replaceMsgId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * Upgrade-time variant that writes through the passed handle. The db field is not assigned
	 * until the constructor's open has returned.
	 */
	private void updNewMsgCount(SQLiteDatabase db, String threadid, int count) {
		try {
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NEWMSGCOUNT, count);
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + "=?", new String[] { threadid });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 将所有会话中发送中的消息置为发送失败
	 */
	public synchronized void clearSendingMsg() {
		// Visits every thread row, creating its table if it is missing, and turns messages still
		// in STATUS_DRAFT into STATUS_ERROR. When queryAllThreads returns null or an empty list
		// nothing is changed, and message tables without a thread row are not visited.
		try {
			ArrayList<SIXmppThreadInfo> threads = queryAllThreads();
			if (threads != null && threads.size() > 0) {
				for (SIXmppThreadInfo info : threads) {
					String tmpUserName = MD5.bytes2hex(MD5.md5(info.username
							.getBytes()));
					createTableBeforInsert(db, tmpUserName);
					db.execSQL("update " + MESSAGE_TABLE_NAME_STRING
							+ tmpUserName + " set " + MESSAGE_SEND_STATUS_INT
							+ " = " + SendStatus.STATUS_ERROR.ordinal()
							+ " where " + MESSAGE_SEND_STATUS_INT + " = "
							+ SendStatus.STATUS_DRAFT.ordinal());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * Accepts null or already-closed cursors and ignores errors from close, so every finally block
	 * can call it unconditionally.
	 */
	protected void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 消息表不存在时创建消息表及索引
	 * 
	 * @param tmpUserName
	 *            : 消息表名后缀（会话ID的MD5）
	 */
	public void createTableBeforInsert(SQLiteDatabase db, String tmpUserName) {
		// Called before most per-thread reads and writes so the table exists. IF NOT EXISTS makes
		// it a no-op for existing tables. The column list must match the ALTER repairs in
		// onUpgrade and the reads in cursor2Message. For example, tmpUserName "abc" gives table
		// m_abc with indexes IDX1_m_abc, IDX2_m_abc and IDX3_m_abc.
		try {
			StringBuffer createSql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
			createSql.append(MESSAGE_TABLE_NAME_STRING).append(tmpUserName)
					.append(" (");
			createSql.append(MESSAGE_KEY_ID).append(
					" INTEGER primary key autoincrement, ");
			createSql.append(MESSAGE_PACKET_ID_STRING).append(" text, ");
			createSql.append(MESSAGE_FROM_STRING).append(" text, ");
			createSql.append(MESSAGE_TO_STRING).append(" text, ");
			createSql.append(MESSAGE_CONTENT_TYPE_INT).append(" int, ");
			createSql.append(MESSAGE_TIME_LONG).append(" int, ");
			createSql.append(MESSAGE_TEXT_CONTENT_STRING).append(" text, ");
			createSql.append(MESSAGE_IMAGE_NAME_STRING).append(" text, ");
			createSql.append(MESSAGE_AUDIO_NAME_STRING).append(" text, ");
			createSql.append(MESSAGE_VIDEO_NAME_STRING).append(" text, ");
			createSql.append(MESSAGE_IMAGE_PATH_STRING).append(" text, ");
			createSql.append(MESSAGE_THUMBNAIL_PATH_STRING).append(" text, ");
			createSql.append(MESSAGE_AUDIO_PATH_STRING).append(" text, ");
			createSql.append(MESSAGE_VIDEO_PATH_STRING).append(" text, ");
			createSql.append(MESSAGE_IMAGE_ID_STRING).append(" text, ");
			createSql.append(MESSAGE_THUMBNAIL_ID_STRING).append(" text, ");
			createSql.append(MESSAGE_AUDIO_ID_STRING).append(" text, ");
			createSql.append(MESSAGE_VIDEO_ID_STRING).append(" text, ");
			createSql.append(MESSAGE_IMAGE_SIZE_LONG).append(" int, ");
			createSql.append(MESSAGE_AUDIO_SIZE_LONG).append(" int, ");
			createSql.append(MESSAGE_VIDEO_SIZE_LONG).append(" int, ");
			createSql.append(MESSAGE_SOURCE_TYPE_INT).append(" int, ");
			createSql.append(MESSAGE_SEND_STATUS_INT).append(" int, ");
			createSql.append(MESSAGE_DEVICE_INT).append(" int,");
			createSql.append(MESSAGE_SNAP_TIME).append(" text default '2', ");
			createSql.append(MESSAGE_NEW_MSG_FLAG).append(" text default '0',");
			createSql.append(MESSAGE_READ_IDS).append(" text, ");
			createSql.append(MESSAGE_NOREAD_COUNT).append(" text,");
			createSql.append(MESSAGE_URGE_STATUS_INT).append(" int default 0,");
			createSql.append(MESSAGE_AT_LST).append(" text,");
			createSql.append(MESSAGE_CLICKED).append(MESSAGE_CLICKED_COLUMNTYPE)
					.append(",");
			createSql.append(MESSAGE_REPEALTIME)
					.append(MESSAGE_REPEALTIME_COLUMNTYPE).append(",");
			createSql.append(MESSAGE_Quote).append(MESSAGE_Quote_COLUMNTYPE)
					.append(")");
			execSQL(db, createSql.toString());

			// IDX1_ is a plain index here. Only addUniqueIdx replaces it with a unique one, and IF
			// NOT EXISTS keeps whichever index already holds the name.
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX1_"
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " ON "
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " ("
					+ MESSAGE_PACKET_ID_STRING + ")");
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX2_"
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " ON "
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " ("
					+ MESSAGE_SEND_STATUS_INT + ")");
			execSQL(db, "CREATE INDEX IF NOT EXISTS IDX3_"
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " ON "
					+ MESSAGE_TABLE_NAME_STRING + tmpUserName + " ("
					+ MESSAGE_TIME_LONG + ")");
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 从指定表中读取出SIXmppMessage消息对象
	 * 
	 * @param username
	 *            : 会话ID
	 * @param cursor
	 *            : 指定表中指向某一条消息的游标
	 * @param myUsername
	 *            : 当前登录用户
	 * @return SIXmppMessage : 消息对象
	 */
	protected SIXmppMessage cursor2Message(String username, Cursor cursor,
			String myUsername) {
		// Maps one row of a SELECT * into a message. Every column read here must be in the cursor,
		// otherwise getColumnIndex returns -1 and the getter throws out of this method. Only the
		// last three fields are read through helpers that catch that failure. Enum columns are
		// mapped by ordinal with a bounds check.
		SIXmppMessage message = new SIXmppMessage();
		message.threadId = username;
		message._id = cursor.getLong(cursor.getColumnIndex(MESSAGE_KEY_ID));
		message.id = cursor.getString(cursor
				.getColumnIndex(MESSAGE_PACKET_ID_STRING));
		message.from = cursor.getString(cursor
				.getColumnIndex(MESSAGE_FROM_STRING));
		message.to = cursor.getString(cursor
				.getColumnIndex(MESSAGE_TO_STRING));
		int contentTypeInt = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_CONTENT_TYPE_INT));
		// An out-of-range value, for example 999 when ContentType has fewer constants, leaves
		// contentType at whatever new SIXmppMessage() set.
		if (contentTypeInt >= 0
				&& contentTypeInt < SIXmppMessage.ContentType.values().length) {
			message.contentType = SIXmppMessage.ContentType
					.values()[contentTypeInt];
		}
		message.time = cursor.getLong(cursor
				.getColumnIndex(MESSAGE_TIME_LONG));
		message.textContent = cursor.getString(cursor
				.getColumnIndex(MESSAGE_TEXT_CONTENT_STRING));
		message.imageName = cursor.getString(cursor
				.getColumnIndex(MESSAGE_IMAGE_NAME_STRING));
		message.audioName = cursor.getString(cursor
				.getColumnIndex(MESSAGE_AUDIO_NAME_STRING));
		message.videoName = cursor.getString(cursor
				.getColumnIndex(MESSAGE_VIDEO_NAME_STRING));
		message.imagePath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_IMAGE_PATH_STRING));
		message.thumbnailPath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_THUMBNAIL_PATH_STRING));
		message.audioPath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_AUDIO_PATH_STRING));
		message.videoPath = cursor.getString(cursor
				.getColumnIndex(MESSAGE_VIDEO_PATH_STRING));
		message.imageFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_IMAGE_ID_STRING));
		message.thumbnailFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_THUMBNAIL_ID_STRING));
		message.audioFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_AUDIO_ID_STRING));
		message.videoFileId = cursor.getString(cursor
				.getColumnIndex(MESSAGE_VIDEO_ID_STRING));
		message.audioFileSize = cursor.getLong(cursor
				.getColumnIndex(MESSAGE_AUDIO_SIZE_LONG));
		message.imageFileSize = cursor.getLong(cursor
				.getColumnIndex(MESSAGE_IMAGE_SIZE_LONG));
		message.videoFileSize = cursor.getLong(cursor
				.getColumnIndex(MESSAGE_VIDEO_SIZE_LONG));

		int sourceTypeInt = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_SOURCE_TYPE_INT));

		// The column is declared text, and SQLite converts stored text such as '2' to the integer
		// 2 for getInt.
		message.snapTime = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_SNAP_TIME));

		message.read_ids = cursor.getString(cursor
				.getColumnIndex(MESSAGE_READ_IDS));
		message.noread_count = cursor.getString(cursor
				.getColumnIndex(MESSAGE_NOREAD_COUNT));

		message.newMsgFlag = cursor.getString(cursor
				.getColumnIndex(MESSAGE_NEW_MSG_FLAG));

		if (sourceTypeInt >= 0
				&& sourceTypeInt < SIXmppMessage.SourceType.values().length) {
			message.sourceType = SIXmppMessage.SourceType
					.values()[sourceTypeInt];
		}

		int sendStatusInt = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_SEND_STATUS_INT));
		if (sendStatusInt >= 0
				&& sendStatusInt < SIXmppMessage.SendStatus.values().length) {
			message.status = SIXmppMessage.SendStatus.values()[sendStatusInt];
			// oldStatus receives the same value as status at load time, so the two differ only
			// after the caller changes status.
			message.oldStatus = SIXmppMessage.SendStatus
					.values()[sendStatusInt];
		}

		int deviceInt = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_DEVICE_INT));
		if (deviceInt >= 0 && deviceInt < SIXmppMessage.Device.values().length) {
			message.device = SIXmppMessage.Device.values()[deviceInt];
		}
		/**
		 * 发送者或接收者为空时，根据消息的来源补全接收者和发送者的ID
		 */
		if (message.sourceType == SourceType.SEND_MESSAGE) {
			if (message.from == null || message.from.equals("")) {
				message.from = myUsername;
			}
			if (message.to == null || message.to.equals("")) {
				message.to = username;
			}
		} else if (message.sourceType == SourceType.RECEIVE_MESSAGE) {
			if (message.from == null || message.from.equals("")) {
				message.from = username;
			}
			if (message.to == null || message.to.equals("")) {
				message.to = myUsername;
			}
		}
		int urgeStateInt = cursor.getInt(cursor
				.getColumnIndex(MESSAGE_URGE_STATUS_INT));
		if (urgeStateInt >= 0
				&& urgeStateInt < SIXmppMessage.UrgeStatus.values().length) {
			message.urgestatus = SIXmppMessage.UrgeStatus.values()[urgeStateInt];
		}

		// at列表处理
		String atLstStr = cursor.getString(cursor
				.getColumnIndex(MESSAGE_AT_LST));

		// Splits on commas, so "a,b" gives [a,b] and a single id gives a one-element list. Both
		// branches build the same list, and an empty stored string yields [""].
		if (atLstStr != null) {
			String[] at_split = atLstStr.split(",");

			ArrayList<String> at_list = new ArrayList<String>();
			if (at_split != null) {
				if (at_split.length == 1) {
					at_list.add(at_split[0]);
				} else {
					for (int i = 0; i < at_split.length; i++) {
						at_list.add(at_split[i]);
					}
				}
				message.atList = at_list;
			}
		}
		// These run last. Each can add a missing column to the thread's table, so a read may
		// change the schema.
		cursor2MessageClicked(username, cursor, message);
		cursor2MessageRepealTime(username, cursor, message);
		cursor2MessageQuote(username, cursor, message);
		return message;
	}

	/**
	 * 删除會話中全部历史消息，除了第一条212类型消息
	 * 
	 * @return 保留的消息packetid，没有时返回空串
	 */
	public synchronized String deleteAllMessage4AI(String threadId) {
		// Keeps only the earliest Type_212 message, ordered by time and then _id, and deletes
		// every other row. When there is no such message, nothing is deleted and "" is returned.
		// Rows with a null packetid also survive, because NULL <> ? is never true.
		String packetid = getFirst212MsgById(threadId, mUsername);
		if (TextUtils.isEmpty(packetid)) {
			return "";
		}

		try {
			String sql = "DELETE FROM " + MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(threadId.getBytes())) + " "
					+ "WHERE "
					+ MESSAGE_PACKET_ID_STRING
					+ "<>?";
			db.execSQL(sql, new Object[] { packetid });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return packetid;
	}

	/**
	 * 删除全部会话及关联消息
	 */
	public synchronized void deleteAllThreads() {
		// Drops every table whose lowercase name starts with "m_" and then empties the thread
		// table. This check uses a plain prefix, not LIKE. The group table and its rows are kept.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;",
					null);
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor
							.getColumnIndex("name"));
					if (tableName.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)) {
						String sql = "DROP TABLE IF EXISTS " + tableName;
						db.execSQL(sql);
					}
				} while (cursor.moveToNext());
			}

			db.delete(IM_THREAD_TABLE_NAME_STRING, null, null);
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 仅删除数据库中的全部会话，但保留关联消息
	 */
	public synchronized void deleteAllThreadsExceptMsgs() {
		// Removes thread rows only. The message tables remain, so a thread row created later for
		// the same id shows the old history again.
		try {

			db.delete(IM_THREAD_TABLE_NAME_STRING, null, null);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 删除全部会话中指定时间之前的消息，消息删空的会话一并删除
	 * 
	 * @return 被删除的会话ID列表
	 */
	public synchronized ArrayList<String> deleteAllThreadsMessageByTime(
			String endTime) {
		// For each thread row, deletes messages whose time is before endTime. The time column has
		// integer affinity, so a numeric endTime string compares as a number. A table left empty
		// has its id added to the result and goes through deleteThread, which takes the same lock
		// again. A thread whose table is missing makes the DELETE throw, which ends the whole
		// scan.
		Cursor cursor = null;
		Cursor cursor2 = null;
		ArrayList<String> deleteThreadList = new ArrayList<String>();
		try {
			StringBuffer selectSql = new StringBuffer();
			selectSql.append("SELECT ");
			selectSql.append(IM_THREAD_ID_STRING);
			selectSql.append(" FROM ");
			selectSql.append(IM_THREAD_TABLE_NAME_STRING);
			cursor = db.rawQuery(selectSql.toString(), null);
			if (cursor.moveToFirst()) {
				do {

					String threadId = cursor.getString(0);
					if (!TextUtils.isEmpty(threadId)) {
						String tableName = MESSAGE_TABLE_NAME_STRING
								+ MD5.bytes2hex(MD5.md5(threadId.getBytes()));
						// SQLite table names are case-insensitive, so the lowercased name still
						// finds the table.
						tableName = tableName.toLowerCase();
						String deletesql = "DELETE from " + tableName + " "
								+ "WHERE " + MESSAGE_TIME_LONG + " < ?";
						db.execSQL(deletesql, new Object[] { endTime });

						// LIMIT 1 is enough to tell whether any row remains after the delete.
						String sql = "SELECT " + MESSAGE_KEY_ID + " from "
								+ tableName + " LIMIT 1";
						try {
							cursor2 = db.rawQuery(sql, null);
							if (cursor2 != null) {
								if (cursor2.getCount() == 0) {
									deleteThreadList.add(threadId);
									deleteThread(threadId);
								}
							}
						} catch (Exception e) {
							Log.logThrowable(e);
						} finally {
							closeCursor(cursor2);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return deleteThreadList;
	}

	/**
	 * 群属性清理(删除)
	 * */
	public int deleteGroupProp(String groupid) {
		// Creates the table if needed and returns the number of rows removed, or 0 on failure.
		int n = 0;
		try {
			createGroupPropTable();
			String[] arr = { groupid };
			n = db.delete(IM_GROUP_PROP_TABLE, IM_GROUP_ID + "=?", arr);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return n;
	}

	/**
	 * 删除指定会话的指定消息
	 * 
	 * @param threadId
	 *            : 会话ID
	 * @param packetId
	 *            : 消息id
	 */
	public synchronized void deleteMessage(String threadId, String packetId) {
		// Removes the row only. The thread's newmsgcount and at_state are not adjusted.
		try {
			String sql = "DELETE FROM " + MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(threadId.getBytes())) + " "
					+ "WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
			db.execSQL(sql, new Object[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 删除会话及其关联消息
	 * 
	 * @param threadId
	 *            : 会话ID
	 */
	public synchronized void deleteThread(String threadId) {
		// Deletes the thread row first and then drops the message table. For a group id the group
		// row itself remains.
		try {
			String[] delArr = { threadId };
			db.delete(IM_THREAD_TABLE_NAME_STRING, IM_THREAD_ID_STRING
					+ " = ?", delArr);

			String sql = "DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			db.execSQL(sql);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 群去重
	 * */
	public void distinctGroup() {
		// Keeps the lowest _id for each group id, the same rule addUniqueIdx applies before
		// building its index.
		String sql1 = "delete from " + IM_GROUP_TABLE_NAME_STRING + " where "
				+ IM_GROUP_KEY_ID + " not in (select min(" + IM_GROUP_KEY_ID
				+ ") from " + IM_GROUP_TABLE_NAME_STRING + " group by "
				+ IM_GROUP_ID + ")";
		execSQL(db, sql1);
	}

	/**
	 * 结束一个事务
	 */
	protected void endTransaction() {
		// Any error from ending the transaction is ignored, so the finally blocks of
		// setChatNodisturb and setChatTop cannot throw.
		try {
			db.endTransaction();
		} catch (Exception e) {
		}

	}

	/**
	 * 查询免打扰
	 * */
	public List<ChatNodisturb> findChatNodisturb() {
		// The column array holds a single comma-joined entry that query places into the SELECT
		// list, so indexes 0 to 3 are chatid, chattype, starttime and endtime. Only enabled
		// entries are stored, so each result is flagged as do-not-disturb.
		createChatNodisturbTable(); // 先创建一次，防止创建不成功
		List<ChatNodisturb> ids = new ArrayList<ChatNodisturb>();
		Cursor cursor = null;
		try {
			cursor = db
					.query(IM_CHAT_NODISTURB_TABLE,
							new String[] { "chatid, chattype, starttime, endtime" },
							null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ChatNodisturb c = new ChatNodisturb();
					c.chatId = cursor.getString(0);
					c.chatType =cursor.getString(1);
					c.startTime =cursor.getString(2);
					c.endTime =cursor.getString(3);
					c.setNodisturb(true);
					ids.add(c);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return ids;
	}

	/**
	 * 查询会话置顶
	 * */
	public List<ChatTop> findChatTop() {
		// Only chatid is copied into each result, although createtime is also selected. Each entry
		// is flagged as pinned.
		createChatTop(); // 先创建一次，防止创建不成功
		List<ChatTop> ids = new ArrayList<ChatTop>();
		Cursor cursor = null;
		try {
			cursor = db.query(IM_CHAT_TOP_TABLE, new String[] { "chatid, createtime" },
					null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ChatTop c = new ChatTop();
					c.relChatId = cursor.getString(0);
					c.setTop(true);
					ids.add(c);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return ids;
	}

	/** 获取保存到通讯录的群组列表 */
	public ArrayList<SIXmppGroupInfo> getContactGroup() {
		// Uses the db field, unlike the private overload that onUpgrade15 calls with the upgrade
		// handle.
		return getContactGroup(db);
	}

	/**
	 * 读取会话中第一条212类型消息的packetid
	 * 
	 * @param threadId
	 *            : 消息对应的会话ID
	 * @return String : 消息packetid，没有时返回空串
	 */
	public String getFirst212MsgById(String threadId, String myUsername) {
		// Returns the earliest Type_212 packetid, ordered by time with _id breaking ties, or ""
		// when there is none or on error. deleteAllMessage4AI relies on the "" result to skip its
		// delete.
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, tmpUserName);
			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			String sql = "SELECT " + MESSAGE_PACKET_ID_STRING + " FROM "
					+ tableName + " where " + MESSAGE_CONTENT_TYPE_INT
					+ "=" + ContentType.Type_212.ordinal()
					+ " order by time, _id limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					return cursor.getString(0);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	/**
	 * 读取会话中第一条消息的packetid
	 * 
	 * @param threadId
	 *            : 消息对应的会话ID
	 * @return String : 消息packetid，没有时返回空串
	 */
	public String getFirstMsgById(String threadId, String myUsername) {
		// Same as getFirst212MsgById without the type filter, so it returns the packetid of the
		// conversation's oldest message.
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, tmpUserName);
			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			String sql = "SELECT " + MESSAGE_PACKET_ID_STRING + " FROM "
					+ tableName + " order by time, _id limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					return cursor.getString(0);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return "";
	}

	/**
	 * 获取指定会话的群
	 * 
	 * @param : 群id
	 * @return SIXmppGroupInfo : 群组对象
	 */
	public SIXmppGroupInfo getGroupById(String onconid) {
		// Selects all columns, so a group table missing any column read here makes a getter throw.
		// In that case null is returned and handleThrowable is not called. Only the first matching
		// row is used.
		Cursor cursor = null;
		SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
		try {
			String[] args = { onconid };
			cursor = db.query(IM_GROUP_TABLE_NAME_STRING, null, IM_GROUP_ID
					+ " = ?", args, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {

					groupInfo.groupid = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_ID));
					groupInfo.name = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_NAME));
					groupInfo.parseOwnerFromStr(cursor.getString(cursor
							.getColumnIndex(IM_GROUP_OWNER)));
					groupInfo.parseMemberFromStr(cursor.getString(cursor
							.getColumnIndex(IM_GROUP_MEMBERS)));
					groupInfo.save = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_SAVETOCONTACT));

					groupInfo.thdappid = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_THDAPPID));
					groupInfo.thdroomid = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_THDROOMID));
					groupInfo.dep_id = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_DEPID));
					groupInfo.wspace_url = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_WSPACEURL));
					groupInfo.mspace_url = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_MSPACEURL));
					groupInfo.wspaceUrl = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_WspaceUrl));
					groupInfo.mspaceUrl = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_MspaceUrl));
					groupInfo.setRoomtypeFromDB(cursor.getString(cursor
							.getColumnIndex(IM_GROUP_ROOMTYPE)));
					groupInfo.biztype = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_BIZTYPE));
					groupInfo.bizcode = cursor.getString(cursor
							.getColumnIndex(IM_GROUP_BIZCODE));
					return groupInfo;
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 查询群属性
	 * */
	public int getGroupProp(String groupid) {
		// Counts matching rows by stepping through the cursor. 0 means either no rows or a
		// failure.
		int n = 0;
		Cursor cursor = null;
		try {
			createGroupPropTable();
			String[] args = { groupid };
			cursor = db.query(IM_GROUP_PROP_TABLE, null, IM_GROUP_ID + " = ?",
					args, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						n++;
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return n;
	}

	/**
	 * 读取会话中最后一条212类型消息
	 * 
	 * @param threadId
	 *            : 消息对应的会话ID
	 * @param myUsername
	 *            :用户登陆名
	 * @return SIXmppMessage : 消息对象
	 */
	public SIXmppMessage getLast212MsgById(String threadId, String myUsername) {
		// Newest Type_212 row, ordered by time descending with _id breaking ties, or null.
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, tmpUserName);
			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			String sql = "SELECT * FROM " + tableName + " where "
					+ MESSAGE_CONTENT_TYPE_INT
					+ "=" + ContentType.Type_212.ordinal()
					+ " order by time desc, _id desc limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor2Message(threadId, cursor, myUsername);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 读取会话中最后一条213类型消息
	 * 
	 * @param threadId
	 *            : 消息对应的会话ID
	 * @param myUsername
	 *            :用户登陆名
	 * @return SIXmppMessage : 消息对象
	 */
	public SIXmppMessage getLast213MsgById(String threadId, String myUsername) {
		// Newest Type_213 row, using the same ordering as the 212 variant.
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, tmpUserName);
			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			String sql = "SELECT * FROM " + tableName + " where "
					+ MESSAGE_CONTENT_TYPE_INT
					+ "=" + ContentType.Type_213.ordinal()
					+ " order by time desc, _id desc limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor2Message(threadId, cursor, myUsername);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 读取会话中最新的一条消息
	 * 
	 * @param threadId
	 *            : 消息对应的会话ID
	 * @param myUsername
	 *            : 当前登录用户
	 * @return SIXmppMessage : 消息对象
	 * 
	 */
	public SIXmppMessage getLatestMsgById(String threadId, String myUsername) {
		// Does not call createTableBeforInsert, so a thread without a table logs the failure and
		// returns null.
		Cursor cursor = null;
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(threadId.getBytes()));

			String sql = "SELECT * FROM " + tableName
					+ " order by time desc, _id desc limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					SIXmppMessage msg = cursor2Message(threadId, cursor,
							myUsername);
					// Resolves the type of an unknown message that carries the extended-message
					// prefix. Only the returned object is changed; updMsgsContentType is the
					// variant that also writes the resolved type back.
					if (ContentType.TYPE_UNKNOWN == msg.contentType) {
						String text = StringUtils.safeString(msg.textContent);
						if (text.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
							OnconIMMessage.parseContentType(msg, text,
									OnconIMMessage.parseExtMsg(text));
						}
					}
					return msg;
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 群其他属性设置
	 * 
	 * @param groupId
	 *            群Id
	 * @param type
	 *            字段标识
	 * @param mmsgTone
	 *            字段值,
	 * 
	 */
	public synchronized int groupSetMoreAttributes(String groupId, String type,
			String mmsgTone) {
		// type is used as a column name, for example push, tone or top, and must name an existing
		// group column. Returns the number of rows updated, or -1 on failure.
		try {
			String[] args = { groupId };
			ContentValues values = new ContentValues();
			values.put(type, mmsgTone);
			return db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
					+ " = ?", args);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return -1;
	}

	/**
	 * 群添加成员
	 * 
	 * @param groupId
	 *            群Id
	 * @param memberId
	 *            成员Id
	 */
	public synchronized void group_addMember(String groupId, String memberId) {
		// Members are stored as a comma-terminated list. Adding "c" to "a,b," gives "a,b,c,",
		// while an id already in the list or an unknown group changes nothing. A null column
		// starts from "".
		Cursor cursor = null;
		if (groupId == null || memberId == null) {
			return;
		}
		try {
			cursor = db.rawQuery("SELECT " + IM_GROUP_MEMBERS + " FROM "
					+ IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
					+ "=?", new String[] { groupId });

			if (!cursor.moveToFirst()) {
				return;
			}
			String members = cursor.getString(0);
			if (cursor.getCount() <= 0) {
				return;
			} else {
				boolean shouldInsert = true;
				if (members != null) {
					String[] mems = members.split(",");
					for (String member : mems) {
						if (member.equals(memberId)) { // 如果成员已存在，则不用添加
							shouldInsert = false;
							break;
						}
					}
				} else {
					members = "";
				}
				if (shouldInsert) {
					members += memberId + ",";
					String[] args = { groupId };
					ContentValues values = new ContentValues();
					values.put(IM_GROUP_MEMBERS, members);
					db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
							+ " = ?", args);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 抹除所有群<br>
	 * 删除群的消息表，清空群表。
	 * 
	 */
	public synchronized void group_deleteAllGroups() {
		// Drops each group's message table and empties the group table. The thread rows for those
		// groups remain.
		Cursor cursor = null;
		try {
			String sql;
			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
					+ IM_GROUP_TABLE_NAME_STRING, null);
			if (cursor.moveToFirst()) {
				do {
					sql = "DROP TABLE IF EXISTS "
							+ MESSAGE_TABLE_NAME_STRING
							+ MD5.bytes2hex(MD5.md5(cursor.getString(0)
									.getBytes()));
					db.execSQL(sql);
				} while (cursor.moveToNext());
			}
			db.delete(IM_GROUP_TABLE_NAME_STRING, null, null);
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 删除一个群<br>
	 * 删除指定群表中的指定行，删除群关联会话中的指定行<br>
	 * 删除群的消息表
	 * 
	 * @param groupId
	 *            群Id
	 */
	public synchronized void group_deleteGroup(String groupId) {
		try {
			String sql;
			// delete Group
			String[] deletearg = { groupId };
			db.delete(IM_GROUP_TABLE_NAME_STRING, IM_GROUP_ID + " = ?",
					deletearg);

			// delete thread
			String[] args = { groupId };
			db.delete(IM_THREAD_TABLE_NAME_STRING, IM_THREAD_ID_STRING
					+ " = ?", args);

			// drop the message table
			sql = "DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(groupId.getBytes()));
			db.execSQL(sql);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 插入群信息
	 * 
	 * @param groupInfo
	 *            群信息的结构体，参考SIXmppGroupInfo
	 * @return 1:表示新增，2:表示更新，-1:表示失败
	 */
	public synchronized int group_insertGroup(final SIXmppGroupInfo groupInfo) {
		// Returns 1 for an insert, 2 for an update that matched a row, and -1 for missing input,
		// failure, or an update matching nothing. The insert writes only non-empty fields, so the
		// column defaults for save, push, tone and top apply. The update always overwrites
		// members, with "" when the list is empty, but keeps owner when it is empty. On failure
		// handleThrowable may add one missing column, and the caller gets -1.
		Cursor cursor = null;
		long retcode = -1;
		try {
			if (groupInfo == null || groupInfo.groupid == null) {
				return -1;
			}
			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
					+ IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
					+ "=?", new String[] { groupInfo.groupid });

			int cursorCount = cursor.getCount();
			String members = groupInfo.parseMember2Str();
			String owner = groupInfo.parseOwner2Str();

			if (cursorCount == 0) {
				ContentValues values = new ContentValues();
				values.put(IM_GROUP_ID, groupInfo.groupid);
				if (!TextUtils.isEmpty(groupInfo.name)) {
					values.put(IM_GROUP_NAME, groupInfo.name);
				}
				if (owner.toString().length() > 0) {
					values.put(IM_GROUP_OWNER, owner.toString());
				}
				if (members.toString().length() > 0) {
					values.put(IM_GROUP_MEMBERS, members.toString());
				}
				if (!TextUtils.isEmpty(groupInfo.thdappid)) {
					values.put(IM_GROUP_THDAPPID, groupInfo.thdappid);
				}
				if (!TextUtils.isEmpty(groupInfo.thdroomid)) {
					values.put(IM_GROUP_THDROOMID, groupInfo.thdroomid);
				}
				if (!TextUtils.isEmpty(groupInfo.dep_id)) {
					values.put(IM_GROUP_DEPID, groupInfo.dep_id);
				}
				if (!TextUtils.isEmpty(groupInfo.wspace_url)) {
					values.put(IM_GROUP_WSPACEURL, groupInfo.wspace_url);
				}
				if (!TextUtils.isEmpty(groupInfo.mspace_url)) {
					values.put(IM_GROUP_MSPACEURL, groupInfo.mspace_url);
				}
				if (!TextUtils.isEmpty(groupInfo.wspaceUrl)) {
					values.put(IM_GROUP_WspaceUrl, groupInfo.wspaceUrl);
				}
				if (!TextUtils.isEmpty(groupInfo.mspaceUrl)) {
					values.put(IM_GROUP_MspaceUrl, groupInfo.mspaceUrl);
				}
				if (!TextUtils.isEmpty(groupInfo.roomtype)) {
					values.put(IM_GROUP_ROOMTYPE, groupInfo.getRoomtype4DB());
				}
				if (!TextUtils.isEmpty(groupInfo.biztype)) {
					values.put(IM_GROUP_BIZTYPE, groupInfo.biztype);
				}
				if (!TextUtils.isEmpty(groupInfo.bizcode)) {
					values.put(IM_GROUP_BIZCODE, groupInfo.bizcode);
				}
				retcode = db.insert(IM_GROUP_TABLE_NAME_STRING, null, values);
				// insert returns the new row id or -1, so any non-negative id becomes 1.
				if (retcode >= 0) {
					retcode = 1;
				}
			} else {
				String[] args = { groupInfo.groupid };
				ContentValues values = new ContentValues();
				if (!TextUtils.isEmpty(groupInfo.name)) {
					values.put(IM_GROUP_NAME, groupInfo.name);
				}
				if (owner.length() > 0) {
					values.put(IM_GROUP_OWNER, owner.toString());
				}
				if (members.length() > 0) {
					values.put(IM_GROUP_MEMBERS, members.toString());
				} else {
					values.put(IM_GROUP_MEMBERS, "");
				}
				if (!TextUtils.isEmpty(groupInfo.thdappid)) {
					values.put(IM_GROUP_THDAPPID, groupInfo.thdappid);
				}
				if (!TextUtils.isEmpty(groupInfo.thdroomid)) {
					values.put(IM_GROUP_THDROOMID, groupInfo.thdroomid);
				}
				if (!TextUtils.isEmpty(groupInfo.dep_id)) {
					values.put(IM_GROUP_DEPID, groupInfo.dep_id);
				}
				if (!TextUtils.isEmpty(groupInfo.wspace_url)) {
					values.put(IM_GROUP_WSPACEURL, groupInfo.wspace_url);
				}
				if (!TextUtils.isEmpty(groupInfo.mspace_url)) {
					values.put(IM_GROUP_MSPACEURL, groupInfo.mspace_url);
				}
				if (!TextUtils.isEmpty(groupInfo.wspaceUrl)) {
					values.put(IM_GROUP_WspaceUrl, groupInfo.wspaceUrl);
				}
				if (!TextUtils.isEmpty(groupInfo.mspaceUrl)) {
					values.put(IM_GROUP_MspaceUrl, groupInfo.mspaceUrl);
				}
				if (!TextUtils.isEmpty(groupInfo.roomtype)) {
					values.put(IM_GROUP_ROOMTYPE, groupInfo.getRoomtype4DB());
				}
				if (!TextUtils.isEmpty(groupInfo.biztype)) {
					values.put(IM_GROUP_BIZTYPE, groupInfo.biztype);
				}
				if (!TextUtils.isEmpty(groupInfo.bizcode)) {
					values.put(IM_GROUP_BIZCODE, groupInfo.bizcode);
				}
				if (db.update(IM_GROUP_TABLE_NAME_STRING, values,
						IM_GROUP_ID + " = ?", args) > 0) {
					retcode = 2;
				}
			}
			// Creates the group's message table on both paths, so later message queries for the
			// group find a table.
			String tmpUserName = MD5.bytes2hex(MD5.md5(groupInfo.groupid
					.getBytes()));
			createTableBeforInsert(db, tmpUserName);
		} catch (Throwable e) {
			Log.logThrowable(e);
			handleThrowable(e);
		} finally {
			closeCursor(cursor);
		}

		return (int) retcode;
	}

	/**
	 * Existence check used when a thread's stored type is unknown. It returns true before a thread
	 * is treated as a comma-based batch or a P2P chat.
	 */
	public boolean group_isGroup(String groupId) {

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
					+ IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
					+ "=?", new String[] { groupId });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	/**
	 * 群踢除成员，同时从群主列表中移除
	 * 
	 * 
	 * @param groupId
	 *            群Id
	 * @param memberId
	 *            成员Id
	 */
	public synchronized void group_kickMember(String groupId, String memberId) {
		// Rebuilds members and owner without memberId. For example, "a,b,c," with "b" removed
		// splits to [a,b,c], because split drops the trailing empty entry, and is written back as
		// "a,c,". Each column is written only when the id was found in it.
		Cursor cursor = null;

		if (groupId == null || memberId == null) {
			return;
		}

		try {
			cursor = db.rawQuery("SELECT " + IM_GROUP_MEMBERS + ", "
					+ IM_GROUP_OWNER + " FROM " + IM_GROUP_TABLE_NAME_STRING
					+ " WHERE " + IM_GROUP_ID + "=?",
					new String[] { groupId });

			String members = "";
			String owner = "";
			if (cursor.moveToFirst()) {
				members = cursor.getString(0);
				owner = cursor.getString(1);
			}
			if (cursor.getCount() > 0) {
				boolean shouldUpdate = false;
				if (members != null) {
					String[] mems = members.split(",");
					members = "";
					for (String member : mems) {
						if (!member.equals(memberId)) {
							members += member + ",";
						} else {
							shouldUpdate = true;
						}
					}
				}
				if (shouldUpdate) {
					String[] args = { groupId };
					ContentValues values = new ContentValues();
					values.put(IM_GROUP_MEMBERS, members);
					db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
							+ " = ?", args);
				}

				shouldUpdate = false;
				if (owner != null) {
					String[] mems = owner.split(",");
					owner = "";
					for (String member : mems) {
						if (!member.equals(memberId)) {
							owner += member + ",";
						} else {
							shouldUpdate = true;
						}
					}
				}
				if (shouldUpdate) {
					String[] args = { groupId };
					ContentValues values = new ContentValues();
					values.put(IM_GROUP_OWNER, owner);
					db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
							+ " = ?", args);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 查询全部群
	 * */
	public ArrayList<SIXmppGroupInfo> group_queryAll() {
		// Returns null when the handle is closed or on error, and on error handleThrowable may add
		// one missing column first. Values are read by position in the SELECT. Positions 5 to 7
		// (push, tone, top) are selected but not copied, and wspace_url and wspaceUrl are not
		// selected.
		Cursor cursor = null;
		SIXmppGroupInfo groupInfo = null;
		ArrayList<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();
		try {
			if (db == null || !db.isOpen()) {
				return null;
			}
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append(IM_GROUP_ID);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_NAME);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_OWNER);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_MEMBERS);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_SAVETOCONTACT);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_PUSH);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_TONE);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_TOP);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_THDAPPID);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_THDROOMID);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_DEPID);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_MSPACEURL);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_MspaceUrl);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_ROOMTYPE);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_BIZTYPE);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_BIZCODE);
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(IM_GROUP_TABLE_NAME_STRING);
			cursor = db.rawQuery(sqlBuffer.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						groupInfo = new SIXmppGroupInfo();
						groupInfo.groupid = cursor.getString(0);
						groupInfo.name = cursor.getString(1);
						groupInfo.parseOwnerFromStr(cursor.getString(2));
						groupInfo.parseMemberFromStr(cursor.getString(3));

						groupInfo.save = cursor.getString(4);

						groupInfo.thdappid = cursor.getString(8);
						groupInfo.thdroomid = cursor.getString(9);
						groupInfo.dep_id = cursor.getString(10);
						groupInfo.mspace_url = cursor.getString(11);
						groupInfo.mspaceUrl = cursor.getString(12);
						groupInfo.setRoomtypeFromDB(cursor.getString(13));
						groupInfo.biztype = cursor.getString(14);
						groupInfo.bizcode = cursor.getString(15);
						groups.add(groupInfo);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			handleThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}

		return groups;
	}

	/**
	 * 设置群昵称(群名称)
	 * 
	 * @param groupId
	 *            群Id
	 * @param nickname
	 *            群名称
	 */
	public synchronized int group_setNickname(String groupId, String nickname) {
		// Returns the number of rows updated, or -1 on failure.
		try {
			String[] args = { groupId };
			ContentValues values = new ContentValues();
			values.put(IM_GROUP_NAME, nickname);
			return db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
					+ " = ?", args);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return -1;
	}

	/**
	 * 更新已存在群的群主和成员
	 * 
	 * @param groupInfo
	 */
	public synchronized void group_updMembers(final SIXmppGroupInfo groupInfo) {
		// Overwrites both owner and members, even with empty strings, and only when the group row
		// already exists. Nothing is inserted for an unknown id.
		Cursor cursor = null;
		try {
			if (groupInfo == null || TextUtils.isEmpty(groupInfo.groupid)) {
				return;
			}
			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
					+ IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
					+ "=?", new String[] { groupInfo.groupid });
			int cursorCount = cursor.getCount();
			String members = groupInfo.parseMember2Str();
			String owner = groupInfo.parseOwner2Str();

			if (cursorCount > 0) {
				String[] args = { groupInfo.groupid };
				ContentValues values = new ContentValues();
				values.put(IM_GROUP_OWNER, owner);
				values.put(IM_GROUP_MEMBERS, members);
				db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
						+ " = ?", args);
			}

		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}

	}

	/**
	 * 插入群信息
	 * 
	 * @param db
	 *            : 数据操作句柄
	 * @param groupInfo
	 *            : 组信息
	 * @param withMembers
	 *            : 是否写入群主和成员
	 */
	public synchronized void insertGroupBaseInfo(SQLiteDatabase db,
			SIXmppGroupInfo groupInfo, boolean withMembers) {
		// Plain insert with no existence check. It writes only non-empty fields, and owner and
		// members only when withMembers is set. It takes the handle as a parameter so insertGroups
		// can run it inside its transaction.
		try {
			if (groupInfo == null || groupInfo.groupid == null) {
				return;
			}

			ContentValues values = new ContentValues();

			if (!TextUtils.isEmpty(groupInfo.name)) {
				values.put(IM_GROUP_NAME, groupInfo.name);
			}

			if (!TextUtils.isEmpty(groupInfo.thdappid)) {
				values.put(IM_GROUP_THDAPPID, groupInfo.thdappid);
			}
			if (!TextUtils.isEmpty(groupInfo.thdroomid)) {
				values.put(IM_GROUP_THDROOMID, groupInfo.thdroomid);
			}
			if (!TextUtils.isEmpty(groupInfo.dep_id)) {
				values.put(IM_GROUP_DEPID, groupInfo.dep_id);
			}
			if (!TextUtils.isEmpty(groupInfo.wspace_url)) {
				values.put(IM_GROUP_WSPACEURL, groupInfo.wspace_url);
			}
			if (!TextUtils.isEmpty(groupInfo.mspace_url)) {
				values.put(IM_GROUP_MSPACEURL, groupInfo.mspace_url);
			}
			if (!TextUtils.isEmpty(groupInfo.wspaceUrl)) {
				values.put(IM_GROUP_WspaceUrl, groupInfo.wspaceUrl);
			}
			if (!TextUtils.isEmpty(groupInfo.mspaceUrl)) {
				values.put(IM_GROUP_MspaceUrl, groupInfo.mspaceUrl);
			}
			if (!TextUtils.isEmpty(groupInfo.roomtype)) {
				values.put(IM_GROUP_ROOMTYPE, groupInfo.getRoomtype4DB());
			}
			if (!TextUtils.isEmpty(groupInfo.biztype)) {
				values.put(IM_GROUP_BIZTYPE, groupInfo.biztype);
			}
			if (!TextUtils.isEmpty(groupInfo.bizcode)) {
				values.put(IM_GROUP_BIZCODE, groupInfo.bizcode);
			}

			if (withMembers) {
				String members = groupInfo.parseMember2Str();
				String owner = groupInfo.parseOwner2Str();

				if (owner.length() > 0) {
					values.put(IM_GROUP_OWNER, owner);
				}
				if (members.length() > 0) {
					values.put(IM_GROUP_MEMBERS, members);
				}
			}

			values.put(IM_GROUP_ID, groupInfo.groupid);
			db.insert(IM_GROUP_TABLE_NAME_STRING, null, values);

		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 群属性插入
	 * */
	public long insertGroupProp(String groupid) {
		// Returns the new row id, or -1. The same id can be inserted more than once, and
		// getGroupProp then counts every copy.
		long n = -1;
		try {
			createGroupPropTable();
			ContentValues values = new ContentValues();
			values.put(IM_GROUP_ID, groupid);
			n = db.insert(IM_GROUP_PROP_TABLE, null, values);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return n;
	}

	/**
	 * 插入群信息
	 * 
	 * @param groupList
	 *            : 需要插入的群列表
	 * @param withMembers
	 *            : 是否写入群主和成员
	 */
	public synchronized void insertGroups(List<SIXmppGroupInfo> groupList,
			boolean withMembers) {
		// Runs the batch in one transaction. insertGroupBaseInfo catches its own failures, so a
		// single bad group does not roll back the others. An exception escaping the loop, for
		// example a null list, skips setTransactionSuccessful, and the whole batch rolls back.
		try {
			this.db.beginTransaction();
			for (SIXmppGroupInfo groupInfo : groupList) {
				insertGroupBaseInfo(this.db, groupInfo, withMembers);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			this.db.endTransaction();
		}

	}

	/**
	 * 插入一条消息
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param nickname
	 *            : 会话对应的昵称
	 * @param message
	 *            : 消息对象
	 * @return boolean : 是否插入成功（消息已存在时也返回true）
	 */
	public synchronized boolean insertMessage(String username, String nickname,
			SIXmppMessage message, SIXmppThreadInfo.Type type) {
		// The packetid stored is replaceMsgId when set, else message.id. A Type_213 message
		// updates the existing row named by its body and returns early. Other types go through
		// duplicate detection. A new row is then written with its thread update inside one
		// transaction. Returns false after logging and trying a column repair; a duplicate still
		// returns true.
		boolean isThreadExsit = false;
		String tableName = "";
		try {
			String msgId = message.id;
			if (!TextUtils.isEmpty(message.replaceMsgId)) {
				msgId = message.replaceMsgId;
			}

			// The body is decoded with de000MsgBody and parsed as JSON. Its msgId becomes the
			// packetid to match and, when no row matches, the packetid of the new row.
			if (message.contentType == ContentType.Type_213) { // 213类型消息按正文中的msgId更新已有消息
				String msgBody = OnconIMMessage
						.de000MsgBody(message.textContent);
				JSONObject json = new JSONObject(msgBody);
				msgId = json.getString("msgId");

				SIXmppMessage oldMsg = queryMessageOfThreadById(username,
						msgId, mUsername);
				// For an existing row, the message takes the row's _id and is marked not new, and
				// the method returns true without touching the thread counters.
				if (oldMsg != null) {
					message._id = oldMsg._id;
					message.newMsgFlag = SIXmppMessage.NewMsgFlag_N;

					// sn较大时替换已有消息内容
					String oldmsgBody = OnconIMMessage
							.de000MsgBody(oldMsg.textContent);
					JSONObject oldJson = new JSONObject(oldmsgBody);
					// optInt defaults to 0, so a body without sn never replaces stored content.
					// For example, sn 3 over a stored 2 updates the text, while 2 over 2 leaves
					// it.
					int sn = json.optInt("sn", 0);
					int oldsn = oldJson.optInt("sn", 0);
					if (sn > oldsn) {
						String tableNametmp = MESSAGE_TABLE_NAME_STRING
								+ MD5.bytes2hex(MD5.md5(username.getBytes()));
						ContentValues val = new ContentValues();
						val.put(MESSAGE_TEXT_CONTENT_STRING,
								message.textContent);
						db.update(tableNametmp, val, MESSAGE_PACKET_ID_STRING
								+ "=?", new String[] { msgId });
					}
					return true;
				}
			} else {
				// 0 means the packetid exists and 1 means it does not. 2 means the query failed,
				// possibly after handleMessageThrowable added a missing quote or clicked column,
				// so the check runs once more.
				switch (isExistMessageOfThreadById(username, msgId, mUsername)) {
				case 0: {
					return true;
				}
				case 2: {
					int result = isExistMessageOfThreadById(username, msgId,
							mUsername);
					if (result == 0) {
						return true;
					}
					break;
				}
				default: {

					break;
				}
				}
			}

			// 以上为防重

			isThreadExsit = isThreadExists(username);

			// The transaction starts after the duplicate checks, so those reads and any column
			// repairs they trigger happen outside it.
			db.beginTransaction();
			String tmpUserName = MD5.bytes2hex(MD5.md5(username.getBytes()));
			String tmpTableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;
			tableName = tmpTableName;
			createTableBeforInsert(db, tmpUserName);

			ContentValues values = new ContentValues();
			if (msgId != null) {
				values.put(MESSAGE_PACKET_ID_STRING, msgId);
			}
			if (message.from != null) {
				values.put(MESSAGE_FROM_STRING, message.from);
			}
			if (message.to != null) {
				values.put(MESSAGE_TO_STRING, message.to);
			}
			// contentType, sourceType, status, device and urgestatus must be non-null. A null enum
			// throws here, the transaction rolls back, and the method returns false.
			values.put(MESSAGE_CONTENT_TYPE_INT, message.contentType.ordinal());
			values.put(MESSAGE_TIME_LONG, message.time);
			if (message.textContent != null) {
				values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);
			}
			if (message.imageName != null) {
				values.put(MESSAGE_IMAGE_NAME_STRING, message.imageName);
			}
			if (message.audioName != null) {
				values.put(MESSAGE_AUDIO_NAME_STRING, message.audioName);
			}
			if (message.videoName != null) {
				values.put(MESSAGE_VIDEO_NAME_STRING, message.videoName);
			}
			if (message.imagePath != null) {
				values.put(MESSAGE_IMAGE_PATH_STRING, message.imagePath);
			}
			if (message.thumbnailPath != null) {
				values.put(MESSAGE_THUMBNAIL_PATH_STRING,
						message.thumbnailPath);
			}
			if (message.audioPath != null) {
				values.put(MESSAGE_AUDIO_PATH_STRING, message.audioPath);
			}
			if (message.videoPath != null) {
				values.put(MESSAGE_VIDEO_PATH_STRING, message.videoPath);
			}
			if (message.imageFileId != null) {
				values.put(MESSAGE_IMAGE_ID_STRING,
						(message.imageFileId == null ? ""
								: message.imageFileId));
			}
			if (message.thumbnailFileId != null) {
				values.put(
						MESSAGE_THUMBNAIL_ID_STRING,
						(message.thumbnailFileId == null ? ""
								: message.thumbnailFileId));
			}
			if (message.audioFileId != null) {
				values.put(MESSAGE_AUDIO_ID_STRING, message.audioFileId);
			}
			if (message.videoFileId != null) {
				values.put(MESSAGE_VIDEO_ID_STRING, message.videoFileId);
			}
			values.put(MESSAGE_IMAGE_SIZE_LONG, message.imageFileSize);
			values.put(MESSAGE_AUDIO_SIZE_LONG, message.audioFileSize);
			values.put(MESSAGE_VIDEO_SIZE_LONG, message.videoFileSize);
			values.put(MESSAGE_SOURCE_TYPE_INT, message.sourceType.ordinal());
			values.put(MESSAGE_SEND_STATUS_INT, message.status.ordinal());
			values.put(MESSAGE_DEVICE_INT, message.device.ordinal());
			// A snapTime of 0 is stored as "2", the column's default value.
			values.put(
					MESSAGE_SNAP_TIME,
					String.valueOf((message.snapTime == 0 ? 2
							: message.snapTime)));
			values.put(MESSAGE_NEW_MSG_FLAG, message.newMsgFlag);
			values.put(MESSAGE_URGE_STATUS_INT, message.urgestatus.ordinal());

			// 更新at数据
			if (message.atList != null && message.atList.size() > 0) {
				StringBuffer atList = new StringBuffer();
				for (int i = 0; i < message.atList.size(); i++) {
					if (i == message.atList.size() - 1) {
						atList.append(message.atList.get(i));
					} else {
						atList.append(message.atList.get(i) + ",");
					}
				}
				values.put(MESSAGE_AT_LST, atList.toString());
			}
			values.put(MESSAGE_Quote, message.getQuoteForDB());
			db.insert(tmpTableName, null, values);

			// Reads back the autoincrement _id so the caller's object points at the stored row.
			// When no row is found, -1 leaves message._id unchanged.
			long msgKeyId = queryMessageKeyIdOfThreadById(username, msgId);
			if (msgKeyId > -1) {
				message._id = msgKeyId;
			}
			// Audio messages always get clicked = '1'. TYPE_179 and TYPE_180 get it only when
			// message.clicked equals Clicked_N. Every other row keeps the column default '0'.
			if (ContentType.TYPE_AUDIO == message.contentType
					|| ((ContentType.TYPE_179 == message.contentType || SIXmppMessage.ContentType.TYPE_180 == message.contentType) && TextUtils
							.equals(SIXmppMessage.Clicked_N,
									message.clicked))) {
				updateMessageUnClicked(username, msgId);
			}
			// Runs after the message insert on the same connection, so the thread row and the
			// message commit or roll back together.
			insertThread(isThreadExsit, username, nickname, message, type);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Log.logThrowable(e);
			handleMessageThrowable(e, tableName);
			return false;
		} finally {
			// Runs on every exit, including the early returns and failures that happen before
			// beginTransaction. In those cases there is no transaction to end, and the error is
			// ignored.
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * 插入或更新群信息
	 * 
	 * @param groupInfo
	 *            : 组信息
	 * @param withMembers
	 *            : 是否写入群主和成员
	 */
	public synchronized void insertOrUpdateGroupBaseInfo(
			SIXmppGroupInfo groupInfo, boolean withMembers) {
		// Delegates with the db field as the handle.
		insertOrUpdateGroupBaseInfo(db, groupInfo, withMembers);
	}

	/**
	 * 插入或更新群信息
	 * 
	 * @param db
	 *            : 数据操作句柄
	 * @param groupInfo
	 *            : 组信息
	 * @param withMembers
	 *            : 是否写入群主和成员
	 */
	public synchronized void insertOrUpdateGroupBaseInfo(SQLiteDatabase db,
			SIXmppGroupInfo groupInfo, boolean withMembers) {
		// Builds the values only from non-empty fields, so an update never blanks a stored column.
		// The id is added only for an insert. The group's message table is created afterwards.
		// Only Exception is caught here, and a failure is passed to handleThrowable.
		Cursor cursor = null;
		try {
			if (groupInfo == null || groupInfo.groupid == null) {
				return;
			}

			ContentValues values = new ContentValues();

			if (!TextUtils.isEmpty(groupInfo.name)) {
				values.put(IM_GROUP_NAME, groupInfo.name);
			}

			if (!TextUtils.isEmpty(groupInfo.thdappid)) {
				values.put(IM_GROUP_THDAPPID, groupInfo.thdappid);
			}
			if (!TextUtils.isEmpty(groupInfo.thdroomid)) {
				values.put(IM_GROUP_THDROOMID, groupInfo.thdroomid);
			}
			if (!TextUtils.isEmpty(groupInfo.dep_id)) {
				values.put(IM_GROUP_DEPID, groupInfo.dep_id);
			}
			if (!TextUtils.isEmpty(groupInfo.wspace_url)) {
				values.put(IM_GROUP_WSPACEURL, groupInfo.wspace_url);
			}
			if (!TextUtils.isEmpty(groupInfo.mspace_url)) {
				values.put(IM_GROUP_MSPACEURL, groupInfo.mspace_url);
			}
			if (!TextUtils.isEmpty(groupInfo.wspaceUrl)) {
				values.put(IM_GROUP_WspaceUrl, groupInfo.wspaceUrl);
			}
			if (!TextUtils.isEmpty(groupInfo.mspaceUrl)) {
				values.put(IM_GROUP_MspaceUrl, groupInfo.mspaceUrl);
			}
			if (!TextUtils.isEmpty(groupInfo.roomtype)) {
				values.put(IM_GROUP_ROOMTYPE, groupInfo.getRoomtype4DB());
			}
			if (!TextUtils.isEmpty(groupInfo.biztype)) {
				values.put(IM_GROUP_BIZTYPE, groupInfo.biztype);
			}
			if (!TextUtils.isEmpty(groupInfo.bizcode)) {
				values.put(IM_GROUP_BIZCODE, groupInfo.bizcode);
			}

			if (withMembers) {
				String members = groupInfo.parseMember2Str();
				String owner = groupInfo.parseOwner2Str();

				if (owner.length() > 0) {
					values.put(IM_GROUP_OWNER, owner);
				}
				if (members.length() > 0) {
					values.put(IM_GROUP_MEMBERS, members);
				}
			}

			cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
					+ IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
					+ "=?", new String[] { groupInfo.groupid });

			int cursorCount = cursor.getCount();
			if (cursorCount == 0) {
				values.put(IM_GROUP_ID, groupInfo.groupid);

				db.insert(IM_GROUP_TABLE_NAME_STRING, null, values);
			} else {
				db.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
						+ " = ?", new String[] { groupInfo.groupid });
			}

			createTableBeforInsert(db,
					MD5.bytes2hex(MD5.md5(groupInfo.groupid.getBytes())));
		} catch (Exception e) {
			Log.logThrowable(e);
			handleThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 根据消息ID查询表中是否存在指定的消息，如果表不存在，则创建表
	 * 
	 * @param username
	 *            : 消息对应的会话ID
	 * @param packetId
	 *            : 消息id
	 * @return int : 0表示存在，1表示不存在，2表示有异常
	 */
	public int isExistMessageOfThreadById(String username, String packetId,
			String myUserName) {
		// Returns 0 when the packetid exists, 1 when it does not, and 2 on error. Selecting the
		// quote column makes the query fail on a table without it. That failure lands in the
		// catch, where handleMessageThrowable adds the column, which is why insertMessage repeats
		// the check after a 2.
		String tableName = "";
		Cursor cursor = null;

		try {

			String tmpUserName = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUserName);
			tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			cursor = db
					.rawQuery(
							"SELECT "
									+ MESSAGE_PACKET_ID_STRING
									+ ","
									+ MESSAGE_Quote
									+ " FROM "
									+ tableName
									+ " where "
									+ MESSAGE_PACKET_ID_STRING
									+ "=?",
							new String[] { packetId });
			if (null == cursor) {
				return 1;
			}
			if (cursor.getCount() > 0) {
				return 0;
			}
		} catch (Throwable e) {
			Log.printThrowable(e);
			handleMessageThrowable(e, tableName);
			return 2;
		} finally {
			closeCursor(cursor);
		}
		return 1;
	}

	/**
	 * Runs only for a new file and creates the thread, group and P2P tables with their current
	 * columns. Message tables, pin, do-not-disturb and group-property tables are created lazily by
	 * other methods. The group defaults make a new group saved to contacts, with push and tone on
	 * and not pinned.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/** 创建会话表 */
		StringBuffer imThreadTable = new StringBuffer();
		imThreadTable.append("Create TABLE IF NOT EXISTS ");
		imThreadTable.append(IM_THREAD_TABLE_NAME_STRING);
		imThreadTable.append(" (");
		imThreadTable.append(IM_THREAD_KEY_ID);
		imThreadTable.append(" INTEGER primary key autoincrement, ");
		imThreadTable.append(IM_THREAD_ID_STRING);
		imThreadTable.append(" text, ");
		imThreadTable.append(IM_THREAD_NICKNAME_STRING);
		imThreadTable.append(" text,");
		imThreadTable.append(IM_THREAD_TYPE);
		imThreadTable.append(" text,");
		imThreadTable.append(IM_THREAD_NEWMSGCOUNT);
		imThreadTable.append(" int,");
		imThreadTable.append(IM_THREAD_AT_STATE);
		imThreadTable.append(" int)");
		execSQL(db, imThreadTable.toString());

		/** 创建群组表 */
		StringBuffer imGroupTable = new StringBuffer();
		imGroupTable.append("Create TABLE IF NOT EXISTS ");
		imGroupTable.append(IM_GROUP_TABLE_NAME_STRING);
		imGroupTable.append(" (");
		imGroupTable.append(IM_GROUP_KEY_ID);
		imGroupTable.append(" INTEGER primary key autoincrement, ");
		imGroupTable.append(IM_GROUP_ID);
		imGroupTable.append(" text, ");
		imGroupTable.append(IM_GROUP_NAME);
		imGroupTable.append(" text, ");
		imGroupTable.append(IM_GROUP_OWNER);
		imGroupTable.append(" text, ");
		imGroupTable.append(IM_GROUP_SAVETOCONTACT);
		imGroupTable.append(" text default '1',");
		imGroupTable.append(IM_GROUP_PUSH);
		imGroupTable.append(" text default '1',");
		imGroupTable.append(IM_GROUP_TONE);
		imGroupTable.append(" text default '1',");
		imGroupTable.append(IM_GROUP_TOP);
		imGroupTable.append(" text default '0',");
		imGroupTable.append(IM_GROUP_MEMBERS);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_THDAPPID);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_THDROOMID);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_DEPID);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_WSPACEURL);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_MSPACEURL);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_ROOMTYPE);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_BIZTYPE);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_BIZCODE);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_WspaceUrl);
		imGroupTable.append(" text,");
		imGroupTable.append(IM_GROUP_MspaceUrl);
		imGroupTable.append(" text)");
		execSQL(db, imGroupTable.toString());

		/** 创建P2P配置表 */
		StringBuffer imP2PTable = new StringBuffer();
		imP2PTable.append("Create TABLE IF NOT EXISTS ");
		imP2PTable.append(IM_P2P_TABLE_NAME_STRING);
		imP2PTable.append(" (");
		imP2PTable.append(IM_P2P_KEY_ID);
		imP2PTable.append(" INTEGER primary key autoincrement, ");
		imP2PTable.append(IM_P2P_ID);
		imP2PTable.append(" text, ");
		imP2PTable.append(IM_P2P_PUSH);
		imP2PTable.append(" text default '1',");
		imP2PTable.append(IM_P2P_TONE);
		imP2PTable.append(" text default '1',");
		imP2PTable.append(IM_P2P_TOP);
		imP2PTable.append(" text default '0')");

		execSQL(db, imP2PTable.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each block is guarded by oldVersion < N and the blocks run in ascending order, so an old
		// file replays every later step. ALTER statements go through execSQL, so a column that
		// already exists only logs. The version 17 block adds the four video columns to every
		// message table through addMessageColumn.
		String sql;

		/*** version 3 *********************************************************** */
		Cursor cursor = null;
		// Version 3 creates the group table with only its first five columns. The later blocks add
		// the rest.
		if (oldVersion < 3) {
			// 创建群组列表
			sql = "Create TABLE IF NOT EXISTS " + IM_GROUP_TABLE_NAME_STRING
					+ " (" + IM_GROUP_KEY_ID
					+ " INTEGER primary key autoincrement, " + IM_GROUP_ID
					+ " text, " + IM_GROUP_NAME + " text, " + IM_GROUP_OWNER
					+ " text, " + IM_GROUP_MEMBERS + " text)";
			execSQL(db, sql);

			// 表升级，是消息表添加fromid
			// 查询到已有的会话list
			ArrayList<String> threadIdList = new ArrayList<String>();

			// Collects the thread ids first and closes the cursor, then alters each thread's
			// message table in a separate loop.
			try {
				cursor = db.rawQuery("SELECT * FROM " + IM_THREAD_TABLE_NAME_STRING,
						null);
				if (cursor.moveToFirst()) {
					do {
						threadIdList.add(cursor.getString(cursor
								.getColumnIndex(IM_THREAD_ID_STRING)));
					} while (cursor.moveToNext());
				}
			} catch (Throwable e) {
				try {
					Log.logThrowable(e);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			} finally {
				closeCursor(cursor);
			}

			// 遍历所有的消息表。发现没有字段,则插入一个字段
			for (String threadId : threadIdList) {
				try {
					String tableName = MESSAGE_TABLE_NAME_STRING
							+ MD5.bytes2hex(MD5.md5(threadId.getBytes()));
					sql = "ALTER TABLE " + tableName + " ADD COLUMN "
							+ MESSAGE_FROM_STRING + " text";
					execSQL(db, sql);

					sql = "ALTER TABLE " + tableName + " ADD COLUMN "
							+ MESSAGE_TO_STRING + " text";
					execSQL(db, sql);
				} catch (Throwable e) {
					try {
						Log.logThrowable(e);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		/*** version 4 *********************************************************** */
		if (oldVersion < 4) {
			// 群组表增加是否保存到通讯录字段
			sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN "
					+ IM_GROUP_SAVETOCONTACT + " text default '1'";
			// Version 4 adds the save, push, tone and top columns to the group table, with the
			// same defaults onCreate uses.
			execSQL(db, sql);

			// 群组表增加是否消息推送字段
			sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN "
					+ IM_GROUP_PUSH + " text default '1'";
			execSQL(db, sql);

			// 群组表增加是否声音提示字段
			sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN "
					+ IM_GROUP_TONE + " text default '1'";
			execSQL(db, sql);

			// 群组表增加是否置顶字段
			sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN "
					+ IM_GROUP_TOP + " text default '0'";
			execSQL(db, sql);
		}

		/*** version 6 *********************************************************** */
		if (oldVersion < 6) {
			// 表升级，是消息表添加snapTime
			// 查询到已有的会话list
			ArrayList<String> threadIdList = new ArrayList<String>();

			// Version 6 adds snaptime to the message tables of every thread row, and then again to
			// those of every group row.
			try {
				cursor = db.rawQuery("SELECT * FROM " + IM_THREAD_TABLE_NAME_STRING,
						null);
				if (cursor.moveToFirst()) {
					do {
						threadIdList.add(cursor.getString(cursor
								.getColumnIndex(IM_THREAD_ID_STRING)));
					} while (cursor.moveToNext());
				}
			} catch (Throwable e) {
				try {
					Log.logThrowable(e);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			} finally {
				closeCursor(cursor);
			}

			// 遍历所有的消息表。发现没有字段,则插入一个字段
			for (String threadId : threadIdList) {
				try {
					String tableName = MESSAGE_TABLE_NAME_STRING
							+ MD5.bytes2hex(MD5.md5(threadId.getBytes()));
					sql = "ALTER TABLE " + tableName + " ADD COLUMN "
							+ MESSAGE_SNAP_TIME + " text default '2'";
					execSQL(db, sql);
				} catch (Throwable e) {
					try {
						Log.logThrowable(e);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			}

			// 表升级，是消息表添加snapTime
			// 查询到已有的群组list
			ArrayList<String> groupList = new ArrayList<String>();

			try {
				cursor = db.rawQuery("SELECT * FROM " + IM_GROUP_TABLE_NAME_STRING,
						null);
				if (cursor.moveToFirst()) {
					do {
						groupList.add(cursor.getString(cursor
								.getColumnIndex(IM_GROUP_ID)));
					} while (cursor.moveToNext());
				}
			} catch (Throwable e) {
				try {
					Log.logThrowable(e);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			} finally {
				closeCursor(cursor);
			}

			// 遍历所有的消息表。发现没有字段,则插入一个字段
			for (String groupId : groupList) {
				try {
					String tableName = MESSAGE_TABLE_NAME_STRING
							+ MD5.bytes2hex(MD5.md5(groupId.getBytes()));
					sql = "ALTER TABLE " + tableName + " ADD COLUMN "
							+ MESSAGE_SNAP_TIME + " text default '2'";
					execSQL(db, sql);
				} catch (Throwable e) {
					try {
						Log.logThrowable(e);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			}
		}/*** version 7 *********************************************************** */
		if (oldVersion < 7) {
			/** 创建P2P配置表 */
			StringBuffer imP2PTable = new StringBuffer();
			imP2PTable.append("Create TABLE IF NOT EXISTS ");
			imP2PTable.append(IM_P2P_TABLE_NAME_STRING);
			imP2PTable.append(" (");
			imP2PTable.append(IM_P2P_KEY_ID);
			imP2PTable.append(" INTEGER primary key autoincrement, ");
			imP2PTable.append(IM_P2P_ID);
			imP2PTable.append(" text, ");
			imP2PTable.append(IM_P2P_PUSH);
			imP2PTable.append(" text default '1',");
			imP2PTable.append(IM_P2P_TONE);
			imP2PTable.append(" text default '1',");
			imP2PTable.append(IM_P2P_TOP);
			imP2PTable.append(" text default '0')");

			// Version 7 creates the P2P table with the same statement as onCreate. IF NOT EXISTS
			// keeps any table that is already there.
			execSQL(db, imP2PTable.toString());
		}

		/*** version 17 *********************************************************** */
		if (oldVersion < 17) {
			// 表升级，消息表添加视频文件名称、文件路径、文件ID、文件大小
			addMessageColumn(db, new String[] { MESSAGE_VIDEO_NAME_STRING,
					MESSAGE_VIDEO_PATH_STRING, MESSAGE_VIDEO_ID_STRING,
					MESSAGE_VIDEO_SIZE_LONG }, new String[] { "text", "text",
					"text", "int" });
		}
		// The version 24 block's steps are ordered. newmsgflag is added before the recount that
		// reads it, and createMsgIdx builds plain IDX1_ indexes that addUniqueIdx then drops and
		// rebuilds as unique. newmsgcount and at_state are added to the thread table before the
		// recount writes newmsgcount.
		if (oldVersion < 24) {
			// 会话表增加会话类型字段
			sql = "alter table " + IM_THREAD_TABLE_NAME_STRING + " add column "
					+ IM_THREAD_TYPE + " text";
			execSQL(db, sql);

			// 群表增加第三方系统appid字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_THDAPPID + " text";
			execSQL(db, sql);

			// 群表增加第三方系统群ID字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_THDROOMID + " text";
			execSQL(db, sql);

			// 群表增加所属部门ID字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_DEPID + " text";
			execSQL(db, sql);

			// 群表增加web版URL字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_WSPACEURL + " text";
			execSQL(db, sql);

			// 群表增加mobile版URL字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_MSPACEURL + " text";
			execSQL(db, sql);

			// 群表增加群类型字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_ROOMTYPE + " text";
			execSQL(db, sql);

			// 群表增加业务类型字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_BIZTYPE + " text";
			execSQL(db, sql);
			// 群表增加业务编码字段
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_BIZCODE + " text";
			execSQL(db, sql);

			// 表升级，消息表添加newmsgflag、read_ids、noread_count
			addMessageColumn(
					db,
					new String[] { MESSAGE_NEW_MSG_FLAG, MESSAGE_READ_IDS,
							MESSAGE_NOREAD_COUNT }, new String[] {
							"text default '0'", "text", "text" });

			// 通讯录群中已发送的消息置为已读
			onUpgrade15(db);

			// 增加消息扫描索引
			createMsgIdx(db);
			// 会话表增加未读消息数字段
			boolean addThreadColumnFlag = addThreadColumn(db,
					new String[] { IM_THREAD_NEWMSGCOUNT },
					new String[] { "int" });
			// 表升级，消息表添加催办状态字段urgestatus
			addMessageColumn(db, new String[] { MESSAGE_URGE_STATUS_INT },
					new String[] { "int default 0" });
			// 增加唯一索引
			addUniqueIdx(db);

			// 表升级，是消息表添加at_list
			addMessageColumn(db, new String[] { MESSAGE_AT_LST },
					new String[] { "text" });

			// The result is ignored. Only whether newmsgcount was missing decides the recount
			// below.
			addThreadColumn(db, new String[] { IM_THREAD_AT_STATE },
					new String[] { "int" });

			// 新增未读数字段时，更新所有会话的未读消息数量
			if (addThreadColumnFlag) {
				// Recounts only when newmsgcount was just added. It uses the upgrade handle,
				// because the db field is still null at this point.
				ArrayList<SIXmppThreadInfo> threadInfoList = queryAllThreads(db);
				if (threadInfoList != null && threadInfoList.size() > 0) {
					for (SIXmppThreadInfo info : threadInfoList) {
						int count = qryNewMsgCount(db, info.username);
						updNewMsgCount(db, info.username, count);
					}
				}
			}
		}
		// Version 25 adds the camel-case URL columns to the group table.
		if (oldVersion < 25) {
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_WspaceUrl + " text";
			execSQL(db, sql);
			sql = "alter table " + IM_GROUP_TABLE_NAME_STRING + " add column "
					+ IM_GROUP_MspaceUrl + " text";
			execSQL(db, sql);
		}
	}

	/**
	 * 根据onconid查询P2P配置信息
	 * 
	 * @param onconid
	 *            : 对方的onconid
	 * @return SIXmppP2PInfo : P2P配置
	 */
	public SIXmppP2PInfo p2p_query(String onconid) {
		// Returns an empty SIXmppP2PInfo, not null, when no row exists, and null on error. Only
		// onconid and top are copied, although push and tone are selected. With duplicate rows the
		// last one wins.
		Cursor cursor = null;
		SIXmppP2PInfo p2pInfo = new SIXmppP2PInfo();
		try {
			cursor = db
					.rawQuery(
							"SELECT " + IM_P2P_ID + ", " + IM_P2P_PUSH + ", "
									+ IM_P2P_TONE + ", " + IM_P2P_TOP + " FROM "
									+ IM_P2P_TABLE_NAME_STRING + " where "
									+ IM_P2P_ID + "=?",
							new String[] { onconid });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						p2pInfo.onconid = cursor.getString(0);
						p2pInfo.top = cursor.getString(3);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return p2pInfo;
	}

	/**
	 * 查询全部P2P配置信息
	 * */
	public ArrayList<SIXmppP2PInfo> p2p_query_all() {
		// Same copying rule as p2p_query for every row. The list is empty when there are no rows
		// or on error.
		Cursor cursor = null;
		SIXmppP2PInfo p2pInfo = null;
		ArrayList<SIXmppP2PInfo> p2pInfoList = new ArrayList<SIXmppP2PInfo>();
		try {
			cursor = db.rawQuery("SELECT " + IM_P2P_ID + ", " + IM_P2P_PUSH
					+ ", " + IM_P2P_TONE + ", " + IM_P2P_TOP + " FROM "
					+ IM_P2P_TABLE_NAME_STRING, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						p2pInfo = new SIXmppP2PInfo();
						p2pInfo.onconid = cursor.getString(0);
						p2pInfo.top = cursor.getString(3);
						p2pInfoList.add(p2pInfo);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return p2pInfoList;
	}

	/**
	 * P2P属性设置
	 * 
	 * @param threadId
	 *            会话Id
	 * @param type
	 *            字段标识
	 * @param mmsgTone
	 *            字段值,
	 * @return 0:成功，-1:失败
	 */
	public synchronized int p2p_setAttributes(String threadId, String type,
			String mmsgTone) {
		// Inserts a row when the id is new and updates it otherwise. type is placed into the SQL
		// as a column name and must be push, tone or top. Returns 0 on success and -1 on failure.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + IM_P2P_ID + " FROM "
					+ IM_P2P_TABLE_NAME_STRING + " where " + IM_P2P_ID + "=?",
					new String[] { threadId });
			if (cursor.getCount() == 0) {
				String addP2PSql = "insert into " + IM_P2P_TABLE_NAME_STRING
						+ " (" + IM_P2P_ID + "," + type + ") values" + "(?, ?)";
				db.execSQL(addP2PSql, new Object[] { threadId, mmsgTone });
			} else {
				String[] args = { threadId };
				ContentValues values = new ContentValues();
				values.put(type, mmsgTone);

				db.update(IM_P2P_TABLE_NAME_STRING, values, IM_P2P_ID
						+ " = ?", args);
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return -1;
		} finally {
			closeCursor(cursor);
		}
		return 0;
	}

	/**
	 * 通过关键字搜索消息
	 * 
	 * @param username
	 *            : 会话ID
	 * @param myUsername
	 *            : 当前登录用户
	 * @param keyword
	 *            : 搜索关键字
	 * @param fromusers
	 *            ： 消息来至哪些人
	 * @param startdate
	 *            ： 开始时间
	 * @param enddate
	 *            ： 结束时间
	 * @return ArrayList<SIXmppMessage>
	 */
	public synchronized ArrayList<SIXmppMessage> qryMsgByWord(String username,
			SIXmppThreadInfo.Type chatType, String myUsername,
			final String keyword, final List<String> fromusers,
			String startdate, String enddate) {
		// Matches rows whose fromid is not '900' (a null fromid never matches) and that meet one
		// of these conditions. Text, location or link types must contain the keyword in
		// textcontent, and file or TYPE_108 types in imagename. Live start/end rows must contain
		// 'liveState=1'. The listed card types match without any keyword test. Optional sender and
		// date filters follow. Results come newest first.
		Cursor cursor = null;
		ArrayList<SIXmppMessage> messageArrayList = new ArrayList<SIXmppMessage>();
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(username.getBytes()));
			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			createTableBeforInsert(db, tmpUserName);

			List<String> parmsList = new ArrayList<String>();

			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append("*");
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(tableName);
			sqlBuffer.append(" where ").append(MESSAGE_FROM_STRING)
					.append(" <> '900'");
			sqlBuffer.append(" and (");
			sqlBuffer.append(" (");
			sqlBuffer.append(MESSAGE_CONTENT_TYPE_INT).append(" in(");
			sqlBuffer.append(ContentType.TYPE_TEXT.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_LOC.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_LINK_MSG.ordinal());
			sqlBuffer.append(")");
			sqlBuffer.append(" and ")
					.append(MESSAGE_TEXT_CONTENT_STRING).append(" like ?");
			sqlBuffer.append(")");
			sqlBuffer.append(" or ");
			sqlBuffer.append("((");
			sqlBuffer.append(MESSAGE_CONTENT_TYPE_INT).append(" = ")
					.append(ContentType.TYPE_FILE.ordinal()).append(" or ");
			sqlBuffer.append(MESSAGE_CONTENT_TYPE_INT).append(" = ")
					.append(ContentType.TYPE_108.ordinal()).append(")");
			sqlBuffer.append(" and ");
			sqlBuffer.append(MESSAGE_IMAGE_NAME_STRING).append(" like ?");
			sqlBuffer.append(")");
			sqlBuffer.append(" or (");
			sqlBuffer.append(MESSAGE_CONTENT_TYPE_INT)
					.append(" = ")
					.append(ContentType.TYPE_LIVE_START_AND_END.ordinal())
					.append(" and ");
			sqlBuffer.append(MESSAGE_TEXT_CONTENT_STRING)
					.append(" like '%liveState=1%'");
			sqlBuffer.append(")");

			// 增加卡片类型的搜索
			sqlBuffer.append(" or ").append(MESSAGE_CONTENT_TYPE_INT).append(" in(");
			sqlBuffer.append(ContentType.TYPE_HTML_TEXT.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_HTML_TEXT_2.ordinal()).append(
					",");
			sqlBuffer.append(ContentType.TYPE_HTML_TEXT_GENERAL.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_LINK_MSG.ordinal()).append(",");
			sqlBuffer.append(
					ContentType.TYPE_INVOKE_OFFLINE_WEBAPP.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_WEBPAGE.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_WEBPAGE2.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_POPUP.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_LIVE_OP_61.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_LUCKY_PACKET_SEND.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_GROUP_TASK.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_MESSAGE_RECORD.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_CONF_65.ordinal()).append(",");
			sqlBuffer.append(ContentType.TYPE_50_MIDDLE_TIP.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_50_WINDOW_TOP_RIGHT.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_50_dialogbox.ordinal()).append(
					",");
			sqlBuffer.append(ContentType.TYPE_150_MIDDLE_TIP.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_150_WINDOW_TOP_RIGHT.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_150_dialogbox.ordinal())
					.append(",");
			sqlBuffer.append(ContentType.TYPE_176.ordinal()).append(")");

			sqlBuffer.append(")");

			// The two patterns fill the two "like ?" placeholders in order. Sender ids and then
			// the two time bounds follow, matching the order in which the SQL text is built.
			parmsList.add("%" + keyword + "%");
			parmsList.add("%" + keyword + "%");

			// 关联搜索发送人
			if (fromusers != null && fromusers.size() > 0) {
				// Senders are OR-ed inside one parenthesised group, so a row matches when its
				// fromid equals any listed id.
				sqlBuffer.append(" and (");
				int fromusersindex = 0;
				for (String tmp : fromusers) {
					if (fromusersindex > 0) {
						sqlBuffer.append(" or ");
					}
					sqlBuffer.append(" ").append(MESSAGE_FROM_STRING)
							.append(" = ?");
					parmsList.add(tmp);
					fromusersindex++;
				}
				sqlBuffer.append(")");
			}

			// 关联时间段条件
			if (!TextUtils.isEmpty(startdate) && !TextUtils.isEmpty(enddate)) {
				sqlBuffer.append(" ").append("and (")
						.append(MESSAGE_TIME_LONG).append(" >= ? and ")
						.append(MESSAGE_TIME_LONG).append(" <= ? ").append(")");

				// startdate and enddate are day strings in yyyy-MM-dd form. The range runs from
				// 00:00:00 on the first day to 23:59:59 on the last, in the default time zone, and
				// is bound as millisecond values.
				SimpleDateFormat ft = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date startdates = ft.parse(startdate + " 00:00:00");
				Date enddates = ft.parse(enddate + " 23:59:59");

				parmsList.add(startdates.getTime() + "");
				parmsList.add(enddates.getTime() + "");
			}

			sqlBuffer.append(" ");

			sqlBuffer.append("ORDER BY ");
			sqlBuffer.append(MESSAGE_TIME_LONG).append(" desc,");
			sqlBuffer.append(MESSAGE_KEY_ID).append(" desc");

			String[] pares = new String[parmsList.size()];
			parmsList.toArray(pares);

			cursor = db.rawQuery(sqlBuffer.toString(), pares);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								myUsername);
						// Sets threadId and chatType on each result so that hits from different
						// conversations can be told apart.
						msg.threadId = username;
						msg.chatType = chatType;
						messageArrayList.add(msg);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 查询指定会话中的所有图片消息
	 * 
	 * @param username
	 *            : 会话ID
	 * @return ArrayList<SIXmppMessage> = 消息列表，异常时返回null
	 */
	public synchronized ArrayList<SIXmppMessage> queryAllImageMsgOfThread(
			String username, String myUserName) {
		// Sorts ascending by time and _id and walks from the last row, so the list is newest
		// first. There is no createTableBeforInsert here, so a missing table returns null.
		Cursor cursor = null;
		ArrayList<SIXmppMessage> messageArrayList = null;
		try {
			messageArrayList = new ArrayList<SIXmppMessage>();
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));
			cursor = db.rawQuery("SELECT * FROM " + tableName + " where "
					+ MESSAGE_CONTENT_TYPE_INT + " = "
					+ SIXmppMessage.ContentType.TYPE_IMAGE.ordinal()
					+ " order by " + MESSAGE_TIME_LONG + "," + MESSAGE_KEY_ID
					+ " ", null);
			if (cursor != null) {
				if (cursor.moveToLast()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								myUserName);
						messageArrayList.add(msg);
					} while (cursor.moveToPrevious());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 查询指定会话中最新的若干条消息
	 * 
	 * @param username
	 *            : 会话ID
	 * @return ArrayList<SIXmppMessage> = 消息列表，异常时返回null
	 */
	public synchronized ArrayList<SIXmppMessage> queryAllMessageOfThread(
			String username, int limit, String myUserName) {
		// Walks from the newest row and inserts each message at the front, so the list holds at
		// most limit messages in ascending order. For example, five messages with limit 3 give
		// messages 3, 4 and 5. A limit of 0 or less gives an empty list.
		Cursor cursor = null;
		ArrayList<SIXmppMessage> messageArrayList = null;
		try {
			messageArrayList = new ArrayList<SIXmppMessage>();
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));
			cursor = db.rawQuery("SELECT * FROM " + tableName + " order by "
					+ MESSAGE_TIME_LONG, null);
			if (cursor != null) {
				if (cursor.moveToLast()) {
					int i = 0;
					do {
						if (i >= limit) {
							break;
						}
						SIXmppMessage msg = cursor2Message(username, cursor,
								myUserName);
						messageArrayList.add(0, msg);
						i++;
					} while (cursor.moveToPrevious());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 查询所有发送失败消息
	 * 
	 * @param onconId
	 *            : 会话ID
	 * @param userName
	 *            : 当前登录用户
	 * @return ArrayList<SIXmppMessage> = 消息，异常时返回null
	 */
	public synchronized ArrayList<SIXmppMessage> queryAllSendErrorMsgOfThread(
			String onconId, String userName) {
		Cursor cursor = null;
		ArrayList<SIXmppMessage> messageArrayList = null;
		try {
			messageArrayList = new ArrayList<SIXmppMessage>();
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(onconId.getBytes()));

			// There is no ORDER BY. Walking backwards while inserting at index 0 keeps the
			// cursor's own order.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " where ("
					+ MESSAGE_SEND_STATUS_INT + " = "
					+ SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal() + " or "
					+ MESSAGE_SEND_STATUS_INT + " = "
					+ SIXmppMessage.SendStatus.STATUS_ERROR.ordinal()
					+ ") and " + MESSAGE_SOURCE_TYPE_INT + " = "
					+ SIXmppMessage.SourceType.SEND_MESSAGE.ordinal(), null);
			if (cursor != null) {
				if (cursor.moveToLast()) {
					do {
						SIXmppMessage msg = cursor2Message(onconId, cursor,
								userName);
						messageArrayList.add(0, msg);
					} while (cursor.moveToPrevious());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 查询所有会话列表
	 * 
	 * @return ArrayList<SIXmppThreadInfo> = 会话列表
	 */
	public synchronized ArrayList<SIXmppThreadInfo> queryAllThreads() {
		// The type comes from the stored ordinal text. For blank or unknown text, a matching group
		// row means GROUP, an id containing a comma means BATCH, and anything else means P2P.
		// Returns null on error.
		Cursor cursor = null;
		ArrayList<SIXmppThreadInfo> threads = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append(IM_THREAD_ID_STRING);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_THREAD_NICKNAME_STRING);
			sqlBuffer.append(", ");

			sqlBuffer.append(IM_THREAD_NEWMSGCOUNT).append(", ");
			sqlBuffer.append(IM_THREAD_AT_STATE).append(", ");
			sqlBuffer.append(IM_THREAD_TYPE);
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(IM_THREAD_TABLE_NAME_STRING);
			cursor = db.rawQuery(sqlBuffer.toString(), null);
			threads = new ArrayList<SIXmppThreadInfo>();
			if (cursor.moveToFirst()) {
				do {
					SIXmppThreadInfo info = new SIXmppThreadInfo();
					info.username = cursor.getString(0);
					info.nickname = cursor.getString(1);
					info.newmsgcount = cursor.getInt(2);
					info.atStatus = cursor.getInt(3);
					String type = cursor.getString(4);
					if (("" + Type.GROUP.ordinal()).equals(type)) {
						info.type = Type.GROUP;
					} else if (("" + Type.BATCH.ordinal()).equals(type)) {
						info.type = Type.BATCH;
					} else if (("" + Type.P2P.ordinal()).equals(type)) {
						info.type = Type.P2P;
					} else {
						if (group_isGroup(info.username)) {
							info.type = Type.GROUP;
						} else if (info.username.indexOf(",") > -1) {
							info.type = Type.BATCH;
						} else {
							info.type = Type.P2P;
						}
					}
					threads.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return threads;
	}

	/**
	 * 查询所有消息表的消息总数
	 * 
	 * @return int 会话消息的总数
	 */
	public synchronized int queryAllThreadsMessageCount() {
		// Sums the row counts of every table whose lowercase name starts with "m_". A table whose
		// count fails is logged and skipped.
		int msgCount = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;",
					null);
			if (cursor.moveToFirst()) {
				do {
					String tableName = cursor.getString(cursor
							.getColumnIndex("name"));
					if (tableName.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)) {
						String sql = "SELECT count(*) from "
								+ tableName.toLowerCase();
						Cursor cursorTemp = null;
						try {
							cursorTemp = db.rawQuery(sql, null);
							if (cursorTemp != null && cursorTemp.moveToFirst()) {
								msgCount += cursorTemp.getInt(0);
							}
						} catch (Exception e) {
							Log.logThrowable(e);
						} finally {
							closeCursor(cursorTemp);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return msgCount;
	}

	/**
	 * 查询所有未读红包消息
	 * 
	 * @param onconId
	 *            : 会话ID
	 * @param userName
	 *            : 当前登录用户
	 * @return ArrayList<SIXmppMessage> = 消息，异常时返回null
	 */
	public synchronized ArrayList<SIXmppMessage> queryAllUnreadLuckyPacketMsgOfThread(
			String onconId, String userName) {
		// Returns unread received TYPE_LUCKY_PACKET_SEND messages in ascending time order. The
		// backwards walk with insertion at index 0 preserves the query's order.
		Cursor cursor = null;
		ArrayList<SIXmppMessage> messageArrayList = null;
		try {
			messageArrayList = new ArrayList<SIXmppMessage>();
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(onconId.getBytes()));
			cursor = db.rawQuery(
					"SELECT * FROM "
							+ tableName
							+ " where "
							+ MESSAGE_CONTENT_TYPE_INT
							+ " = "
							+ SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND
									.ordinal()
							+ " and "
							+ MESSAGE_NEW_MSG_FLAG
							+ " = "
							+ "'1' and "
							+ MESSAGE_SOURCE_TYPE_INT
							+ " = "
							+ SIXmppMessage.SourceType.RECEIVE_MESSAGE
									.ordinal() + " order by "
							+ MESSAGE_TIME_LONG, null);
			if (cursor != null) {
				if (cursor.moveToLast()) {
					do {
						SIXmppMessage msg = cursor2Message(onconId, cursor,
								userName);
						messageArrayList.add(0, msg);
					} while (cursor.moveToPrevious());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 查询@消息
	 * 
	 * @param username
	 *            : 会话ID
	 * @return List<SIXmppMessage> = 消息列表，异常时返回null
	 */
	public synchronized List<SIXmppMessage> queryAtMsgOfThread(String username,
			String myUsername, long time,
			SIXmppMessage.SourceType source_type) {
		// Selects text messages at or after time from the given source. For received messages,
		// at_list must contain the user id or 'all' as a substring, so an id that is part of a
		// longer id also matches. For sent messages, at_list must be non-blank. The time value is
		// written into the SQL text, and args stays null when no placeholder is used.
		Cursor cursor = null;
		List<SIXmppMessage> messageArrayList = null;
		try {
			messageArrayList = new ArrayList<SIXmppMessage>();
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			String[] args = null;
			StringBuffer msgsql = new StringBuffer();
			msgsql.append("SELECT ");
			msgsql.append("*");
			msgsql.append(" FROM ");
			msgsql.append(tableName);
			msgsql.append(" where ").append(MESSAGE_CONTENT_TYPE_INT)
					.append(" = ");
			msgsql.append(SIXmppMessage.ContentType.TYPE_TEXT.ordinal());
			msgsql.append(" and ").append(MESSAGE_TIME_LONG).append(" >= ");
			msgsql.append(time);
			msgsql.append(" and ").append(MESSAGE_SOURCE_TYPE_INT)
					.append(" = ");
			msgsql.append(source_type.ordinal());
			if (source_type == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {

				msgsql.append(" and (").append(MESSAGE_AT_LST)
						.append(" like ?");
				args = new String[] { "%" + myUsername + "%" };
				msgsql.append(" or ").append(MESSAGE_AT_LST)
						.append(" like '%all%')");
			} else if (source_type == SIXmppMessage.SourceType.SEND_MESSAGE) {

				msgsql.append(" and ").append(MESSAGE_AT_LST)
						.append(" is not null");
				msgsql.append(" and ").append("trim(").append(MESSAGE_AT_LST)
						.append(") != ''");

			}

			msgsql.append(" ").append("order by ").append(MESSAGE_TIME_LONG)
					.append(" desc");

			cursor = db.rawQuery(msgsql.toString(), args);
			if (cursor != null) {
				// The query sorts newest first, and the backwards walk with insertion at index 0
				// keeps that order.
				if (cursor.moveToLast()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								myUsername);
						msg.threadId = username;
						messageArrayList.add(0, msg);
					} while (cursor.moveToPrevious());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 根据packetid读取指定会话中的消息
	 * 
	 * @param threadId
	 *            : 消息对应的会话ID
	 * @param packetId
	 *            : 消息id
	 * @return SIXmppMessage : 消息对象
	 */
	public SIXmppMessage queryMessageOfThreadById(String threadId,
			String packetId, String myUserName) {
		// Returns the first row with this packetid, or null. Errors are swallowed without logging.
		// It creates the table first, so an unknown thread returns null without error.
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, tmpUserName);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;
			cursor = db.rawQuery("SELECT * FROM " + tableName + " where "
							+ MESSAGE_PACKET_ID_STRING + "=?",
					new String[] { packetId });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor2Message(threadId, cursor, myUserName);
				}
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * 分页查询指定会话中的消息
	 * 
	 * @param username
	 *            : 会话ID
	 * @param myUserName
	 *            : 当前登录用户
	 * @param page
	 *            : 起始偏移
	 * @param limitNum
	 *            : 条数
	 * @param sort
	 *            : 排序方向
	 * @return ArrayList<SIXmppMessage> : 消息列表
	 */
	public synchronized ArrayList<SIXmppMessage> queryMsgByLimit(
			String username, String myUserName, int page, int limitNum,
			String sort) {
		// page is a row offset, not a page number, and limitNum is the row count. sort is placed
		// directly into the SQL and must be asc or desc. For example, page 20, limitNum 20 and
		// desc give the 21st to 40th newest rows. Extended messages of unknown type are then
		// resolved and written back through updMsgsContentType.
		Cursor cursor = null;
		ArrayList<SIXmppMessage> messageArrayList = new ArrayList<SIXmppMessage>();

		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUserName);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;
			cursor = db.rawQuery("SELECT * FROM " + tableName + " ORDER BY "
					+ MESSAGE_TIME_LONG + " " + sort + ","
					+ MESSAGE_KEY_ID + " " + sort + "  LIMIT " + page
					+ "," + limitNum

			, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								myUserName);
						messageArrayList.add(msg);
					} while (cursor.moveToNext());
					updMsgsContentType(username, messageArrayList);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 查询指定会话中的前若干条消息
	 * 
	 * @param username
	 *            : 会话ID
	 * @param myUserName
	 *            : 当前登录用户
	 * @param page
	 *            : 条数
	 * @return ArrayList<SIXmppMessage> : 消息列表，异常时返回null
	 */
	public synchronized ArrayList<SIXmppMessage> queryMsgByPage(String username,
			String myUserName, int page) {
		Cursor cursor = null;
		ArrayList<SIXmppMessage> messageArrayList = null;
		try {
			messageArrayList = new ArrayList<SIXmppMessage>();
			String tmpUserName = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUserName);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;
			// There is no ORDER BY, so this returns the first page rows in SQLite's own order.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT "
					+ page, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								myUserName);
						messageArrayList.add(msg);
					} while (cursor.moveToNext());
				}
			}

		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return messageArrayList;
	}

	/**
	 * 查询指定会话的消息条数
	 * 
	 * @param threadId
	 *            : 会话ID
	 * @return int 指定会话的列表消息条数
	 */
	public synchronized int queryMsgCount(String threadId) {
		// Counts all rows, creating an empty table first when the thread has none.
		int count = 0;
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
			createTableBeforInsert(db, tmpUserName);
			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			String sql = "SELECT count(" + MESSAGE_KEY_ID + ") FROM "
					+ tableName;
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * 获取指定会话
	 * 
	 * @param : 会话id
	 * @return SIXmppThreadInfo : 会话
	 */
	public SIXmppThreadInfo queryThread(final String onconid) {
		// Uses the same type inference as queryAllThreads for a single id. It returns null when
		// the id is absent or on error, and it does not read at_state.
		Cursor cursor = null;
		SIXmppThreadInfo thread = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append(IM_THREAD_ID_STRING).append(", ");
			sqlBuffer.append(IM_THREAD_NICKNAME_STRING).append(", ");
			sqlBuffer.append(IM_THREAD_NEWMSGCOUNT).append(", ");
			sqlBuffer.append(IM_THREAD_TYPE);
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(IM_THREAD_TABLE_NAME_STRING);
			sqlBuffer.append(" WHERE ").append(IM_THREAD_ID_STRING)
					.append("=?");
			cursor = db.rawQuery(sqlBuffer.toString(), new String[] { onconid });
			if (cursor.moveToFirst()) {
				thread = new SIXmppThreadInfo();
				thread.username = cursor.getString(0);
				thread.nickname = cursor.getString(1);
				thread.newmsgcount = cursor.getInt(2);
				String type = cursor.getString(3);
				if (("" + Type.GROUP.ordinal()).equals(type)) {
					thread.type = Type.GROUP;
				} else if (("" + Type.BATCH.ordinal()).equals(type)) {
					thread.type = Type.BATCH;
				} else if (("" + Type.P2P.ordinal()).equals(type)) {
					thread.type = Type.P2P;
				} else {
					if (group_isGroup(thread.username)) {
						thread.type = Type.GROUP;
					} else if (thread.username.indexOf(",") > -1) {
						thread.type = Type.BATCH;
					} else {
						thread.type = Type.P2P;
					}
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}

		return thread;
	}

	/**
	 * 撤回消息
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param pktid
	 *            : 消息包ID
	 * @return SIXmppMessage : 被撤回的消息，消息不存在时返回null
	 */
	public synchronized SIXmppMessage repealMessage(String username,
			String pktid, long repealtime) {
		// Loads the message first and returns null when it is absent. Inside one transaction it
		// sets contenttype to TYPE_REPEAL and stores repealtime. An unread message also has its
		// flag cleared and the thread's newmsgcount decremented. On failure the object is still
		// returned with the fields already changed in memory.
		SIXmppMessage msg = null;
		try {
			msg = queryMessageOfThreadById(username, pktid, mUsername);
			if (msg == null) {
				return null;
			}
			db.beginTransaction();

			String tmpUserName = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUserName);

			ContentValues values = new ContentValues();
			values.put(MESSAGE_CONTENT_TYPE_INT, SIXmppMessage.ContentType.TYPE_REPEAL
					.ordinal());
			values.put(MESSAGE_REPEALTIME, repealtime);

			msg.contentType = ContentType.TYPE_REPEAL;
			msg.repealtime = repealtime;

			// Only a message still marked unread has counted toward newmsgcount, so only such a
			// message decrements it.
			if ("1".equals(msg.newMsgFlag)) {
				msg.newMsgFlag = "0";
				values.put(MESSAGE_NEW_MSG_FLAG, "0");
				String sql = "update " + IM_THREAD_TABLE_NAME_STRING + " set "
						+ IM_THREAD_NEWMSGCOUNT + "=" + IM_THREAD_NEWMSGCOUNT
						+ "-1 where " + IM_THREAD_ID_STRING + "=?";
				db.execSQL(sql, new String[] { username });
			}
			db.update(MESSAGE_TABLE_NAME_STRING + tmpUserName, values,
					MESSAGE_PACKET_ID_STRING + "=?", new String[] { pktid });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Log.logThrowable(e);
			return msg;
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
		}
		return msg;
	}

	/**
	 * 替换消息
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param nickname
	 *            : 会话对应的昵称
	 * @param message
	 *            : 消息体
	 * @return boolean : 是否成功
	 */
	public synchronized boolean replaceMessage(String username,
			String nickname, SIXmppMessage message, SIXmppThreadInfo.Type type) {
		String tableName = "";
		try {
			// A row with replaceMsgId gets only its textcontent replaced, and the thread counters
			// are not touched. Otherwise the message goes through insertMessage, which stores it
			// under replaceMsgId as its packetid.
			boolean isMessageExist = isExistMessageOfThreadById(
					username, message.replaceMsgId, mUsername) == 0 ? true
					: false;

			if (isMessageExist) {
				String tmpTableName = MESSAGE_TABLE_NAME_STRING
						+ MD5.bytes2hex(MD5.md5(username.getBytes()));
				tableName = tmpTableName;
				ContentValues values = new ContentValues();
				values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);

				db.update(tmpTableName, values, MESSAGE_PACKET_ID_STRING
						+ "=?", new String[] { message.replaceMsgId });
			} else {
				return insertMessage(username, nickname, message, type);
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			handleMessageThrowable(e, tableName);
			return false;
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * 设置会话消息免打扰
	 * */
	public synchronized void setChatNodisturb(List<ChatNodisturb> list) {
		// Replaces the whole table with the given list in one transaction. An exception, for
		// example from a null list, rolls back, so the previous entries remain.
		createChatNodisturbTable(); // 先创建一次，防止创建不成功
		try {
			db.beginTransaction();
			db.delete(IM_CHAT_NODISTURB_TABLE, null, null);
			for (ChatNodisturb c : list) {
				ContentValues values = new ContentValues();
				values.put("chatid", c.chatId);
				values.put("chattype", c.chatType);
				values.put("starttime", c.startTime);
				values.put("endtime", c.endTime);
				db.insert(IM_CHAT_NODISTURB_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			endTransaction();
		}
	}

	/**
	 * 设置会话置顶
	 * */
	public synchronized void setChatTop(List<ChatTop> list) {
		// Replaces every pin entry with the list in one transaction. The transaction is ended
		// through endTransaction, which ignores errors.
		createChatTop(); // 先创建一次，防止创建不成功
		try {
			db.beginTransaction();
			db.delete(IM_CHAT_TOP_TABLE, null, null);
			for (ChatTop c : list) {
				ContentValues values = new ContentValues();
				values.put("chatid", c.relChatId);
				values.put("createtime", c.createTime);
				db.insert(IM_CHAT_TOP_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			endTransaction();
		}
	}

	/**
	 * 更新并转换消息类型 contentType
	 * */
	protected void updMsgsContentType(String username, List<SIXmppMessage> list) {
		// For unknown-type messages whose text starts with the extended-message prefix, parses the
		// type. Messages whose type resolves are changed in place, and the new ordinal is written
		// back by packetid in one transaction. Messages that stay unknown are neither changed nor
		// written.
		if (list == null || list.size() == 0) {
			return;
		}

		List<SIXmppMessage> lst = new ArrayList<SIXmppMessage>(); // 要转换的消息

		for (SIXmppMessage msg : list) {
			if (ContentType.TYPE_UNKNOWN == msg.contentType) {
				String text = StringUtils.safeString(msg.textContent);
				if (text.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
					OnconIMMessage.parseContentType(msg, text,
							OnconIMMessage.parseExtMsg(text));
					if (ContentType.TYPE_UNKNOWN != msg.contentType) { // 需要更新的
						lst.add(msg);
					}
				}
			}
		}
		// 更新db
		if (lst.size() > 0) {
			try {
				this.db.beginTransaction();
				// 更新数据库
				for (SIXmppMessage message : lst) {
					String tableName = MESSAGE_TABLE_NAME_STRING
							+ MD5.bytes2hex(MD5.md5(username.getBytes()));
					ContentValues values = new ContentValues();
					values.put(MESSAGE_CONTENT_TYPE_INT,
							message.contentType.ordinal());
					db.update(tableName, values, MESSAGE_PACKET_ID_STRING
							+ "=?", new String[] { message.id });
				}
				db.setTransactionSuccessful();
			} catch (Throwable e) {
				Log.logThrowable(e);
			} finally {
				try {
					this.db.endTransaction();
				} catch (Throwable e) {
					Log.logThrowable(e);
				}
			}
		}
	}

	/**
	 * 更新消息
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param message
	 *            : 消息对象
	 */
	public synchronized void updateMessage(String username,
			SIXmppMessage message) {
		// Matches the row by message.id. Null string fields are skipped, so their stored values
		// remain, while time, sizes, enums and snaptime are always written. newmsgflag, at_list,
		// clicked, repealtime and quote are not written here.
		try {
			String[] args = { message.id };
			ContentValues values = new ContentValues();
			if (message.id != null) {
				values.put(MESSAGE_PACKET_ID_STRING, message.id);
			}
			if (message.from != null) {
				values.put(MESSAGE_FROM_STRING, message.from);
			}
			if (message.to != null) {
				values.put(MESSAGE_TO_STRING, message.to);
			}
			values.put(MESSAGE_CONTENT_TYPE_INT, message.contentType.ordinal());
			values.put(MESSAGE_TIME_LONG, message.time);
			if (message.textContent != null) {
				values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);
			}
			if (message.imageName != null) {
				values.put(MESSAGE_IMAGE_NAME_STRING, message.imageName);
			}
			if (message.audioName != null) {
				values.put(MESSAGE_AUDIO_NAME_STRING, message.audioName);
			}
			if (message.videoName != null) {
				values.put(MESSAGE_VIDEO_NAME_STRING, message.videoName);
			}
			if (message.imagePath != null) {
				values.put(MESSAGE_IMAGE_PATH_STRING, message.imagePath);
			}
			if (message.thumbnailPath != null) {
				values.put(MESSAGE_THUMBNAIL_PATH_STRING,
						message.thumbnailPath);
			}
			if (message.audioPath != null) {
				values.put(MESSAGE_AUDIO_PATH_STRING, message.audioPath);
			}
			if (message.videoPath != null) {
				values.put(MESSAGE_VIDEO_PATH_STRING, message.videoPath);
			}
			if (message.imageFileId != null) {
				values.put(MESSAGE_IMAGE_ID_STRING,
						(message.imageFileId == null ? ""
								: message.imageFileId));
			}
			if (message.thumbnailFileId != null) {
				values.put(
						MESSAGE_THUMBNAIL_ID_STRING,
						(message.thumbnailFileId == null ? ""
								: message.thumbnailFileId));
			}
			if (message.audioFileId != null) {
				values.put(MESSAGE_AUDIO_ID_STRING, message.audioFileId);
			}
			if (message.videoFileId != null) {
				values.put(MESSAGE_VIDEO_ID_STRING, message.videoFileId);
			}
			values.put(MESSAGE_IMAGE_SIZE_LONG, message.imageFileSize);
			values.put(MESSAGE_AUDIO_SIZE_LONG, message.audioFileSize);
			values.put(MESSAGE_VIDEO_SIZE_LONG, message.videoFileSize);
			values.put(MESSAGE_SOURCE_TYPE_INT, message.sourceType.ordinal());
			values.put(MESSAGE_SEND_STATUS_INT, message.status.ordinal());
			values.put(MESSAGE_DEVICE_INT, message.device.ordinal());
			values.put(
					MESSAGE_SNAP_TIME,
					String.valueOf((message.snapTime == 0 ? 2
							: message.snapTime)));

			values.put(MESSAGE_URGE_STATUS_INT, message.urgestatus.ordinal());

			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));
			db.update(tableName, values,
					MESSAGE_PACKET_ID_STRING + " = ?", args);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新音频名称
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 * @param audioPath
	 *            : 音频路径
	 */
	public void updateMessageAudioPath(String username, String packetId,
			String audioPath) {
		// The given value is written to the audioname column, not to audiopath.
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+ MESSAGE_AUDIO_NAME_STRING
					+ "=?"
					+ " WHERE "
					+ MESSAGE_PACKET_ID_STRING + "=?";

			db.execSQL(sql, new Object[] { audioPath, packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 修改消息为已点击
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 */
	public synchronized void updateMessageClicked(String username,
			String packetId) {
		// Sets '0' only where the row currently has '1', the unclicked marker. A row already at
		// '0' is left as it is.
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			ContentValues values = new ContentValues();
			values.put(MESSAGE_CLICKED, "0");

			db.update(tableName, values, MESSAGE_PACKET_ID_STRING + "=?"
					+ " and " + MESSAGE_CLICKED + "=?", new String[] {
					packetId, "1" });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新消息内容
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 * @param msgContent
	 *            : 消息内容
	 */
	public void updateMessageContent(String username, String packetId,
			String msgContent) {
		// Replaces textcontent by packetid. If the update fails, addMsgColumnClicked adds the
		// clicked column to every message table that lacks it.
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			ContentValues values = new ContentValues();
			values.put(MESSAGE_TEXT_CONTENT_STRING, msgContent);

			db.update(tableName, values, MESSAGE_PACKET_ID_STRING + "=?",
					new String[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
			addMsgColumnClicked(db);
		}
	}

	/**
	 * 更新图片路径
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 * @param imagePath
	 *            : 图片路径
	 */
	public void updateMessageImagePath(String username, String packetId,
			String imagePath) {
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+ MESSAGE_IMAGE_PATH_STRING
					+ "=?"
					+ " WHERE "
					+ MESSAGE_PACKET_ID_STRING + "=?";

			db.execSQL(sql, new Object[] { imagePath, packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新消息已读人员列表，未读列表为空时置为已读
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 */
	public synchronized void updateMessageReadids(String username,
			String packetId, String read_ids) {
		// Stores read_ids as given. When the JSON has a non-null "noreadlist" array, its length is
		// stored as text in noread_count. For example, {"noreadlist":["a","b"]} stores "2", and an
		// empty array also sets the status to STATUS_READED. Invalid JSON throws before the
		// update, so nothing is written.
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			ContentValues values = new ContentValues();
			values.put(MESSAGE_READ_IDS, read_ids);
			if (!TextUtils.isEmpty(read_ids)) {
				JSONObject jsonobject = new JSONObject(read_ids);
				if (jsonobject.has("noreadlist")
						&& !jsonobject.isNull("noreadlist")) {
					values.put(MESSAGE_NOREAD_COUNT,
							"" + jsonobject.getJSONArray("noreadlist").length());
					if (jsonobject.getJSONArray("noreadlist").length() == 0) {
						values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_READED.ordinal());
					}
				}
			}
			db.update(tableName, values, MESSAGE_PACKET_ID_STRING + "=?",
					new String[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新消息发送时间
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 */
	public void updateMessageSendTime(String username, String packetId,
			long time) {
		// Overwrites time for the given packetid, which changes where the message sorts in every
		// time-ordered query.
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			ContentValues values = new ContentValues();
			values.put(MESSAGE_TIME_LONG, time);

			db.update(tableName, values, MESSAGE_PACKET_ID_STRING + "=?",
					new String[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * snaptime is a text column, so the value is bound as a string.
	 */
	public void updateMessageSnaptime(String username, String packetId,
			String snaptime) {
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+ MESSAGE_SNAP_TIME
					+ "=?"
					+ " WHERE "
					+ MESSAGE_PACKET_ID_STRING + "=?";

			db.execSQL(sql, new Object[] { snaptime, packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新消息发送状态为STATUS_ARRIVED
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 */
	public void updateMessageStatusArrived(String username, String packetId) {
		// Any status except STATUS_READED becomes STATUS_ARRIVED, so a read message is never moved
		// back to arrived.
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+ MESSAGE_SEND_STATUS_INT
					+ "="
					+ SendStatus.STATUS_ARRIVED.ordinal()
					+ " WHERE "
					+ MESSAGE_PACKET_ID_STRING
					+ "=?"
					+ " AND "
					+ MESSAGE_SEND_STATUS_INT
					+ "<>"
					+ SendStatus.STATUS_READED.ordinal();

			db.execSQL(sql, new Object[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * Only STATUS_DRAFT becomes STATUS_ERROR, so a message that has already advanced keeps its
	 * status.
	 */
	public void updateMessageStatusError(String username, String packetId) {
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+ MESSAGE_SEND_STATUS_INT
					+ "="
					+ SIXmppMessage.SendStatus.STATUS_ERROR.ordinal()
					+ " WHERE "
					+ MESSAGE_PACKET_ID_STRING
					+ "=?"
					+ " AND "
					+ MESSAGE_SEND_STATUS_INT
					+ "="
					+ SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal();

			db.execSQL(sql, new Object[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * Looks up the message's time and returns when it is 0 or the message is absent. Otherwise
	 * every sent message in STATUS_SENT or STATUS_ARRIVED at or before that time becomes
	 * STATUS_READED, so a read receipt for one message also marks the earlier ones.
	 */
	public void updateMessageStatusReaded(String username, String packetId) {
		Cursor cursor = null;
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			// 获取指定包ID的消息时间(long)
			cursor = db.rawQuery("select " + MESSAGE_TIME_LONG + " from "
					+ tableName + " where " + MESSAGE_PACKET_ID_STRING
					+ " = ?", new String[] { packetId });
			long msgDate = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					msgDate = cursor.getLong(0);
				}
			}

			if (msgDate == 0) {
				return;
			}

			db.execSQL("update "
					+ tableName
					+ " set "
					+ MESSAGE_SEND_STATUS_INT
					+ "="
					+ SendStatus.STATUS_READED.ordinal()
					+ " where ("
					+ MESSAGE_SEND_STATUS_INT
					+ " = "
					+ SendStatus.STATUS_SENT.ordinal()
					+ " or "
					+ MESSAGE_SEND_STATUS_INT
					+ " = "
					+ SendStatus.STATUS_ARRIVED.ordinal()
					+ ")"
					+ " and "
					+ MESSAGE_TIME_LONG
					+ " <= "
					+ msgDate
					+ " and "
					+ MESSAGE_SOURCE_TYPE_INT
					+ " = "
					+ SourceType.SEND_MESSAGE.ordinal());

		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Sets STATUS_SENT unless the row is already STATUS_ARRIVED or STATUS_READED, so the status is
	 * never moved backwards.
	 */
	public void updateMessageStatusSended(String username, String packetId) {
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+ MESSAGE_SEND_STATUS_INT
					+ "="
					+ SIXmppMessage.SendStatus.STATUS_SENT.ordinal()
					+ " WHERE "
					+ MESSAGE_PACKET_ID_STRING
					+ "=?"
					+ " AND "
					+ MESSAGE_SEND_STATUS_INT
					+ "<>"
					+ SIXmppMessage.SendStatus.STATUS_ARRIVED.ordinal()
					+

					" AND " + MESSAGE_SEND_STATUS_INT + "<>"
					+ SIXmppMessage.SendStatus.STATUS_READED.ordinal();

			db.execSQL(sql, new Object[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新消息状态为未读
	 * 
	 */
	public synchronized void updateMessageStatusUnReaded(String username,
			SIXmppMessage message, SIXmppThreadInfo.Type type) {
		// Sets newmsgflag to '1' in the row, then updates the thread through insertThread's
		// existing-thread path. That path increments newmsgcount only when the passed object's
		// newMsgFlag is "1", and it may also set at_state.
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+ MESSAGE_NEW_MSG_FLAG
					+ "= '1'"
					+ " WHERE "
					+ MESSAGE_PACKET_ID_STRING + "=?";

			db.execSQL(sql, new Object[] { message.id });

			insertThread(true, username, username, message, type);

		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新缩略图路径
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 * @param thumbnailPath
	 *            : 缩略图路径
	 */
	public void updateMessageThumbnailPath(String username, String packetId,
			String thumbnailPath) {
		// Overwrites thumbnailpath for the given packetid without touching the other columns.
		try {
			String sql = "UPDATE "
					+ MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()))
					+ " SET "
					+

					MESSAGE_THUMBNAIL_PATH_STRING + "=?"
					+ " WHERE "
					+

					MESSAGE_PACKET_ID_STRING + "=?";

			db.execSQL(sql, new Object[] { thumbnailPath, packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 修改消息为未点击
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 */
	public synchronized void updateMessageUnClicked(String username,
			String packetId) {
		// Sets clicked to '1' by packetid. If the update fails, the column is added to every
		// message table that lacks it, and this update is not retried.
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			ContentValues values = new ContentValues();
			values.put(MESSAGE_CLICKED, "1");

			db.update(tableName, values, MESSAGE_PACKET_ID_STRING + "=?",
					new String[] { packetId });
		} catch (Throwable e) {
			Log.logThrowable(e);
			addMsgColumnClicked(db);
		}
	}

	/**
	 * 更新消息的催办状态 通过消息包id和当前要更新的催办状态值发起更新
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @param packetId
	 *            : 消息对应的PacketId
	 * @param status
	 *            ：当前要更新成为的催办状态 ----这里只处理：更新成为催办
	 */
	public synchronized void updateMessageUrgeStatus(String username,
			String packetId, SIXmppMessage.UrgeStatus status) {
		// UNURGE returns without writing. URGE adds a condition that the row is currently UNURGE,
		// so urging an already urged message updates 0 rows. Other values update unconditionally.
		try {
			if (status.ordinal() == SIXmppMessage.UrgeStatus.UNURGE.ordinal())

			{
				return;// 如果是要更新为非催办状态--则直接返回
			}

			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(username.getBytes()));

			ContentValues values = new ContentValues();
			values.put(MESSAGE_URGE_STATUS_INT, status.ordinal());

			// 支持拼接更新的where条件
			StringBuffer whereClause = new StringBuffer();
			whereClause.append(MESSAGE_PACKET_ID_STRING).append("=?");

			String[] whereArgs = { packetId };

			// The URGE case has no break and falls into default, which only breaks.
			switch (status) {
			case URGE:

			{

				whereClause.append(" and ").append(MESSAGE_URGE_STATUS_INT)
						.append("=").append(SIXmppMessage.UrgeStatus.UNURGE.ordinal());

			}

			default:

				break;

			}
			db.update(tableName, values, whereClause.toString(), whereArgs);

		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 通过图片文件ID更新195类型消息的图片名称和路径
	 * 
	 * @param userName
	 *            : 会话对应的登陆名
	 * @param msg
	 *            : 临时消息对象，保存了图片文件ID、名称和路径
	 * @return 更新的行数
	 */
	public int updateMessageUserFriendAuth(String userName, SIXmppMessage msg) {
		// Matches rows by imageid and Type_195, not by packetid, so several rows can change.
		// imagename is always written, even as null, while imagepath is written only when
		// non-empty. Returns the number of rows updated, or 0 on failure.
		try {
			String tableName = MESSAGE_TABLE_NAME_STRING
					+ MD5.bytes2hex(MD5.md5(userName.getBytes()));

			ContentValues values = new ContentValues();
			values.put(MESSAGE_IMAGE_NAME_STRING, msg.imageName);
			if (!TextUtils.isEmpty(msg.imagePath)) {
				values.put(MESSAGE_IMAGE_PATH_STRING, msg.imagePath);
			}
			return db.update(tableName, values, MESSAGE_IMAGE_ID_STRING
					+ "=? and " + MESSAGE_CONTENT_TYPE_INT + "=?",
					new String[] {
							msg.imageFileId,
							String.valueOf(SIXmppMessage.ContentType.Type_195
									.ordinal()) });
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return 0;
	}

	/**
	 * 更新会话中的所有未读消息为已读
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @return 被更新的消息列表
	 */
	public ArrayList<SIXmppMessage> updateRecvMsgView(String username) {
		// Reads every unread received message, then clears their flags and sets the thread's
		// newmsgcount to 0. The returned objects still carry the newMsgFlag they had when read.
		ArrayList<SIXmppMessage> msgList = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String tmpUsername = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUsername);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUsername;

			// The ordinal is quoted, but the sourcetype column has integer affinity, so SQLite
			// compares it as a number and it still matches.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " where "
					+ MESSAGE_NEW_MSG_FLAG + " = '1' and "
					+ MESSAGE_SOURCE_TYPE_INT + " = '"
					+ SourceType.RECEIVE_MESSAGE.ordinal() + "'", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								mUsername);
						msgList.add(msg);
					} while (cursor.moveToNext());
				}
			}
			ContentValues values = new ContentValues();
			values.put(MESSAGE_NEW_MSG_FLAG, "0");
			db.update(tableName, values, MESSAGE_NEW_MSG_FLAG + " = ?"
					+ " and " + MESSAGE_SOURCE_TYPE_INT + " = ?", new String[] {
					"1",
					"" + SourceType.RECEIVE_MESSAGE.ordinal() });

			updNewMsgCount(username, 0);

		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return msgList;
	}

	/**
	 * 将会话中指定时间之前状态为STATUS_SENT的发送消息更新为STATUS_ARRIVED
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @return List<SIXmppMessage> : 被更新的消息列表
	 */
	public List<SIXmppMessage> updateSendMsgArrived(String username, String maxTime) {
		// Sent messages in STATUS_SENT with time at or before maxTime become STATUS_ARRIVED. The
		// returned objects have their status changed in memory to match.
		List<SIXmppMessage> messageList = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String tmpUsername = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUsername);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUsername;

			cursor = db.rawQuery("SELECT * FROM " + tableName + " where ("
							+ MESSAGE_SEND_STATUS_INT + " = "
							+ SendStatus.STATUS_SENT.ordinal() + ")"
							+ " and " + MESSAGE_TIME_LONG + " <= ?" +
							" and " + MESSAGE_SOURCE_TYPE_INT
							+ " = " + SourceType.SEND_MESSAGE.ordinal()

					, new String[] { maxTime });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								mUsername);
						msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
						messageList.add(msg);
					} while (cursor.moveToNext());
				}
			}

			// 更新状态
			ContentValues values = new ContentValues();

			values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_ARRIVED.ordinal());

			db.update(tableName, values, "(" + MESSAGE_SEND_STATUS_INT
							+ " = ?) and " + MESSAGE_TIME_LONG + " <= ? and "
							+ MESSAGE_SOURCE_TYPE_INT + " = ?",
					new String[] { "" + SendStatus.STATUS_SENT.ordinal(), maxTime,
							"" + SourceType.SEND_MESSAGE.ordinal() });

		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return messageList;
	}

	/**
	 * 将会话中状态为STATUS_SENT和STATUS_ARRIVED的发送消息更新为已读
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @return ArrayList<SIXmppMessage> = 被更新的消息列表
	 */
	public ArrayList<SIXmppMessage> updateSendMsgReaded(String username) {
		// Every sent message in STATUS_SENT or STATUS_ARRIVED becomes STATUS_READED. The returned
		// objects are changed in memory to match.
		ArrayList<SIXmppMessage> msgList = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String tmpUsername = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUsername);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUsername;

			cursor = db.rawQuery("SELECT * FROM " + tableName + " where ("
					+ MESSAGE_SEND_STATUS_INT + " = "
					+ SendStatus.STATUS_ARRIVED.ordinal() + " or "
					+ MESSAGE_SEND_STATUS_INT + " = "
					+ SendStatus.STATUS_SENT.ordinal() + ") and "
					+ MESSAGE_SOURCE_TYPE_INT + " = "
					+ SourceType.SEND_MESSAGE.ordinal(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								mUsername);
						msg.status = SIXmppMessage.SendStatus.STATUS_READED;
						msgList.add(msg);
					} while (cursor.moveToNext());
				}
			}

			// 更新状态
			ContentValues values = new ContentValues();
			values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_READED.ordinal());
			db.update(tableName, values, "(" + MESSAGE_SEND_STATUS_INT
					+ " = ? or " + MESSAGE_SEND_STATUS_INT + " = ?) and "
					+ MESSAGE_SOURCE_TYPE_INT + " = ?", new String[] {
					"" + SendStatus.STATUS_SENT.ordinal(),
					"" + SendStatus.STATUS_ARRIVED.ordinal(),
					"" + SourceType.SEND_MESSAGE.ordinal() });

		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return msgList;
	}

	/**
	 * 更新会话信息
	 * 
	 * @param threadId
	 *            : 会话对应的登陆名
	 * @param nickname
	 *            : 更新后的昵称
	 */
	public void updateThread(String threadId, String nickname, SIXmppThreadInfo.Type type) {
		// Updates the nickname and type. A null type is stored as "", which queryThread and
		// queryAllThreads treat as unknown and infer.
		try {
			String[] args = { threadId };
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NICKNAME_STRING, nickname);
			if (type == null) {
				values.put(IM_THREAD_TYPE, "");
			} else {
				values.put(IM_THREAD_TYPE, "" + type.ordinal());
			}
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + " = ?", args);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 更新会话的@消息状态
	 * 
	 * @param threadId
	 * @param atStatus
	 * 
	 */
	public void updateThreadAtStatus(String threadId, int atStatus) {
		// Overwrites at_state with any value, including 0, which insertThread never writes for an
		// existing thread.
		try {
			String[] args = { threadId };
			ContentValues values = new ContentValues();
			values.put(IM_THREAD_AT_STATE, atStatus);
			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + " = ?", args);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * Adds the clicked column to one named table only. The SQLiteDatabase overload repairs every
	 * message table.
	 */
	private void addMsgColumnClicked(String tableName) {
		addColumn(tableName, MESSAGE_CLICKED, MESSAGE_CLICKED_COLUMNTYPE);
	}

	/**
	 * 查询保存到通讯录的群
	 * */
	private ArrayList<SIXmppGroupInfo> getContactGroup(SQLiteDatabase db) {
		// Returns groups whose save column is '1', or an empty list when there are none or on
		// error. It takes the handle as a parameter because onUpgrade15 calls it during upgrade.
		Cursor cursor = null;
		ArrayList<SIXmppGroupInfo> contactGroupList = new ArrayList<SIXmppGroupInfo>();
		try {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append(IM_GROUP_ID);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_NAME);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_OWNER);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_MEMBERS);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_GROUP_ROOMTYPE);
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(IM_GROUP_TABLE_NAME_STRING);
			sqlBuffer.append(" WHERE ").append(IM_GROUP_SAVETOCONTACT)
					.append(" = '1'");
			cursor = db.rawQuery(sqlBuffer.toString(), null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactGroupList = new ArrayList<SIXmppGroupInfo>(
							cursor.getCount());
					do {
						SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
						groupInfo.groupid = cursor.getString(0);
						groupInfo.name = cursor.getString(1);
						groupInfo.parseOwnerFromStr(cursor.getString(2));
						groupInfo.parseMemberFromStr(cursor.getString(3));
						groupInfo.setRoomtypeFromDB(cursor.getString(4));
						contactGroupList.add(groupInfo);
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return contactGroupList;
	}

	/**
	 * 设置会话未读消息数量
	 * 
	 * @param threadid
	 *            : 会话id
	 * @param count
	 *            : 未读消息数量
	 */
	public void updNewMsgCount(String threadid, int count) {
		// Sets newmsgcount to the given value without recounting the message flags.
		try {

			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NEWMSGCOUNT, count);

			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + "=?", new String[] { threadid });

		} catch (Throwable e) {
			Log.logThrowable(e);
		}
	}

	/**
	 * 重新统计并更新会话未读消息数量
	 * 
	 * @param threadid
	 *            : 会话id
	 * @return int 更新后的值
	 */
	public int updNewMsgCount(String threadid) {
		// Recounts unread received messages from the newmsgflag column and stores the result. The
		// count is returned even when the store fails; a failed count gives 0.
		int count = 0;
		try {

			count = qryNewMsgCount(db, threadid);

			ContentValues values = new ContentValues();
			values.put(IM_THREAD_NEWMSGCOUNT, count);

			db.update(IM_THREAD_TABLE_NAME_STRING, values,
					IM_THREAD_ID_STRING + "=?", new String[] { threadid });

		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return count;
	}

	/**
	 * 查询指定消息及其之后的消息条数
	 * 
	 * @param username
	 *            : 会话ID
	 * @param packetId
	 *            : 消息id
	 * @return int : 消息条数
	 */
	public synchronized int queryMsgCount(String username, String packetId) {
		// Counts rows whose _id is at least the largest _id carrying packetId, that is, the
		// message and every row inserted after it. For example, if the message has _id 10 and the
		// table runs to _id 14, the result is 5. An unknown packetId makes the subquery NULL and
		// the count 0.
		int count = 0;
		Cursor cursor = null;
		try {
			String tmpUserName = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUserName);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUserName;

			String sql = "SELECT count(" + MESSAGE_KEY_ID + ") FROM "
					+ tableName + " where " + MESSAGE_KEY_ID + " >= "
					+ "(select max(" + MESSAGE_KEY_ID + ") from " + tableName
					+ " where " + MESSAGE_PACKET_ID_STRING + " = ? )";

			cursor = db.rawQuery(sql, new String[] { packetId });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	/**
	 * 设置或取消单个会话置顶
	 * */
	public synchronized void setChatTop(ChatTop top) {
		// Inserts the chat id when pinning and deletes it when unpinning, each only when needed,
		// so repeated calls change nothing. An existing pin keeps its createtime.
		createChatTop(); // 先创建一次，防止创建不成功
		Cursor cursor = null;
		try {
			cursor = db.query(IM_CHAT_TOP_TABLE, new String[] { "chatid" },
					"chatid=?", new String[] { top.relChatId }, null, null,
					null);
			int count = (cursor == null ? 0 : cursor.getCount());// 是否存在

			if (top.isTop()) {// 置顶
				if (count == 0) {// 没有，插入一个
					ContentValues values = new ContentValues();
					values.put("chatid", top.relChatId);
					values.put("createtime", top.createTime);

					db.insert(IM_CHAT_TOP_TABLE, null, values);
				}
			} else { // 取消置顶
				if (count != 0) {// 存在，删除一个
					String whereClause = "chatid=?";
					String[] whereArgs = new String[] { top.relChatId };
					db.delete(IM_CHAT_TOP_TABLE, whereClause, whereArgs);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 设置或取消单个会话消息免打扰
	 * */
	public synchronized void setChatNodisturb(ChatNodisturb c) {
		// Keyed on chatid and chattype. Enabling an entry that already exists does not update its
		// start or end time.
		createChatNodisturbTable(); // 先创建一次，防止创建不成功
		Cursor cursor = null;
		try {
			cursor = db.query(IM_CHAT_NODISTURB_TABLE,
					new String[] { "chatid" }, "chatid=? and chattype=?",
					new String[] { c.chatId, c.chatType }, null, null, null);
			int count = (cursor == null ? 0 : cursor.getCount());// 是否存在
			if (c.isNodisturb()) {// 设置
				if (count == 0) {// 没有，插入
					ContentValues values = new ContentValues();
					values.put("chatid", c.chatId);
					values.put("chattype", c.chatType);
					values.put("starttime", c.startTime);
					values.put("endtime", c.endTime);
					db.insert(IM_CHAT_NODISTURB_TABLE, null, values);
				}
			} else { // 取消
				if (count != 0) {// 存在，清除
					String whereClause = "chatid=? and chattype=?";
					String[] whereArgs = new String[] { c.chatId, c.chatType };
					db.delete(IM_CHAT_NODISTURB_TABLE, whereClause, whereArgs);
				}
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 更新会话中不晚于给定时间的所有未读消息为已读
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @return 被更新的消息列表
	 */
	public ArrayList<SIXmppMessage> updateRecvMsgView(String username,
			String maxTime) {
		// Like the single-argument overload, but limited to messages at or before maxTime. It
		// leaves newmsgcount unchanged; updNewMsgCount(threadid) recomputes the counter from the
		// flags.
		ArrayList<SIXmppMessage> msgList = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String tmpUsername = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUsername);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUsername;

			cursor = db.rawQuery("SELECT * FROM " + tableName + " where "
							+ MESSAGE_NEW_MSG_FLAG + " = '1'"
							+ " and " + MESSAGE_TIME_LONG + " <= ?"
							+ " and " + MESSAGE_SOURCE_TYPE_INT + " = "
							+ SourceType.RECEIVE_MESSAGE.ordinal() + ""
					, new String[] { maxTime });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								mUsername);
						msgList.add(msg);
					} while (cursor.moveToNext());
				}
			}
			ContentValues values = new ContentValues();
			values.put(MESSAGE_NEW_MSG_FLAG, "0");
			db.update(tableName, values, MESSAGE_NEW_MSG_FLAG + " = ?"
					+ " and " + MESSAGE_TIME_LONG + " <= ?" + " and "
					+ MESSAGE_SOURCE_TYPE_INT + " = ?", new String[] {
					"1", maxTime,
					"" + SourceType.RECEIVE_MESSAGE.ordinal() });
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return msgList;
	}

	/**
	 * 将会话中不晚于给定时间、状态为STATUS_SENT和STATUS_ARRIVED的发送消息更新为已读
	 * 
	 * @param username
	 *            : 会话对应的登陆名
	 * @return List<SIXmppMessage> = 被更新的消息列表
	 */
	public List<SIXmppMessage> updateSendMsgReaded(String username,
			String maxTime) {
		// Sent messages in STATUS_SENT or STATUS_ARRIVED at or before maxTime become
		// STATUS_READED, and the returned objects are changed in memory to match.
		List<SIXmppMessage> msgList = new ArrayList<SIXmppMessage>();
		Cursor cursor = null;
		try {
			String tmpUsername = MD5.bytes2hex(MD5.md5(username.getBytes()));
			createTableBeforInsert(db, tmpUsername);

			String tableName = MESSAGE_TABLE_NAME_STRING + tmpUsername;

			cursor = db.rawQuery("SELECT * FROM " + tableName + " where ("
							+ MESSAGE_SEND_STATUS_INT + " = "
							+ SendStatus.STATUS_SENT.ordinal()
							+ " or " + MESSAGE_SEND_STATUS_INT + " = "
							+ SendStatus.STATUS_ARRIVED.ordinal() + ") and "
							+ MESSAGE_TIME_LONG + " <= ? and "
							+ MESSAGE_SOURCE_TYPE_INT + " = "
							+ SourceType.SEND_MESSAGE.ordinal()

					, new String[] { maxTime });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SIXmppMessage msg = cursor2Message(username, cursor,
								mUsername);
						msg.status = SIXmppMessage.SendStatus.STATUS_READED;
						msgList.add(msg);
					} while (cursor.moveToNext());
				}
			}

			// 更新状态
			ContentValues values = new ContentValues();
			values.put(MESSAGE_SEND_STATUS_INT, SendStatus.STATUS_READED.ordinal());
			db.update(tableName, values, "(" + MESSAGE_SEND_STATUS_INT
					+ " = ? or " + MESSAGE_SEND_STATUS_INT + " = ?) and "
					+ MESSAGE_TIME_LONG + " <= ?" + " and "
					+ MESSAGE_SOURCE_TYPE_INT + " = ?", new String[] {
					"" + SendStatus.STATUS_SENT.ordinal(),
					"" + SendStatus.STATUS_ARRIVED.ordinal(), maxTime,
					"" + SourceType.SEND_MESSAGE.ordinal() });
		} catch (Throwable e) {
			Log.logThrowable(e);
		} finally {
			closeCursor(cursor);
		}
		return msgList;
	}

	/**
	 * 查询所有会话列表
	 * 
	 * @return ArrayList<SIXmppThreadInfo> = 会话列表
	 */
	private synchronized ArrayList<SIXmppThreadInfo> queryAllThreads(
			SQLiteDatabase db) {
		// Upgrade-time variant that reads only id, nickname and type through the passed handle.
		// For an unknown type its fallback calls group_isGroup, which reads through the db field
		// instead.
		Cursor cursor = null;
		ArrayList<SIXmppThreadInfo> threads = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			sqlBuffer.append(IM_THREAD_ID_STRING);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_THREAD_NICKNAME_STRING);
			sqlBuffer.append(", ");
			sqlBuffer.append(IM_THREAD_TYPE);
			sqlBuffer.append(" FROM ");
			sqlBuffer.append(IM_THREAD_TABLE_NAME_STRING);
			cursor = db.rawQuery(sqlBuffer.toString(), null);
			threads = new ArrayList<SIXmppThreadInfo>();
			if (cursor.moveToFirst()) {
				do {
					SIXmppThreadInfo info = new SIXmppThreadInfo();
					info.username = cursor.getString(0);
					info.nickname = cursor.getString(1);
					String type = cursor.getString(2);
					if (("" + Type.GROUP.ordinal()).equals(type)) {
						info.type = Type.GROUP;
					} else if (("" + Type.BATCH.ordinal()).equals(type)) {
						info.type = Type.BATCH;
					} else if (("" + Type.P2P.ordinal()).equals(type)) {
						info.type = Type.P2P;
					} else {
						if (group_isGroup(info.username)) {
							info.type = Type.GROUP;
						} else if (info.username.indexOf(",") > -1) {
							info.type = Type.BATCH;
						} else {
							info.type = Type.P2P;
						}
					}
					threads.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		} finally {
			closeCursor(cursor);
		}
		return threads;
	}
}

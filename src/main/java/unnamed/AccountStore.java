/*
 * Keeps every login account saved on this device in one table of a shared, non-user database,
 * keyed by account. Writes go through upsert, which updates the row and inserts one only when none
 * matched, or through plain updates that never add rows. Reads go through query, which maps rows
 * to AccountInfo with the latest login first. The partial writers each touch only their own
 * columns, so several calls build up one row over time.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 本机保存的登录账号, 存在账号库(不属于某个用户)的 account 表中.
 */
public class AccountStore {

    /**
     * The name handed to DatabaseManager. Every instance opens the same account database,
     * whichever user is logged in.
     */
    private static final String DB_KEY = "accounts";
    private static final String TABLE = "account";
    private final SQLiteDatabase db;

    public AccountStore() {
        db = DatabaseManager.getInstance().getDatabase(DB_KEY);
        // Creates the table on first use. The account column is the primary key, which is why
        // upsert can match rows by account alone.
        db.execSQL("create table if not exists " + TABLE + " (account text primary key, username text, "
                + "password text, country_code text, mobile text, login_type text, account_type text, "
                + "save_password text, auto_login text, login_status text, head_timestamp text, labels text, "
                + "last_login_time text, device_code text, grant_code text, ticket text, reg_status text, "
                + "reg_from text)");
    }

    /**
     * Stores empty text instead of null for every written column. Because of this,
     * getLoginAccounts has to filter out both null and ''.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** 更新该账号的给出的各列, 没有该账号时插入一行 */
    private synchronized void upsert(String account, ContentValues values) {
        if (account == null) {
            return;
        }
        if (db.update(TABLE, values, "account=?", new String[]{account}) == 0) {
            values.put("account", account);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Leaves out password, last_login_time, device_code and the registration columns, so
     * addAccount keeps whatever those columns already hold.
     */
    private ContentValues fromSession(UserSession s) {
        ContentValues v = new ContentValues();
        v.put("username", nullToEmpty(s.getUsername()));
        v.put("mobile", nullToEmpty(s.getMobile()));
        v.put("country_code", nullToEmpty(s.getCountryCode()));
        v.put("login_type", nullToEmpty(s.getLoginType()));
        v.put("account_type", nullToEmpty(s.getAccountType()));
        v.put("save_password", nullToEmpty(s.getSavePassword()));
        v.put("auto_login", nullToEmpty(s.getAutoLogin()));
        v.put("login_status", nullToEmpty(s.getLoginStatus()));
        v.put("head_timestamp", nullToEmpty(s.getHeadTimestamp()));
        v.put("labels", nullToEmpty(s.getLabels()));
        return v;
    }

    public void addAccount(UserSession session) {
        // Keyed by the session username, which serves as the account key.
        upsert(session.getUsername(), fromSession(session));
    }

    public void updateAccount(UserSession session) {
        addAccount(session);
    }

    /**
     * Sets last_login_time, which is what puts the account into getLoginAccounts.
     */
    public void addLoginAccount(String account, String countryCode, String lastLoginTime, String loginType,
                                String accountType, String username) {
        ContentValues v = new ContentValues();
        v.put("country_code", nullToEmpty(countryCode));
        v.put("last_login_time", nullToEmpty(lastLoginTime));
        v.put("login_type", nullToEmpty(loginType));
        v.put("account_type", nullToEmpty(accountType));
        v.put("username", nullToEmpty(username));
        upsert(account, v);
    }

    public void updateLoginAccount(String lastLoginTime, String password, String countryCode, String account,
                                   String loginType, String accountType, String username) {
        // The upsert runs first so a row exists, because updatePassword only updates and never
        // inserts.
        addLoginAccount(account, countryCode, lastLoginTime, loginType, accountType, username);
        updatePassword(password, account, username);
    }

    /**
     * Never inserts a row. When a username is given, rows whose username matches are updated too,
     * so more than one row can get the password.
     */
    public void updatePassword(String password, String account, String username) {
        ContentValues v = new ContentValues();
        v.put("password", nullToEmpty(password));
        if (username == null || username.length() == 0) {
            db.update(TABLE, v, "account=?", new String[]{nullToEmpty(account)});
        } else {
            db.update(TABLE, v, "account=? or username=?", new String[]{nullToEmpty(account), nullToEmpty(username)});
        }
    }

    public void updateUsername(String account, String username) {
        ContentValues v = new ContentValues();
        v.put("username", nullToEmpty(username));
        db.update(TABLE, v, "account=?", new String[]{nullToEmpty(account)});
    }

    public void updateHeadTimestamp(String timestamp, String account) {
        ContentValues v = new ContentValues();
        v.put("head_timestamp", nullToEmpty(timestamp));
        db.update(TABLE, v, "account=?", new String[]{nullToEmpty(account)});
    }

    /**
     * Matches on the username column, not on account.
     */
    public void updateLabels(String labels, String username) {
        ContentValues v = new ContentValues();
        v.put("labels", nullToEmpty(labels));
        db.update(TABLE, v, "username=?", new String[]{nullToEmpty(username)});
    }

    /**
     * The mobile is used as the row key. A null mobile makes upsert store nothing.
     */
    public void saveRegisterInfo(String mobile, String password, String grantCode, String ticket, String regStatus,
                                 String from) {
        ContentValues v = new ContentValues();
        v.put("mobile", nullToEmpty(mobile));
        v.put("password", nullToEmpty(password));
        v.put("grant_code", nullToEmpty(grantCode));
        v.put("ticket", nullToEmpty(ticket));
        v.put("reg_status", nullToEmpty(regStatus));
        v.put("reg_from", nullToEmpty(from));
        upsert(mobile, v);
    }

    private List<AccountInfo> query(String where, String[] args) {
        // Sorts last_login_time as text. Fixed-width times such as yyyy-MM-dd HH:mm:ss sort this
        // way in time order. Columns are looked up by name, and any column not mapped here is not
        // read.
        return DatabaseManager.readRows(() -> db.query(TABLE, null, where, args, null, null, "last_login_time desc"), c -> {
            AccountInfo a = new AccountInfo();
            a.account = c.getString(c.getColumnIndex("account"));
            a.username = c.getString(c.getColumnIndex("username"));
            a.mobile = c.getString(c.getColumnIndex("mobile"));
            a.loginType = c.getString(c.getColumnIndex("login_type"));
            a.accountType = c.getString(c.getColumnIndex("account_type"));
            a.savePassword = c.getString(c.getColumnIndex("save_password"));
            a.autoLogin = c.getString(c.getColumnIndex("auto_login"));
            a.loginStatus = c.getString(c.getColumnIndex("login_status"));
            a.headTimestamp = c.getString(c.getColumnIndex("head_timestamp"));
            a.lastLoginTime = c.getString(c.getColumnIndex("last_login_time"));
            return a;
        });
    }

    public List<AccountInfo> getAccounts() {
        return query(null, null);
    }

    /** 登录过的账号, 最近登录的在前 */
    public List<AccountInfo> getLoginAccounts() {
        return query("last_login_time is not null and last_login_time <> ''", null);
    }

    /** 账号以该登录方式最近一次登录(验证)的时间, 没有时为空串 */
    public String getLastVerifyTime(String account, String loginType) {
        // Account is the primary key, so there is at most one row. Empty text comes back when
        // there is no row or when its login_type differs.
        List<AccountInfo> list = query("account=? and login_type=?", new String[]{nullToEmpty(account), nullToEmpty(loginType)});
        return list.isEmpty() ? "" : nullToEmpty(list.get(0).lastLoginTime);
    }

    /** 账号在本机的设备码, 第一次取时生成 */
    public synchronized String getDeviceCode(String account) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"device_code"}, "account=?", new String[]{nullToEmpty(account)}, null, null, null);
            if (c.moveToFirst() && c.getString(0) != null && c.getString(0).length() > 0) {
                return c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A random UUID with its 4 dashes removed, which leaves 32 hex characters. When account is
        // null, upsert stores nothing, so the code is returned but a later call makes a new one.
        String code = UUID.randomUUID().toString().replace("-", "");
        ContentValues v = new ContentValues();
        v.put("device_code", code);
        upsert(account, v);
        return code;
    }
}

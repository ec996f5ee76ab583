package unnamed;

import android.database.Cursor;

import com.ralreno.core.util.DateUtils;
import com.ralreno.oncon.data.NickNameBean;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The nicknames of mobiles, kept in the account's database with their enterprise and the time
 * they were fetched.
 */
public class UserInfoLoader {
    private static final String TABLE = "nickname";
    private final SQLiteDatabase database;

    public UserInfoLoader(String account) {
        database = DatabaseManager.getInstance().getDatabase(account);
        database.execSQL("create table if not exists " + TABLE + " (mobile text primary key, name text, updtime text,"
                + " enter_code text, enter_name text, enter_abbreviation text)");
    }

    /** Tables of version 2.0 lack the enterprise columns; they are added, old rows keep "". */
    public void upgrade() {
        String[] columns = {"enter_code", "enter_name", "enter_abbreviation"};
        for (String column : columns) {
            try {
                database.execSQL("alter table " + TABLE + " add column " + column + " text default ''");
            } catch (Exception e) {
                // the column is already there
            }
        }
    }

    /**
     * [name, update time, enterprise code, enterprise name, enterprise abbreviation]; all "" when
     * the mobile has no row.
     */
    public String[] queryByMobile(String mobile) {
        String[] value = {"", "", "", "", ""};
        Cursor c = database.rawQuery("select name, updtime, enter_code, enter_name, enter_abbreviation from " + TABLE
                + " where mobile = ?", new String[]{mobile});
        try {
            if (c.moveToFirst()) {
                for (int i = 0; i < value.length; i++) {
                    value[i] = c.isNull(i) ? "" : c.getString(i);
                }
            }
        } finally {
            c.close();
        }
        return value;
    }

    /** The account's own nickname: see queryByMobile. */
    public String[] getNicknameInfo(String mobile) {
        return queryByMobile(mobile);
    }

    public void save(NickNameBean bean) {
        database.execSQL("replace into " + TABLE + " (mobile, name, updtime, enter_code, enter_name, enter_abbreviation)"
                + " values (?, ?, ?, ?, ?, ?)", new Object[]{bean.mobile, nullToEmpty(bean.name), nullToEmpty(bean.updTime),
                nullToEmpty(bean.enterCode), nullToEmpty(bean.enterName), nullToEmpty(bean.enterAbbreviation)});
    }

    public void saveNickname(String mobile, String name) {
        NickNameBean bean = new NickNameBean();
        bean.mobile = mobile;
        bean.name = name;
        bean.updTime = DateUtils.getCurrentDateTime("-", ":");
        save(bean);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}

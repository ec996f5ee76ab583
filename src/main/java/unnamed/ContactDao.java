/*
 * Reads the phone's contacts (display name and number) from the Android contacts provider once. It
 * keeps them in a static list shared by the singleton and answers lookups by number or text from
 * that list. Numbers are normalized to digits without a China prefix both when loaded and when
 * queried, so both sides of a comparison use the same form. The list loads on the first lookup and
 * again after clearAll. Loading runs under the class lock, the same lock getInstance and clearAll
 * hold.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.FriendData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 手机通讯录中的联系人(姓名、号码). 第一次用到时读入, clearAll 之后重新读.
 */
public class ContactDao {

    private static ContactDao instance;
    /**
     * Static, so clearAll can drop it without an instance; null means it has not been loaded yet
     * or has been cleared.
     */
    private static ArrayList<FriendData> cache;
    private final Context context;

    private ContactDao(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactDao getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDao(context);
        }
        return instance;
    }

    /** 通讯录变化或退出登录时清空缓存 */
    public static synchronized void clearAll() {
        cache = null;
    }

    /** 号码只留数字, 去掉中国区号 */
    private static String normalize(String number) {
        // Examples: "+86 138-0013-8000" becomes "8613800138000", which has 13 digits and starts
        // with 86, so it ends as "13800138000". "008613800138000" loses its first four digits. The
        // length check keeps an 11-digit number that starts with 86. Null becomes "".
        String n = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (n.startsWith("0086")) {
            n = n.substring(4);
        } else if (n.startsWith("86") && n.length() == 13) {
            n = n.substring(2);
        }
        return n;
    }

    private ArrayList<FriendData> all() {
        synchronized (ContactDao.class) {
            return loadAll();
        }
    }

    private ArrayList<FriendData> loadAll() {
        // Returns the cached list itself, so every caller iterates the same instance.
        if (cache != null) {
            return cache;
        }
        ArrayList<FriendData> list = new ArrayList<FriendData>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (c != null && c.moveToNext()) {
                String mobile = normalize(c.getString(1));
                // Rows whose number has no digits are skipped, so every cached entry has a
                // nonempty mobile.
                if (TextUtils.isEmpty(mobile)) {
                    continue;
                }
                FriendData f = new FriendData();
                f.contactName = c.getString(0);
                f.mobile = mobile;
                list.add(f);
            }
            // Assigned only after the whole cursor is read. If the query throws, the partial list
            // is returned but not cached, and the next call queries the provider again.
            cache = list;
        } catch (Exception e) {
            Log.error(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** 号码包含 mobile 的联系人, mobile 为空时为全部, 不含数字时为无 */
    public ArrayList<FriendData> queryFriends(String mobile) {
        String key = normalize(mobile);
        ArrayList<FriendData> list = new ArrayList<FriendData>();
        // Input with text but no digits, such as "abc", matches nothing; null or "" returns every
        // contact.
        if (key.length() == 0 && !TextUtils.isEmpty(mobile)) {
            return list;
        }
        for (FriendData f : all()) {
            // Substring match on the normalized form: key "0013" matches "13800138000".
            if (key.length() == 0 || f.mobile.contains(key)) {
                list.add(f);
            }
        }
        return list;
    }

    public ArrayList<FriendData> getFriends(String mobile) {
        return queryFriends(mobile);
    }

    /** 号码等于 mobile 的联系人 */
    public ArrayList<FriendData> queryByMobile(String mobile) {
        String key = normalize(mobile);
        ArrayList<FriendData> list = new ArrayList<FriendData>();
        for (FriendData f : all()) {
            // Exact match after normalizing both sides, so "+86 13800138000" finds the stored
            // "13800138000".
            if (f.mobile.equals(key)) {
                list.add(f);
            }
        }
        return list;
    }

    public ArrayList<FriendData> findByNumber(String number) {
        return queryByMobile(number);
    }

    public boolean isContact(String mobile) {
        // Null or empty input returns false without loading the contacts.
        return !TextUtils.isEmpty(mobile) && queryByMobile(mobile).size() > 0;
    }

    public boolean hasContact(String mobile) {
        return isContact(mobile);
    }

    /** 姓名或号码包含 key 的联系人, key 为空时为全部 */
    public ArrayList<FriendData> searchContacts(String key) {
        String k = key == null ? "" : key.trim();
        ArrayList<FriendData> list = new ArrayList<FriendData>();
        for (FriendData f : all()) {
            // The trimmed key is used raw, not normalized, so "138 0013" with a space does not
            // match stored digits.
            if (k.length() == 0 || f.mobile.contains(k) || (f.contactName != null && f.contactName.contains(k))) {
                list.add(f);
            }
        }
        return list;
    }

    public ArrayList<FriendData> searchFriends(String key) {
        return searchContacts(key);
    }

    /** 号码 -> 联系人 */
    public LinkedHashMap<String, FriendData> getContacts(String key) {
        LinkedHashMap<String, FriendData> map = new LinkedHashMap<String, FriendData>();
        for (FriendData f : searchContacts(key)) {
            // A later contact with the same number replaces the earlier value, and the key keeps
            // its first position in insertion order.
            map.put(f.mobile, f);
        }
        return map;
    }

    public LinkedHashMap<String, FriendData> getFriendsByMobile(String key) {
        return getContacts(key);
    }
}

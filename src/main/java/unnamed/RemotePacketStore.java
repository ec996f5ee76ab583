/*
 * Saves and restores a packet's public, non-static, non-final String, int, long and boolean fields
 * as one JSON text per coupon id, in a two-column table of the account's database that is created
 * on first use. save and load share the same field list from plainFields.
 */
package unnamed;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Lucky packets received from others, kept in the account's database by coupon id. A packet is
 * stored with its plain fields (texts, numbers, flags) as one JSON row.
 */
public class RemotePacketStore {
    private final String table;
    private final SQLiteDatabase database;

    public RemotePacketStore(String account) {
        this(account, "remote_packet");
    }

    protected RemotePacketStore(String account, String table) {
        this.table = table;
        database = DatabaseManager.getInstance().getDatabase(account);
        // The coupon id is the primary key, so each coupon has at most one row.
        database.execSQL("create table if not exists " + table + " (coupon_id text primary key, data text)");
    }

    public void save(BankCardInfo packet) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : plainFields()) {
                json.put(field.getName(), field.get(packet));
            }
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
            // If reading any field fails, nothing is written, so a stored row is never replaced by
            // a partial one.
            return;
        }
        // replace into overwrites the row of the same coupon id, so saving again keeps only the
        // latest fields.
        database.execSQL("replace into " + table + " (coupon_id, data) values (?, ?)", new Object[]{packet.couponId, json.toString()});
    }

    /** Fills the packet from its stored row, matched on couponId; without a row it stays as it is. */
    public void load(BankCardInfo packet) {
        Cursor c = database.rawQuery("select data from " + table + " where coupon_id = ?", new String[]{packet.couponId});
        try {
            if (!c.moveToFirst()) {
                return;
            }
            JSONObject json = new JSONObject(c.getString(0));
            for (Field field : plainFields()) {
                // Missing keys and JSON nulls leave the field's current value untouched.
                if (json.has(field.getName()) && !json.isNull(field.getName())) {
                    Object v = json.get(field.getName());
                    Class<?> t = field.getType();
                    // Numbers go through getInt or getLong so the JSON number fits the field's
                    // type; for example, a stored 5 sets an int field to 5 and a long field to 5L.
                    field.set(packet, t == int.class ? json.getInt(field.getName()) : t == long.class ? json.getLong(field.getName())
                            : t == boolean.class ? json.getBoolean(field.getName()) : t == String.class ? v.toString() : v);
                }
            }
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        } finally {
            c.close();
        }
    }

    private static java.util.List<Field> plainFields() {
        java.util.List<Field> list = new java.util.ArrayList<Field>();
        // getFields yields public fields only, inherited ones included.
        for (Field field : BankCardInfo.class.getFields()) {
            Class<?> t = field.getType();
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && (t == String.class || t == int.class || t == long.class || t == boolean.class)) {
                list.add(field);
            }
        }
        return list;
    }
}

/*
 * Stores a flat key-value configuration as strings in private shared preferences, and each save
 * replaces the whole set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The server configuration fetched for a not-common app (NotCommonAppChecker), kept across starts.
 */
public class ResultCache {
    private final SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("not_common_app_config", Context.MODE_PRIVATE);

    /** Replaces the stored configuration by the map's entries. */
    public void save(Map<?, ?> map) {
        // clear comes first, so keys absent from the new map are dropped. Entries with a null key
        // or value are skipped, and each kept entry is stored as its String.valueOf text, so 3
        // becomes "3".
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                editor.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        editor.apply();
    }

    public Map<String, String> getAll() {
        HashMap<String, String> all = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            all.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return all;
    }
}

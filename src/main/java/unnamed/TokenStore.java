/*
 * Stores string key-value pairs in the app's private "token_store" preferences and reads them all
 * back as one map of strings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The last gateway tokens, kept across starts so an offline login can restore them.
 */
public class TokenStore {
    private final SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("token_store", Context.MODE_PRIVATE);

    public void put(String key, String value) {
        // apply writes to disk in the background; getAll sees the new value at once even before it
        // is saved.
        prefs.edit().putString(key, value).apply();
    }

    public Map<String, String> getAll() {
        HashMap<String, String> all = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Each value goes through String.valueOf, so an entry that is not a string comes back
            // as its text form.
            all.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return all;
    }
}

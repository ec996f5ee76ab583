package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a named preferences file that carries its own version, in the manner of
 * SQLiteOpenHelper: onCreate runs for a new file, onUpgrade when the stored version is lower.
 */
public abstract class VersionedPrefsHelper {
    private static final String VERSION_KEY = "prefs_version";
    private final Context context;
    private final String name;
    private final int version;

    public VersionedPrefsHelper(Context context, String name, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public SharedPreferences getPreferences() {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        int oldVersion = prefs.getInt(VERSION_KEY, 0);
        if (oldVersion != version) {
            if (oldVersion == 0) {
                onCreate(prefs);
            } else if (oldVersion < version) {
                onUpgrade(prefs, oldVersion, version);
            }
            prefs.edit().putInt(VERSION_KEY, version).commit();
        }
        return prefs;
    }

    public abstract void onCreate(SharedPreferences prefs);

    public abstract void onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion);
}

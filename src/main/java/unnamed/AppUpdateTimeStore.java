/*
 * Stores each app's last update-check time in the private preferences file "app_update_time",
 * keyed by app_id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.PersonAppData;

/**
 * 每个应用上次检查更新的时间.
 */
public class AppUpdateTimeStore {

    private static AppUpdateTimeStore instance;
    private final SharedPreferences prefs;

    private AppUpdateTimeStore(Context context) {
        prefs = context.getSharedPreferences("app_update_time", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized AppUpdateTimeStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateTimeStore(context);
        }
        return instance;
    }

    /** 没检查过时为0 */
    public long getLastCheckTime(PersonAppData app) {
        // Returns 0 for an app never checked.
        return prefs.getLong(app.app_id, 0);
    }

    public void setLastCheckTime(PersonAppData app, long time) {
        // apply writes to disk asynchronously, so the call returns before the write finishes.
        prefs.edit().putLong(app.app_id, time).apply();
    }
}

// Stand-in for the linphone SDK's org.linphone.settings.LinphonePreferences: the SIP settings, kept in the app's shared preferences.
package org.linphone.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class LinphonePreferences {
    private static LinphonePreferences instance;
    private SharedPreferences prefs;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    /**
     * This stub keeps its settings in SharedPreferences, where the SDK's LinphonePreferences reads
     * and writes the core's configuration.
     */
    public void setContext(Context context) {
        prefs = context.getSharedPreferences("linphone_preferences", Context.MODE_PRIVATE);
    }

    public boolean isVideoEnabled() {
        return prefs == null || prefs.getBoolean("video_enabled", true);
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return prefs != null && prefs.getBoolean("auto_accept_video", false);
    }

    public void disableFriendsStorage() {
        if (prefs != null) {
            prefs.edit().putBoolean("friends_storage", false).apply();
        }
    }

    public void destroy() {
        prefs = null;
        instance = null;
    }
}

/*
 * Reads the active network through ConnectivityManager and maps it to a small code, and reads the
 * app's versionName from the package manager. NetworkChecker relies on the code being 0 whenever
 * nothing is connected.
 */
package com.ralreno.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the device that records carry: network type and app version.
 */
class DeviceFacts {

    /** 1 Wi-Fi, 2 mobile data, 0 none or other. */
    @SuppressWarnings("deprecation")
    static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network and an unconnected one all give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any other connected type, such as Ethernet, also gives 0.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}

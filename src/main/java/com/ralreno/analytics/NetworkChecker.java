/*
 * True only for a connected Wi-Fi or mobile network (code 1 or 2).
 */
package com.ralreno.analytics;

import android.content.Context;

class NetworkChecker {

    static boolean isNetworkAvailable(Context context) {
        return DeviceFacts.getNetworkType(context) != 0;
    }
}

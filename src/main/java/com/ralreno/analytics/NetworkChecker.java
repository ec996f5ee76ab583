package com.ralreno.analytics;

import android.content.Context;

class NetworkChecker {

    static boolean isNetworkAvailable(Context context) {
        return ChatThread.getNetworkType(context) != 0;
    }
}

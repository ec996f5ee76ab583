// Stand-in for Huawei HMS push's token source: no HMS Core is present, so there is no token.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static HmsInstanceId instance;

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) instance = new HmsInstanceId();
        return instance;
    }

    /** Returns null: without HMS Core no token is issued. */
    public String getToken(String appId, String scope) { return null; }

    public void deleteToken(String appId, String scope) {}
}

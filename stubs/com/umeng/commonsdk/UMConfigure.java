// Stand-in for Umeng common SDK set-up (UMConfigure): nothing is set up and no OAID is known.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {}

    public static void preInit(Context context, String appKey, String channel) {}

    public static void submitPolicyGrantResult(Context context, boolean granted) {}

    public static void init(Context context, int deviceType, String pushSecret) {}

    /** No OAID is available here, so the listener is never called. */
    public static void getOaid(Context context, OnGetOaidListener listener) {}
}

// Stand-in for OPPO/Heytap push: no Heytap push service is present, so push is unsupported and registration fails.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

public class HeytapPushManager {
    /** Code reported when the push service is missing. */
    private static final int NO_SERVICE = -1;

    public static void init(Context context, boolean debug) {}

    public static boolean isSupportPush(Context context) { return false; }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) callback.onRegister(NO_SERVICE, "push service not available", null, null);
    }

    public static void unRegister() {}

    public static String getRegisterID() { return null; }

    public static void getAppNotificationSwitch(IGetAppNotificationCallBackService callback) {
        if (callback != null) callback.onGetAppNotificationSwitch(NO_SERVICE, NO_SERVICE);
    }

    public static void enableAppNotificationSwitch(ISetAppNotificationCallBackService callback) {
        if (callback != null) callback.onSetAppNotificationSwitch(NO_SERVICE);
    }
}

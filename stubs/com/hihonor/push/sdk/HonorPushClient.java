// Stand-in for Honor push's client: no Honor push service is present, so push is unsupported and each request fails.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    /** Code reported when the push service is missing. */
    private static final int NO_SERVICE = -1;
    private static final String NO_SERVICE_TEXT = "push service not available";
    private static HonorPushClient instance;

    public static synchronized HonorPushClient getInstance() {
        if (instance == null) instance = new HonorPushClient();
        return instance;
    }

    public void init(Context context, boolean autoInit) {}

    public boolean checkSupportHonorPush(Context context) { return false; }

    public void getPushToken(HonorPushCallback<String> callback) { callback.onFailure(NO_SERVICE, NO_SERVICE_TEXT); }

    public void deletePushToken(HonorPushCallback<Void> callback) { callback.onFailure(NO_SERVICE, NO_SERVICE_TEXT); }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) { callback.onFailure(NO_SERVICE, NO_SERVICE_TEXT); }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) { callback.onFailure(NO_SERVICE, NO_SERVICE_TEXT); }
}

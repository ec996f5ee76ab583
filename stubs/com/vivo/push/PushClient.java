// Stand-in for vivo push's client: no vivo push service is present, so push is unsupported and cannot be turned on.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class PushClient {
    /** State reported when the push service is missing. */
    private static final int NO_SERVICE = 101;
    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {}

    public boolean isSupport() { return false; }

    public void turnOnPush(IPushActionListener listener) { listener.onStateChanged(NO_SERVICE); }

    public void turnOffPush(IPushActionListener listener) { listener.onStateChanged(NO_SERVICE); }

    public void getRegId(IPushQueryActionListener listener) { listener.onFail(NO_SERVICE); }
}

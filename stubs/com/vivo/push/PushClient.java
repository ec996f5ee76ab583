// Stand-in for vivo push's client on a vivo phone: push is supported and switches on and off; the regId it gives is the
// one its service last handed the app (OpenClientPushMessageReceiver keeps it in the client's preferences), and a query
// before any fails.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class PushClient {
    /** Return code of a regId query before the service handed the app a regId. */
    private static final int NO_REG_ID = 101;
    private static PushClient instance;
    private Context context;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {}

    public boolean isSupport() { return true; }

    public void turnOnPush(IPushActionListener listener) { listener.onStateChanged(0); }

    public void turnOffPush(IPushActionListener listener) { listener.onStateChanged(0); }

    public void getRegId(IPushQueryActionListener listener) {
        String regId = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).getString("regId", null);
        if (regId == null) listener.onFail(NO_REG_ID);
        else listener.onSuccess(regId);
    }
}

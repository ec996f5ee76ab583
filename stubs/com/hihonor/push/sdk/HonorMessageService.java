// Stand-in for Honor push's message service: no Honor push service runs here; a start shaped as the service would send
// it (a new "token", or a HonorPushDataMsg under "data") is handed to the callbacks.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HonorMessageService extends Service {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_DATA = "data";

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(KEY_TOKEN)) {
            onNewToken(intent.getStringExtra(KEY_TOKEN));
        } else if (intent != null && intent.getSerializableExtra(KEY_DATA) instanceof HonorPushDataMsg) {
            onMessageReceived((HonorPushDataMsg) intent.getSerializableExtra(KEY_DATA));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(HonorPushDataMsg message) {}

    public void onNewToken(String token) {}
}

// Stand-in for Honor push's message service: no Honor push service sends to it.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onMessageReceived(HonorPushDataMsg message) {}

    public void onNewToken(String token) {}
}

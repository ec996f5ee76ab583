// Stand-in for Heytap push's older data message service: no Heytap push service runs here; a start carrying a DataMessage under
// "message", as the service would send it, is handed to processMessage.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {
    public static final String KEY_MESSAGE = "message";

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra(KEY_MESSAGE) instanceof DataMessage) {
            processMessage(this, (DataMessage) intent.getSerializableExtra(KEY_MESSAGE));
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {}
}

// Stand-in for vivo push's message receiver: no vivo push service runs here; a broadcast shaped as the service would
// send it (a "regId", a tapped UPSNotificationMessage under "notification", an UnvarnishedMessage under "message") is
// handed to the callbacks; a regId is first kept for PushClient's getRegId.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import java.io.Serializable;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String KEY_REG_ID = "regId";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable notification = intent.getSerializableExtra(KEY_NOTIFICATION);
        Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
        if (intent.hasExtra(KEY_REG_ID)) {
            context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).edit()
                    .putString(KEY_REG_ID, intent.getStringExtra(KEY_REG_ID)).commit();
            onReceiveRegId(context, intent.getStringExtra(KEY_REG_ID));
        } else if (notification instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) notification);
        } else if (message instanceof UnvarnishedMessage) {
            onTransmissionMessage(context, (UnvarnishedMessage) message);
        }
    }

    public abstract void onTransmissionMessage(Context context, UnvarnishedMessage message);

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);
}

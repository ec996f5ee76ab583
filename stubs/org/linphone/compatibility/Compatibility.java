// Stand-in for the linphone SDK's org.linphone.compatibility.Compatibility: builds the incoming-call notification,
// and when its time is up sends Action_IncomingCallNotiTimeout for IncomingCallNotiTimeoutReceiver.
package org.linphone.compatibility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.linphone.receivers.IncomingCallNotiTimeoutReceiver;

public class Compatibility {

    public static Notification createIncomingCallNotification(final Context context, final int notificationId, boolean isVideo,
            String title, int iconId, Bitmap contactIcon, String contactName, PendingIntent intent, String channelId,
            long timeout) {
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconId)
                .setLargeIcon(contactIcon)
                .setContentTitle(contactName)
                .setContentText(title)
                .setContentIntent(intent)
                .setFullScreenIntent(intent, true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .build();
        if (timeout > 0) {
            final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            new Handler(Looper.getMainLooper()).postDelayed(() -> LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent(IncomingCallNotiTimeoutReceiver.ACTION)
                            .putExtra(IncomingCallNotiTimeoutReceiver.EXTRA_NOTIFICATION_ID, notificationId)), timeout);
        }
        return notification;
    }
}

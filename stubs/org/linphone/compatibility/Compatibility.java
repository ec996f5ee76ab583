// Stand-in for the linphone SDK's org.linphone.compatibility.Compatibility: builds the incoming-call notification, which Android removes when its timeout runs out.
package org.linphone.compatibility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

public class Compatibility {

    public static Notification createIncomingCallNotification(Context context, int notificationId, boolean isVideo,
            String title, int iconId, Bitmap contactIcon, String contactName, PendingIntent intent, String channelId,
            long timeout) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconId)
                .setLargeIcon(contactIcon)
                .setContentTitle(contactName)
                .setContentText(title)
                .setContentIntent(intent)
                .setFullScreenIntent(intent, true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);
        if (timeout > 0) {
            builder.setTimeoutAfter(timeout);
        }
        return builder.build();
    }
}

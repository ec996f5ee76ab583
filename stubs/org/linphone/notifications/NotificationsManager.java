// Stand-in for the linphone SDK's org.linphone.notifications.NotificationsManager: shows the current call as an Android
// notification (the peer, and the state in the app's words), and a missed call (an incoming call that ended unanswered, not declined here) as one that stays; a tap
// on it opens the app.
package org.linphone.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import org.linphone.core.Call;

public class NotificationsManager {
    /** The app's sip notification channel. */
    private static final String CHANNEL_ID = "13234";
    private final Context context;
    private final NotificationManager manager;
    private final Notifiable callNotifiable = new Notifiable(1005);
    private final Notifiable missedNotifiable = new Notifiable(1007);
    private Notification callNotification;

    public NotificationsManager(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void onCoreReady() {
    }

    /** Shows the call's peer and state; the notification goes when the call ends. */
    public void displayCallNotification(Call call) {
        Call.State state = call.getState();
        if (state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
            manager.cancel(callNotifiable.getNotificationId());
            callNotification = null;
            if (call.getCallLog().getStatus() == Call.Status.Missed) {
                manager.notify(missedNotifiable.getNotificationId(), new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.sym_call_missed)
                        .setContentTitle(call.getRemoteAddress().getUsername())
                        .setContentText("未接来电")
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, missedNotifiable.getNotificationId(),
                                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                                PendingIntent.FLAG_IMMUTABLE))
                        .build());
            }
            return;
        }
        callNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(call.getDir() == Call.Dir.Incoming ? android.R.drawable.sym_call_incoming
                        : android.R.drawable.sym_call_outgoing)
                .setContentTitle(call.getRemoteAddress() == null ? null : call.getRemoteAddress().getUsername())
                .setContentText(stateText(call, state))
                .setOngoing(true)
                .build();
        manager.notify(callNotifiable.getNotificationId(), callNotification);
    }

    /** The call's state in the app's own words (its strings by name), as a device's SDK shows it from its resources. */
    private String stateText(Call call, Call.State state) {
        String name;
        if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
            name = call.getRemoteParams().videoEnabled() ? "sipcall_invite_video_call" : "sipcall_invite_voice_call";
        } else if (state == Call.State.OutgoingInit || state == Call.State.OutgoingProgress
                || state == Call.State.OutgoingRinging || state == Call.State.OutgoingEarlyMedia) {
            name = "incall_wait_accept";
        } else {
            name = call.getCurrentParams().videoEnabled() ? "sipcall_type_video" : "sipcal_voice_ing";
        }
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public Notification getNotification() {
        return callNotification;
    }

    public Notifiable getNotifiable() {
        return callNotifiable;
    }

    public void destroy() {
        manager.cancel(callNotifiable.getNotificationId());
        callNotification = null;
    }
}

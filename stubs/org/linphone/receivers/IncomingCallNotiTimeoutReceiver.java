// Stand-in for the linphone SDK's org.linphone.receivers.IncomingCallNotiTimeoutReceiver: on Action_IncomingCallNotiTimeout removes the incoming-call notification named by the "NotificationId" extra.
package org.linphone.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IncomingCallNotiTimeoutReceiver extends BroadcastReceiver {
    private static final String ACTION = "Action_IncomingCallNotiTimeout";
    private static final String EXTRA_NOTIFICATION_ID = "NotificationId";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction()) || !intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
    }
}

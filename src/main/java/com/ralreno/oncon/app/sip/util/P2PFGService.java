/*
 * Foreground service that SipCoreService starts once the streams of a non-conference call are
 * running and stops when that call ends or is released, so the process holds the SIP notification
 * in the foreground during the call. It exits at once if the SIP core is not ready, and it
 * publishes itself through the static instance field while it is alive.
 */
package com.ralreno.oncon.app.sip.util;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;

import org.linphone.notifications.Notifiable;
import org.linphone.notifications.NotificationsManager;

public class P2PFGService extends Service {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate() {
        super.onCreate();
        // Stopping here skips the instance assignment below, so instance stays null.
        if(!SipCallManager.isCoreReady()){
            this.stopSelf();
            return;
        }
        if (SipCoreService.isRunning()) {
            NotificationsManager manager = SipCoreService.getInstance().getNotificationsManager();
            if (manager != null) {
                Notification notification = manager.getNotification();
                Notifiable notifiable= manager.getNotifiable();
                // If the SIP service, its notifications manager or the notification is missing,
                // the service keeps running without being promoted to the foreground.
                if (notification != null && notifiable != null) {
                    startForeground(notifiable.getNotificationId(), notification);
                }
            }
        }
        instance = this;
    }

    @Override
    public void onDestroy() {
        try {
            stopForeground(true);
        } catch (Throwable e) {
            Log.exception(e);
        }
        AppUtil.notifyAppReady();
        super.onDestroy();
        instance = null;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static P2PFGService instance;
}

/*
 * Posts a foreground notification whose tap opens ScreenShotActivity, then hands the "path" and
 * "data" extras of the start intent to an `a` object and registers a finish callback with it. When
 * that callback fires, it reports success and the path to every listener registered under
 * "LISTENER_SCREEN_SHOT". It then stops the service, removes the notification and finishes
 * ScreenShotActivity. A null start intent stops the service at once.
 */
package com.ralreno.oncon.app.screencapture;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.androidyuan.lib.screenshot.ScreenShotActivity;
import com.androidyuan.lib.screenshot.a;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.NotificationHelper;

import java.util.ArrayList;

import unnamed.ScreenShotListener;

public class ScreenCaptureService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is driven only through
        // onStartCommand.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void startCaptureNotification() {

        NotificationCompat.Builder builder = NotificationHelper.createOtherBuilder(getApplicationContext());
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ScreenShotActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(getString(R.string.app_screen_capture_ing))
                .setSmallIcon(R.drawable.ic_noti)
                .setWhen(System.currentTimeMillis());

        final Notification notification = builder.build();
        // Assigning defaults replaces any default flags the builder set, leaving only the default
        // sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        // The string resource id doubles as the notification id. Resource ids are nonzero, which
        // startForeground requires.
        startForeground(R.string.app_screen_capture_ing, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is posted before the null check, so both paths enter the foreground
        // before stopping.
        startCaptureNotification();
        // The default START_STICKY return below lets the system restart the service with a null
        // intent; that case has no data to work with.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        final String path = intent.getStringExtra("path");
        a screenShot = new a(this, (Intent) intent.getParcelableExtra("data"));
        // Both flags default to true when the extra is missing.
        screenShot.h = intent.getBooleanExtra("APPTITLE_VISIBLE", true);
        screenShot.i = intent.getBooleanExtra("APPBAR_VISIBLE", true);
        screenShot.o(new a.b() {
            @Override
            public void onFinish() {
                // The loop runs over a copy, so listeners added or removed during a callback do
                // not change this pass.
                final ArrayList<ScreenShotListener> listeners0 = new ArrayList<>();
                listeners0.addAll(MyApplication.getInstance().getListeners("LISTENER_SCREEN_SHOT"));
                for (ScreenShotListener listener : listeners0) {
                    if (listener != null) {
                        // A listener that throws is logged and skipped, so the listeners after it
                        // are still called.
                        try {
                            listener.onScreenShot(true, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                stopSelf();
                stopForeground(true);
                MyApplication.getInstance().activityStack.finishActivity(ScreenShotActivity.class);
            }
        }, path);
        // super returns the sticky default, which is why the null intent branch above is needed.
        return super.onStartCommand(intent, flags, startId);
    }
}

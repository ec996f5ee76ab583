/*
 * Drives VoiceBroadcastSettingActivity's voice broadcast switch in two cases. With
 * NotificationMonitorService listed in the secure setting of notification listeners, one click
 * stores the setting as on and starts the monitor; the test builds that service from the captured
 * start intent and checks the title of its foreground notification, and a second click stores off
 * and stops the service. With an empty listener list, the click opens the system's
 * notification-listener settings for a result; a cancelled result leaves both the switch and the
 * stored setting off.
 */
package com.ralreno.oncon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.VoiceBroadcastSettingActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Voice broadcast: switched on in its settings once the user has given the app notification access, the
 * notification monitor runs in the foreground with its notice; switched off, it is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {

    @Test
    public void voiceBroadcastSwitchRunsTheMonitor() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceBroadcastSettingActivity settings = Robolectric.buildActivity(VoiceBroadcastSettingActivity.class).setup().get();

        // The flattened component name of the monitor in enabled_notification_listeners is what
        // marks the app as having notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        settings.findViewById(R.id.togglebutton_voice_broadcast_service).performClick();
        // Runs the work posted to the main looper by the click before the setting is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.getInstance().settings.isVoiceBroadcastServiceStart());
        Intent started = shadowOf(app).getNextStartedService();
        // The shadow application queues every started service; this drains the queue until the one
        // for the monitor's class, skipping any others.
        while (started != null && !NotificationMonitorService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run a started service by itself, so the test builds one from the
        // captured intent and runs its create and startCommand.
        ServiceController<NotificationMonitorService> monitor =
                Robolectric.buildService(NotificationMonitorService.class, started).create().startCommand(0, 1);
        // The last notification the service passed to startForeground, whose title the next line
        // compares with "语音播报".
        Notification notice = shadowOf(monitor.get()).getLastForegroundNotification();
        assertEquals("语音播报", notice.extras.getString(Notification.EXTRA_TITLE));

        // There is no looper idle after this click, so the stored setting and the stop request
        // must already be in place when the click returns.
        settings.findViewById(R.id.togglebutton_voice_broadcast_service).performClick();
        assertFalse(MyApplication.getInstance().settings.isVoiceBroadcastServiceStart());
        assertEquals(NotificationMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Switched on, but refused notification access in the system's settings: the switch goes back off with the setting. */
    @Test
    public void voiceBroadcastSwitchGoesOffWhenAccessIsRefused() {
        // no app has notification access (an empty list, as androidx keeps the last non-null list it read)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
        // The activity is built only after the empty list is written, so its first read of the
        // setting sees no access.
        VoiceBroadcastSettingActivity settings = Robolectric.buildActivity(VoiceBroadcastSettingActivity.class).setup().get();
        ToggleButton voice = settings.findViewById(R.id.togglebutton_voice_broadcast_service);
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without access the click starts the system's notification-listener settings screen for a
        // result instead of the service.
        Intent page = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, page.getAction());
        // Returns RESULT_CANCELED with no data, as if the user came back without granting access.
        shadowOf(settings).receiveResult(page, Activity.RESULT_CANCELED, null);
        // Lets the result handling posted to the main looper run before the switch is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(voice.isChecked());
        assertFalse(MyApplication.getInstance().settings.isVoiceBroadcastServiceStart());
    }
}

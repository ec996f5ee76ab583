/*
 * Starts the local servers, switches on analytics and its upload, and logs a user in. It then
 * moves main-looper time on by five minutes and fires only the alarms aimed at AlarmReceiver.
 * Finally it waits for the log server to hold new analytics records, one of which must contain the
 * user's mobile.
 */
package com.ralreno.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;

import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/**
 * Analytics, with its switches on (RhtxApplication leaves them off): what the user does is recorded, and when the
 * analytics alarm goes off the records are uploaded to the log server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    private static JSONArray uploaded() throws Exception {
        JSONObject state = LocalServers.state();
        return state.has("analytics") ? state.getJSONArray("analytics") : new JSONArray();
    }

    @Test
    public void recordsGoUpWhenTheAlarmGoesOff() throws Exception {
        LocalServers.start(false);
        // The count is taken first so that records left by earlier runs aren't taken as this
        // upload; only records from index before onward are checked.
        int before = uploaded().length();
        AnalyticsConfig.enabled = true;
        AnalyticsConfig.uploadEnabled = true;
        AppUtil.initAnalytics();
        UserRun run = UserRun.loggedIn("13800000005", "Passw0rd5");

        // Advancing main-looper time by five minutes lets delayed main-thread tasks run before the
        // scheduled alarms are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            android.content.ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && AlarmReceiver.class.getName().equals(target.getClassName())) {
                alarms.fireAlarm(alarm);
            }
        }
        // Polls up to 300 times with waitFor(100), stopping once the count grows; if nothing
        // arrives, the assertion below fails.
        for (int i = 0; i < 300 && uploaded().length() == before; i++) {
            run.waitFor(100);
        }
        JSONArray records = uploaded();
        assertTrue(records.length() > before);
        boolean account = false;
        for (int i = before; i < records.length(); i++) {
            // The mobile must appear between &#& marks inside at least one new record.
            account |= records.getString(i).contains("&#&13800000005&#&");
        }
        assertTrue(account);
    }
}

/*
 * Checks that NewRecommendAttentionService leaves the user's stored attention time alone when it
 * is an hour old and replaces it when it is a day old. Each start builds a fresh service instance
 * through Robolectric and calls startCommand, and the test then reads the stored value back from
 * the application's settings to see whether a pass ran.
 */
package com.ralreno.oncon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.ralreno.oncon.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserSession;

/** After login the contacts are matched at most once a day: the time of the last full pass is what the next start reads. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncDailyTest {

    @Test
    public void contactsAreMatchedAgainOnlyAfterADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the contacts permission before either start, so both passes run with it in place
        // and only the stored time differs between them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        UserSession.getInstance().setUsername("13800000001");
        // 3600000 ms is one hour; the time is kept as a decimal string of epoch milliseconds,
        // matching what setAttentionTime takes.
        String hourAgo = String.valueOf(System.currentTimeMillis() - 3600000L);
        MyApplication.getInstance().settings.setAttentionTime("13800000001", hourAgo);
        Robolectric.buildService(NewRecommendAttentionService.class).create().startCommand(0, 1);
        // A fixed one-second sleep, since nothing is expected to change and so there is no value
        // to poll for; the assert then requires the exact string back.
        Thread.sleep(1000);
        assertEquals(hourAgo, MyApplication.getInstance().settings.getAttentionTime("13800000001"));

        // 86400000 ms is 24 hours, so by the time the service reads it the stored time is at least
        // a day old.
        String dayAgo = String.valueOf(System.currentTimeMillis() - 86400000L);
        MyApplication.getInstance().settings.setAttentionTime("13800000001", dayAgo);
        Robolectric.buildService(NewRecommendAttentionService.class).create().startCommand(0, 2);
        // Polls every 100 ms at most 300 times (about 30 s), stopping as soon as the stored value
        // differs from dayAgo.
        for (int i = 0; i < 300 && dayAgo.equals(MyApplication.getInstance().settings.getAttentionTime("13800000001")); i++) {
            Thread.sleep(100);
        }
        // Only the change is checked, not which new time was stored.
        assertNotEquals(dayAgo, MyApplication.getInstance().settings.getAttentionTime("13800000001"));
    }
}

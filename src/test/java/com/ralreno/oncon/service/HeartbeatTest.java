/*
 * Counts the XMPP logins of one test user in the local Prosody server's log, logs that user in and
 * waits for the count to rise by one. It then drops the client connection without telling the
 * server and checks that three seconds pass with no login by itself. Finally it moves the main
 * looper five minutes on and fires each scheduled alarm whose intent has action ACTION_MYIM,
 * expecting exactly one more login.
 */
package com.ralreno.oncon.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;

import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Keep-alive: after login the polling service runs; when the XMPP connection has silently gone, the next poll
 * (five minutes on) is the IM heartbeat that logs the user in to the XMPP server again.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /**
     * Counts "Authenticated as USER@" in the log: n matches split it into n+1 pieces, and the -1
     * limit keeps a trailing empty piece, so a log ending right after a match still counts it (two
     * matches give three pieces, so 2).
     */
    private static int logins(String user) throws Exception {
        String log = new String(Files.readAllBytes(new File(LocalServers.RUN, "prosody/prosody.log").toPath()), "UTF-8");
        return log.split("Authenticated as " + user + "@", -1).length - 1;
    }

    @Test
    public void pollAfterALostConnectionLogsInAgain() throws Exception {
        LocalServers.start(false);
        // The log builds up across runs, so only the rise from this baseline is asserted.
        int before = logins("13800000004");
        UserRun run = UserRun.loggedIn("13800000004", "Passw0rd4");
        // Waits up to 300 × 100 ms for the first login line to appear.
        for (int i = 0; i < 300 && logins("13800000004") == before; i++) {
            run.waitFor(100);
        }
        assertEquals(before + 1, logins("13800000004"));

        ((XMPPTCPConnection) ConnectionManager.getInstance().getConnection()).instantShutdown();
        // With the connection gone, the count must stay put, so a later login can only come from
        // the poll.
        run.waitFor(3000);
        assertEquals(before + 1, logins("13800000004"));

        // five minutes on, the poll's alarm goes off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Only alarms whose pending intent saved the ACTION_MYIM action are fired; the others stay
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("ACTION_MYIM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        // Same 30-second bound as the first wait, now for the second login.
        for (int i = 0; i < 300 && logins("13800000004") == before + 1; i++) {
            run.waitFor(100);
        }
        assertEquals(before + 2, logins("13800000004"));
    }
}

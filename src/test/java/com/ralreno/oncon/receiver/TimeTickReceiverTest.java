/*
 * Sends eleven minute ticks to a TimeTickReceiver, moving its stored tick time back a minute after
 * each, and counts how often it calls its network manager.
 */
package com.ralreno.oncon.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.im.util.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserSession;

/** Logged in, the minute ticks run the connection check every five minutes. */
@RunWith(RobolectricTestRunner.class)
public class TimeTickReceiverTest {

    @Test
    public void checkRunsEveryFiveMinutesOfTicks() {
        UserSession.getInstance().setMobile("13800000001");
        final int[] checks = {0};
        TimeTickReceiver receiver = new TimeTickReceiver();
        // The stub only counts calls, so the count shows how often the receiver starts a check.
        receiver.networkManager = new NetworkManager() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checks[0]++;
            }
        };
        for (int minute = 0; minute <= 10; minute++) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_TIME_TICK));
            // Moving the stored tick time back 60000 ms makes the next tick see a full minute gone
            // without real waiting.
            receiver.lastTickTime -= 60000L; // a minute passes
        }
        assertEquals(3, checks[0]);
    }
}

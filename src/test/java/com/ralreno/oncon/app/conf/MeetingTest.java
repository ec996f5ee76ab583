package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingNewActivity;
import com.ralreno.oncon.app.cnf.ui.MeetingActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import java.text.SimpleDateFormat;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MeetingManager;

/** The network check, and instant meetings from the meeting tab (after it: a logged-in main screen leaves work for the looper). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeetingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A starts an instant meeting with B from the meeting tab (picked in the chooser), sees it with its host and member, its start time on the device's clock and its time; B gets it; A ends it. */
    @Test
    public void bInstantMeetingFromTheMeetingTab() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("tap:" + app.getString(R.string.conf) + "; wait:1");
        assertTrue(((TextView) run.find("meeting_surplus_time_TV")).getText().toString().startsWith("剩余"));
        run.steps("tap:" + app.getString(R.string.msg_long_menu_conf) + "; tap:发送");
        assertEquals(ContactMsgCenterActivity2.class, run.top().getClass()); // nobody picked yet
        try (Peer lina = new Peer("13800000002", "Passw0rd2")) {
            long started = System.currentTimeMillis();
            run.steps("tap:" + app.getString(R.string.creat_new_talk) + "; tap:李娜; tap:发送; see:"
                    + app.getString(R.string.conf_meeting_host) + "; see:李娜; wait:2");
            assertEquals(MeetingActivity.class, run.top().getClass());
            assertTrue(((TextView) run.find("timing")).getText().toString().matches("\\d\\d:\\d\\d"));
            // The invited colleague gets the meeting's notice and finds it in the meeting tab.
            String confId = MeetingManager.getInstance().meetings.get(0).confId;
            // its start time is the minute it started on the device's clock (as the end notice's time is)
            String startTime = MeetingManager.getInstance().meetings.get(0).startTime;
            long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime).getTime();
            assertTrue(startTime, shown > started - 60000 && shown <= System.currentTimeMillis());
            lina.await(m -> m.getBody().contains("type=40|||subtype=1|||confid=" + confId));
            assertEquals(confId, lina.request("cnf_query_meetings", "mobile", "13800000002")
                    .getJSONArray("meetings").getJSONObject(0).getString("confid"));
        }

        run.steps("back; wait:1");
        assertEquals(InstantMeetingNewActivity.class, run.top().getClass());
        assertEquals(1, MeetingManager.getInstance().meetings.size());
        run.steps("tap:张伟; tap:"
                + app.getString(R.string.conf_meeting_end) + "; wait:2");
        assertEquals(InstantMeetingNewActivity.class, run.top().getClass());
        assertEquals(0, MeetingManager.getInstance().meetings.size());
    }

    /** A adds a member to a running meeting, then another one: both join it; A ends it. */
    @Test
    public void cMembersAddedTwiceInOneMeeting() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("tap:" + app.getString(R.string.conf) + "; wait:1; tap:" + app.getString(R.string.msg_long_menu_conf)
                + "; tap:" + app.getString(R.string.creat_new_talk) + "; tap:李娜; tap:发送; see:李娜; wait:1");
        String pick = "tap:meeting_members#1; tap:" + app.getString(R.string.creat_new_talk) + "; tap:";
        run.steps(pick + "王芳; tap:发送; see:王芳; wait:2");
        run.steps(pick + "刘洋; tap:发送; see:刘洋; wait:2");
        assertEquals(MeetingActivity.class, run.top().getClass());
        assertEquals(4, MeetingManager.getInstance().meetings.get(0).members.size());
        run.steps("tap:" + app.getString(R.string.conf_meeting_end) + "; wait:2");
        assertEquals(InstantMeetingNewActivity.class, run.top().getClass());
    }

    /** The network check, a native app of the app tab, reaches the check server and the app's server and shows each step; a retest runs it again. */
    @Test
    public void aNetworkCheck() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("tap:应用商店; tap:" + app.getString(R.string.conf_netcheck_title) + "; tap:"
                + app.getString(R.string.net_check_start) + "; wait:6");
        assertEquals(NetCheckReslutActivity.class, run.top().getClass());
        for (String id : new String[] {"t1", "t2", "t3"}) {
            assertEquals("正常", ((TextView) run.find(id)).getText().toString());
        }
        assertTrue(((TextView) run.find("t4")).getText().toString().endsWith("ms"));
        run.steps("tap:" + app.getString(R.string.conf_netcheck_retest) + "; wait:1");
        assertEquals(NetCheckActivity.class, run.top().getClass());
    }
}

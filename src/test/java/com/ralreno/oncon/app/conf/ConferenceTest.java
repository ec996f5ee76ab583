package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.sip.ui.FloatWindow;
import com.ralreno.oncon.app.sip.ui.IncomingConfActivity;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MessageParser;

/**
 * Conferences: a group's conference invites its members (the invite rings, is answered or declined) and shows who is in;
 * the other users are played through the gateway as their apps would.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConferenceTest {
    private static final String A = "13800000001";
    private static final String B = "13800000002";
    private static final String C = "13800000003";
    private static final String GROUP = "20001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void newProcess() throws Exception {
        LocalServers.start(true);
        if (SipCoreService.isRunning()) {
            SipCoreService.getInstance().destroy();
        }
        ConferenceManager.resetConf();
        ConferenceManager.getInstance().confList.clear();
        SipCoreService.appContext = app;
    }

    /** B is invited to the group's conference A starts: B answers and sees who is in; a second invite B declines. */
    @Test
    public void aMemberAnswersAnInviteAndDeclinesTheNext() throws Exception {
        UserRun run = UserRun.loggedIn(B, "Passw0rd2");
        String a = login(A, "Passw0rd1");
        gateway("m1_conf_user_live_mode", a, "roomId", GROUP, "isVideo", "1", "callerName", "项目组");
        run.steps("see:" + app.getString(R.string.app_conf_sb_start_conf, name(A)));
        assertEquals(IncomingConfActivity.class, run.top().getClass());

        run.steps("tap:" + app.getString(R.string.sipcall_answer) + "; allow; see:" + row(A, true) + "; see:" + row(B, true)
                + "; see:" + row(C, false) + "; wait:2");
        assertTrue(((TextView) run.find("conf_state")).getText().toString().startsWith(app.getString(R.string.sipcal_conf_ing)));
        run.steps("tap:" + app.getString(R.string.sipcall_hang_up) + "; wait:1");
        assertEquals("[\"" + A + "\"]", conference().getJSONArray("members").toString());

        // A leaves too: the conference ends; A's next one rings again and B declines it
        gateway("m1_conf_call_close", a, "caller", A, "confPass", GROUP, "callType", "2");
        gateway("m1_conf_user_live_mode", a, "roomId", GROUP, "isVideo", "1", "callerName", "项目组");
        run.steps("see:" + app.getString(R.string.app_conf_sb_start_conf, name(A)) + "; tap:"
                + app.getString(R.string.sipcall_hang_up) + "; wait:2");
        assertEquals("2", conference().getJSONObject("invites").getJSONObject(B).getString("state"));
        SIXmppMessage reply = new SIXmppHistoryManager(app, B).getMsgByLimit(A, 0, 1, "desc").get(0);
        assertEquals(SIXmppMessage.ContentType.TYPE_179, reply.contentType);
        assertEquals("[" + app.getString(R.string.sipcal_conf_incoming) + "]" + app.getString(R.string.sipcall_incoming_reject),
                MessageParser.parse(reply).getSummary());
        gateway("m1_conf_call_close", a, "caller", A, "confPass", GROUP, "callType", "2");
    }

    /** A starts a video conference from the group chat: the conference shows its members, and they are invited. */
    @Test
    public void bConferenceStartedFromAGroupChat() throws Exception {
        UserRun run = UserRun.loggedIn(A, "Passw0rd1");
        run.steps("tap:组织; tap:" + app.getString(R.string.my_group) + "; tap:项目组; tap:im_message__more; tap:"
                + app.getString(R.string.im_video_conf) + "; allow; see:" + row(A, true) + "; see:" + row(B, false)
                + "; see:" + row(C, false));
        assertEquals(VideoConfActivity.class, run.top().getClass());
        JSONObject invites = conference().getJSONObject("invites");
        assertTrue(invites.toString(), invites.has(B) && invites.has(C) && invites.length() == 2);

        // back leaves the screen: the conference goes on in its float window, whose tap opens the screen again, as do
        // the chat's bar and the notification
        run.steps("allow:overlay; back; wait:1");
        assertFalse(VideoConfActivity.class == run.top().getClass());
        run.steps("tap:window; see:" + row(A, true));
        assertEquals(VideoConfActivity.class, run.top().getClass());
        assertFalse(FloatWindow.isShowing());
        String ing = app.getString(R.string.sipcal_conf_ing);
        run.steps("back; tap:" + ing + " (1); see:" + row(A, true) + "; back; tap:" + ing + "; see:" + row(A, true));
        assertEquals(VideoConfActivity.class, run.top().getClass());

        // the last one hangs up: the conference ends
        run.steps("tap:" + app.getString(R.string.sipcall_hang_up) + "; wait:1");
        assertEquals(0, SipCallManager.getCallCount());
        assertEquals(null, conferenceOrNull());
    }

    /** The name the organisation gives (seeded): what each screen shows once the first contacts sync is in. */
    private static String name(String mobile) {
        return A.equals(mobile) ? "张伟" : B.equals(mobile) ? "李娜" : "王芳";
    }

    private String row(String mobile, boolean in) {
        return app.getString(R.string.conf_member_row, name(mobile),
                app.getString(in ? R.string.conf_member_joined : R.string.conf_member_calling));
    }

    private static JSONObject conference() throws Exception {
        JSONObject conference = conferenceOrNull();
        assertTrue("no conference in " + GROUP, conference != null);
        return conference;
    }

    /** The group's conference as the gateway keeps it. */
    private static JSONObject conferenceOrNull() throws Exception {
        JSONArray list = LocalServers.state().getJSONArray("conferences");
        for (int i = 0; i < list.length(); i++) {
            if (GROUP.equals(list.getJSONObject(i).getString("roomid"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The other user's app logs in at the gateway: its session. */
    private static String login(String user, String password) throws Exception {
        return gateway("m1_contact_login", null, "username", user, "password", password).getString("sessionId");
    }

    private static JSONObject gateway(String name, String session, String... keys) throws Exception {
        JSONObject body = new JSONObject().put("sessionid", session);
        for (int i = 0; i < keys.length; i += 2) {
            body.put(keys[i], keys[i + 1]);
        }
        JSONObject reply = Peer.post(name, body);
        assertTrue(name + ": " + reply, "0".equals(reply.getString("status")));
        return reply;
    }
}

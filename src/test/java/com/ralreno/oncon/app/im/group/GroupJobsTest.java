package com.ralreno.oncon.app.im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMoreMemActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Groups through the app's screens for the user 13800000001; the other members are played through the gateway and XMPP. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    @Test
    public void groupFromCreationToDissolution() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        try (Peer b = new Peer("13800000002", "Passw0rd2"); Peer c = new Peer("13800000003", "Passw0rd3");
             Peer d = new Peer("13800000004", "Passw0rd4")) {
            // A creates the group with B and C, whom A has chats with; an empty name is refused first
            b.chat("13800000001", "我是李娜");
            c.chat("13800000001", "我是王芳");
            run.steps("see:我是王芳; tap:组织; start:com.ralreno.oncon.activity.AddContactActivity; tap:发起群聊; wait:2; tap:完成");
            assertEquals(run.top().getString(R.string.please_enter_groupname),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
            run.steps("type:name=周报小组; tap:添加群成员; type:search_bar_edit=13800000002; tap:llx_layout;"
                    + " type:search_bar_edit=13800000003; tap:llx_layout; tap:确定; see:2人; tap:完成");
            awaitTop(run, IMGroupMessageListActivity.class);
            String roomid = run.top().getIntent().getStringExtra("data");
            b.await(m -> body(m).startsWith("m1_chatroom_msg") && body(m).contains(roomid + "@"));
            c.await(m -> body(m).startsWith("m1_chatroom_msg") && body(m).contains(roomid + "@"));

            // A's message reaches B and C
            run.steps("type:im_message__edit=周五交周报; tap:im_message__send");
            b.await(m -> "周五交周报".equals(m.getBody()) && m.getFrom().toString().startsWith(roomid + "@conference."));
            c.await(m -> "周五交周报".equals(m.getBody()) && m.getFrom().toString().startsWith(roomid + "@conference."));

            // B renames the group: A's chat and C see the new name
            assertEquals("0", b.request("m1_chatroom_update", "roomid", roomid, "subject", "周报群").getString("status"));
            c.await(m -> "周报群".equals(m.getSubject()));
            run.see("周报群", 30);

            // A makes B an admin in the group settings
            run.steps("tap:common_title_TV_right2; tap:" + run.top().getString(R.string.group_setting_admins) + "; see:李娜; tap:李娜; wait:2");
            b.await(m -> body(m).contains("|||type=15|||subtype=3|||") && body(m).contains("|||role=owner"));
            assertTrue(ImData.getInstance().getGroup(roomid).isOwner("13800000002"));

            // D finds the group by its name and asks to join; A accepts in the system messages
            assertTrue(d.request("m1_chatroom_search", "search", "周报").getJSONObject("data").getJSONArray("rooms").toString()
                    .contains("\"roomid\":\"" + roomid + "\""));
            assertEquals("0", d.request("m1_chatroom_join", "roomid", roomid).getString("status"));
            String asked = run.top().getString(R.string.join_group_msg, "刘洋", "周报群");
            backTo(run, AppUtil.getMainClass());
            String row = run.top().getString(R.string.messageCenter_4) + ":" + asked;
            run.steps("tap:消息; see:" + row + "; tap:" + row + "; tap:" + asked + "; tap:im_sys_detail_accept_join; wait:2");
            d.await(m -> body(m).contains("opt=agree"));
            d.await(m -> body(m).contains("|||type=9|||subtype=2|||"));
            assertTrue(ImData.getInstance().getGroup(roomid).isMember("13800000004"));

            // C leaves: A's copy of the group loses C
            assertEquals("0", c.request("m1_chatroom_leave", "roomid", roomid, "members", new JSONArray().put("13800000003")).getString("status"));
            for (int i = 0; i < 300 && ImData.getInstance().getGroup(roomid).isMember("13800000003"); i++) {
                run.waitFor(100);
            }
            assertFalse(ImData.getInstance().getGroup(roomid).isMember("13800000003"));

            // A adds C again from the members of the group
            backTo(run, AppUtil.getMainClass());
            run.steps("tap:消息; tap:周报群; tap:common_title_TV_right2; tap:群成员 (3); tap:添加; type:search_bar_edit=13800000003;"
                    + " tap:llx_layout; tap:发送");
            c.await(m -> body(m).contains("opt=invite") && body(m).contains("memberJID=13800000003|||"));

            // A dissolves the group: B is told, and A's group is gone
            awaitTop(run, IMGroupMoreMemActivity.class);
            run.steps("back; tap:" + run.top().getString(R.string.group_setting_dissolve) + "; tap:确定; wait:2");
            b.await(m -> body(m).contains("|||type=15|||subtype=2|||groupId=" + roomid));
            assertNull(ImData.getInstance().getGroup(roomid));
        }
    }

    private static String body(Message m) {
        return m.getBody() == null ? "" : m.getBody();
    }

    static void awaitTop(UserRun run, Class<?> screen) {
        for (int i = 0; i < 300 && (run.top() == null || run.top().getClass() != screen); i++) {
            run.waitFor(100);
        }
        assertEquals(screen, run.top().getClass());
    }

    static void backTo(UserRun run, Class<?> screen) {
        for (int i = 0; i < 10 && run.top().getClass() != screen; i++) {
            run.steps("back");
        }
    }
}

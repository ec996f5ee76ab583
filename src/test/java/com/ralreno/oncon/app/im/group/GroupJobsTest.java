package com.ralreno.oncon.app.im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.activity.SearchContactFragment;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.group.announce.AnnounceViewActivity;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMoreMemActivity;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.sip.util.SipCoreService;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Groups through the app's screens for the user 13800000001; the other members are played through the gateway and XMPP. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /** In the members that "@" lists, a member with a nickname is found by the phone number typed. */
    @Test
    public void aMemberWithANicknameIsFoundByNumber() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchContactFragment search = new SearchContactFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        GroupMemberData li = new GroupMemberData();
        li.setMobile("13800000002");
        li.setNick("李娜");
        search.bindDatas(new java.util.ArrayList<>(java.util.Collections.singletonList(li)));
        search.bindQueryText("13800000002");
        ListView results = (ListView) search.getView();
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("李娜", results.getAdapter().getItem(0));
    }

    /** A group joined while the group list shows (the event on a background thread) enters its list on the UI thread. */
    @Test
    public void aGroupJoinedOffTheMainThreadEntersTheListOnIt() throws Exception {
        IMGroupListActivity groups = Robolectric.buildActivity(IMGroupListActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.im_group_list_LV);
        int shown = list.getAdapter().getCount();
        SIXmppGroupInfo joined = new SIXmppGroupInfo("g-joined", "周报群", null, null);
        ImData.getInstance().saveGroup(new ExtendedGroupInfo(joined)); // as the app's own listener keeps it
        Thread event = new Thread(() -> groups.joinNewGroup(joined));
        event.start();
        event.join();
        assertEquals(shown, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, list.getAdapter().getCount());
    }

    /** The group picker made again by the system, without the page's callback (a static), closes on its finish button. */
    @Test
    public void aPickerWithoutItsCallbackClosesOnFinish() {
        IMGroupListActivity picker = Robolectric.buildActivity(IMGroupListActivity.class,
                new Intent().putExtra("FromJS", true)).setup().get();
        picker.findViewById(R.id.common_title_TV_right).performClick();
        assertTrue(picker.isFinishing());
    }

    /** One login for the group jobs (a second login in the same JVM would meet the first one's statics). */
    @Test
    public void groupFromCreationToDissolution() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        SipCoreService.appContext = RuntimeEnvironment.getApplication();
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

            // the group chat's + panel lists each function once
            run.steps("tap:im_message__more");
            java.util.List<String> funcs = new java.util.ArrayList<>();
            androidx.recyclerview.widget.RecyclerView panel = run.top().findViewById(R.id.im_message__more_layout);
            for (int i = 0; i < panel.getChildCount(); i++) {
                funcs.add(((TextView) panel.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
            assertTrue(funcs.toString(), funcs.contains("红包") && new java.util.HashSet<>(funcs).size() == funcs.size());
            run.steps("back");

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

            // B's text in the group while A is on the main screen: its notification names the group and B
            post("http://127.0.0.1:5280/oncon/send", new JSONObject().put("from", "13800000002@im.corp.example/phone")
                    .put("to", roomid + "@conference.im.corp.example").put("type", "groupchat").put("body", "模板已更新"));
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            for (int i = 0; i < 300 && shadowOf(notifications).getNotification("im_chat", roomid.hashCode()) == null; i++) {
                run.waitFor(100);
            }
            Notification notice = shadowOf(notifications).getNotification("im_chat", roomid.hashCode());
            assertEquals("周报群", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("李娜: 模板已更新", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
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

            backTo(run, AppUtil.getMainClass());
            announcementAndPacketPoolBars(run, b);
            backTo(run, AppUtil.getMainClass());
            intercomOpensFromItsNotificationAndEnds(run);
        }
    }

    /**
     * A member opens the group from my groups, sees its unread announcement as a bar and reads it; a packet sent to
     * the group waits in the packet pool bar until taken; an exclusive packet for the member pops up in the chat;
     * the member leaves the group, which my groups then no longer lists.
     */
    static void announcementAndPacketPoolBars(UserRun run, Peer b) throws Exception {
        String name = "公告组" + System.currentTimeMillis() % 100000;
        String roomid = b.request("m1_chatroom_create", "subject", name, "members", new JSONArray().put("13800000001"))
                .getJSONObject("data").getString("roomid");
        b.request("createGroupAnnouncement", "groupId", roomid, "content", "明天九点开会");
        // the group is among my groups (Org > 我的群组), which open its chat
        run.steps("see:" + name + "; tap:组织; tap:我的群组; tap:" + name + "; see:明天九点开会; tap:明天九点开会");
        awaitTop(run, AnnounceViewActivity.class);
        run.steps("back; wait:2");
        assertFalse(run.top().findViewById(R.id.im_message_announce_pop).isShown());

        LocalServers.put("wallets", "13800000001", new JSONObject().put("balance", "10.00").put("password", "123456"));
        run.steps("tap:im_message__more; tap:红包; type:amount=3; type:number=2; type:message=大家抢; tap:发送;"
                + " tap:transfer_confirm; type:password_view=123456");
        // the paid packet stands in the group's chat, and waits in its pool
        awaitTop(run, IMGroupMessageListActivity.class);
        run.steps("see:大家抢; tap:im_message_packetpool_pop; tap:大家抢; see:开; tap:开");
        awaitTop(run, PacketDetailActivity.class);
        run.steps("tap:view");
        assertEquals(MyPacketActivity.class, run.top().getClass());
        backTo(run, IMGroupMessageListActivity.class);
        run.steps("wait:2");
        assertFalse(run.top().findViewById(R.id.im_message_packetpool_pop).isShown());

        // B sends A an exclusive packet in the group, paid as B's app pays it: A's open chat pops it up
        LocalServers.put("wallets", "13800000002", new JSONObject().put("balance", "10.00").put("password", "123456"));
        JSONObject order = b.request("creat_oncon_order", "plat_code", "WALLET", "total_amount", "2", "oncon_bizinfo",
                new JSONObject().put("total_num", "1").put("coupon_type", "3").put("coupon_recv", "13800000001")
                        .put("wishing", "给张伟的").put("ntfy_recv", new JSONObject().put("to_type", "1").put("to_id", roomid)));
        JSONObject paid = post("https://payapi.corp.example/pay/hczj/fun/v1.0", new JSONObject().put("type", "createTransfer")
                .put("account", "13800000002").put("password", "123456")
                .put("orderNo", order.getJSONObject("order_info").getString("order_no")));
        b.request("plat_impl_res_signcheck", "oncon_bizinfo", new JSONObject().put("couponid",
                order.getJSONObject("biz_res").getString("couponid")), "plat_impl_res",
                Base64.getEncoder().encodeToString(paid.toString().getBytes(StandardCharsets.UTF_8)));
        String popped = run.top().getString(R.string.luckypacket_special_title,
                ImData.getInstance().getImController().getDisplayName("13800000002"));
        run.steps("see:" + popped + "; tap:" + popped + "; see:开; tap:开");
        awaitTop(run, PacketDetailSpecialActivity.class);

        // A leaves the group from its settings: my groups, shown again, no longer lists it
        backTo(run, IMGroupMessageListActivity.class);
        run.steps("tap:common_title_TV_right2; tap:" + run.top().getString(R.string.group_setting_exit) + "; wait:2");
        awaitTop(run, com.ralreno.oncon.activity.MyGroupActivity.class);
        assertNull(run.find(name));
    }

    /** The intercom of a group rings as a call; its notice gives a notification that opens the intercom screen, which ends it. */
    static void intercomOpensFromItsNotificationAndEnds(UserRun run) throws Exception {
        try {
            for (int i = 0; i < 50 && SipCallManager.getRegistrationState() != RegistrationState.Ok; i++) {
                run.waitFor(100);
            }
            // the intercom of group 20001 calls (its ringing and call screens name the group), and the server tells its
            // members who are in it (type 6, subtype 1)
            run.steps("far:call 1*20001; see:项目组; tap:" + run.top().getString(R.string.sipcall_answer) + "; allow; see:项目组");
            new URL("http://127.0.0.1:8980/internal/intercom?roomid=20001").openStream().close();
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            for (int i = 0; i < 100 && shadowOf(notifications).getNotification(1002) == null; i++) {
                run.waitFor(100);
            }
            run.top().startActivity(shadowOf(shadowOf(notifications).getNotification(1002).contentIntent).getSavedIntent());
            run.steps("see:项目组; see:" + run.top().getString(R.string.im_intercom_in_conf) + "; tap:"
                    + run.top().getString(R.string.exit) + "; wait:1");
            assertFalse(SipCallManager.isInCall());
            assertFalse(run.top() instanceof IMIntercomActivity);
            assertNull(ImData.getInstance().getLatestMessage("1*20001")); // a group's intercom leaves no call record
        } finally {
            SipCoreService.getInstance().destroy();
        }
    }

    /** A JSON request to a server the peers' apps talk to (the pay API). */
    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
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

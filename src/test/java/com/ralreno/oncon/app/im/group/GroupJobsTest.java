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
import com.ralreno.oncon.run.UserRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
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
            for (int i = 0; i < 100 && ImData.getInstance().getGroup(roomid).isMember("13800000003"); i++) {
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

    /** What the gateway refuses: an empty name, members removing others or dissolving, strangers renaming, a second audit, a barred joiner. */
    @Test
    public void gatewayKeepsGroupRules() throws Exception {
        LocalServers.start(false);
        try (Peer a = new Peer("13800000001", "Passw0rd1"); Peer b = new Peer("13800000002", "Passw0rd2");
             Peer d = new Peer("13800000004", "Passw0rd4"); Peer e = new Peer("13800000005", "Passw0rd5")) {
            assertEquals("1", a.request("m1_chatroom_create", "subject", " ").getString("status"));
            String roomid = a.request("m1_chatroom_create", "subject", "规则组", "members", new JSONArray().put("13800000002")
                    .put("13800000003")).getJSONObject("data").getString("roomid");

            assertEquals("1", b.request("m1_chatroom_leave", "roomid", roomid, "members", new JSONArray().put("13800000003")).getString("status"));
            assertEquals("1", b.request("m1_chatroom_dissolution", "roomid", roomid).getString("status"));
            assertEquals("1", b.request("m1_chatroom_role_set", "roomid", roomid, "member", "13800000003", "role", "owner").getString("status"));
            assertEquals("1", d.request("m1_chatroom_update", "roomid", roomid, "subject", "别人的组").getString("status"));
            assertEquals("2", d.request("m1_chatroom_members_query", "roomid", "no-such-room").getString("status"));

            assertEquals("0", d.request("m1_chatroom_join", "roomid", roomid).getString("status"));
            String asked = a.await(m -> body(m).contains("|||joiner=13800000004|||")).getStanzaId();
            assertEquals("1", b.request("m1_chatroom_audit", "roomid", roomid, "msgid", asked, "opttype", "1").getString("status"));
            assertEquals("0", a.request("m1_chatroom_audit", "roomid", roomid, "msgid", asked, "opttype", "1").getString("status"));
            assertEquals("1", a.request("m1_chatroom_audit", "roomid", roomid, "msgid", asked, "opttype", "2").getString("status"));

            assertEquals("0", e.request("m1_chatroom_join", "roomid", roomid).getString("status"));
            String barred = a.await(m -> body(m).contains("|||joiner=13800000005|||")).getStanzaId();
            assertEquals("0", a.request("m1_chatroom_audit", "roomid", roomid, "msgid", barred, "opttype", "2", "blacklist", 1).getString("status"));
            assertEquals("1", e.request("m1_chatroom_join", "roomid", roomid).getString("status"));
            assertEquals("0", a.request("m1_chatroom_dissolution", "roomid", roomid).getString("status"));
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

    /** Another member, as that user's app talks to the servers: gateway requests with its session, and XMPP. */
    static class Peer implements AutoCloseable {
        final String user;
        final String session;
        final XMPPTCPConnection xmpp;
        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        final List<Message> skipped = new ArrayList<>();

        Peer(String user, String password) throws Exception {
            this.user = user;
            JSONObject login = post("m1_contact_login", new JSONObject().put("username", user).put("password", password));
            session = login.getString("sessionId");
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain("im.corp.example").setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
                    .setUsernameAndPassword(user, login.getString("sessionToken")).setResource("phone").build());
            xmpp.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), stanza -> stanza instanceof Message);
            Roster.getInstanceFor(xmpp).setRosterLoadedAtLogin(false);
            xmpp.connect().login();
        }

        void chat(String to, String text) throws Exception {
            Message message = new Message(JidCreate.entityBareFrom(to + "@im.corp.example"), text);
            message.setType(Message.Type.chat);
            xmpp.sendStanza(message);
        }

        JSONObject request(String name, Object... keysAndValues) throws Exception {
            JSONObject body = new JSONObject().put("sessionid", session);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return post(name, body);
        }

        /** A message that matches, among those not yet awaited (two notices may come in either order), waiting up to 60 s. */
        Message await(Predicate<Message> wanted) throws InterruptedException {
            long end = System.currentTimeMillis() + 60000;
            for (Message m : skipped) {
                if (wanted.test(m)) {
                    skipped.remove(m);
                    return m;
                }
            }
            for (Message m; (m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (wanted.test(m)) {
                    return m;
                }
                skipped.add(m);
            }
            throw new AssertionError(user + " got no such message");
        }

        @Override
        public void close() {
            xmpp.disconnect();
        }

        static JSONObject post(String name, JSONObject body) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(
                    "https://jk.corp.example/im-service/gateway/" + name + "/v1.0").openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMThreadListFragment;
import com.ralreno.oncon.app.im.ui.common.PopupMessageDialog;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MessageParser;

/**
 * Main screen: after login the tabs show their titles; a message that another user sends through XMPP stands
 * in the messages tab with its unread count, on the row and on the tab, under the sender's name; tapping the row
 * opens the chat, titled with it. Group,
 * group-send and system-message conversations open their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void anotherUsersMessageShowsInTheMessagesTabAndOpensTheChat() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        for (String tab : new String[] {"消息", "组织", "应用商店", "我的"}) {
            assertNotNull(tab, run.find(tab));
        }

        String text = "下午三点开会 " + System.currentTimeMillis();
        try (Peer peer = new Peer("13800000002", "Passw0rd2")) {
            peer.chat("13800000001", text);
        }
        run.see(text, 30);
        View row = run.find(text);
        while (row.getId() != R.id.content) {
            row = (View) row.getParent();
        }
        assertEquals("1", ((TextView) ((View) row.getParent()).findViewById(R.id.unread)).getText().toString());
        assertEquals("1", ((TextView) run.top().findViewById(R.id.tab_unread_tv)).getText().toString());
        // the colleague goes by the organisation's name, once the first login's contacts sync is in
        assertEquals("李娜", nameOnRow(run, text));

        run.steps("tap:" + text);
        assertEquals(IMMessageListActivity.class, run.top().getClass());
        assertEquals("13800000002", run.top().getIntent().getStringExtra("data"));
        run.see(text, 10);
        assertEquals("李娜", ((com.ralreno.oncon.widget.TitleView) run.top().findViewById(R.id.title)).getCenterValue());
        assertEquals("李娜", nameOnRow(run, text));
    }

    /** The home page tab that the server turns on stands after the messages and organisation tabs. */
    @Test
    public void homePageTabStandsAfterMessagesAndOrganisation() throws Exception {
        LocalServers.start(true);
        LocalServers.put("settings", "homepage_url", "https://jk.corp.example/webapp/yx_appid_approve");
        LocalServers.put("settings", "homepage_show", "1");
        try {
            UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
            run.see("首页", 30);
            ViewGroup tabs = UserRun.first(run.top().getWindow().getDecorView(), TabMainPageIndicator.class).tabContainer;
            ArrayList<Object> names = new ArrayList<>();
            for (int i = 0; i < tabs.getChildCount(); i++) {
                names.add(tabs.getChildAt(i).getTag());
            }
            assertEquals(Arrays.asList("message", "organization", "home", "conf", "appstore", "me"), names);
        } finally {
            LocalServers.put("settings", "homepage_show", "0");
        }
    }

    /**
     * A window message put off with 10秒后提醒 over a screen that is then left pops up again, over the screen in front,
     * when the time is up (the run shows the popup as a window message's model is shown: nothing in the app shows one yet).
     */
    @Test
    public void aWindowMessagePutOffPopsUpAgainOverTheScreenInFront() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        String title = "审批待办 " + System.currentTimeMillis();
        JSONObject body = new JSONObject().put("type", "150").put("position", "window-top-right").put("title", title)
                .put("handleList", new JSONArray().put(new JSONObject().put("buttonName", "稍后提醒")
                        .put("buttonOnclick", "showRemindChoose").put("fillBgColor", "1")));
        try (Peer peer = new Peer("13800000003", "Passw0rd3")) {
            peer.chat("13800000001", OnconIMMessage.en000MsgBody(body.toString()));
        }
        SIXmppMessage message = null;
        for (int i = 0; i < 300 && (message == null || message.contentType != SIXmppMessage.ContentType.TYPE_150_WINDOW_TOP_RIGHT); i++) {
            run.waitFor(100);
            ChatConversation chat = ImData.getInstance().getThreads().get("13800000003");
            message = chat == null ? null : chat.getLatestMessage();
        }
        run.steps("tap:我的; tap:设置");
        PopupMessageDialog.showFor(MessageParser.parse(message), run.top());
        run.steps("tap:稍后提醒; tap:10秒后提醒; back; wait:12");

        PopupMessageDialog popup = PopupMessageDialog.getCurrent();
        assertTrue(popup != null && popup.isShowing());
        assertEquals(message.id, popup.getModel().id);
        assertEquals(run.top(), ((ContextWrapper) popup.getContext()).getBaseContext());
        assertEquals(title, ((TextView) popup.findViewById(R.id.title)).getText().toString());
    }

    /** The name on the row (of the messages tab or of a chat) that shows these words. */
    private static String nameOnRow(UserRun run, String words) {
        View row = run.find(words);
        while (row.findViewById(R.id.name) == null) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void conversationsOpenByKind() {
        assertOpens(new ChatConversation("g1", "", new ArrayList<>(), ChatConversation.ChatType.GROUP),
                IMGroupMessageListActivity.class);
        assertOpens(new ChatConversation("13800000002,13800000003", "", new ArrayList<>(), ChatConversation.ChatType.BATCH),
                IMBatchMessageListActivity.class);
        assertOpens(new ChatConversation("901", "", new ArrayList<>(), ChatConversation.ChatType.P2P),
                IMSysMessageListActivity.class);
    }

    private static void assertOpens(ChatConversation conversation, Class<?> screen) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMThreadListFragment.openConversation(activity, conversation);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(conversation.getSessionId(), intent.getStringExtra("data"));
    }
}

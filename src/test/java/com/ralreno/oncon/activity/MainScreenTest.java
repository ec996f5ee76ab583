package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMThreadListFragment;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

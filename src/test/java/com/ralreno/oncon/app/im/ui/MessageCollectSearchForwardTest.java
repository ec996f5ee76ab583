package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.MyCollTextActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What is done with a message of a one-to-one chat: A collects it and opens it from Me > favourites, finds it
 * and B by the global search (persons, chat records; the record opens the chat at the message), and forwards
 * it to C through the forward picker's search and confirm; C's notification of it opens C's chat with A, which
 * shows it. In favourites a row's menu deletes that one, the search finds by words, and the menu deletes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCollectSearchForwardTest {
    private final String nonce = String.valueOf(System.nanoTime() % 1000000);

    @Test
    public void aMessageIsCollectedFoundAndForwarded() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        String text = "周会改到三点" + nonce;
        run.steps(OneToOneChatTest.CHAT_WITH_LINA + ";"
                + " type:im_message__edit=" + text + "; tap:im_message__send; wait:2; hold:" + text + "; tap:收藏");
        assertEquals(run.top().getString(R.string.coll_success), OneToOneChatTest.latestToast());
        run.steps("type:im_message__edit=周五团建" + nonce + "; tap:im_message__send; type:im_message__edit=报销单已提交" + nonce
                + "; tap:im_message__send; wait:2; hold:周五团建" + nonce + "; tap:收藏; hold:报销单已提交" + nonce + "; tap:收藏");
        run.steps("back; back; back; tap:我的; tap:我的收藏; see:" + text + "; tap:" + text + "; see:" + text);
        assertEquals(MyCollTextActivity.class, run.top().getClass());
        favouritesDeleteOneSearchAndDeleteAll(run, text);

        run.steps("back; tap:消息; tap:im_search; tap:search_person; type:search_bar_edit=李娜; see:移动开发组;"
                + " tap:search_msg; type:search_bar_edit=" + text + "; see:" + text + "; tap:" + text + "; see:" + text);
        assertEquals(IMMessageListActivity.class, run.top().getClass());
        assertEquals(OneToOneChatTest.message(run, 0).id, run.top().getIntent().getStringExtra("Key_selected_msg_id"));

        run.steps("hold:" + text + "; tap:转发; type:search_bar_edit=王芳; see:王芳; tap:王芳; tap:发送; see:" + text);
        assertEquals("13800000003", run.top().getIntent().getStringExtra("data"));

        OneToOneChatTest.relogin(run, "13800000003", "Passw0rd3");
        run.steps("see:张伟");
        // C taps the message's notification: the launcher hands its extras on to the main screen, which opens the chat
        Intent tapped = null;
        for (Notification n : shadowOf((NotificationManager) run.top().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if ("13800000001".equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("threadId"))) {
                tapped = shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        run.top().startActivity(new Intent(run.top(), FragmentMainActivity.class).putExtras(tapped));
        run.steps("see:" + text);
        assertEquals(IMMessageListActivity.class, run.top().getClass());
        assertEquals("13800000001", run.top().getIntent().getStringExtra("data"));
    }

    /** Of the three collected, one is deleted from its row's menu, the search finds another, and all are deleted. */
    private void favouritesDeleteOneSearchAndDeleteAll(UserRun run, String text) {
        run.steps("back; hold:周五团建" + nonce + "; tap:删除; see:报销单已提交" + nonce);
        assertNull(run.find("周五团建" + nonce));
        run.steps("type:search_word=报销单; enter:search_word; see:报销单已提交" + nonce);
        assertNull(run.find(text));
        run.steps("back; see:" + text + "; hold:" + text + "; tap:全部删除");
        assertEquals(0, ((android.widget.ListView) run.top().findViewById(R.id.mycoll_lv)).getCount());
    }
}

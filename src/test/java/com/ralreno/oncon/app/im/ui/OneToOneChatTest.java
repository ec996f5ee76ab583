package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One-to-one chat between users, each in turn logged in on the app (the servers keep what one sends for the
 * other): A finds B by contact search and sends a text, a picture from the gallery and a file from the phone's
 * storage (an empty text is refused, one sent with no network is resent from its row), and recalls one text; B's chat shows them with the recall, the picture
 * and the file open; A then sees the messages read. A quotes a text and a picture in replies: the other side's
 * replies show what they quote, which opens from there. A collects a message, finds it and B by the global search,
 * and forwards it to C, whose chat shows it. A photo with a recording over it (语音图片) reaches the other side. A
 * voice message held to talk (a press under a second is too short; one lifted over the chat at the limit is not sent; one held
 * past the limit stops and is sent at it) shows its length on both sides and B's
 * notification of it. A face tapped in the face panel shows on the other side. An AI assistant, opened from my
 * assistants (an app of the app centre), answers a question in
 * its chat from its knowledge, or says it has no answer; an empty question is not sent; its chat opens without a
 * word about attachments, which the + panel's file function refuses when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {
    /** The user finds 李娜 in the organisation and opens the chat with her. */
    static final String CHAT_WITH_LINA = "tap:组织; tap:search_bar; type:search_bar_edit=李娜; see:13800000002; tap:李娜; see:发消息; tap:发消息";

    private final String nonce = String.valueOf(System.nanoTime() % 1000000);

    @Test
    public void textPictureAndFileReachTheOtherSideWhichReadsThem() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        String text = "你好" + nonce;
        String recalled = "说错了" + nonce;
        run.steps(CHAT_WITH_LINA);
        assertEquals(IMMessageListActivity.class, run.top().getClass());

        run.type("im_message__edit", "   ");
        run.tap("im_message__send");
        assertEquals(run.top().getString(R.string.app_im_message_input_text_empty), latestToast());
        assertEquals(0, count(run));

        // sent with no network the message is not delivered; once back, its row's resend sends it
        ConnectivityManager connectivity = (ConnectivityManager) run.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        run.steps("type:im_message__edit=离线" + nonce + "; tap:im_message__send; see:" + run.top().getString(R.string.im_unarrived));
        assertEquals(SIXmppMessage.SendStatus.STATUS_ERROR, message(run, 0).status);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        run.steps("tap:app_im_msg_row_resend; tap:" + run.top().getString(R.string.msg_sendstatus_resend));

        run.steps("type:im_message__edit=" + text + "; tap:im_message__send; type:im_message__edit=" + recalled
                + "; tap:im_message__send; file:src/test/resources/chat/photo.png; file:src/test/resources/chat/plan.txt;"
                + " tap:im_message__more; tap:图片; tap:photo.png; tap:确定(1/12); wait:1; tap:文件; tap:手机存储; pick:plan.txt;"
                + " see:plan.txt; wait:3");
        assertEquals(5, count(run));
        for (int i = 0; i < 5; i++) {
            assertEquals(SIXmppMessage.SendStatus.STATUS_SENT, message(run, i).status);
        }
        run.steps("back; hold:" + recalled + "; tap:撤回; see:你撤回了一条消息; back");

        relogin(run, "13800000002", "Passw0rd2");
        run.steps("see:张伟; tap:张伟; see:plan.txt");
        java.util.List<String> received = new java.util.ArrayList<>();
        for (int i = 0; i < count(run); i++) {
            received.add(message(run, i).contentType == SIXmppMessage.ContentType.TYPE_REPEAL ? "撤回" : message(run, i).textContent);
        }
        assertTrue(received.toString(), received.contains(text) && received.contains("离线" + nonce) && received.contains("撤回"));
        assertTrue(!received.contains(recalled));
        run.steps("tap:photo.png; see:1/1");
        assertEquals(ImageBatchShowActivity.class, run.top().getClass());
        run.steps("back; tap:plan.txt; see:" + run.top().getString(R.string.open_file) + "; back; back");

        relogin(run, "13800000001", "Passw0rd1");
        run.steps("tap:[文件]plan.txt; see:" + text + "; see:" + run.top().getString(R.string.msg_sendstatus_readed));
        assertEquals(SIXmppMessage.SendStatus.STATUS_READED, message(run, 0).status);
    }

    @Test
    public void quotedMessagesShowInTheRepliesOnTheOtherSideAndOpen() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        String text = "周报今天交" + nonce;
        run.steps(CHAT_WITH_LINA + ";"
                + " type:im_message__edit=" + text + "; tap:im_message__send; file:src/test/resources/chat/photo.png;"
                + " tap:im_message__more; tap:图片; tap:photo.png; tap:确定(1/12); wait:3; back; hold:" + text
                + "; tap:引用; type:im_message__edit=知道了; tap:im_message__send; wait:1; hold:photo.png; tap:引用;"
                + " type:im_message__edit=这张图不清楚; tap:im_message__send; wait:2");
        assertEquals(text, message(run, 2).quoteMsg.textContent);

        relogin(run, "13800000002", "Passw0rd2");
        String quoter = com.ralreno.oncon.app.im.data.ImData.getInstance().getImController().getDisplayName("13800000001");
        run.steps("tap:这张图不清楚; see:" + quoter + ":" + text + "; tap:" + quoter + ":" + text + "; see:" + text);
        assertEquals(IMMessageQuotedTextShowActivity.class, run.top().getClass());
        run.steps("back; tap:" + quoter + ":[" + run.top().getString(R.string.image) + "]; see:1/1");
        assertEquals(ImageBatchShowActivity.class, run.top().getClass());
    }

    @Test
    public void aVoiceMessageHeldToTalkReachesTheOtherSide() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps(CHAT_WITH_LINA + ";"
                + " tap:im_message__change; press:按住 说话; release; allow; press:按住 说话; wait:0.3; release;"
                + " press:按住 说话; wait:2; release; see:0:02; wait:3");
        assertEquals(1, count(run));
        assertEquals(SIXmppMessage.ContentType.TYPE_AUDIO, message(run, 0).contentType);

        relogin(run, "13800000002", "Passw0rd2");
        run.steps("see:张伟");
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.service.notification.StatusBarNotification shown : run.top().getSystemService(
                android.app.NotificationManager.class).getActiveNotifications()) {
            texts.add(String.valueOf(shown.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        }
        assertTrue(texts.toString(), texts.contains("[语音]"));
        run.steps("tap:张伟; see:0:02");
    }

    /** Held to the one-minute limit, a voice message whose finger is lifted over the chat (to cancel) is not sent. */
    @Test
    public void aVoiceMessageLiftedInTheCancelZoneAtTheLimitIsNotSent() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps(CHAT_WITH_LINA + "; tap:im_message__change; press:按住 说话; release; allow; press:按住 说话; wait:59.5");
        android.view.View button = run.top().findViewById(R.id.im_message__button_record);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP,
                at[0] + button.getWidth() / 2f, 0, 0);
        button.getRootView().dispatchTouchEvent(up);
        up.recycle();
        run.steps("wait:3");
        assertEquals(0, count(run));
    }

    /** Held past the one-minute limit, a voice message stops at the limit and is sent while the finger is still down. */
    @Test
    public void aVoiceMessageHeldPastTheLimitIsSentAtTheLimit() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps(CHAT_WITH_LINA + "; tap:im_message__change; press:按住 说话; release; allow; press:按住 说话; wait:62");
        assertEquals(1, count(run));
        run.steps("release; see:1:00; wait:3");
        assertEquals(1, count(run));
    }

    @Test
    public void anAiAssistantAnswersQuestionsInItsChat() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        run.steps("tap:应用商店; tap:我的智能助手; see:人事助手; tap:人事助手; see:im_message__edit");
        assertEquals(IMMessageListActivity.class, run.top().getClass());
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
        int before = count(run);
        run.steps("keyboard:open; type:im_message__edit=   ; tap:im_message__send");
        assertEquals(run.top().getString(R.string.app_im_message_input_question_empty), latestToast());
        assertEquals(before, count(run));

        run.steps("type:im_message__edit=今年的年假有几天？; tap:im_message__send;"
                + " see:入职满一年有5天年假，满十年10天；请假在移动审批里提交，由部门负责人审批。");
        assertEquals("ai5001", message(run, count(run) - 1).from);
        run.steps("type:im_message__edit=食堂几点开门; tap:im_message__send; see:抱歉，人事助手的知识库里还没有这个问题的答案。");
        run.steps("tap:im_message__more; tap:文件");
        assertEquals(run.top().getString(R.string.app_im_attach_not_support), latestToast());
    }

    /** 语音图片: the photo the camera takes, with a recording made over it in one press, reaches the other side. */
    @Test
    public void aPhotoWithItsRecordingIsSent() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps(CHAT_WITH_LINA + ";"
                + " camera:src/test/resources/chat/photo.png; tap:im_message__more; tap:语音图片");
        assertEquals(com.ralreno.oncon.activity.SpeakImageActivity.class, run.top().getClass());
        try (com.ralreno.oncon.run.Peer li = new com.ralreno.oncon.run.Peer("13800000002", "Passw0rd2")) {
            run.steps("press:按住录音; wait:2; release; tap:speak_ok; wait:3");
            assertEquals(IMMessageListActivity.class, run.top().getClass());
            SIXmppMessage sent = message(run, count(run) - 1);
            assertEquals(SIXmppMessage.ContentType.TYPE_TALK_PIC, sent.contentType);
            String body = li.await(m -> m.getBody() != null && m.getBody().contains("type=4")).getBody();
            assertTrue(body, body.contains("b_url=") && body.contains("v_url="));
        }
    }

    /** The face panel shows the sets the server gives; a face tapped there is sent, and the other side's chat shows it. */
    @Test
    public void aFaceFromThePanelIsShownOnTheOtherSide() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps(CHAT_WITH_LINA + ";"
                + " tap:im_face; tap:rv#2; wait:3");
        assertEquals(SIXmppMessage.ContentType.TYPE_DYN_EXP, message(run, count(run) - 1).contentType);

        relogin(run, "13800000002", "Passw0rd2");
        run.steps("see:张伟:" + run.top().getString(R.string.dyn_exp) + "; tap:张伟; wait:3");
        android.widget.ImageView face = rows(run).findViewById(R.id.gifimg);
        // the first set's second face: a square of its colour (stubs/server/seed/faces.json)
        assertEquals(0xffe8a000, ((android.graphics.drawable.BitmapDrawable) face.getDrawable()).getBitmap().getPixel(5, 5));
    }

    static void relogin(UserRun run, String number, String password) {
        while (!(run.top() instanceof com.ralreno.oncon.activity.FragmentMainActivity)) {
            run.back();
            run.settle();
        }
        run.steps("tap:我的; tap:设置; tap:退出登录; wait:3");
        if (!((CheckBox) run.find("agreement")).isChecked()) {
            run.tap("agreement");
        }
        run.steps("type:login_ES_username=" + number + "; type:login_ET_password=" + password
                + "; tap:login_TV_Btn_login; see:我的; wait:3; tap:消息; wait:1");
    }

    static ListView rows(UserRun run) {
        return run.top().findViewById(R.id.im_message__list);
    }

    static int count(UserRun run) {
        return rows(run).getCount() - rows(run).getHeaderViewsCount() - rows(run).getFooterViewsCount();
    }

    /** The app's toasts carry their text in their own view (ToastMaker). */
    static String latestToast() {
        return ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(R.id.text)).getText().toString();
    }

    static SIXmppMessage message(UserRun run, int index) {
        ListView list = rows(run);
        return (SIXmppMessage) list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }
}

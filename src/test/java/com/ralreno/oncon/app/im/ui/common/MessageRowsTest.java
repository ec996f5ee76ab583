/*
 * Drives MessageListAdapter.getView over messages built by message() and record(), then reads the
 * views of the rows it returns. Handing an earlier row back as the convert view exercises reuse,
 * where a row made for one message must be rebuilt for the next. A third test sets two cards in
 * turn on one Msg206View. Each test builds its own activity and data, so nothing is shared between
 * tests.
 */
package com.ralreno.oncon.app.im.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.widget.Msg206View;
import com.ralreno.oncon.widget.MsgPublicAccountNameCardView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CardMessage;

/**
 * The rows of a chat: a message of a kind that has its own view is shown in that view (a reused row takes the
 * view of its new message's kind, and a reused chat record row shows only its own lines); one's own messages show how far they got, and a failed one offers resending,
 * while received ones show no status.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRowsTest {

    /**
     * Row 1 is built on top of the received audio row to hit the reuse path, while row 2, the
     * failed text, is built from scratch.
     */
    @Test
    public void rowsShowTheirMessagesViewAndTheSendStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SIXmppMessage> messages = new ArrayList<>();
        messages.add(message(SIXmppMessage.ContentType.TYPE_AUDIO, SIXmppMessage.SourceType.RECEIVE_MESSAGE, null));
        messages.add(message(SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD, SIXmppMessage.SourceType.SEND_MESSAGE,
                SIXmppMessage.SendStatus.STATUS_READED));
        messages.add(message(SIXmppMessage.ContentType.TYPE_TEXT, SIXmppMessage.SourceType.SEND_MESSAGE,
                SIXmppMessage.SendStatus.STATUS_ERROR));
        // The third argument is the from of received messages and the to of sent ones in
        // message(), the peer of this chat; the second argument is left null.
        MessageListAdapter adapter = new MessageListAdapter(activity, null, "13800000002", "李娜", messages,
                ChatConversation.ChatType.P2P);
        ViewGroup parent = new FrameLayout(activity);

        View voice = adapter.getView(0, null, parent);
        // The kind-specific view is expected as the first child of the imContent container.
        assertTrue(((ViewGroup) voice.findViewById(R.id.imContent)).getChildAt(0) instanceof MiniIlbcPlayerView);
        assertEquals(View.GONE, voice.findViewById(R.id.app_im_msg_row_status).getVisibility());

        // The content child must become the name card view, and the status parts that were hidden
        // for the received row must come back.
        View packet = adapter.getView(1, voice, parent);
        assertTrue(((ViewGroup) packet.findViewById(R.id.imContent)).getChildAt(0) instanceof MsgPublicAccountNameCardView);
        assertEquals(activity.getString(R.string.msg_sendstatus_readed),
                ((TextView) packet.findViewById(R.id.memo)).getText().toString());
        assertEquals(View.GONE, packet.findViewById(R.id.app_im_msg_row_resend).getVisibility());

        View failed = adapter.getView(2, null, parent);
        // STATUS_ERROR gives the not-arrived memo and a visible resend button.
        assertEquals(activity.getString(R.string.im_unarrived),
                ((TextView) failed.findViewById(R.id.memo)).getText().toString());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.app_im_msg_row_resend).getVisibility());
    }

    /**
     * The one-line record is drawn into the two-line record's row, so any second line left behind
     * would show.
     */
    @Test
    public void aReusedChatRecordRowShowsOnlyItsOwnLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SIXmppMessage> messages = new ArrayList<>();
        messages.add(record("[{\"senderName\":\"13800000001\",\"body\":\"周报今天交\"},"
                + "{\"senderName\":\"13800000002\",\"body\":\"好的\"}]"));
        messages.add(record("[{\"senderName\":\"13800000001\",\"body\":\"会议改到三点\"}]"));
        MessageListAdapter adapter = new MessageListAdapter(activity, null, "13800000002", "李娜", messages,
                ChatConversation.ChatType.P2P);
        ViewGroup parent = new FrameLayout(activity);

        View two = adapter.getView(0, null, parent);
        // Only the end is pinned, since each line shows a sender part before the colon.
        assertTrue(((TextView) two.findViewById(R.id.msg2)).getText().toString().endsWith(":好的"));
        View one = adapter.getView(1, two, parent);
        assertTrue(((TextView) one.findViewById(R.id.msg1)).getText().toString().endsWith(":会议改到三点"));
        // msg2 must be blanked rather than keep the earlier record's second line.
        assertEquals("", ((TextView) one.findViewById(R.id.msg2)).getText().toString());
    }

    /** A card view given a card without a tap after a link card no longer opens the link card's page. */
    @Test
    public void aReusedCardViewDropsThePreviousCardsTap() {
        Msg206View view = new Msg206View(Robolectric.buildActivity(Activity.class).setup().get());
        // CardInfo is an inner class, so it needs an enclosing CardMessage instance.
        CardMessage.CardInfo link = new CardMessage().new CardInfo();
        link.clickType = CardMessage.TYPE_LINK;
        link.clickUrl = "https://jk.corp.example/webapp/notice";
        view.setCard(link);
        view.setCard(new CardMessage().new CardInfo());
        // View.performClick returns true only when an OnClickListener ran, so false means the view
        // has no listener left.
        assertFalse(view.performClick());
    }

    /** A chat record forwarded from a one-to-one chat, with the lines given as the JSON array its content holds. */
    private static SIXmppMessage record(String lines) {
        SIXmppMessage m = message(SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD, SIXmppMessage.SourceType.RECEIVE_MESSAGE, null);
        // message() derives ids from type and source alone, so both records would share one id;
        // hashing the lines keeps them apart.
        m.id = "record-" + lines.hashCode();
        // Fields are joined by "@@@" and "|||"; title and content go through
        // MessageUtils.base64Encode, and bizId stays empty.
        m.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=63|||title=" + MessageUtils.base64Encode("张伟和李娜的聊天记录")
                + "|||content=" + MessageUtils.base64Encode(lines) + "|||bizId=";
        return m;
    }

    private static SIXmppMessage message(SIXmppMessage.ContentType type, SIXmppMessage.SourceType source,
                                         SIXmppMessage.SendStatus status) {
        SIXmppMessage m = new SIXmppMessage();
        // Enum names are joined by a dash, e.g. "TYPE_TEXT-SEND_MESSAGE", so messages of equal
        // type and direction get equal ids.
        m.id = type + "-" + source;
        m.contentType = type;
        m.sourceType = source;
        // Sent messages go from the first number to the second, and received ones go the other
        // way.
        m.from = source == SIXmppMessage.SourceType.SEND_MESSAGE ? "13800000001" : "13800000002";
        m.to = source == SIXmppMessage.SourceType.SEND_MESSAGE ? "13800000002" : "13800000001";
        m.textContent = "好的";
        m.time = System.currentTimeMillis();
        // Received messages here get no status and keep the SIXmppMessage default.
        if (status != null) {
            m.status = status;
        }
        return m;
    }
}

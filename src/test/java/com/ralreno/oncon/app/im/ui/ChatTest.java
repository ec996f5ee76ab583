package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat: a text typed in a conversation is sent and stands as the newest row of the conversation, drawn by the message row binder. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sentTextShowsInTheConversation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMMessageListActivity.class).putExtra("data", "13800000001");
        IMMessageListActivity activity = Robolectric.buildActivity(IMMessageListActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.im_message__edit)).setText("hello");
        activity.findViewById(R.id.im_message__send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.im_message__list);
        assertTrue(list.getAdapter().getCount() > 0);
        SIXmppMessage last = (SIXmppMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("hello", last.textContent);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("hello", ((TextView) row.findViewById(R.id.txt)).getText().toString());
    }
}

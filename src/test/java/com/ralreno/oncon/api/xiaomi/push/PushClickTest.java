package com.ralreno.oncon.api.xiaomi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoadingActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import unnamed.UserSession;

/**
 * Push: a tapped Mi push notification, delivered to the manifest's receiver as the push service sends it, opens the
 * launcher with the message; the launcher's release check stops there in this build, and the main screen, started
 * with the extras the launcher hands on, opens the sender's chat from the message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    /** The payload the server puts in a push: gzip'd JSON of the message, in Base64. */
    static String onconParams(String from, String to, String id, String content) throws Exception {
        JSONObject json = new JSONObject().put("msgFrom", from).put("msgTo", to).put("msgId", id)
                .put("msgContent", content).put("msgType", "chat");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.toString().getBytes("UTF-8"));
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void tappedPushOpensTheLauncherWithTheSendersMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.getInstance().setUsername("13800000001");
        UserSession.getInstance().setMobile("13800000001");
        MyApplication.getInstance().initAfterLogin();

        MiPushMessage message = new MiPushMessage();
        message.setNotified(true);
        message.setContent(new JSONObject().put("onconParams",
                onconParams("13800000002@im.corp.example/android", "13800000001@im.corp.example", "m1", "晚上开会")).toString());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(app).getNextStartedActivity();
        while (launch != null && !LoadingActivity.class.getName().equals(launch.getComponent().getClassName())) {
            launch = shadowOf(app).getNextStartedActivity();
        }
        SIXmppMessage carried = (SIXmppMessage) launch.getSerializableExtra("msg");
        assertEquals("13800000002", carried.threadId);
        assertEquals("晚上开会", carried.textContent);

        AppStart.signPackage(app);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(loading).getNextStartedActivity());

        // behind the check the launcher hands its extras to the main screen, which opens the message's chat
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class,
                new Intent(app, FragmentMainActivity.class).putExtras(launch)).setup().get();
        Intent chat = shadowOf(app).getNextStartedActivity();
        while (chat != null && !IMMessageListActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("13800000002", chat.getStringExtra("data"));
        assertFalse(main.getIntent().hasExtra("msg"));
    }
}

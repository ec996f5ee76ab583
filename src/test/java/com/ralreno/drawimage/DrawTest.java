package com.ralreno.drawimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawing on an image: a web page's screenshot is drawn on, saved, and sent from the share menu to a colleague, who gets the drawn picture. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    @Test
    public void screenshotIsDrawnOnAndSentToAColleague() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000002", "Passw0rd2");
        run.top().startActivity(new Intent(run.top(), WebViewActivity.class).putExtra("url", "https://jk.corp.example/"));
        run.steps("wait:1");
        UserRun.first(run.top().getWindow().getDecorView(), MyWebView.class).shareScreenshot();
        run.steps("wait:1");
        String shot = run.top().getIntent().getStringExtra("BackgroundBitmapPath");

        View canvas = run.top().findViewById(R.id.drawview);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 160, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 300, 0));
        run.steps("tap:save_tv; wait:1");
        assertEquals(WebViewActivity.class, run.top().getClass());

        // sent to a colleague: the picker takes the drawn picture, the colleague found by number is picked and confirmed
        try (Peer colleague = new Peer("13800000001", "Passw0rd1")) {
            run.steps("tap:发送给同事; see:已选择; tap:发送");
            ContactMsgCenterActivity2 picker = (ContactMsgCenterActivity2) run.top();
            assertEquals(0, picker.selectedData.size());
            Uri drawn = picker.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            assertNotEquals(new File(shot).getName(), drawn.getLastPathSegment());
            byte[] picture;
            try (InputStream in = picker.getContentResolver().openInputStream(drawn)) {
                picture = in.readAllBytes();
            }
            assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
            run.steps("type:search_bar_edit=13800000001; tap:llx_layout; see:已选择1人; tap:发送; see:取消; tap:发送; wait:1");
            assertEquals(IMMessageListActivity.class, run.top().getClass());

            String body = colleague.await(m -> m.getBody() != null && m.getBody().startsWith("m1_file_msg")
                    && m.getBody().contains(drawn.getLastPathSegment())).getBody();
            assertTrue(body, body.contains("|||filetype=pic"));
            String fileId = body.substring(body.indexOf("fileid=") + 7, body.indexOf("|||", body.indexOf("fileid=")));
            assertArrayEquals(picture, Files.readAllBytes(new File(LocalServers.RUN, "gateway/files/" + fileId).toPath()));
        }
    }
}

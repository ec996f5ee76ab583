package com.ralreno.drawimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawing on an image: a web page's screenshot is drawn on, saved, and the drawn picture is offered to send to a colleague. */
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

        run.tap("发送给同事");
        Intent send = shadowOf(run.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri drawn = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotEquals(new File(shot).getName(), drawn.getLastPathSegment());
        assertNotNull(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(drawn)));
    }
}

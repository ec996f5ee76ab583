/*
 * Edits a web page's screenshot in PhotoEditActivity. Both tests begin with screenshotInTheEditor:
 * local servers started, the package signed, a user logged in, a web page opened, and
 * shareScreenshot called so the editor opens with the shot's path in BackgroundBitmapPath. The
 * first test draws, finishes and sends the result through the contact picker to a Peer. It then
 * checks that the file stored by the gateway equals the picture shared. The second adds text and
 * crops, then checks that the result is smaller than the shot in both width and height.
 */
package com.ralreno.drawimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.ralreno.photoedit.activity.PhotoEditActivity;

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
        UserRun run = screenshotInTheEditor();
        run.steps("wait:1");
        // The shot's path is read while the editor is on top, so it can later be compared with the
        // shared file.
        String shot = run.top().getIntent().getStringExtra("BackgroundBitmapPath");
        run.steps("tap:涂鸦; press:image_layout; release; tap:完成; wait:1; tap:完成; wait:1");
        assertEquals(WebViewActivity.class, run.top().getClass());

        // sent to a colleague: the picker takes the drawn picture, the colleague found by number is picked and confirmed
        try (Peer colleague = new Peer("13800000001", "Passw0rd1")) {
            run.steps("tap:发送给同事; see:已选择; tap:发送");
            ContactMsgCenterActivity2 picker = (ContactMsgCenterActivity2) run.top();
            assertEquals(0, picker.selectedData.size());
            Uri drawn = picker.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared Uri names a different file than the shot, so the edited copy is sent and
            // not the original.
            assertNotEquals(new File(shot).getName(), drawn.getLastPathSegment());
            byte[] picture;
            try (InputStream in = picker.getContentResolver().openInputStream(drawn)) {
                picture = in.readAllBytes();
            }
            // The shared bytes must decode as a bitmap before they are sent.
            assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
            run.steps("type:search_bar_edit=13800000001; tap:llx_layout; see:已选择1人; tap:发送; see:取消; tap:发送; wait:1");
            assertEquals(IMMessageListActivity.class, run.top().getClass());

            // Waits for the file message that names the shared file.
            String body = colleague.await(m -> m.getBody() != null && m.getBody().startsWith("m1_file_msg")
                    && m.getBody().contains(drawn.getLastPathSegment())).getBody();
            assertTrue(body, body.contains("|||filetype=pic"));
            // Takes the text between "fileid=" (7 characters) and the next "|||". For example,
            // "…|||fileid=ab12|||filetype=pic" gives "ab12".
            String fileId = body.substring(body.indexOf("fileid=") + 7, body.indexOf("|||", body.indexOf("fileid=")));
            // The file the gateway stored under that id must match the picture byte for byte.
            assertArrayEquals(picture, Files.readAllBytes(new File(LocalServers.RUN, "gateway/files/" + fileId).toPath()));
        }
    }

    /** The editor's text and crop: what comes back to the share menu is the edited copy, cut to the crop frame. */
    @Test
    public void screenshotIsWrittenOnAndCroppedBeforeTheShareMenu() throws Exception {
        UserRun run = screenshotInTheEditor();
        run.steps("wait:1; tap:文字; wait:2; tap:addtext; type:content=会议改到三点; tap:确定; wait:1; tap:完成; wait:1");
        PhotoEditActivity editor = (PhotoEditActivity) run.top();
        // The shot is decoded before cropping, while this editor's intent still gives its path.
        Bitmap shot = BitmapFactory.decodeFile(editor.getIntent().getStringExtra("BackgroundBitmapPath"));
        run.steps("tap:裁剪; tap:确定; wait:1; tap:完成; wait:1; see:发送给同事");
        assertEquals(WebViewActivity.class, run.top().getClass());
        // The editor has finished, so the edited file's path is read from its result intent
        // through the Robolectric shadow.
        Bitmap edited = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("BackgroundBitmapPath"));
        assertTrue(edited.getWidth() < shot.getWidth() && edited.getHeight() < shot.getHeight());
    }

    /** A user opens a web page and shares its screenshot: the editor opens with it. */
    private static UserRun screenshotInTheEditor() throws Exception {
        LocalServers.start(false);
        // Puts the local build's signing certificate on the package before login.
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000002", "Passw0rd2");
        run.top().startActivity(new Intent(run.top(), WebViewActivity.class).putExtra("url", "https://jk.corp.example/"));
        run.steps("wait:1");
        // Calls shareScreenshot directly on the first MyWebView in the screen, which opens the
        // editor.
        UserRun.first(run.top().getWindow().getDecorView(), MyWebView.class).shareScreenshot();
        return run;
    }
}

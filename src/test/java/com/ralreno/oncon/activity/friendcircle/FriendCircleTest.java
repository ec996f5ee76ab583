/*
 * Drives the friend circle through the app's screens against the local servers. A colleague's post
 * is made directly at the gateway. The logged-in user then finds it, opens the author's page from
 * it, tries an empty post and restricted posts, and shares a photo whose uploaded bytes are
 * compared with the file. A second test checks that backing out of the compose screen with text
 * typed asks before the draft is dropped. The private helpers all go through request, which sends
 * a JSON body to a named gateway action and parses the JSON reply.
 */
package com.ralreno.oncon.activity.friendcircle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.ralreno.oncon.R;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Friend circle: what a colleague posts shows in the user's friend circle and, from the author's name, on the
 * author's page; the user's own post with a shared photo goes up through the photo upload, and an empty post is
 * refused; a post the author alone may see is not in a colleague's circle (one for chosen enterprises needs one).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleTest {

    @Test
    public void colleaguesPostShowsOnTheirPageAndOwnPhotoPostIsPublished() throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        // 张伟 posts from his phone
        post("13800000001", "新版本今天上线了");

        UserRun run = UserRun.loggedIn("13800000002", "Passw0rd2");
        run.steps("tap:我的; see:同事圈; tap:同事圈; see:新版本今天上线了; tap:fc_item_username");
        // Tapping the author's name must open the domain page for the author, keyed by the
        // author's mobile in the domain_mobile extra.
        assertEquals(UI_MyDomainActivity.class, run.top().getClass());
        assertEquals("13800000001", run.top().getIntent().getStringExtra("domain_mobile"));
        run.see("新版本今天上线了", 10);

        // Back returns to the circle, and share opens the compose screen with nothing typed, so
        // the first send is refused with the empty-content toast.
        run.steps("back; tap:分享; tap:发送");
        assertEquals("内容不能为空", toast());
        // seen by chosen enterprises, but none chosen: refused; seen by the author alone: not in a colleague's circle
        run.steps("tap:谁可以看; tap:部分企业可见; tap:云智科技有限公司; tap:确定; type:friendcircle_sendimgtxt_content=只给自己看; tap:发送");
        assertEquals("选择可见的企业", toast());
        run.steps("tap:谁可以看; tap:仅自己可见; tap:发送");
        // Sending closes the compose screen asynchronously, so this polls up to 100 times at 100
        // ms (about ten seconds) until the circle is on top again.
        for (int i = 0; i < 100 && !(run.top() instanceof FriendCircleActivity); i++) {
            run.waitFor(100);
        }
        run.see("只给自己看", 10);
        // The whole reply is turned into a string, so contains matches the text anywhere in the
        // colleague's circle.
        assertFalse(blogsSeenBy("13800000001").contains("只给自己看"));
        assertTrue(blogsSeenBy("13800000001").contains("新版本今天上线了"));

        // A 40 by 30 PNG in the cache directory is the shared photo, and its bytes are the
        // reference for the upload check.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "team.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The share intent is addressed explicitly to the compose activity and carries the file
        // URI in EXTRA_STREAM, the way another app's share would send it.
        run.top().startActivity(new Intent(Intent.ACTION_SEND).setClass(run.top(), FriendCircleSendTxtActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        run.steps("wait:1; type:friendcircle_sendimgtxt_content=团建合影; tap:发送");
        for (int i = 0; i < 100 && !(run.top() instanceof FriendCircleActivity); i++) {
            run.waitFor(100);
        }
        run.see("团建合影", 10);

        // If several posts in the server state share this text, the last one found wins.
        JSONObject mine = null;
        JSONArray blogs = LocalServers.state().getJSONArray("blogs");
        for (int i = 0; i < blogs.length(); i++) {
            if ("团建合影".equals(blogs.getJSONObject(i).getString("content"))) {
                mine = blogs.getJSONObject(i);
            }
        }
        assertNotNull(mine);
        assertEquals("13800000002", mine.getString("mobile"));
        byte[] uploaded;
        // The first photo URL the server recorded is fetched, and its bytes must equal the file's,
        // which shows the upload sent the photo unchanged.
        try (InputStream in = new URL(mine.getJSONArray("photos").getString(0)).openStream()) {
            uploaded = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded);
    }

    @Test
    public void backWithATextTypedAsksBeforeTheDraftIsDropped() throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000002", "Passw0rd2");
        run.top().startActivity(new Intent(run.top(), FriendCircleSendTxtActivity.class));
        run.steps("wait:1; type:friendcircle_sendimgtxt_content=周五团建; back");
        // With text typed, back must keep the compose screen open rather than finish it.
        assertEquals(FriendCircleSendTxtActivity.class, run.top().getClass());
        assertFalse(run.top().isFinishing());
        run.see(run.top().getString(R.string.fc_giveup_edit), 5);
        run.steps("tap:" + run.top().getString(R.string.fc_confirm));
        assertFalse(run.top() instanceof FriendCircleSendTxtActivity);
    }

    /** The latest toast: the app's own (its view's text) or a plain text one. */
    private static String toast() {
        android.view.View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    /** The friend circle the user's app loads. */
    private static String blogsSeenBy(String user) throws Exception {
        return request("circle_get_user_blog", new JSONObject().put("myphone", user).put("phone", user)).toString();
    }

    /** A post of the user's, as that user's app sends it. */
    private static void post(String user, String text) throws Exception {
        // The company list is sent as a JSON-encoded string, not as an array.
        assertEquals("0", request("circle_put_user_blog", new JSONObject().put("phone", user).put("content", text)
                .put("authorityBlog", "0").put("companylist", "[\"100001\"]")).getString("status"));
    }

    private static JSONObject request(String name, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(
                "https://jk.corp.example/im-service/gateway/" + name + "/v3.0").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply is read whole as UTF-8; HttpURLConnection throws on an error status before
        // this is parsed.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}

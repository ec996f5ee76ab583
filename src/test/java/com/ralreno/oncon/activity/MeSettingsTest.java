/*
 * Runs the Me and settings screens end to end against LocalServers; before each test the servers
 * are started and the package is signed. Each test logs in through UserRun and drives the screens
 * with step strings. Results are checked in one of three ways: through a Peer logged in as another
 * user, through the servers' kept state, or through Robolectric shadows of notifications and
 * started activities. For the camera steps, picture and save draw one-colour bitmaps and save them
 * as PNG files in the app's cache directory. The tests run in name order.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;
import com.ralreno.oncon.barcode.core.BarcodeBitmapEncoder;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NetworkClient;

/**
 * Me and settings: the profile's nickname and head photo reach other users, 完善资料 sets the head photo too, a tag
 * is added; 存储与备份 shows the user's space; the QR card's code is read back by
 * the scan screen as this user's card; a scanned QR-login code is confirmed; no-disturb silences a chat's
 * notifications; the update check offers the newer version and hands its package to the installer; a gesture
 * lock is set and asked for on return, and turned off and on again keeps its manual mode.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeSettingsTest {
    /**
     * The Robolectric application, shared by notified, picture and save, and used to read app
     * strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        // Starting the servers and signing the package before every test lets each test log in on
        // its own.
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nicknameAndHeadPhotoReachOtherUsers() throws Exception {
        UserRun run = UserRun.loggedIn("13800000011", "Passw0rd11");
        // The time suffix, from 0 to 999, makes the nickname differ between runs, so an old value
        // cannot pass the checks. For example, a time ending in 4567 gives the suffix 567.
        String nickname = "赵敏" + System.currentTimeMillis() % 1000;
        // Clearing the field and pressing save must leave the nickname screen in front, because an
        // empty nickname is refused.
        run.steps("tap:我的; see:设置; tap:more_personInfo; tap:nickname_v; type:nickname=; tap:common_title_TV_right");
        assertEquals(ModifyNickActivity.class, run.top().getClass());
        // see waits for the nickname row's text, where the label and the new nickname are joined
        // by a full-width space.
        run.steps("type:nickname=" + nickname + "; tap:common_title_TV_right; see:昵称　" + nickname);

        // A 320 by 240 red picture is handed to the camera step before the head-photo choice is
        // tapped. The wait gives the upload time to finish.
        run.steps("camera:" + picture("photo.png", 320, 240, Color.RED).getPath() + "; tap:设置头像; wait:3");
        // Another user reads the photo back through a gateway request, so the check covers what
        // others receive.
        try (Peer lina = new Peer("13800000002", "Passw0rd2")) {
            String url = lina.request("m1_query_contact_photo", "username", "13800000011").getJSONArray("imglist")
                    .getJSONObject(0).getString("photo_content");
            Bitmap head = BitmapFactory.decodeStream(new URL(url).openStream());
            // The 320-pixel-wide picture comes back 200 pixels wide, and its pixel at (100, 100)
            // is still red.
            assertEquals(200, head.getWidth());
            assertEquals(Color.RED, head.getPixel(100, 100));
            // The other user's contact file is fetched from lasttime 0 and must list the new
            // nickname as a name entry.
            String contacts = lina.request("m1_contacts_update", "username", "13800000002", "lasttime", "0").getString("filedir");
            assertTrue(new String(new URL(contacts).openStream().readAllBytes(), StandardCharsets.UTF_8)
                    .contains("\"name\": \"" + nickname + "\""));
        }
    }

    /** 完善资料, an app of the app tab, sets the head photo as the profile does. */
    @Test
    public void completeProfileSetsTheHeadPhoto() throws Exception {
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        // A 300 by 300 blue picture is used this time, so the colour check tells this photo apart
        // from the red one.
        run.steps("tap:应用商店; tap:完善资料; camera:" + picture("head.png", 300, 300, Color.BLUE).getPath()
                + "; tap:设置头像; wait:3");
        // After the photo is set, the run must still be on the complete-profile screen.
        assertEquals(ConsummationInfoActivity.class, run.top().getClass());
        try (Peer lina = new Peer("13800000002", "Passw0rd2")) {
            String url = lina.request("m1_query_contact_photo", "username", "13800000001").getJSONArray("imglist")
                    .getJSONObject(0).getString("photo_content");
            // Only the colour of the pixel at (100, 100) is checked.
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(100, 100));
        }
    }

    /** 设置, 存储与备份: the user's space as the gateway gives it, with what the pictures he keeps there use. */
    @Test
    public void storageShowsTheSpaceThePicturesTheUserKeepsUse() throws Exception {
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        // a picture he sent is kept in the file store, uploaded as the chat uploads it
        assertTrue(new NetworkClient(app).uploadLocalFile(picture("kept.png", 100, 100, Color.GREEN).getPath()).isSuccess());
        run.steps("tap:我的; see:设置; tap:设置; tap:存储与备份; see:图片");
        // The space figure 10G must appear in the screen's text.
        assertTrue(run.screen().contains("10G"));
    }

    /** 标签: an empty tag is refused, a new one is kept by the gateway and listed. */
    @Test
    public void tagIsAddedAndListed() throws Exception {
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        String tag = "项目" + System.currentTimeMillis() % 1000;
        // Pressing 确定 with no text typed must leave the tag screen open, because an empty tag is
        // refused.
        run.steps("tap:我的; see:设置; tap:more_personInfo; tap:标签; tap:添加标签; tap:确定");
        assertEquals(ShowTagActivity.class, run.top().getClass());
        // A typed tag, once confirmed, leads back to the profile screen after the wait.
        run.steps("tap:添加标签; type:标签=" + tag + "; tap:确定; wait:2");
        assertEquals(SelfInfoActivity.class, run.top().getClass());
        run.steps("tap:标签; see:" + tag);
        // The servers' kept user list is scanned for this account, and that account's labels must
        // include the new tag.
        JSONArray users = LocalServers.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals("13800000001")) {
                assertTrue(users.getJSONObject(i).getString("labels").contains(tag));
            }
        }
    }

    @Test
    public void qrCardIsReadBackAsThisUsersCard() throws Exception {
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("tap:我的; see:设置; tap:more_qrcode_logo; wait:1");
        // The card's code is taken from the bitmap the screen drew, so the scan reads exactly what
        // the screen shows.
        Bitmap code = ((BitmapDrawable) ((ImageView) run.find("qrcode_img")).getDrawable()).getBitmap();
        // The bitmap is saved as a PNG and handed to the scan screen's camera step; allow answers
        // the permission prompt.
        run.steps("back; tap:消息; tap:yxTitle_Right_LL_RLRight; camera:" + save(code, "card.png").getPath() + "; tap:识别二维码; allow");
        assertEquals(AddFriendActivity.class, run.top().getClass());
        // The friend screen receives the scanned number and name as extras, and the number must be
        // this user's own.
        assertEquals("13800000001", run.top().getIntent().getStringExtra("qrcode_mobile"));
        assertEquals("张伟", run.top().getIntent().getStringExtra("qrcode_name"));
    }

    @Test
    public void scannedLoginCodeIsConfirmed() throws Exception {
        // The servers hand out a fresh login code as JSON with its text and its qrcodeID. The text
        // is drawn as a 300 by 300 QR code for the camera step.
        JSONObject code = new JSONObject(new String(new URL("http://127.0.0.1:8980/internal/qrcode_login").openStream()
                .readAllBytes(), StandardCharsets.UTF_8));
        File picture = save(new BarcodeBitmapEncoder().encodeBitmap(code.getString("text"), BarcodeFormat.QR_CODE, 300, 300), "login.png");
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        run.steps("tap:yxTitle_Right_LL_RLRight; camera:" + picture.getPath() + "; tap:识别二维码; allow; wait:1");
        assertEquals(QrcodeLoginConfirmActivity.class, run.top().getClass());
        run.steps("tap:confirm; wait:2");
        // The login kept under the code's qrcodeID must be confirmed and tied to the account that
        // scanned it.
        JSONObject login = LocalServers.state().getJSONObject("qrcode_logins").getJSONObject(code.getString("qrcodeID"));
        assertEquals("confirmed", login.getString("state"));
        assertEquals("13800000003", login.getString("username"));
    }

    @Test
    public void noDisturbSilencesChatNotifications() throws Exception {
        try (Peer liuyang = new Peer("13800000004", "Passw0rd4")) {
            // Before logging in, this account sends a no-disturb request for all chats and must
            // get status "0" back. The first message therefore starts from a known setting.
            assertEquals("0", liuyang.request("m1_chat_nodisturb_set", "chatid", "all", "chattype", "all", "opttype", "0")
                    .getString("status"));
        }
        UserRun run = UserRun.loggedIn("13800000004", "Passw0rd4");
        try (Peer lina = new Peer("13800000002", "Passw0rd2")) {
            String first = "第一条 " + System.currentTimeMillis();
            lina.chat("13800000004", first);
            run.see(first, 30);
            // The first message must raise a notification that carries its text.
            assertTrue(notified(first));

            // disturb_openclose switches no-disturb and the title's right button saves the change.
            // Going back to the messages tab puts the chat list in front for the next message.
            run.steps("tap:我的; see:设置; tap:设置; tap:免打扰; tap:disturb_openclose; tap:common_title_TV_right; wait:2; back; tap:消息");
            String second = "第二条 " + System.currentTimeMillis();
            lina.chat("13800000004", second);
            run.see(second, 30);
            // The second message still reaches the list, but no notification carries its text.
            assertFalse(notified(second));
        }
    }

    private boolean notified(String text) {
        // Every posted notification from the shadow NotificationManager is matched on its text
        // extra. String.valueOf turns a missing extra into "null" instead of throwing.
        for (android.app.Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs first (name order): the update managers are the process's own, made with the first app of this JVM. */
    @Test
    public void aboutUpdateCheckOffersTheNewerVersionAndInstallsItsPackage() throws Exception {
        UserRun run = UserRun.loggedIn("13800000002", "Passw0rd2");
        // checkVersion asks the servers for a newer version, and the update notice must appear
        // within 10 seconds.
        run.steps("tap:我的; see:设置; tap:设置; tap:关于; tap:checkVersion; wait:2");
        run.see(app.getString(R.string.app_upd_noti), 10);
        // the user has allowed the app to install packages
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Download now fetches the package, the wait lets it arrive, and the install button then
        // starts the installer.
        run.steps("tap:" + app.getString(R.string.download_now) + "; wait:3; tap:" + app.getString(R.string.app_upd_install_imme));
        // The installer start is read from the application's shadow. It must view a package
        // archive whose file name ends in the offered version's 1.0.8.apk.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("1.0.8.apk"));
    }

    @Test
    public void gestureLockIsSetAndAskedForOnReturn() throws Exception {
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        run.steps("tap:我的; see:设置; tap:设置; tap:手势密码; tap:gestruelock_openclose");
        assertEquals(LockPatternActivity.class, run.top().getClass());
        // A two-point pattern is refused as too short.
        run.steps("tap:1; tap:2; tap:确定; see:" + app.getString(R.string.lock_pattern_too_short));
        // The four-point pattern 1-2-3-6 is entered and confirmed twice. This sets the lock and
        // opens its settings screen.
        run.steps("tap:1; tap:2; tap:3; tap:6; tap:确定; tap:1; tap:2; tap:3; tap:6; tap:确定");
        assertEquals(GestureLockSetActivity.class, run.top().getClass());

        // Moving between settings screens inside the app must not ask for the pattern.
        run.steps("back; tap:关于; back");
        assertEquals(SettingActivity.class, run.top().getClass());
        // the screen goes off and on: back in the app the pattern is asked for before anything else
        run.steps("screen:off; screen:on");
        assertEquals(LockPatternActivity.class, run.top().getClass());
        // A wrong pattern, 1-2-3-5, is refused; the right one then returns to the settings screen
        // that was in front.
        run.steps("tap:1; tap:2; tap:3; tap:5; tap:确定; see:" + app.getString(R.string.lock_pattern_wrong));
        run.steps("tap:1; tap:2; tap:3; tap:6; tap:确定");
        assertEquals(SettingActivity.class, run.top().getClass());
    }

    @Test
    public void gestureLockTurnedOnAgainKeepsTheManualLock() throws Exception {
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        // The lock is set with the same pattern, and hand_lock_rl picks the manual lock mode.
        run.steps("tap:我的; see:设置; tap:设置; tap:手势密码; tap:gestruelock_openclose;"
                + " tap:1; tap:2; tap:3; tap:6; tap:确定; tap:1; tap:2; tap:3; tap:6; tap:确定; tap:hand_lock_rl");
        // the lock is turned off, and on again from the screen opened anew: the manual lock is still the one chosen
        run.steps("tap:gestruelock_openclose; back; tap:手势密码; tap:gestruelock_openclose");
        assertEquals(GestureLockSetActivity.class, run.top().getClass());
        // The manual mode's mark must be shown and the automatic mode's mark must not.
        assertTrue(run.top().findViewById(R.id.hand_lock_select_iv).isShown());
        assertFalse(run.top().findViewById(R.id.automatic_lock_select_iv).isShown());
    }

    private File picture(String name, int width, int height, int color) throws Exception {
        // ARGB_8888 keeps the exact colour, and every pixel is filled, so any pixel read back from
        // the saved file has that colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, color);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return save(bitmap, name);
    }

    private File save(Bitmap bitmap, String name) throws Exception {
        // The file goes to the cache directory under the given name and replaces any earlier file
        // of that name.
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour checks and the QR scan see the pixels exactly as
            // drawn.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

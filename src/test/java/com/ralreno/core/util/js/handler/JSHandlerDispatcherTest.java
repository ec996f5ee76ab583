/*
 * Drives web pages in WebViewActivity through the app's JS bridge against the local servers. Each
 * call goes in with WebPage.call or a page step, and the reply is the JavaScript the app last
 * evaluated in the page, in the form callback(argument). The next method waits for a reply that
 * differs from the one kept in seen. Because of this, calls and their answer or next reads must
 * alternate in order, and each read moves seen forward. The tests cover refusal before
 * validateJsapiTicket, the user, camera and scan calls, the contact chooser, forged or incomplete
 * configs, and the hand-drawn seal.
 */
package com.ralreno.core.util.js.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.oncon.run.WebPage;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web app's page calls the app through the JS bridge: refused until the page's ticket is checked by the
 * gateway, then it gets the user, a photo from the camera, the contacts the user picks and a hand-drawn seal, each in its
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
public class JSHandlerDispatcherTest {
    /** The page's answer already looked at. */
    private String seen;

    @Test
    public void pageCallsTheAppAfterItsTicketCheck() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("tap:应用商店; see:通知公告; tap:通知公告; page:我的信息");
        WebView page = WebPage.find(run.roots());
        // The page's getUserInfo call comes before any ticket check, so the bridge answers with
        // status "0" and a permission message.
        JSONObject refused = answer(run, page, "onResult");
        assertEquals("0", refused.getString("status"));
        assertEquals("no permission to call getUserInfo", refused.getString("errorMsg"));

        // This page step sends the page's own config for the ticket check. Once it is validated
        // ("1"), the same getUserInfo call succeeds and returns the logged-in user's mobile and
        // UUID.
        run.steps("page:启用接口");
        assertEquals("1", answer(run, page, "onReady").getString("validate"));
        run.steps("page:我的信息");
        JSONObject user = answer(run, page, "onResult");
        assertEquals("13800000001", user.getString("mobile"));
        assertEquals("a1f0c3e2-0001-4d6a-9b1e-000000000001", user.getString("userUUID"));

        // The PNG resource is copied to a real file because the camera step takes a file path.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (java.io.InputStream in = getClass().getResourceAsStream("/appcentre/shot.png")) {
            Files.write(shot.toPath(), in.readAllBytes());
        }
        // The allow step answers the permission prompt that the photo call raises.
        run.steps("camera:" + shot.getPath() + "; page:拍照上传; allow");
        JSONObject photo = answer(run, page, "onResult");
        assertEquals("1", photo.getString("status"));
        assertEquals("png", photo.getString("imageType"));
        assertTrue(photo.getString("image").length() > 0);

        // A QR code of ORDER-20261217 is drawn at 300×300 and saved as PNG. The scan answer must
        // carry that same text back as its content.
        File code = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(code)) {
            new com.ralreno.oncon.barcode.core.BarcodeBitmapEncoder().encodeBitmap("ORDER-20261217",
                    com.google.zxing.BarcodeFormat.QR_CODE, 300, 300).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        run.steps("camera:" + code.getPath() + "; page:扫一扫");
        JSONObject scanned = answer(run, page, "onResult");
        assertEquals("1", scanned.getString("type"));
        assertEquals("ORDER-20261217", scanned.getString("content"));
        // After scanning, the web screen must be on top again, so the scanner returned to the
        // page.
        assertEquals(WebViewActivity.class, run.top().getClass());

        // 李娜 has just written to the user: the chooser lists her chat first among the recent ones
        message("13800000002", "13800000001", "请看通知公告");
        // Waits up to 300 × 100 ms = 30 s for the message from 13800000002 to appear among
        // ImData's threads, so that the chooser can list that chat.
        for (int i = 0; i < 300 && !ImData.getInstance().getThreads().containsKey("13800000002"); i++) {
            run.waitFor(100);
        }
        run.steps("page:选择联系人");
        RecyclerView chooser = (RecyclerView) run.find("recyc_layout");
        // Each row is scrolled into view before its view holder is read, since a row not laid out
        // has no holder. The first row whose view id is llx_layout is clicked, and the loop stops.
        for (int i = 0; i < chooser.getAdapter().getItemCount(); i++) {
            chooser.scrollToPosition(i);
            run.waitFor(50);
            View row = chooser.findViewHolderForAdapterPosition(i).itemView;
            if (row.getId() == R.id.llx_layout) {
                row.performClick();
                break;
            }
        }
        run.steps("tap:确定");
        // The chooser answers with a JSON array, so the raw argument from next is parsed instead
        // of going through answer, which expects an object.
        JSONArray picked = new JSONArray(next(run, page, "onResult"));
        assertEquals(1, picked.length());
        assertEquals("13800000002", picked.getJSONObject(0).getString("mobile"));
        assertEquals("2", picked.getJSONObject(0).getString("type"));
    }

    /** A chat message from one user to another, as the sender's app sends it (through prosody). */
    private static void message(String from, String to, String body) throws Exception {
        // Posts the message as JSON to the local server on port 5280. Any reply but 200 fails the
        // test.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:5280/oncon/send")
                .openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("from", from).put("to", to).put("type", "chat").put("body", body)
                .toString().getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void ticketCheckRefusesIncompleteOrForgedConfigsAndUnlistedMethods() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.start(LoginActivity.class.getName());
        // Opens the notice app's page directly on the web screen, with no login.
        run.top().startActivity(new Intent(run.top(), WebViewActivity.class)
                .putExtra("url", "https://jk.corp.example/webapp/yx_appid_notice"));
        run.settle();
        WebView page = WebPage.find(run.roots());
        // Takes the config from the params of the page's own 启用接口 call, so every edit below starts
        // from what the page really sends.
        JSONObject config = new JSONObject(new JSONObject(WebPage.callOf(WebPage.source(page), "启用接口"))
                .getString("params"));

        // Each variant is copied through toString, so changes to it leave config unchanged for the
        // final valid check.
        JSONObject incomplete = new JSONObject(config.toString());
        incomplete.remove("nonceStr");
        // A missing nonceStr is reported by name in desc.
        assertEquals("nonceStr is empty", validate(run, page, incomplete).getString("desc"));
        // The forgery widens jsApiList to startOrderPayment and rotates the signature by one
        // character, so "abc" becomes "bca". The check must answer validate "0".
        JSONObject forged = new JSONObject(config.toString()).put("jsApiList", new JSONArray().put("startOrderPayment"));
        String signature = forged.getString("signature");
        forged.put("signature", signature.substring(1) + signature.charAt(0));
        assertEquals("0", validate(run, page, forged).getString("validate"));

        // The untouched config still validates after the failed attempts.
        assertEquals("1", validate(run, page, config).getString("validate"));
        // Even with a validated ticket, startOrderPayment is refused with no permission.
        WebPage.call(page, "{\"method\":\"startOrderPayment\",\"params\":{},\"callback\":\"onPaid\"}");
        assertEquals("no permission to call startOrderPayment", answer(run, page, "onPaid").getString("errorMsg"));
    }

    /** A page asks for a hand-drawn seal: back gives none; a seal drawn and finished comes back to the page as a PNG. */
    @Test
    public void pageGetsTheSealDrawnOnTheSealScreen() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.start(LoginActivity.class.getName());
        run.top().startActivity(new Intent(run.top(), WebViewActivity.class)
                .putExtra("url", "https://jk.corp.example/webapp/yx_appid_approve"));
        run.settle();
        run.steps("page:启用接口");
        WebView page = WebPage.find(run.roots());
        assertEquals("1", answer(run, page, "onReady").getString("validate"));
        // Going back from the seal screen without finishing answers the page with status "0".
        run.steps("page:手写签章; back");
        assertEquals("0", answer(run, page, "onResult").getString("status"));

        run.steps("page:手写签章");
        // The pad must have a height before touches are sent, so the stroke lands inside a
        // laid-out view.
        View pad = UserRun.first(run.top().getWindow().getDecorView(), cn.hzw.doodle.DoodleView.class);
        assertTrue(pad.getHeight() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        // Sends one stroke: down at (40,40), a move to (120,90) and up at (200,120), 10 ms apart.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 200, 120, 0));
        run.steps("tap:完成");
        JSONObject seal = answer(run, page, "onResult");
        assertEquals("1", seal.getString("status"));
        assertEquals("png", seal.getString("fileType"));
        // The seal comes back as Base64 PNG. Its width must equal the electronic_seal_paper
        // drawable's width.
        byte[] png = android.util.Base64.decode(seal.getString("content"), android.util.Base64.DEFAULT);
        android.graphics.Bitmap paper = android.graphics.BitmapFactory.decodeResource(run.top().getResources(),
                R.drawable.electronic_seal_paper);
        assertEquals(paper.getWidth(), android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    /**
     * Sends a validateJsapiTicket call with config as params and onReady as callback, then returns
     * the parsed onReady reply.
     */
    private JSONObject validate(UserRun run, WebView page, JSONObject config) throws Exception {
        JSONObject call = new JSONObject().put("method", "validateJsapiTicket").put("params", config).put("callback", "onReady");
        WebPage.call(page, call.toString());
        return answer(run, page, "onReady");
    }

    /**
     * Parses the callback's argument as a JSON object.
     */
    private JSONObject answer(UserRun run, WebView page, String callback) throws Exception {
        return new JSONObject(next(run, page, callback));
    }

    /** The app's next answer to the page (the JavaScript it evaluates there), waiting up to 30 s: its callback's argument. */
    private String next(UserRun run, WebView page, String callback) {
        // Polls every 100 ms, up to 30 s, until the page's last answer differs from seen.
        for (int i = 0; i < 300 && Objects.equals(WebPage.lastAnswer(page), seen); i++) {
            run.waitFor(100);
        }
        // The answer is stored in seen, so the following read waits for a newer one.
        String js = seen = WebPage.lastAnswer(page);
        assertTrue(js, js != null && js.startsWith(callback + "("));
        // Strips "callback(" and the closing parenthesis. For example, onResult({"status":"1"})
        // gives {"status":"1"}.
        return js.substring(callback.length() + 1, js.length() - 1);
    }
}

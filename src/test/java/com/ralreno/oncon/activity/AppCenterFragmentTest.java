package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.oncon.run.WebPage;
import com.ralreno.onloc.activity.CustVisitListActivity;
import com.ralreno.onloc.locqry.TraceListActivity;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app tab lists the apps the gateway gives the user by group; a web app opens its page (served by the
 * gateway) in the web screen, whose title menu copies its link and opens it in the browser; a native app opens
 * this app's screen with the user's details, a long press takes an app off the user's list for good, and a pull reloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterFragmentTest {

    @Test
    public void appTabOpensWebAndNativeAppsAndRemovesOne() throws Exception {
        LocalServers.start(true);
        new URL("http://127.0.0.1:8980/internal/appcentre_restore?username=13800000002").openStream().close();
        UserRun run = UserRun.loggedIn("13800000002", "Passw0rd2");
        run.steps("tap:应用商店; see:我的轨迹");
        assertNotNull(run.find("移动办公"));
        assertNotNull(run.find("外勤管理"));
        assertNull(run.find("应用管理"));

        run.steps("tap:通知公告");
        assertEquals(WebViewActivity.class, run.top().getClass());
        WebView page = WebPage.find(run.roots());
        assertEquals("https://jk.corp.example/webapp/yx_appid_notice", page.getUrl());
        assertTrue(WebPage.source(page).contains("<title>通知公告</title>"));
        run.steps("tap:common_title_TV_right; tap:复制链接");
        assertEquals(page.getUrl(), ((android.content.ClipboardManager) run.top().getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        run.steps("tap:common_title_TV_right; tap:在浏览器中打开");
        android.content.Intent browser = run.elsewhere.get(run.elsewhere.size() - 1);
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page.getUrl(), browser.getDataString());

        run.steps("back; tap:客户拜访");
        assertEquals(CustVisitListActivity.class, run.top().getClass());
        run.top().finish();
        run.settle();
        run.steps("tap:我的轨迹");
        assertEquals(TraceListActivity.class, run.top().getClass());
        assertEquals("13800000002", run.top().getIntent().getStringExtra("mobile"));
        run.top().finish();
        run.settle();
        ((android.view.View) run.find("移动审批").getParent()).performLongClick();
        run.steps("wait:3");
        assertNull(run.find("移动审批"));
        assertNotNull(run.find("通知公告"));

        // a pull reloads the list from the server (通知公告 taken off there) and its spinner stops
        LocalServers.put("appcentre", "removed", new org.json.JSONObject().put("13800000002",
                new org.json.JSONArray().put("yx_appid_approve").put("yx_appid_notice")));
        run.steps("pull; wait:3");
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) run.find("pull_refresh_scrollview")).isRefreshing());
        assertNull(run.find("通知公告"));
    }

    /**
     * The person app centre ends its sync with the enterprise's app groups and their apps shown, and opens them. The enterprise's administrator
     * manages its apps on the store page; in a build that supports apps of other
     * packages, an app that is not installed asks to be downloaded and shows its detail with its comments tab.
     */
    @Test
    public void adminManagesAppsAndAnAppNotInstalledShowsItsDetail() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("start:" + com.ralreno.oncon.app.personappcenter.PersonAppCenterFragmentActivity.class.getName()
                + "; see:外勤管理; see:通知公告");
        assertNull(run.find(run.top().getString(com.ralreno.oncon.R.string.wait)));
        run.steps("tap:通知公告");
        assertEquals("https://jk.corp.example/webapp/yx_appid_notice", WebPage.find(run.roots()).getUrl());
        run.steps("back; back; tap:应用商店; see:费用报销; tap:应用管理");
        assertEquals(WebViewActivity.class, run.top().getClass());
        assertEquals("https://jk.corp.example/webapp/store", WebPage.find(run.roots()).getUrl());

        run.steps("back; flag:supportNativeApp; tap:费用报销; see:是否下载该应用？; tap:确定; wait:1");
        try {
            assertEquals(MoreAppDetailActivity.class, run.top().getClass());
            run.steps("see:云智科技; tap:商户评价; wait:1");
            assertNotNull(run.find("appcenter_more_app_rating"));
            assertEquals(1, ((androidx.viewpager.widget.ViewPager) run.find("pager")).getCurrentItem());
        } finally {
            com.ralreno.core.util.Constants.supportNativeApp = false;
        }
    }

    /** A person app centre sync that fails (its groups unanswered) leaves the centre to sync again when next opened. */
    @Test
    public void personAppCentreSyncsAgainAfterAFailedSync() throws Exception {
        LocalServers.start(true);
        org.json.JSONArray groups = LocalServers.state().getJSONObject("appcentre").getJSONArray("groups");
        LocalServers.put("appcentre", "groups", "unanswered");
        UserRun run;
        String centre = "start:" + com.ralreno.oncon.app.personappcenter.PersonAppCenterFragmentActivity.class.getName();
        try {
            run = UserRun.loggedIn("13800000001", "Passw0rd1");
            run.steps(centre + "; wait:2");
            assertNull(run.find("外勤管理"));
            run.top().finish();
            run.settle();
        } finally {
            LocalServers.put("appcentre", "groups", groups);
        }
        run.steps(centre + "; see:外勤管理; see:通知公告");
    }

    /** Screens that only the app tab opens do their jobs: the contact chooser hands back the one picked, the picture shows, the video plays. */
    @Test
    public void screensOpenedAsNativeAppsDoTheirJobs() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        run.steps("tap:应用商店; tap:选择联系人; tap:云智科技有限公司 (5); tap:研发部 (3); tap:直属人员 (1); tap:张伟");
        android.app.Activity chooser = run.top();
        run.steps("tap:确定(1)");
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(chooser).getResultCode());
        assertEquals(java.util.Arrays.asList("13800000001"),
                org.robolectric.Shadows.shadowOf(chooser).getResultIntent().getStringArrayListExtra("members"));

        run.steps("tap:公告图片; wait:2");
        android.widget.ImageView picture = run.top().findViewById(com.ralreno.oncon.R.id.show_img_image);
        assertEquals(android.view.View.VISIBLE, picture.getVisibility());
        assertEquals(160, picture.getDrawable().getIntrinsicWidth());

        run.steps("back; tap:企业视频");
        android.widget.VideoView video = UserRun.first(run.top().getWindow().getDecorView(), android.widget.VideoView.class);
        assertEquals("https://jk.corp.example/webapp/media/intro.mp4",
                org.robolectric.Shadows.shadowOf(video).getVideoURIString());
    }

    /** Where the server's tab config turns the home page on, the main screen has a web tab that shows that page. */
    @Test
    public void homePageTabShowsTheConfiguredPage() throws Exception {
        LocalServers.start(true);
        LocalServers.put("settings", "homepage_url", "https://jk.corp.example/webapp/yx_appid_approve");
        LocalServers.put("settings", "homepage_show", "1");
        try {
            UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
            run.steps("see:首页; tap:网页; wait:2");
            WebView page = WebPage.find(run.roots());
            assertTrue(page.getUrl(), page.getUrl().startsWith("https://jk.corp.example/webapp/yx_appid_approve"));
            assertTrue(WebPage.source(page).contains("<title>移动审批</title>"));
        } finally {
            LocalServers.put("settings", "homepage_show", "0");
        }
    }

    /** The web tab's receiver of the return-home notice goes with the main screen. */
    @Test
    public void webTabUnregistersItsReceiverWhenTheMainScreenIsGone() throws Exception {
        LocalServers.start(true);
        LocalServers.put("settings", "homepage_url", "https://jk.corp.example/webapp/yx_appid_approve");
        LocalServers.put("settings", "homepage_show", "1");
        UserRun run;
        try {
            run = UserRun.loggedIn("13800000003", "Passw0rd3");
            run.steps("see:首页; tap:首页; wait:2");
        } finally {
            LocalServers.put("settings", "homepage_show", "0");
        }
        FragmentActivity main = (FragmentActivity) run.top();
        WebFragment web = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            web = f instanceof WebFragment ? (WebFragment) f : web;
        }
        main.finish();
        run.settle();
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(main))).containsKey(web.notiReceiver));
    }
}

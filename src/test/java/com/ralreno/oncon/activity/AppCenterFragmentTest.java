package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.oncon.run.WebPage;
import com.ralreno.onloc.activity.CustVisitListActivity;
import com.ralreno.onloc.locqry.TraceListActivity;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app tab lists the apps the gateway gives the user by group; a web app opens its page (served by the
 * gateway) in the web screen, a native app opens this app's screen with the user's details, and a long press
 * takes an app off the user's list for good.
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

        run.steps("tap:通知公告");
        assertEquals(WebViewActivity.class, run.top().getClass());
        WebView page = WebPage.find(run.roots());
        assertEquals("https://jk.corp.example/webapp/yx_appid_notice", page.getUrl());
        assertTrue(WebPage.source(page).contains("<title>通知公告</title>"));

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
    }
}

/*
 * These tests drive the app through UserRun steps against LocalServers, then read the servers'
 * JSON store through state() to check what each screen sent. Most of them go through open, which
 * starts the servers, signs the package, logs in and opens one app from the app tab. Waits are
 * bounded polls of at most 150 waitFor(100) calls. A poll that times out falls through to the
 * assertion after it, so a slow screen fails there rather than hanging. The store helpers return
 * an empty value for a missing entry, so polling on them never throws.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.business.activity.MerchantDetailsActivity;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.CommonRefreshListActivity;
import com.ralreno.oncon.activity.connections.ComplainActivity;
import com.ralreno.oncon.activity.connections.ConnectionsDetailActivity;
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccUnAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountListActivity;
import com.ralreno.oncon.app.busicard.BusiCardActivity;
import com.ralreno.oncon.app.contact.customer.CustomerAddActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.CheckItem;

/**
 * Connections, profile pages, customers, the enterprise square and public accounts, each opened as a native app
 * of the app tab: a connection's detail and a complaint about that person; who may see the user's profile; a work
 * experience entry saved and deleted; a delivery address saved with its area; a customer added (one without a
 * name refused); a merchant of the square opened, and my merchants (the user's enterprises); a public account
 * found by its number and followed, whose message then shows in the messages tab, then unfollowed. An industry
 * chosen in the Me tab; a business card scanned (the recognition stand-in reads an empty card) and kept in the
 * card holder.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPagesTest {

    /** Logs the user in and opens the app tab's native app of that name. */
    private UserRun open(String user, String password, String app) throws Exception {
        // Servers start and the package is signed before the login, the same order the two tests
        // that skip this helper repeat by hand.
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn(user, password);
        // Seeing 移动办公 first makes sure the app tab's list has loaded before the named app is
        // tapped.
        run.steps("tap:应用商店; see:移动办公; tap:" + app);
        return run;
    }

    @Test
    public void connectionDetailOpensAndAComplaintIsSent() throws Exception {
        UserRun run = open("13800000001", "Passw0rd1", "人脉");
        run.steps("tap:一度人脉; see:李娜; tap:李娜; see:云智科技有限公司 工程师");
        assertEquals(ConnectionsDetailActivity.class, run.top().getClass());
        // Submitting with no reason chosen keeps the complaint page open and only shows a toast,
        // as the next two assertions check.
        run.steps("tap:menu_bar_more_btn; tap:举报; tap:提交");
        assertEquals(ComplainActivity.class, run.top().getClass());
        assertEquals(run.top().getString(R.string.please_input_complain_reason), ShadowToast.getTextOfLatestToast());

        run.steps("tap:广告骚扰; type:other_complain_reason=多次发送推销信息; tap:提交");
        // After a successful submit the complaint page closes and the connection's detail is on
        // top again.
        awaitTop(run, ConnectionsDetailActivity.class);
        // The store appends each complaint, so the last entry is the one just sent; mobile is the
        // number of the person complained about, and reasons "2" is what 广告骚扰 sends.
        JSONArray complaints = state().getJSONArray("complaints");
        JSONObject sent = complaints.getJSONObject(complaints.length() - 1);
        assertEquals("13800000002", sent.getString("mobile"));
        assertEquals("2", sent.getString("reasons"));
        assertEquals("多次发送推销信息", sent.getString("content"));
    }

    /** A pull reloads the first-degree connections; a load-more asked for while that refresh loads adds no row twice. */
    @Test
    public void connectionsRefreshShowsEachRowOnce() throws Exception {
        UserRun run = open("13800000001", "Passw0rd1", "人脉");
        run.steps("tap:一度人脉; see:陈静; pull; wait:2");
        // UserRun.first takes the first ListView under the window's decor view; two rows are the
        // first-degree connections after the pull.
        ListView rows = UserRun.first(run.top().getWindow().getDecorView(), ListView.class);
        assertEquals(2, rows.getCount());
        CommonRefreshListActivity list = (CommonRefreshListActivity) run.top();
        // Calling the refresh callback directly and then stopRefreshing starts a second load while
        // the first may still be running; the count staying at 2 after the wait shows no row was
        // appended twice.
        list.onPullDownToRefresh(null);
        list.stopRefreshing();
        run.steps("wait:2");
        assertEquals(2, rows.getCount());
    }

    @Test
    public void connectionPrivacyChoiceIsSaved() throws Exception {
        UserRun run = open("13800000003", "Passw0rd3", "人脉隐私");
        // the choices are the saved ones (好友的好友 for the profile) once the settings have loaded
        ListView profile = (ListView) run.find("private_config_profile_list");
        // Item 1 of the profile list becoming checked marks that the saved settings have arrived;
        // tapping before then could be overwritten by the load.
        for (int i = 0; i < 150 && !((CheckItem) profile.getAdapter().getItem(1)).checked; i++) {
            run.waitFor(100);
        }
        run.steps("tap:仅自己");
        // This polls the store rather than the screen, then asserts again so a timeout fails;
        // message staying "2" shows only the profile field changed.
        for (int i = 0; i < 150 && !"1".equals(privacy("13800000003").optString("pinfo")); i++) {
            run.waitFor(100);
        }
        assertEquals("1", privacy("13800000003").optString("pinfo"));
        assertEquals("2", privacy("13800000003").optString("message"));
    }

    /**
     * An empty object for a missing store entry or a missing user makes optString return "", so
     * the poll keeps waiting instead of throwing.
     */
    private static JSONObject privacy(String username) throws Exception {
        JSONObject configs = state().optJSONObject("private_configs");
        return configs == null || !configs.has(username) ? new JSONObject() : configs.getJSONObject(username);
    }

    @Test
    public void workExperienceIsSavedAndDeleted() throws Exception {
        UserRun run = open("13800000001", "Passw0rd1", "工作经历");
        // Saving an empty entry keeps the detail page and shows the must-not-be-empty toast.
        run.steps("tap:添加经历; tap:保存");
        assertEquals(WorkExperienceDetailActivity.class, run.top().getClass());
        assertEquals(run.top().getString(R.string.must_input_info_not_null), toast());

        // Tapping time then 确定 accepts the date picker's default value.
        run.steps("type:company_ET=星辰贸易有限公司; type:position_title_ET=顾问; tap:time; tap:确定; tap:保存");
        awaitTop(run, ExperienceActivity.class);
        // The second argument bounds how long see waits for the text.
        run.see("顾问", 10);
        // The store's whole experiences list is counted, so this expects it to start empty for
        // this run.
        assertEquals(1, state().getJSONArray("experiences").length());

        run.steps("tap:星辰贸易有限公司; tap:删除");
        awaitTop(run, ExperienceActivity.class);
        assertEquals(null, run.find("星辰贸易有限公司"));
        assertEquals(0, state().getJSONArray("experiences").length());
    }

    @Test
    public void deliveryAddressIsSavedWithItsArea() throws Exception {
        UserRun run = open("13800000001", "Passw0rd1", "收货地址");
        // An empty form is refused with the name-is-empty toast before anything is sent.
        run.steps("tap:保存");
        assertEquals(run.top().getString(R.string.userinfo_name_null), toast());

        run.steps("type:name_value=张伟; type:phone_value=13800000001; type:detail_address_value=建国路88号; "
                + "type:postal_code_value=100022; tap:所在地区; tap:上海; see:上海; tap:保存");
        // The loop waits for the add page to close, which happens after the save completes.
        for (int i = 0; i < 150 && run.top() instanceof AddAddressActivity; i++) {
            run.waitFor(100);
        }
        JSONArray addresses = state().getJSONArray("addresses");
        JSONObject saved = addresses.getJSONObject(addresses.length() - 1);
        assertEquals("13800000001", saved.getString("username"));
        // District "310000" is the code the area picker stores for 上海.
        assertEquals("310000", saved.getString("district"));
        assertEquals("建国路88号", saved.getString("address"));
    }

    @Test
    public void squareMerchantOpensWithItsDetailsAndMyMerchantsAreMine() throws Exception {
        UserRun run = open("13800000002", "Passw0rd2", "企业广场");
        run.steps("see:星辰贸易有限公司; tap:星辰贸易有限公司; see:13800000004");
        assertEquals(MerchantDetailsActivity.class, run.top().getClass());
        run.steps("back; tap:我的商家; see:云智科技有限公司");
        assertEquals(MyBusinessActivity.class, run.top().getClass());
        assertEquals(null, run.find("星辰贸易有限公司"));
    }

    @Test
    public void customerIsAddedToTheUsersEnterprise() throws Exception {
        UserRun run = open("13800000002", "Passw0rd2", "添加客户");
        run.steps("tap:保存");
        assertEquals(run.top().getString(R.string.empty_enter_name), toast());

        run.steps("type:name=王建国; type:mphone=13912345678; type:nickname=老王; tap:保存");
        for (int i = 0; i < 150 && run.top() instanceof CustomerAddActivity; i++) {
            run.waitFor(100);
        }
        JSONArray customers = state().getJSONArray("customers");
        JSONObject added = customers.getJSONObject(customers.length() - 1);
        assertEquals("王建国", added.getString("name"));
        // The customer gets enter_code 100001 without the form choosing an enterprise, so it comes
        // from the logged-in user.
        assertEquals("100001", added.getString("enter_code"));
    }

    @Test
    public void customerEnterInTheEmailFieldChecksTheFieldsFirst() throws Exception {
        UserRun run = open("13800000002", "Passw0rd2", "添加客户");
        int before = state().optJSONArray("customers") == null ? 0 : state().getJSONArray("customers").length();
        run.steps("type:email=wjg@example.com");
        View email = run.find("email");
        // Enter is sent as a down and an up event; the expected empty_enter_name toast shows Enter
        // in the email field runs the same check as 保存, and the unchanged count shows nothing was
        // added.
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        run.steps("wait:2");
        assertEquals(run.top().getString(R.string.empty_enter_name), toast());
        assertEquals(before, state().optJSONArray("customers") == null ? 0 : state().getJSONArray("customers").length());
    }

    @Test
    public void publicAccountFollowedByItsNumberAndItsMessageShows() throws Exception {
        UserRun run = open("13800000003", "Passw0rd3", "我的公众号");
        run.steps("see:暂无数据; tap:添加");
        awaitTop(run, PublicAccountListActivity.class);
        // The enter step submits the search field; the unfollowed account's page opens for the
        // result.
        run.steps("type:search_edit=gz10001; enter:search_edit; see:云智服务号");
        // The page is kept so the loop below can wait for it to be destroyed.
        Activity unfollowed = run.top();
        assertEquals(PublicAccUnAttentionActivity.class, unfollowed.getClass());
        run.steps("tap:关注");
        awaitTop(run, PublicAccAttentionActivity.class);
        // the followed account's page takes the place of the unfollowed one's, which closes after it opens
        for (int i = 0; i < 150 && !unfollowed.isDestroyed(); i++) {
            run.waitFor(100);
        }

        // back to my list (a back may first close the page's progress dialog)
        for (int i = 0; i < 6 && !(run.top() instanceof MyPublicAccountListActivity); i++) {
            run.back();
            run.waitFor(200);
        }
        run.steps("see:云智服务号; back; tap:消息");
        String welcome = "感谢关注云智服务号！我们会在这里发布产品动态与服务通知。";
        // The welcome message is allowed up to 30 for see, since it arrives only after the follow.
        run.see(welcome, 30);
        run.steps("tap:" + welcome);
        assertEquals(PublicAccAttentionActivity.class, run.top().getClass());
        // Tapping the message opens the account's page with its number in the id extra.
        assertEquals("gz10001", run.top().getIntent().getStringExtra("id"));

        run.steps("tap:取消关注; tap:确定");
        for (int i = 0; i < 150 && run.top() instanceof PublicAccAttentionActivity; i++) {
            run.waitFor(100);
        }
        // followers is the JSON text of the array, so a contains check on the number is enough; it
        // is "" when the account is absent.
        assertFalse(followers("gz10001").contains("13800000003"));
        // The list is empty again after the unfollow.
        run.steps("tap:应用商店; tap:我的公众号; see:暂无数据");
    }

    @Test
    public void industryIsChosenInTheMeTab() throws Exception {
        // This test stays in the Me tab, so it repeats open's setup without opening an app.
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000004", "Passw0rd4");
        run.steps("tap:我的; tap:切换行业; see:选择行业; tap:教育培训");
        // "104" is the value the store holds once 教育培训 is chosen.
        for (int i = 0; i < 150 && !"104".equals(userField("13800000004", "industry")); i++) {
            run.waitFor(100);
        }
        assertEquals("104", userField("13800000004", "industry"));
    }

    @Test
    public void businessCardIsScannedIntoTheCardHolder() throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (OutputStream out = new FileOutputStream(card)) {
            // A blank 90×54 PNG in the cache directory is what the camera step hands the scanner.
            Bitmap.createBitmap(90, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These are static settings, so the finally block resets them and later tests in the same
        // run see them off.
        AppSettings.addBusiCardEnabled = true;
        AppSettings.SHOW_CARD_HOLDER = true;
        try {
            UserRun run = UserRun.loggedIn("13800000004", "Passw0rd4");
            run.steps("tap:yxTitle_Right_LL_RLRight; tap:加为好友; camera:" + card.getPath() + "; tap:扫描名片; allow; "
                    + "see:名片夹; tap:确定; back; tap:组织; tap:名片夹");
            assertEquals(BusiCardActivity.class, run.top().getClass());
            // Exactly one card is expected in the holder after the scan is kept.
            assertEquals(1, ((ListView) run.find("busicard_list")).getCount());
        } finally {
            AppSettings.addBusiCardEnabled = false;
            AppSettings.SHOW_CARD_HOLDER = false;
        }
    }

    /**
     * An unknown user or missing key gives "", so callers comparing with equals keep polling
     * without throwing.
     */
    private static String userField(String username, String key) throws Exception {
        JSONArray users = state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (username.equals(users.getJSONObject(i).getString("username"))) {
                return users.getJSONObject(i).optString(key);
            }
        }
        return "";
    }

    private static String followers(String account) throws Exception {
        JSONArray accounts = state().getJSONArray("pubaccounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (account.equals(accounts.getJSONObject(i).getString("id"))) {
                return accounts.getJSONObject(i).getJSONArray("followers").toString();
            }
        }
        return "";
    }

    private static void awaitTop(UserRun run, Class<?> screen) {
        // A null top counts as not yet there, so the poll survives the gap while one activity
        // replaces another.
        for (int i = 0; i < 150 && (run.top() == null || run.top().getClass() != screen); i++) {
            run.waitFor(100);
        }
        assertEquals(screen, run.top().getClass());
    }

    private static String toast() {
        // The toast text is read from the R.id.text view of the latest toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static JSONObject state() throws Exception {
        // Each call reads the servers' current store, so values read after a wait reflect what the
        // app has sent by then.
        return LocalServers.state();
    }
}

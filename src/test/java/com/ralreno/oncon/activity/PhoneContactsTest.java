package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.contactchoose.ContactChooseActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's own contacts and the colleagues on them: the friend screen lists the phone book and, after a
 * refresh, those in it who use the app; the contact chooser hands back the people picked (a search with no match
 * says so); an incoming phone call from a colleague shows the caller's card, and a stranger's none; the
 * blacklist (settings) lists the numbers blocked, a friend among them once blocked from the friend's settings
 * and no more once unblocked from their page the blacklist opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {

    @After
    public void buildDefaults() {
        AppSettings.callerIdEnabled = false;
    }

    @Test
    public void friendsChooserCallerCardAndBlacklist() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.start(RuntimeEnvironment.getApplication().getString(R.string.login_class));
        run.steps("contact:赵六=13900000009; contact:李娜=13800000002; type:login_ES_username=13800000001;"
                + " type:login_ET_password=Passw0rd1; tap:agreement; tap:login_TV_Btn_login; see:我的");

        run.steps("tap:组织; tap:好友; allow; tap:刷新; see:李娜");
        assertNull(run.find("赵六"));
        run.steps("tap:common_title_Tex_2; see:赵六; see:13800000002; back");

        run.top().startActivityForResult(new Intent(run.top(), ContactChooseActivity.class)
                .putExtra("members", new ArrayList<>(Arrays.asList("13800000005"))), 1);
        run.settle();
        Activity chooser = run.top();
        run.steps("type:search_bar=没有这个人");
        String screen = run.screen();
        assertTrue(screen, screen.contains(chooser.getString(R.string.no_search_data)));
        run.steps("type:search_bar=; tap:" + OrganizationTest.row("云智科技有限公司", "100001") + "; tap:"
                + OrganizationTest.row("市场部", "100001", "1002") + "; tap:王芳; tap:刘洋; tap:" + chooser.getString(R.string.ok) + "(3)");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(Arrays.asList("13800000005", "13800000003", "13800000004"),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra("members"));

        // the card shows only in builds that turn it on
        run.steps("allow:overlay; phone:13800000004; wait:1; phone:idle");
        assertNull(run.find("云智科技有限公司/市场部"));
        run.steps("flag:callerIdEnabled; phone:13800000004; allow; see:云智科技有限公司/市场部; see:刘洋;"
                + " phone:idle");
        assertNull(run.find("云智科技有限公司/市场部"));
        run.steps("phone:13912345678; wait:1");
        assertNull(run.find("13912345678"));
        run.steps("phone:idle");

        // a friend blocked from their settings (once the page knows they use the app) is on the blacklist (settings),
        // with those blocked before, until unblocked from their page the blacklist opens
        run.steps("tap:组织; tap:好友; tap:李娜; see:13800000002; wait:3; tap:common_title_TV_right;"
                + " tap:contact_detail_right_setting_not_see; wait:2; back; back; back; tap:我的; tap:设置; tap:黑名单;"
                + " see:13800000002; see:13800000005");
        assertEquals(BlackListActivity.class, run.top().getClass());
        run.steps("tap:13800000002; wait:3; tap:common_title_TV_right; wait:2; tap:contact_detail_right_setting_not_see; wait:2;"
                + " back; back; back; tap:黑名单; see:13800000005");
        assertNull(run.find("13800000002"));
    }

    @Test
    public void chooserLeavesThePhoneBookWhenItsSearchIsLeft() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        run.steps("contact:赵六=13900000009");
        run.top().startActivityForResult(new Intent(run.top(), ContactChooseActivity.class), 1);
        run.settle();
        Activity chooser = run.top();
        run.steps("tap:" + chooser.getString(R.string.friend) + " (1); see:赵六; type:search_bar=139; see:赵六; back");
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.orgLayout).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.phoneContactLayout).getVisibility());
    }
}

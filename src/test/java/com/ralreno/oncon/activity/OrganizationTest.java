package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The organisation tab over the enterprises the login syncs: the current enterprise's departments (a department's
 * own people first, then its sub-departments) and members, a
 * member's detail with its mail and call intents, a colleague made a top contact and removed again, and a switch
 * of the current enterprise that brings the other tree, and a change of the user's name that the settings' contacts
 * sync brings into it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    @Test
    public void treeDetailTopContactAndSwitchOfEnterprise() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        String research = row("研发部", "100001", "1001", "1003"), market = row("市场部", "100001", "1002");
        run.steps("tap:组织; see:云智科技有限公司; tap:zzjg; see:" + research + "; see:" + market + "; tap:" + research
                + "; tap:guide_LL; see:" + row("直属人员", "100001", "1001") + "; see:" + row("移动开发组", "100001", "1003")
                + "; back; tap:" + market + "; see:王芳; tap:刘洋; see:市场总监; see:liuyang@corp.example; see:138*****004");
        assertEquals(ContactDetailActivity.class, run.top().getClass());

        run.steps("tap:detail_send_email");
        Intent mail = run.elsewhere.get(run.elsewhere.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:liuyang@corp.example", mail.getDataString());
        // the detail asks the gateway whether the colleague is registered as it opens; the answer picks the call
        run.steps("wait:3; tap:detail_dial_mobile; allow; tap:" + run.top().getString(R.string.gsm_call));
        Intent dial = run.elsewhere.get(run.elsewhere.size() - 1);
        assertEquals("tel:13800000004", dial.getDataString());

        // added as a top contact from the detail, removed from the friend's own page (once it has read the top contacts)
        run.steps("wait:2; tap:per_detail_add_Top_contact; wait:1; back; back; back; tap:常用联系人; see:刘洋; tap:刘洋;"
                + " see:@云智科技; wait:2; tap:friend_detail_add_Top_contact; wait:2; back; wait:1; see:13800000005");
        assertEquals(LinkManActivity.class, run.top().getClass());
        assertFalse(run.screen().contains("刘洋"));

        // the current enterprise again changes nothing; the other one becomes current
        run.steps("back; tap:应用商店; wait:1; tap:appcentre_org_name; see:星辰贸易; tap:" + run.top().getString(R.string.confirm));
        assertTrue(run.screen().contains(run.top().getString(R.string.organization_no_update)));
        run.steps("tap:星辰贸易; tap:" + run.top().getString(R.string.confirm) + "; see:星辰贸易有限公司; tap:组织;"
                + " see:星辰贸易有限公司; tap:zzjg; see:" + row("销售部", "100002", "2001"));
        assertNull(run.find(research));
        assertNotNull(run.find("星辰贸易有限公司"));

        // the user's new name reaches the tree by the settings' contacts sync, which brings only what changed
        run.steps("back; tap:我的; tap:more_personInfo; tap:nickname_v; type:nickname=张伟伟; tap:common_title_TV_right;"
                + " see:昵称　张伟伟; back; tap:设置; tap:同步企业通讯录; tap:同步通讯录列表; wait:3; back; back; tap:组织;"
                + " tap:zzjg; see:销售部 (2); tap:销售部 (2); see:张伟伟");
        assertNull(run.find("张伟"));
    }

    /**
     * A department's or enterprise's row as the tree shows it: its name and the number of members the gateway's store
     * holds in those departments (all of the enterprise when none are named), whatever other areas' seeds add.
     */
    static String row(String name, String enterCode, String... deptids) throws Exception {
        JSONArray members = LocalServers.state().getJSONArray("members");
        int count = 0;
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("enter_code").equals(enterCode)
                    && (deptids.length == 0 || Arrays.asList(deptids).contains(m.getString("deptid")))) {
                count++;
            }
        }
        return name + " (" + count + ")";
    }
}

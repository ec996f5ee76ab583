package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.ComplainActivity;
import com.ralreno.oncon.activity.connections.ConnectionsDetailActivity;
import com.ralreno.oncon.activity.connections.ConnectionsMainActivity;
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Connections, profile pages and public accounts, each opened as the app centre opens a native app: a
 * connection's detail and a complaint about that person; a work experience entry saved and deleted; a public
 * account found by its number and followed, whose message then shows in the messages tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPagesTest {

    private UserRun open(String user, String password, Class<?> screen, String... extras) throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn(user, password);
        Intent intent = new Intent(run.top(), screen).putExtra("mobile", user);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        run.top().startActivity(intent);
        run.steps("wait:1");
        return run;
    }

    @Test
    public void connectionDetailOpensAndAComplaintIsSent() throws Exception {
        UserRun run = open("13800000001", "Passw0rd1", ConnectionsMainActivity.class);
        run.steps("tap:一度人脉; see:李娜; tap:李娜; see:云智科技有限公司 工程师");
        assertEquals(ConnectionsDetailActivity.class, run.top().getClass());
        run.steps("tap:menu_bar_more_btn; tap:举报; tap:提交");
        assertEquals(ComplainActivity.class, run.top().getClass());
        assertEquals(run.top().getString(R.string.please_input_complain_reason), ShadowToast.getTextOfLatestToast());

        run.steps("tap:广告骚扰; type:other_complain_reason=多次发送推销信息; tap:提交");
        awaitTop(run, ConnectionsDetailActivity.class);
        JSONArray complaints = state().getJSONArray("complaints");
        JSONObject sent = complaints.getJSONObject(complaints.length() - 1);
        assertEquals("13800000002", sent.getString("mobile"));
        assertEquals("2", sent.getString("reasons"));
        assertEquals("多次发送推销信息", sent.getString("content"));
    }

    @Test
    public void workExperienceIsSavedAndDeleted() throws Exception {
        UserRun run = open("13800000001", "Passw0rd1", ExperienceActivity.class,
                "experience_type", ExperienceActivity.WORK_EXPERIENCE_TYPE);
        run.steps("tap:添加经历; tap:保存");
        assertEquals(WorkExperienceDetailActivity.class, run.top().getClass());
        assertEquals(run.top().getString(R.string.must_input_info_not_null), toast());

        run.steps("type:company_ET=星辰贸易有限公司; type:position_title_ET=顾问; tap:time; tap:确定; tap:保存");
        awaitTop(run, ExperienceActivity.class);
        run.see("顾问", 10);
        assertEquals(1, state().getJSONArray("experiences").length());

        run.steps("tap:星辰贸易有限公司; tap:删除");
        awaitTop(run, ExperienceActivity.class);
        assertEquals(null, run.find("星辰贸易有限公司"));
        assertEquals(0, state().getJSONArray("experiences").length());
    }

    @Test
    public void publicAccountFollowedByItsNumberAndItsMessageShows() throws Exception {
        UserRun run = open("13800000003", "Passw0rd3", MyPublicAccountListActivity.class);
        run.steps("see:暂无数据; tap:添加; type:search_edit=gz10001");
        ((EditText) run.find("search_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.steps("see:云智服务号; tap:关注");
        awaitTop(run, PublicAccAttentionActivity.class);

        run.steps("back; back; see:云智服务号; back");
        String welcome = "感谢关注云智服务号！我们会在这里发布产品动态与服务通知。";
        run.see(welcome, 30);
        run.steps("tap:" + welcome);
        assertEquals(PublicAccAttentionActivity.class, run.top().getClass());
        assertEquals("gz10001", run.top().getIntent().getStringExtra("id"));
        assertNotNull(run.find("取消关注"));
    }

    private static void awaitTop(UserRun run, Class<?> screen) {
        for (int i = 0; i < 150 && (run.top() == null || run.top().getClass() != screen); i++) {
            run.waitFor(100);
        }
        assertEquals(screen, run.top().getClass());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static JSONObject state() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8980/internal/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

package com.ralreno.oncon.activity.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.SecretActivity;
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

/**
 * A user in no team is shown the prompts to create or join one on the app tab; 我是管理员 opens its page, and the
 * company list (the default enterprise) offers the registration, whose form refuses a form without the licence
 * photo, then registers the enterprise with the user as its administrator.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseRegistrationTest {

    @Test
    public void userInNoTeamSeesThePromptsAndRegistersAnEnterprise() throws Exception {
        LocalServers.start(true);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13900000021", "Passw0rd21");
        run.see("我是管理员", 30);
        assertNotNull(run.find("创建团队，邀请同事加入"));
        assertNotNull(run.find("我是员工"));

        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        try (OutputStream out = new FileOutputStream(licence)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 我是管理员 opens the gateway's page; the company list offers him the registration
        run.steps("tap:我是管理员; see:创建团队; back; tap:个人用户; tap:注册");
        assertEquals(SecretActivity.class, run.top().getClass());
        run.steps("tap:同意并继续; type:nameEdit=晨光设计工作室; tap:typeSpinner; tap:信息技术; type:pwdEdit=Admin123;"
                + " type:cpwdEdit=Admin123; tap:提交");
        assertEquals(EnterpriseValidateActivity.class, run.top().getClass());
        assertEquals(run.top().getString(R.string.enterprise_validate_picempty),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        run.steps("camera:" + licence.getPath() + "; tap:choosePic; tap:拍照; tap:提交; see:提交成功，请等待审核");
        JSONArray enterprises = LocalServers.state().getJSONArray("enterprises");
        JSONObject registered = enterprises.getJSONObject(enterprises.length() - 1);
        assertEquals("晨光设计工作室", registered.getString("enter_name"));
        assertEquals("13900000021", registered.getString("admin"));
        assertEquals("信息技术", registered.getString("type"));
        assertTrue(registered.getString("licence").endsWith(".jpg"));
    }
}

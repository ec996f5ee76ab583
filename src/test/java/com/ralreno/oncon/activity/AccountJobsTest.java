package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.account.FindPwdNewPwdActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.Peer;
import com.ralreno.oncon.run.UserRun;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs through the local gateway, each on its own user (stubs/server/seed/account_users.json): a new
 * number registers with the SMS code sent to it and logs in; find password sets a new password; change password
 * and change bound mobile are what the next login takes; a deleted account is logged out and refused; a login from a
 * new device goes on with the code of its number. The main screen's start asks whether the password expired and
 * whether the account logged in elsewhere since (the login screen then says where and when); a password reset
 * elsewhere ends the session; the account
 * management's notice that the account broke the rules opens its alert. Codes are
 * read from the gateway's control port as the user reads them from the SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The users as seeded, and the number the register test registers free, whatever an earlier run left. */
    @Before
    public void servers() throws Exception {
        LocalServers.start(true);
        new URL("http://127.0.0.1:8980/internal/account_users?drop=13900000019").openStream().close();
    }

    @Test
    public void newNumberRegistersWithItsCodeAndLogsIn() {
        UserRun run = UserRun.start(LoginActivity.class.getName());
        run.steps("tap:agreement; tap:login_Btn_register; type:mobile_ET=13900000019; tap:send; type:verifycode_ET=000000;"
                + " tap:next");
        awaitToast(run, "验证码校验失败");
        run.steps("code:verifycode_ET=13900000019; tap:next");
        awaitTop(run, BaseRegisterActivity3.class);
        run.steps("type:nickname_ET=新同事; type:newpwd=Abc12345; type:confirmpwd=Abc12346; tap:next");
        assertEquals("两次输入的密码不一致", latestToast());
        run.steps("type:confirmpwd=Abc12345; tap:next");
        awaitTop(run, AppUtil.getMainClass());
    }

    @Test
    public void findPasswordSetsANewOneAndTheOldOneFails() {
        UserRun run = UserRun.start(LoginActivity.class.getName());
        run.steps("tap:login_TV_Btn_findpwd; type:mobile_ET=13900000011; tap:next");
        awaitTop(run, BaseRegisterActivity2.class);
        run.steps("code:verifycode_ET=13900000011; tap:next");
        awaitTop(run, FindPwdNewPwdActivity.class);
        // taps a second apart: the screen drops quicker ones
        run.steps("tap:common_title_TV_right; see:请输入新密码; type:newpwd=NewPass11; type:confirmpwd=NewPass11; wait:1;"
                + " tap:common_title_TV_right; see:密码修改成功，请重新登录; tap:立即登录");
        awaitTop(run, LoginActivity.class);
        run.steps("type:login_ES_username=13900000011; type:login_ET_password=Passw0rd11; tap:agreement;"
                + " tap:login_TV_Btn_login; see:账号或密码错误; tap:取消; type:login_ET_password=NewPass11; tap:login_TV_Btn_login");
        awaitTop(run, AppUtil.getMainClass());
    }

    @Test
    public void changedPasswordIsTheOneOfTheNextLogin() {
        UserRun run = UserRun.loggedIn("13900000012", "Passw0rd12");
        run.steps("start:com.ralreno.oncon.activity.SettingActivity; tap:账号与安全; tap:修改密码; type:oldpwd_ET=Passw0rd1;"
                + " type:newpwd_ET=NewPass12; type:confirmpwd_ET=NewPass12; tap:btn");
        awaitToast(run, "原密码错误");
        run.steps("type:oldpwd_ET=Passw0rd12; tap:btn");
        awaitToast(run, "修改密码成功");
        run.steps("back; tap:退出登录");
        awaitTop(run, LoginActivity.class);
        run.steps("type:login_ES_username=13900000012; type:login_ET_password=NewPass12; tap:login_TV_Btn_login");
        awaitTop(run, AppUtil.getMainClass());
    }

    @Test
    public void changedMobileIsTheOneOfTheNextLogin() {
        UserRun run = UserRun.loggedIn("13900000013", "Passw0rd13");
        run.steps("start:com.ralreno.oncon.activity.SettingActivity; tap:账号与安全; tap:更换手机号; tap:btn;"
                + " type:mobile_ET=13900000023; tap:btn");
        awaitTop(run, ModifyBindMobileStep3Activity.class);
        run.steps("wait:1; type:verifycode_ET=111111; tap:btn; see:更换手机号失败; back; wait:1; code:verifycode_ET=13900000023;"
                + " tap:btn; see:更换手机号成功; wait:1; tap:完成");
        awaitTop(run, LoginActivity.class);
        run.steps("type:login_ES_username=13900000023; type:login_ET_password=Passw0rd13; tap:agreement;"
                + " tap:login_TV_Btn_login");
        awaitTop(run, AppUtil.getMainClass());
    }

    @Test
    public void deletedAccountIsLoggedOutAndRefused() {
        UserRun run = UserRun.loggedIn("13900000014", "Passw0rd14");
        run.steps("start:com.ralreno.oncon.activity.SettingActivity; tap:账号与安全; tap:注销账号; tap:确认注销");
        awaitTop(run, BaseRegisterActivity2.class);
        run.steps("code:verifycode_ET=13900000014; tap:next; see:账号已注销");
        awaitTop(run, LoginActivity.class);
        run.steps("type:login_ES_username=13900000014; type:login_ET_password=Passw0rd14; tap:login_TV_Btn_login");
        awaitToast(run, "账号不存在");
        assertEquals(LoginActivity.class, run.top().getClass());
    }

    /** The new-device check of a login (AccountController.loginInternal) asks for the code of the number and logs in with it. */
    @Test
    public void newDeviceLogsInWithTheCodeOfItsNumber() {
        UserRun run = UserRun.start(LoginActivity.class.getName());
        new AccountController(run.top()).showNewDeviceDialog("0086", "13800000005");
        run.steps("tap:开始验证");
        awaitTop(run, BaseRegisterActivity2.class);
        run.steps("code:verifycode_ET=13800000005; tap:next");
        awaitTop(run, AppUtil.getMainClass());
    }

    @Test
    public void codesGoOnlyWhereTheJobAllows() {
        UserRun run = UserRun.start(LoginActivity.class.getName());
        run.steps("tap:login_TV_Btn_findpwd; type:mobile_ET=13900000099; tap:next");
        awaitToast(run, "该手机号未注册");
        run.steps("back; tap:agreement; tap:login_Btn_register; tap:next");
        assertEquals(run.top().getString(R.string.find_pwd_numberempty), latestToast());
        run.steps("type:mobile_ET=13800000005; tap:next");
        assertEquals(run.top().getString(R.string.change_mobile_step3_input_verifycode_hint), latestToast());
        run.steps("tap:send; code:verifycode_ET=13800000005; tap:next");
        awaitToast(run, "该手机号已注册，请直接登录");
    }

    /** AccountController.syncAccountOnStart, run when the main screen starts. */
    @Test
    public void mainScreenStartPromptsForAnExpiredPasswordAndEndsALoginMadeElsewhereSince() throws Exception {
        UserRun run = UserRun.loggedIn("13900000015", "Passw0rd15");
        run.steps("see:密码已过期，请修改密码; tap:修改密码");
        awaitTop(run, UpdPasswordActivity.class);
        run.steps("back; start:com.ralreno.oncon.activity.SettingActivity; back; wait:2");
        assertEquals(AppUtil.getMainClass(), run.top().getClass());

        // the same account on another phone: its login, then its main screen's question
        JSONObject login = gateway("m1_contact_login", new JSONObject().put("username", "13900000015").put("password", "Passw0rd15"));
        gateway("query_userlogin_state", new JSONObject().put("onconUUID", login.getString("onconUUID")).put("res", "0ther_"));
        run.steps("start:com.ralreno.oncon.activity.SettingActivity; back");
        awaitTop(run, LoginActivity.class);
        // the login screen tells why: when and where the other login was
        run.waitFor(1000);
        String screen = run.screen();
        assertTrue(screen, screen.contains("在另一台设备（android，127.0.0.1）上登录，本机已退出"));
    }

    /** A gateway request on a session that a password reset elsewhere ended gets 40064: SessionTokenInvalidDialogActivity. */
    @Test
    public void passwordResetElsewhereEndsTheSession() throws Exception {
        UserRun run = UserRun.loggedIn("13900000016", "Passw0rd16");
        gateway("m1_contact_sendVerifyCode", new JSONObject().put("mobile", "13900000016"));
        gateway("m1_contact_findPwd", new JSONObject().put("username", "13900000016").put("password", "NewPass16")
                .put("verify_code", UserRun.smsCode("13900000016")));
        run.steps("start:com.ralreno.oncon.activity.SelfInfoActivity; see:登录已失效，请重新登录; tap:确定");
        awaitTop(run, LoginActivity.class);
    }

    /** The notice (type 174 from 900) comes while the user is offline: the alert stands over the main screen after login. */
    @Test
    public void accountIllegalNoticeOpensItsAlertWhoseButtonLogsOut() throws Exception {
        AppSettings.enableAccountIllegalCheck = true;
        try {
            UserRun run = UserRun.loggedIn("13900000011", "Passw0rd11");
            new URL("http://127.0.0.1:8980/internal/account_illegal?username=13900000011").openStream().close();
            awaitTop(run, AccountIllegalActivity.class);
            run.steps("see:您的账号因违反使用规范已被限制使用，请退出登录。; back");
            assertEquals(AccountIllegalActivity.class, run.top().getClass());
            run.steps("tap:退出登录");
            awaitTop(run, LoginActivity.class);
        } finally {
            AppSettings.enableAccountIllegalCheck = false;
            AppSettings.illegalAccountData = null;
        }
    }

    /** What another phone of the account sends the gateway; its reply must be a success. */
    private static JSONObject gateway(String name, JSONObject body) throws Exception {
        JSONObject reply = Peer.post(name, body);
        assertEquals(reply.toString(), "0", reply.getString("status"));
        return reply;
    }

    private static void awaitTop(UserRun run, Class<? extends Activity> screen) {
        for (int i = 0; i < 300 && (run.top() == null || run.top().getClass() != screen); i++) {
            run.waitFor(100);
        }
        assertEquals(screen, run.top().getClass());
    }

    private static void awaitToast(UserRun run, String text) {
        for (int i = 0; i < 300 && !text.equals(latestToast()); i++) {
            run.waitFor(100);
        }
        assertEquals(text, latestToast());
    }

    /** The app's toasts carry their text in their own view (ToastMaker). */
    private static String latestToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}

/*
 * Drives the login screen in two ways. One test builds the screen directly with Robolectric to
 * check the order of its refusals. The others go through UserRun against LocalServers: a full
 * login, logout and second login, and a refused password. Session state is read from the shared
 * ConnectionManager singleton. The connection may finish after the main screen shows, so
 * awaitXmppSession polls it instead of checking once.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;
import com.ralreno.oncon.widget.EditableSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login through the local servers: a seeded user's number and password reach the main screen with the XMPP
 * session up, logging out returns to the login screen and a second login works; a wrong password gets the
 * server's answer in the app's find-password dialog. The screen refuses to send a login until the privacy
 * terms are agreed and both fields are filled.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginAsksForTermsThenForThePassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditableSpinner username = activity.findViewById(R.id.login_ES_username);
        // A user name is filled in but the agreement box is left unchecked, so the first click
        // meets the privacy check.
        username.setValue("13800000000");

        activity.findViewById(R.id.login_TV_Btn_login).performClick();
        assertEquals(activity.getString(R.string.read_privacy_before_login), latestToast());

        ((CheckBox) activity.findViewById(R.id.agreement)).setChecked(true);
        // With the terms agreed and no password typed, the refusal moves on to the password.
        activity.findViewById(R.id.login_TV_Btn_login).performClick();
        assertEquals(activity.getString(R.string.please_enter) + activity.getString(R.string.password),
                latestToast());

        ((EditText) activity.findViewById(R.id.login_ET_password)).setText("");
        // Both fields are emptied and the toast then asks for the user name. The user name is
        // therefore checked before the password.
        username.setValue("");
        activity.findViewById(R.id.login_TV_Btn_login).performClick();
        assertEquals(activity.getString(R.string.please_enter) + activity.getString(R.string.username_or_mobile),
                latestToast());
    }

    @Test
    public void seededUserLogsInOutAndInAgain() throws Exception {
        LocalServers.start(true);
        UserRun run = UserRun.loggedIn("13800000001", "Passw0rd1");
        // The test compares against AppUtil.getMainClass instead of a fixed class, so it follows
        // whichever main screen the app is built with.
        assertEquals(AppUtil.getMainClass(), run.top().getClass());
        awaitXmppSession();

        // The settings screen is started by its class name and the logout entry is tapped by its
        // localized text. The wait gives the logout time to reach the login screen.
        run.steps("start:com.ralreno.oncon.activity.SettingActivity; tap:" + run.top().getString(R.string.setting_logout)
                + "; wait:5");
        assertEquals(LoginActivity.class, run.top().getClass());
        // Logout must also drop the XMPP session; this is checked at once, without polling.
        assertFalse(ConnectionManager.getInstance().isConnected());

        // The second login types both fields and taps login, then waits until the Me tab's text
        // appears.
        run.steps("type:login_ES_username=13800000001; type:login_ET_password=Passw0rd1; tap:login_TV_Btn_login;"
                + " see:" + run.top().getString(R.string.me));
        assertEquals(AppUtil.getMainClass(), run.top().getClass());
        awaitXmppSession();
    }

    @Test
    public void wrongPasswordGetsTheFindPasswordDialog() throws Exception {
        LocalServers.start(true);
        // The run starts at the login screen itself instead of through loggedIn, so nobody is
        // signed in yet.
        UserRun run = UserRun.start(LoginActivity.class.getName());
        // The password typed does not match this account, so the server answers with its error
        // text, which see waits for.
        run.steps("type:login_ES_username=13800000002; type:login_ET_password=Passw0rd1; tap:agreement;"
                + " tap:login_TV_Btn_login; see:账号或密码错误");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("账号或密码错误", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, and it must carry the find-password label.
        assertEquals(run.top().getString(R.string.findpwd),
                ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString());
        // The refusal leaves the user on the login screen.
        assertEquals(LoginActivity.class, run.top().getClass());
    }

    private static void awaitXmppSession() throws InterruptedException {
        // Polls every 100 ms for at most 300 tries, about 30 seconds, and stops as soon as the
        // session is connected. The assertion after the loop fails the test if the session never
        // came up.
        for (int i = 0; i < 300 && !ConnectionManager.getInstance().isConnected(); i++) {
            Thread.sleep(100);
        }
        assertTrue("XMPP session", ConnectionManager.getInstance().isConnected());
    }

    /** The app's toasts carry their text in their own view (ToastMaker). */
    private static String latestToast() {
        // Only the newest toast is returned, so each check reads the toast raised by the click
        // just before it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}

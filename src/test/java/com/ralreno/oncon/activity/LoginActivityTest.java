package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.EditableSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login: the screen that login_class names refuses to send a login until the privacy terms are agreed and both fields are filled. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginAsksForTermsThenForThePassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditableSpinner username = activity.findViewById(R.id.login_ES_username);
        username.setValue("13800000000");

        activity.findViewById(R.id.login_TV_Btn_login).performClick();
        assertEquals(activity.getString(R.string.read_privacy_before_login), latestToast());

        ((CheckBox) activity.findViewById(R.id.agreement)).setChecked(true);
        activity.findViewById(R.id.login_TV_Btn_login).performClick();
        assertEquals(activity.getString(R.string.please_enter) + activity.getString(R.string.password),
                latestToast());

        ((EditText) activity.findViewById(R.id.login_ET_password)).setText("");
        username.setValue("");
        activity.findViewById(R.id.login_TV_Btn_login).performClick();
        assertEquals(activity.getString(R.string.please_enter) + activity.getString(R.string.username_or_mobile),
                latestToast());
    }

    /** The app's toasts carry their text in their own view (ToastMaker). */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}

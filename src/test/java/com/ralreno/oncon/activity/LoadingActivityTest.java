/*
 * Checks the start-up path under Robolectric. The application object must be a RhtxApplication and
 * the same one that MyApplication.getInstance hands out, with ContactApi.apiVersion already set.
 * After AppStart.signPackage has run, the launcher must show the official-release dialog instead
 * of starting another screen. A second test repeats the application checks under a language
 * qualifier that names no country.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.rhtx.application.RhtxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ContactApi;

/**
 * The start: RhtxApplication.onCreate runs to its end, then the launcher refuses a copy that is not the official release;
 * a phone whose language has no country starts it too.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void startRunsTheApplicationAndRefusesAnUnofficialCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RhtxApplication);
        assertSame(app, MyApplication.getInstance());
        assertEquals("2.0", ContactApi.apiVersion); // set by the last step of onCreate

        // The signing step comes before buildActivity because the launcher's checks run during
        // setup and the idle that follows.
        AppStart.signPackage(app);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Running the main looper's pending tasks lets posted work, such as showing the dialog,
        // finish before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read from the standard android.R.id.message view of the dialog.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.goto_download_official_release), message.getText().toString());
        // No next started activity means the launcher stopped at the dialog instead of going on.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "en")
    public void aPhoneLanguageWithoutCountryStartsTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RhtxApplication);
        assertEquals("2.0", ContactApi.apiVersion);
    }
}

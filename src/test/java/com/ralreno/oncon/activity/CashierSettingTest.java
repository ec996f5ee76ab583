package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.widget.ToggleButton;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cashier settings (Me, 收款设置, shown when the build has payment settings): the payment-notice switch shows the
 * setting the server keeps, and a change is kept there.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierSettingTest {

    @Test
    public void paymentNoticeSwitchFollowsTheServer() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        put("13800000004", 2);
        UserRun run = UserRun.loggedIn("13800000004", "Passw0rd4");
        run.steps("flag:showPaymentSetting; tap:我的; wait:1; tap:收款设置; wait:2");
        ToggleButton notices = (ToggleButton) run.find("togglebutton_voice_broadcast_service");
        assertFalse(notices.isChecked());

        run.steps("tap:togglebutton_voice_broadcast_service; wait:2");
        assertTrue(notices.isChecked());
        String state = new String(new URL("http://127.0.0.1:8980/internal/state").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertEquals(1, new JSONObject(state).getJSONObject("cashier_settings").getInt("13800000004"));
    }

    /** The server's setting for the user, put into the gateway's store. */
    private static void put(String user, int setting) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8980/internal/store").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("kind", "cashier_settings").put("key", user).put("value", setting).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        http.getInputStream().readAllBytes();
    }
}

package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.widget.ToggleButton;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cashier settings (Me, 收款设置, shown when the build has payment settings): the payment-notice switch shows the
 * setting the server keeps, and a change is kept there. The voice broadcast of payments (设置, 收款语音播报) names its
 * switch and, once it is on, the rows that keep the broadcast running.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierSettingTest {

    @Test
    public void paymentNoticeSwitchFollowsTheServer() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        LocalServers.put("cashier_settings", "13800000004", 2);
        UserRun run = UserRun.loggedIn("13800000004", "Passw0rd4");
        run.steps("flag:showPaymentSetting; tap:我的; wait:1; tap:收款设置; wait:2");
        ToggleButton notices = (ToggleButton) run.find("togglebutton_voice_broadcast_service");
        assertFalse(notices.isChecked());

        run.steps("tap:togglebutton_voice_broadcast_service; wait:2");
        assertTrue(notices.isChecked());
        assertEquals(1, LocalServers.state().getJSONObject("cashier_settings").getInt("13800000004"));

        run.steps("back; tap:设置; tap:收款语音播报; see:收款语音播报; see:语音播报; tap:sw_total; see:忽略电池优化; see:允许自启动;"
                + " see:后台锁定; see:关闭省电模式");
        assertTrue(((android.widget.Switch) run.find("sw_total")).isChecked());
        run.steps("back; tap:收款语音播报");
        assertTrue(((android.widget.Switch) run.find("sw_total")).isChecked());
    }
}

package com.ralreno.oncon.api.xiaomi.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Push registration: the token the Mi push service hands the receiver after login is reported to the server for the user. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static String reportedToken(String user) throws Exception {
        JSONObject tokens = LocalServers.state().optJSONObject("push_tokens");
        return tokens == null || !tokens.has(user) ? "" : tokens.getJSONObject(user).getString("othertoken");
    }

    @Test
    public void registeredTokenReachesTheServer() throws Exception {
        LocalServers.start(false);
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        for (int i = 0; i < 300 && !"13800000003".equals(ThirdIMCore.userName); i++) {
            run.waitFor(100);
        }

        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setResultCode(0);
        result.setCommandArguments(Collections.singletonList("mi-reg-0003"));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, result));
        for (int i = 0; i < 300 && reportedToken("13800000003").isEmpty(); i++) {
            run.waitFor(100);
        }
        assertEquals("mi-reg-0003", reportedToken("13800000003"));
    }
}

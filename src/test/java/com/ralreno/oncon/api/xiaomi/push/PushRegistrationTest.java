package com.ralreno.oncon.api.xiaomi.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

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

/** Push registration: after login the app reports its terminal, and the token the Mi push service hands the receiver, to the server for the user. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /** What the gateway keeps of the user's last report (appid, otherappid, othertoken, time), or null. */
    private static JSONObject reported(String user) throws Exception {
        JSONObject tokens = LocalServers.state().optJSONObject("push_tokens");
        return tokens == null ? null : tokens.optJSONObject(user);
    }

    @Test
    public void registeredTokenReachesTheServer() throws Exception {
        LocalServers.start(false);
        long loggingIn = System.currentTimeMillis();
        UserRun run = UserRun.loggedIn("13800000003", "Passw0rd3");
        // No vendor push runs on this device: after login the app reports its terminal under its own app id.
        for (int i = 0; i < 300 && (reported("13800000003") == null || reported("13800000003").getLong("time") < loggingIn); i++) {
            run.waitFor(100);
        }
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), reported("13800000003").getString("appid"));

        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setResultCode(0);
        result.setCommandArguments(Collections.singletonList("mi-reg-0003"));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, result));
        for (int i = 0; i < 300 && reported("13800000003").getString("othertoken").isEmpty(); i++) {
            run.waitFor(100);
        }
        assertEquals("mi-reg-0003", reported("13800000003").getString("othertoken"));
    }
}

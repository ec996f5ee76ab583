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

/** Push registration: after login the app reports its terminal with vivo's regId, and the token the Mi push service hands the receiver, to the server for the user. */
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
        Application app = RuntimeEnvironment.getApplication();
        UserRun run = UserRun.start(app.getString(com.ralreno.oncon.R.string.login_class));
        // A vivo phone, whose push service handed the app its regId: after login the app reports its terminal under its
        // own app id, with the regId that it asks vivo's client for.
        run.steps("push:vivo=token:vivo-reg-0003; type:login_ES_username=13800000003; type:login_ET_password=Passw0rd3;"
                + " tap:agreement; tap:login_TV_Btn_login");
        for (int i = 0; i < 300 && (reported("13800000003") == null || reported("13800000003").getLong("time") < loggingIn); i++) {
            run.waitFor(100);
        }
        assertEquals(app.getPackageName(), reported("13800000003").getString("appid"));
        assertEquals("vivo-reg-0003", reported("13800000003").getString("othertoken"));

        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setResultCode(0);
        result.setCommandArguments(Collections.singletonList("mi-reg-0003"));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_COMMAND, result));
        for (int i = 0; i < 300 && !reported("13800000003").getString("othertoken").equals("mi-reg-0003"); i++) {
            run.waitFor(100);
        }
        assertEquals("mi-reg-0003", reported("13800000003").getString("othertoken"));
    }
}

/*
 * Receives Honor push service callbacks and, when the service issues a new token, logs it and
 * registers it with ThirdIMCore under the configured Honor app id if it is not empty.
 */
package com.ralreno.oncon.api.honor.push;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

public class HonorMsgService extends HonorMessageService {
    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.print("HonorMsgService.onNewToken:" + refreshedToken);
        // A null or empty token is skipped, so no blank registration is sent.
        if (!TextUtils.isEmpty(refreshedToken)) {
            ThirdIMCore.registerToken(getApplicationContext(), IMConfig.getInstance().HONOR_APPID, refreshedToken);
        }
    }
}

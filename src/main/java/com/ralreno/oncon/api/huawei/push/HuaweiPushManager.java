/*
 * Drives Huawei HMS push for the IM layer using the context given at construction. getToken
 * fetches the token for HUAWEI_APPID, registers it with ThirdIMCore and then switches push
 * messages on; deleteToken removes that token; setAutoInitEnabled toggles automatic
 * initialization. The token calls run on new threads, and every method logs exceptions instead of
 * throwing them.
 */
package com.ralreno.oncon.api.huawei.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import unnamed.CompleteListener;
import unnamed.Task;

public class HuaweiPushManager {
    /**
     * Used by every call to reach the HMS instances; it is kept exactly as given to the
     * constructor.
     */
    Context context;

    public HuaweiPushManager(Context context) {
        this.context = context;
    }

    /**
     * 注销token
     */
    public void deleteToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = IMConfig.getInstance().HUAWEI_APPID;
                    // The "HCM" scope matches the one getToken uses, so the same token is the one
                    // removed.
                    HmsInstanceId.getInstance(context).deleteToken(appId, "HCM");
                    Log.print("token deleted successfully");
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();
    }

    /**
     * 获取token
     */
    public void getToken() {

        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = IMConfig.getInstance().HUAWEI_APPID;
                    // The token comes back directly from this call rather than through a callback,
                    // which is why the work runs on its own thread instead of the caller's.
                    String token = HmsInstanceId.getInstance(context)
                            .getToken(appId, "HCM");
                    Log.print("get token: " + token);
                    // Push is turned on only after a non-empty token has been registered; with no
                    // token, neither step happens.
                    if (!TextUtils.isEmpty(token)) {
                        ThirdIMCore.registerToken(context,
                                IMConfig.getInstance().HUAWEI_APPID, token);
                        //打开Push消息开关
                        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(
                                new CompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Log.info("turnOnPush Complete");
                                        } else {
                                            Log.warn("turnOnPush failed: ret="
                                                    + task.getException().getMessage());
                                        }
                                    }
                                });
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();
    }

    /**
     * Enable or disable Push automatic initialization.
     */
    public void setAutoInitEnabled(boolean enable) {
        try {
            if(enable){
                HmsMessaging.getInstance(context).setAutoInitEnabled(true);
            }else{
                HmsMessaging.getInstance(context).setAutoInitEnabled(false);
            }

        } catch (Throwable e) {
            Log.error(e);
        }
    }
}

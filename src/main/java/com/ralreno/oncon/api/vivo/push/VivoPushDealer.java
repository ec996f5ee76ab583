/*
 * Wraps the vivo PushClient in a lazily created singleton that registers the device for push and
 * reports the outcome. isEnabled stores the context and checks configuration, manufacturer and SDK
 * support. register then initializes the client, switches push on and, when the switch succeeds,
 * queries the registration ID. Results reach the ThirdPushCoreListener as onRegistered(success,
 * code, token), and one lock guards creation of both the singleton and the shared query listener.
 */
package com.ralreno.oncon.api.vivo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class VivoPushDealer{

    /**
     * Set only by isEnabled, so isEnabled must run before register or unregister, which both read
     * it.
     */
    private Context context;
    private static VivoPushDealer instance;
    private static final Object lock = new Object();

    public static VivoPushDealer getInstance() {
        if(instance == null){
            synchronized (lock) {
                if(instance == null) {
                    instance = new VivoPushDealer();
                }
            }
        }
        return instance;
    }

    /**
     * Built once and reused for every getRegId query. onFail reports the SDK code as text with an
     * empty token, and onSuccess reports code "0" with the ID.
     */
    private IPushQueryActionListener pushQueryActionListener;

    private IPushQueryActionListener getPushQueryActionListener(){
        if(pushQueryActionListener == null){
            synchronized (lock) {
                if(pushQueryActionListener == null) {
                    pushQueryActionListener = new IPushQueryActionListener() {

                        @Override
                        public void onFail(Integer rc) {
                            // 此处为获取token失败
                            if(thirdPushCoreListener != null){
                                thirdPushCoreListener.onRegistered(false,Integer.toString(rc),"");
                            }
                        }

                        @Override
                        public void onSuccess(String regId) {
                            // 此处为获取regId成功
                            Log.print("onSuccess:" + regId);
                            if(thirdPushCoreListener != null){
                                thirdPushCoreListener.onRegistered(true,Integer.toString(0),regId);
                            }
                        }
                    };
                }
            }
        }

        return pushQueryActionListener;
    }

    public void unregister() {
        PushClient.getInstance(context).turnOffPush(new IPushActionListener(){

            @Override
            public void onStateChanged(int state) {
                //注销vivo推送结果回调
            }
        });
    }

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener l) {
        thirdPushCoreListener = l;
    }

    private VivoPushDealer(){

    }

    /**
     * Initializes the client with the privacy statement marked as agreed, then turns push on. The
     * registration ID is requested only once the switch callback returns state 0.
     */
    public void register() {
        try {
            PushConfig config = new PushConfig.Builder().agreePrivacyStatement(true).build();
            //初始化push
            PushClient.getInstance(context.getApplicationContext()).initialize(config);
            //开启push开关
            PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {

                @Override
                public void onStateChanged(int state) {
                    // 根据返回的code值来确定推送开关状态
                    if (state == 0) {
                        //获取regId 利用监听进行获取
                        PushClient.getInstance(VivoPushDealer.this.context).getRegId(getPushQueryActionListener());
                    } else {
                        // In this branch state is nonzero, so the listener gets false, the state
                        // as the code and an empty token.
                        if(thirdPushCoreListener != null) {
                    		thirdPushCoreListener.onRegistered(state == 0 ? true : false,Integer.toString(state), "");
                        }
                    }
                }
            });
        } catch (VivoPushException e) {
            Log.error(e);
            if(thirdPushCoreListener != null) {
                // String.valueOf turns a null exception message into the text "null", so the code
                // argument is never null.
                thirdPushCoreListener.onRegistered(false, String.valueOf(e.getMessage()), "");
            }
        }
    }

    /**
     * Read inside the SDK callbacks at the moment they fire; if no listener has been set by then,
     * the result is dropped.
     */
    private ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener = null;


    /**
     * Returns true only when VIVO_APPID is non-empty, Build.MANUFACTURER equals "vivo" ignoring
     * case, and PushClient reports support. Any Throwable, including one from the SDK, yields
     * false.
     */
    public boolean isEnabled(Context context) {
        this.context = context;
        try {
            if(TextUtils.isEmpty(IMConfig.getInstance().VIVO_APPID)){
                Log.print("Not config");
            }else {
                if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                    boolean isSupport = PushClient.getInstance(context).isSupport();
                    Log.print(Build.MANUFACTURER+";"+IMConfig.getInstance().VIVO_APPID+";"+isSupport);
                    return isSupport;
                }else{
                    Log.print("Not SupportedManufacturer:"+Build.MANUFACTURER);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * Manages OPPO push through HeytapPushManager from one shared instance. register initializes the
 * manager and registers with the configured key and secret. The registration callback forwards the
 * result to an optional listener and then checks the app notification switch; that callback
 * enables the switch when it reads as off, and the result of that last step is only logged. Each
 * of the three callbacks is created once, under the same lock as the instance, and reused on every
 * call. isEnabled gates use by configuration, manufacturer and SDK support.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

public class OppoPushDealer {
    private static OppoPushDealer instance = null;
    private static final Object lock = new Object();
    /**
     * Optional, and must be set before registration completes for the result to be forwarded;
     * while it is null, the result goes only to the log.
     */
    private ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener = null;
    private ICallBackResultService pushCallback = null;
    private IGetAppNotificationCallBackService pushCallback2 = null;
    private ISetAppNotificationCallBackService pushCallback3 = null;

    private OppoPushDealer() {
    }

    public static OppoPushDealer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OppoPushDealer();
                }
            }
        }
        return instance;
    }

    /**
     * Double-checked creation under the shared lock means every register call passes the same
     * callback object.
     */
    private ICallBackResultService getPushCallback() {
        if (pushCallback == null) {
            synchronized (lock) {
                if (pushCallback == null) {
                    pushCallback = new ICallBackResultService() {
                        @Override
                        public void onError(int code, String message, String info, String extra) {
                            Log.print("onError:" + code + ";" + message);
                        }

                        @Override
                        public void onGetNotificationStatus(int code, int status) {
                            Log.print("onGetNotificationStatus:" + code + ";" + status);
                        }

                        @Override
                        public void onGetPushStatus(int code, int status) {
                            Log.print("onGetPushStatus:" + code + ";" + status);
                        }

                        @Override
                        public void onRegister(int code, String message, String token, String extra) {
                            Log.print("onRegister:" + code + ";" + message);
                            // Success is code 0. For example, onRegister(0, "ok", ...) forwards
                            // onRegistered(true, "0", "ok"), while code 5 forwards
                            // onRegistered(false, "5", message). The token argument is not used
                            // here; getToken reads it back from the manager.
                            if (thirdPushCoreListener != null) {
                                thirdPushCoreListener.onRegistered(code == 0, Integer.toString(code), message);
                            }

                            // Runs for every registration result, successful or not, and starts
                            // the notification-switch chain handled by getPushCallback2.
                            HeytapPushManager.getAppNotificationSwitch(getPushCallback2());
                        }

                        @Override
                        public void onSetPushTime(int code, String result) {
                            Log.print("onSetPushTime:" + code + ";" + result);
                        }

                        @Override
                        public void onUnRegister(int code, String info, String extra) {
                            Log.print("onUnRegister:" + code);
                        }
                    };
                }
            }
        }
        return pushCallback;
    }

    private IGetAppNotificationCallBackService getPushCallback2() {
        if (pushCallback2 == null) {
            synchronized (lock) {
                if (pushCallback2 == null) {
                    pushCallback2 = new IGetAppNotificationCallBackService() {
                        @Override
                        public void onGetAppNotificationSwitch(int code, int value) {
                            Log.print("onGetAppNotificationSwitch:" + code + ";" + value);
                            // Values 0 and 2 trigger enabling; any other value leaves the switch
                            // as it is.
                            if (value == 2 || value == 0) {// 关闭
                                HeytapPushManager.enableAppNotificationSwitch(getPushCallback3());
                            }

                        }
                    };
                }
            }
        }
        return pushCallback2;
    }

    /**
     * Its callback only logs the code returned for the enable request, which ends the chain.
     */
    private ISetAppNotificationCallBackService getPushCallback3() {
        if (pushCallback3 == null) {
            synchronized (lock) {
                if (pushCallback3 == null) {
                    pushCallback3 = new ISetAppNotificationCallBackService() {
                        @Override
                        public void onSetAppNotificationSwitch(int code) {
                            Log.print("onSetAppNotificationSwitch:" + code);
                        }
                    };
                }
            }
        }
        return pushCallback3;
    }

    /**
     * Returns the registration id as kept by HeytapPushManager rather than a value stored in this
     * class.
     */
    public String getToken() {
        return HeytapPushManager.getRegisterID();
    }

    /**
     * Returns true only when OPPO_APPID is non-empty, the manufacturer matches one of the four
     * listed names in any letter case, and the SDK reports support; otherwise, or on any
     * exception, it returns false.
     */
    public boolean isEnabled(Context context) {
        try {
            if (TextUtils.isEmpty(IMConfig.getInstance().OPPO_APPID)) {
                Log.print("Not config");
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")
                    || Build.MANUFACTURER.equalsIgnoreCase("realme")
                    || Build.MANUFACTURER.equalsIgnoreCase("OnePlus")
                    || Build.MANUFACTURER.equalsIgnoreCase("oplus")) {// 机型判断
                boolean push = HeytapPushManager.isSupportPush(context);
                Log.print(Build.MANUFACTURER + ";" + IMConfig.getInstance().OPPO_APPID + ";" + push);
                return push;
            } else {
                Log.print("Not SupportedManufacturer:" + Build.MANUFACTURER);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    public void register(Context context) {
        Log.print("register.init");
        // The manager is initialized first, then registered with OPPO_APPKEY and OPPO_APPSECRET;
        // the outcome arrives through getPushCallback rather than as a return value.
        HeytapPushManager.init(context, true);
        Log.print("register.register");
        HeytapPushManager.register(context, IMConfig.getInstance().OPPO_APPKEY, IMConfig.getInstance().OPPO_APPSECRET, getPushCallback());
    }


    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener) {
        this.thirdPushCoreListener = thirdPushCoreListener;
    }

    /**
     * Any unregister result reported to the callback is only logged by onUnRegister.
     */
    public void unregister() {
        Log.print("unregister");
        HeytapPushManager.unRegister();
    }
}

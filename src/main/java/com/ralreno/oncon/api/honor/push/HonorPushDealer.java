/*
 * Wraps the Honor push client behind one shared instance: isEnabled decides whether Honor push can
 * be used on this device, init starts the client, and getToken, deleteToken and
 * turnOnNotificationCenter each start one client request on a new thread and log its result.
 * getToken registers tokens with the context that isEnabled stored, so isEnabled must be called
 * before getToken. In the threaded methods, exceptions thrown while starting a request are logged
 * and swallowed, so callers get no sign of a failure.
 */
package com.ralreno.oncon.api.honor.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

public class HonorPushDealer {
    private static HonorPushDealer instance = null;
    private static final Object lock = new Object();
    /**
     * Set only by isEnabled and read by the getToken callback when it registers a token; it stays
     * null until isEnabled runs.
     */
    private Context context;

    private HonorPushDealer() {
    }

    /**
     * Lazily creates the single instance. The lock keeps two concurrent first calls from
     * each building one.
     */
    public static HonorPushDealer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HonorPushDealer();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the delete request on a new thread and returns at once; the outcome is only logged,
     * with the error code and text on failure.
     */
    public void deleteToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
                        @Override
                        public void onSuccess(Void avoid) {
                            Log.print("HonorPushDealer.deleteToken.onSuccess");
                        }

                        @Override
                        public void onFailure(int code, String errorString) {
                            Log.print("HonorPushDealer.deleteToken.onFailure:" + code + ";" + errorString);
                        }
                    });
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();
    }

    /**
     * Asks the client for the current token on a new thread; a non-empty token from the success
     * callback is registered with ThirdIMCore under HONOR_APPID, the same path HonorMsgService
     * uses for refreshed tokens.
     */
    public void getToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {

                        @Override
                        public void onSuccess(String token) {
                            Log.print("have received refresh token " + token);
                            if (!TextUtils.isEmpty(token)) {
                                ThirdIMCore.registerToken(context, IMConfig.getInstance().HONOR_APPID, token);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            Log.print("HonorPushDealer.getToken.onFailure:" + errorCode + ";" + errorString);
                        }

                    });
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();
    }

    /**
     * Passes the application context rather than the given one, so a shorter-lived context such as
     * an activity is not handed to the client.
     */
    public void init(Context context) {
        HonorPushClient.getInstance().init(context.getApplicationContext(), false);
    }

    /**
     * Returns true only when HONOR_APPID is non-empty, the manufacturer is Honor in any letter
     * case, and the client reports Honor push support; every other case, including any exception,
     * yields false. It also stores the context that getToken later uses.
     */
    public boolean isEnabled(Context context) {
        this.context = context;
        try {
            if (TextUtils.isEmpty(IMConfig.getInstance().HONOR_APPID)) {
                Log.print("Not config");
            } else if (Build.MANUFACTURER.equalsIgnoreCase("honor")) { // 机型判断
                boolean push = HonorPushClient.getInstance().checkSupportHonorPush(context);
                Log.print(Build.MANUFACTURER + ";" + IMConfig.getInstance().HONOR_APPID + ";" + push);
                return push;
            } else {
                Log.print("Not SupportedManufacturer:" + Build.MANUFACTURER);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On a new thread, reads the notification center status and asks the client to turn the center
     * on only when that status is false. Both results are logged, and a center that is already on
     * causes no second request.
     */
    public void turnOnNotificationCenter() {
        new Thread() {
            @Override
            public void run() {
                try {
                    HonorPushClient.getInstance().getNotificationCenterStatus(new HonorPushCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean status) {
                            Log.print("HonorPushDealer.getNotificationCenterStatus.onSuccess:[" + status + "]");
                            if (!status) {
                                HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void avoid) {
                                        Log.print("HonorPushDealer.turnOnNotificationCenter.onSuccess");
                                    }

                                    @Override
                                    public void onFailure(int code, String errorString) {
                                        Log.print("HonorPushDealer.turnOnNotificationCenter.onFailure:" + code + ";" + errorString);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            Log.print("HonorPushDealer.getNotificationCenterStatus.onFailure:[" + errorCode + "][" + errorString + "]");
                        }
                    });
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();
    }
}

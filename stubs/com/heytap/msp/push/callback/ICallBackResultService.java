// Stand-in for Heytap push's result callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String message, String token, String extra);

    void onUnRegister(int code, String info, String extra);

    void onSetPushTime(int code, String result);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message, String info, String extra);
}

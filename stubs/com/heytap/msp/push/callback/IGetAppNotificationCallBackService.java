// Stand-in for Heytap push's notification-switch read callback.
package com.heytap.msp.push.callback;

public interface IGetAppNotificationCallBackService {
    void onGetAppNotificationSwitch(int code, int value);
}

/*
 * Exposes the login-device report that UserLoginApi inherits under a query name; queryLoginDevice
 * just forwards to reportLoginDevice.
 */
package unnamed;

import android.content.Context;

/**
 * 登录状态与登录设备的查询, 同 UserLoginApi.
 */
public class LoginNetHelper extends UserLoginApi {

    public LoginNetHelper(Context context) {
        super(context);
    }

    /** 成功时 payload 为最新的登录设备(LoginDevInfo) */
    public ApiResult queryLoginDevice() {
        return reportLoginDevice();
    }
}

package unnamed;

import android.content.Context;

/**
 * Account requests behind a progress dialog: login, verification codes and password change.
 */
public class RequestTask extends ProgressDialogTask {

    public RequestTask(Context context, OnResultListener callback) {
        super(context, callback);
    }

    public RequestTask(Context context, boolean progress, OnResultListener callback) {
        super(context, progress, callback);
    }

    /**
     * loginType "0" logs in with name and password, "1" with the open token of a third party.
     */
    public void login(String loginName, String password, String openToken, String deviceCode, int timeout,
                      String loginType, String extra) {
        setShowProgressAndType(showProgress, TYPE_LOGIN);
        executeRequest("m1_contact_login", timeout, "username", loginName, "password", password,
                "openToken", openToken, "deviceCode", deviceCode, "loginType", loginType, "extra", extra);
    }

    /** Sends a verification code by SMS to the mobile, country code in front unless it is 0086. */
    public void sendVerifyCode(String mobile) {
        executeRequest("m1_contact_sendVerifyCode", 30000, "mobile", mobile);
    }

    /** The code for binding or finding the password of the mobile: see sendVerifyCode. */
    public void sendCode(String mobile) {
        sendVerifyCode(mobile);
    }

    public void request(String mobile) {
        sendVerifyCode(mobile);
    }

    public void changePassword(String username, String oldPassword, String newPassword, String token) {
        executeRequest("m1_contact_changePwd", 30000, "username", username, "oldPassword", oldPassword,
                "newPassword", newPassword, "sessionToken", token);
    }
}

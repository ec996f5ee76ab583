/*
 * Verification-code login, registration and account queries. Each method is one requestParams call
 * with its action name and a timeout of 30000. Some methods then read the reply through
 * ApiConstants.json and copy fields into the result's obj, extra or data. They copy only when the
 * call succeeded and the reply parsed; otherwise the result goes back unchanged.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 验证码登录、注册与账号查询接口.
 */
public class LocalAuthStore extends NetworkClient {

    public LocalAuthStore(Context context) {
        super(context);
    }

    /** 成功时 obj 为票据, extra 为号码的注册状态 */
    public ApiResult checkVerifyCode(String mobile, String verifyCode, String type) {
        // "type" is passed to the server as given.
        ApiResult result = requestParams("m1_check_verify_code", 30000, "mobile", mobile, "verifyCode", verifyCode,
                "type", type);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess() && json != null) {
            // optString makes a missing ticket or status "".
            result.setObj(json.optString("ticket"));
            result.setExtra(json.optString("regStatus"));
        }
        return result;
    }

    /** 号码是否可用(未被占用) */
    public ApiResult checkAccount(String mobile) {
        return requestParams("m1_check_account", 30000, "mobile", mobile);
    }

    /** 向号码发送验证码 */
    public ApiResult sendVerifyCode(String mobile) {
        return requestParams("m1_send_verify_code", 30000, "mobile", mobile);
    }

    /** 成功时 obj 为注册状态, "1" 为已注册 */
    public ApiResult getRegStatus(String mobile) {
        // Same registration-status check as the one inside checkVerifyCode, but on its own.
        ApiResult result = requestParams("get_reg_status", 30000, "mobile", mobile);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess() && json != null) {
            result.setObj(json.optString("regStatus"));
        }
        return result;
    }

    /** 成功时 data 为回复(含 loginPwd2) */
    public ApiResult loginByVerifyCode(String mobile, String verifyCode, String deviceCode) {
        return requestParams("m1_login_by_verify_code", 30000, "mobile", mobile, "verifyCode", verifyCode,
                "deviceCode", deviceCode);
    }

    /** 成功时 data 为回复(含 password: 所设的密码, 未设时为服务器生成的密码) */
    public ApiResult registerByVerifyCode(String mobile, String verifyCode, String verifyType, String name,
                                          String inviteCode, String password) {
        return requestParams("m1_register_by_verify_code", 30000, "mobile", mobile, "verifyCode", verifyCode,
                "verifyType", verifyType, "name", name, "inviteCode", inviteCode, "password", password);
    }

    /** 成功时 data 为回复(含 isShow) */
    public ApiResult queryHomepageShow() {
        // Takes no parameters beyond what requestParams adds.
        return requestParams("m1_query_homepage_show", 30000);
    }

    /** 成功时 data 为用户的手机号 */
    public ApiResult queryMobile(String userId) {
        ApiResult result = requestParams("m1_query_mobile_by_uid", 30000, "uid", userId);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess() && json != null) {
            // Replaces data with just the mobile text, or with "" when the field is missing.
            result.setData(json.optString("mobile"));
        }
        return result;
    }
}

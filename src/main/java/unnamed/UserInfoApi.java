package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Account checks around login: whether a mobile has been verified, which verifications a login
 * needs, and the region the user logs in from. Any exception gives code "1".
 */
public class UserInfoApi extends NetworkClient {

    public UserInfoApi(Context context) {
        super(context);
    }

    /** On success the obj is a Boolean: true when the mobile has passed verification. */
    public ApiResult checkMobileVerified(String mobile) {
        ApiResult result = requestParams("m1_check_mobile_verified", 30000, "mobile", mobile);
        if (result.isSuccess() && result.getData() instanceof JSONObject) {
            result.setObj("1".equals(((JSONObject) result.getData()).optString("verified")));
        }
        return result;
    }

    /** On success the obj is the list of verification type codes the login mode asks for. */
    public ApiResult getLoginVerifyTypes(String loginMode) {
        ApiResult result = requestParams("m1_get_login_verify_types", 30000, "loginMode", loginMode);
        if (result.isSuccess() && result.getData() instanceof JSONObject) {
            JSONArray types = ((JSONObject) result.getData()).optJSONArray("types");
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; types != null && i < types.length(); i++) {
                list.add(types.optString(i));
            }
            result.setObj(list);
        }
        return result;
    }

    public ApiResult setLoginVerifyType(String type) {
        return requestParams("m1_set_login_verify_type", 30000, "type", type);
    }

    public ApiResult reportRegion(String region) {
        return requestParams("m1_report_region", 30000, "region", region);
    }
}

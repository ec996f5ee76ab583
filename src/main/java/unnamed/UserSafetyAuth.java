package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name authentication of one user, as the server returns it and as it is cached.
 */
public class UserSafetyAuth {
    public String userId = "";
    public String mobile = "";
    public String mainMobile = "";
    public String remoteNum = "";
    public String realName = "";
    /** "1" when the real name has been verified; empty while unknown. */
    public String authState = "";
    /** When the record was fetched, "yyyy-MM-dd HH:mm:ss". */
    public String updateTime = "";

    public void parseJson(JSONObject json) {
        userId = json.optString("userId", userId);
        mobile = json.optString("mobile", mobile);
        mainMobile = json.optString("mainMobile", mainMobile);
        remoteNum = json.optString("remoteNum", remoteNum);
        realName = json.optString("realName", realName);
        authState = json.optString("authState", authState);
        updateTime = json.optString("updateTime", updateTime);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("userId", userId).put("mobile", mobile).put("mainMobile", mainMobile)
                .put("remoteNum", remoteNum).put("realName", realName).put("authState", authState)
                .put("updateTime", updateTime);
    }

    public void markUpdated() {
        updateTime = DateUtils.formatNow("-", ":");
    }

    /** A record the server has answered for. */
    public boolean isValid() {
        return !TextUtils.isEmpty(authState);
    }

    public boolean isVerified() {
        return "1".equals(authState);
    }

    public String getName() {
        return realName;
    }
}

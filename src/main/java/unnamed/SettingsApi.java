package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Server-side settings of the client. Any exception gives code "1".
 */
public class SettingsApi extends NetworkClient {

    public SettingsApi(Context context) {
        super(context);
    }

    /** On success the data is the network flag string; "0" means the network may be used. */
    public ApiResult getNetworkFlag() {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildSessionRequest("1.0", "get_network_flag");
            result = requestJson(ApiConstants.API_URL, "get_network_flag", "1.0", json);
            if (result.isSuccess() && result.getData() instanceof JSONObject) {
                result.setData(((JSONObject) result.getData()).optString("flag"));
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }
}

/*
 * Wraps two server queries. One returns the secret key for a type as a string, and the other
 * returns the platform configuration as a map from names to string values. Each one sets the
 * result's result field only when the reply succeeds and contains the expected field.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 平台配置接口: 按类型取密钥, 取平台配置项.
 */
public class ConfigApi extends NetworkClient {

    public ConfigApi(Context context) {
        super(context);
    }

    /** 成功时 result 为该类型的密钥 */
    public ApiResult queryByType(String type) {
        ApiResult result = requestParams("m1_query_secret_key", 30000, "type", type);
        JSONObject json = ApiConstants.json(result);
        // A successful reply without a key field leaves the result unset.
        if (result.isSuccess() && json != null && json.has("key")) {
            result.setResult(json.optString("key"));
        }
        return result;
    }

    /** 成功时 result 为配置项(名 -> 值) */
    public ApiResult queryConfig() {
        ApiResult result = requestParams("m1_query_platform_config", 30000);
        JSONObject json = ApiConstants.json(result);
        // The config object is looked up before the success check, so a missing body or a config
        // that is not an object gives no map rather than an error.
        JSONObject config = json == null ? null : json.optJSONObject("config");
        if (result.isSuccess() && config != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String key = it.next();
                // optString turns every value, including numbers and nested objects, into its
                // string form.
                map.put(key, config.optString(key));
            }
            result.setResult(map);
        }
        return result;
    }
}

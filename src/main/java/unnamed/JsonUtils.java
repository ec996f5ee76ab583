/*
 * Null-tolerant JSON helpers over org.json. Parsing returns null for null or invalid text, logging
 * the error. The getters use the opt methods, so a null object, a missing key or a value of the
 * wrong type gives null instead of throwing. The other names are aliases of these.
 */
package unnamed;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 的安全读取: 文本解析失败、对象为null或字段缺失时返回null(文字字段返回空串).
 */
public class JsonUtils extends com.ralreno.core.util.JsonUtils {

    public static JSONObject parseObject(String text) {
        try {
            // The ternary keeps null text from reaching the constructor.
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }

    public static JSONObject parse(String text) {
        return parseObject(text);
    }

    public static JSONObject toJsonObject(String text) {
        return parseObject(text);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        // optJSONObject also gives null when the value exists but is not an object.
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        // Likewise null when the value is not an array.
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }
}

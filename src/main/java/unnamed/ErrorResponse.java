/*
 * Builds the JSON text of a failed reply: status "1", with desc set to the given reason, such as
 * "timeout".
 */
package unnamed;

import org.json.JSONObject;

/**
 * 请求未能发出时代替服务器回复的报文: status "1" 和原因, 与 parseResponse 读的相同.
 */
public class ErrorResponse {

    public static String build(String desc) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "1");
            json.put("desc", desc);
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
        return json.toString();
    }
}

/*
 * Reads and writes the user's integer chat setting through two server requests. The fetch returns
 * the caller's local value when a successful reply carries no body or no setting key.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 用户的聊天设置值(整数), 保存在服务器上.
 */
public class ChatService extends NetworkClient {

    public ChatService(Context context) {
        super(context);
    }

    public ApiResult updateSettingOnServer(String username, int value) {
        return requestParams("m1_update_chat_setting", 30000, "username", username, "setting", value);
    }

    /** 成功时 data 为服务器上的设置值(Integer), 服务器没有时为 localValue */
    public ApiResult fetchSettingsFromServer(String username, int localValue) {
        ApiResult result = requestParams("m1_query_chat_setting", 30000, "username", username);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess()) {
            // Only a successful reply sets data. For example, with localValue 3, a body lacking
            // "setting" gives 3 and a body with setting 5 gives 5.
            result.setData(json == null ? localValue : json.optInt("setting", localValue));
        }
        return result;
    }
}

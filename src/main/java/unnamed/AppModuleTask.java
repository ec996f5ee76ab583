/*
 * Calls the version-notes interface with os fixed to "android".
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 应用模块接口: 版本说明等.
 */
public class AppModuleTask extends NetworkClient {

    public AppModuleTask(Context context) {
        super(context);
    }

    /** 成功时 data 为该版本的更新说明文字 */
    public ApiResult getVersionContent(String version) {
        ApiResult result = requestParams("m1_get_version_content", 30000, "os", "android", "version", version);
        // When data is not a JSONObject it is left unchanged; a missing "content" key gives "".
        if (result.isSuccess() && result.getData() instanceof JSONObject) {
            result.setData(((JSONObject) result.getData()).optString("content"));
        }
        return result;
    }
}

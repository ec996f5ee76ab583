/*
 * Client for the app list shown in IM mode, using the inherited NetworkClient request helpers.
 */
package unnamed;

import android.content.Context;

/**
 * 消息模式(imMode)下的应用列表接口.
 */
public class ImApiService extends NetworkClient {

    public ImApiService(Context context) {
        super(context);
    }

    /** 成功时 result 为应用列表(每项为JSONObject) */
    public ApiResult queryImList(String userId, String menuType) {
        // The reply is turned into a list by ApiConstants.withJsonList.
        return ApiConstants.withJsonList(requestParams("m1_query_im_app_list", 30000, "userId", userId, "menuType", menuType));
    }
}

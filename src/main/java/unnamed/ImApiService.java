package unnamed;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息模式(imMode)下的应用列表接口.
 */
public class ImApiService extends NetworkClient {

    public ImApiService(Context context) {
        super(context);
    }

    /** 成功时 result 为应用列表(每项为JSONObject) */
    public ApiResult queryImList(String userId, String menuType) {
        ApiResult result = requestParams("m1_query_im_app_list", 30000, "userId", userId, "menuType", menuType);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess()) {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray array = json == null ? null : json.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optJSONObject(i));
            }
            result.setResult(list);
        }
        return result;
    }
}

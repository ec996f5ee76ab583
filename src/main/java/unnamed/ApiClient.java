/*
 * Wraps the server's friend operations. Each call posts through the inherited requestParams with a
 * 30000 timeout, and the list calls turn the reply's list array into LinkManFriend objects.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.LinkManFriend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友(联系人)接口: 列表、查询、添加、删除、改备注.
 */
public class ApiClient extends NetworkClient {

    public ApiClient(Context context) {
        super(context);
    }

    /**
     * Reads only id, mobile and remark from each entry, with missing keys giving empty text, and
     * then builds the pinyin form. A reply that isn't JSON, or has no list, gives an empty list.
     */
    private static ArrayList<LinkManFriend> friends(ApiResult result) {
        ArrayList<LinkManFriend> list = new ArrayList<LinkManFriend>();
        JSONObject json = ApiConstants.json(result);
        JSONArray array = json == null ? null : json.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            LinkManFriend f = new LinkManFriend();
            f.id = o.optString("id");
            f.mobile = o.optString("mobile");
            f.remark = o.optString("remark");
            f.genPinyin();
            list.add(f);
        }
        return list;
    }

    /** 成功时 data 为好友列表 */
    public ApiResult fetchFriendList() {
        // A failed result comes back as it is, with its data untouched.
        ApiResult result = requestParams("m1_friend_list", 30000);
        if (result.isSuccess()) {
            result.setData(friends(result));
        }
        return result;
    }

    /** 成功时 listData 为匹配的好友 */
    public ApiResult queryFriends(String keyword) {
        // Matches go into the list data slot, not into data as fetchFriendList does.
        ApiResult result = requestParams("m1_friend_query", 30000, "keyword", keyword);
        if (result.isSuccess()) {
            result.setDataList(friends(result));
        }
        return result;
    }

    /** 成功时 data 为回复(含新好友的 id) */
    public ApiResult addFriend(String mobile, String remark) {
        return requestParams("m1_friend_add", 30000, "mobile", mobile, "remark", remark);
    }

    public ApiResult deleteFriend(String id) {
        return requestParams("m1_friend_delete", 30000, "id", id);
    }

    public ApiResult updateFriendRemark(String id, String remark) {
        return requestParams("m1_friend_remark", 30000, "id", id, "remark", remark);
    }
}

/*
 * Client for the legacy connections and colleague-circle requests: friend requests, messages,
 * follow state, moment photos, and sharing and listing blogs. Every public method goes through
 * post. post sends the request type and its parameters through requestParams with the timeout
 * argument 30000, then calls the callback's onComplete before returning. Some methods reshape the
 * result: queryFollowStatus keeps only the reply's result string, and fetchMomentPhotos replaces
 * data with a PictureInfo list. follow and unfollow return the reply JSON as it is.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.activity.friendcircle.PictureInfo;

import org.json.JSONObject;

/**
 * 人脉与同事圈(旧版接口): 关注、好友请求、动态图片、日志列表与分享. 请求结束后调用回调的 onComplete.
 */
public class ConnectionsController extends NetworkClient {

    /**
     * May be null; post then skips the completion notice.
     */
    private final ApiCallbacks.ControllerCallback callback;

    public ConnectionsController(Context context, ApiCallbacks.ControllerCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * params are read as name, value pairs in order, for example "custId", custId, "msg", msg.
     * onComplete runs whatever code the result carries.
     */
    private ApiResult post(String type, Object... params) {
        ApiResult result = requestParams(type, 30000, params);
        if (callback != null) {
            callback.onComplete();
        }
        return result;
    }

    /**
     * The JSON reply as ApiConstants.json reads it from the result; by this point post has already
     * called onComplete.
     */
    private JSONObject postForJson(String type, Object... params) {
        return ApiConstants.json(post(type, params));
    }

    public ApiResult sendFriendRequest(String companyId, String custId, String custName, String pcRinging,
                                       String remark, String v) {
        return post("m1_connections_friend_request", "companyId", companyId, "custId", custId, "custName", custName,
                "pcringing", pcRinging, "remark", remark, "v", v);
    }

    public ApiResult sendConnectionMessage(String custId, String msg) {
        return post("m1_connections_send_msg", "custId", custId, "msg", msg);
    }

    public ApiResult sendMessage(String toNickName, String description, String groupId) {
        return post("m1_connections_group_msg", "toNickName", toNickName, "description", description,
                "groupId", groupId);
    }

    /** 成功时 data 为回复的 result: "0" 未关注 */
    public ApiResult queryFollowStatus(String username, String mobile) {
        ApiResult result = post("m1_query_follow_status", "username", username, "mobile", mobile);
        // data is replaced only on success, so a failed result keeps whatever data requestParams
        // left in it.
        if (result.isSuccess()) {
            result.setData(ApiConstants.json(result).optString("result"));
        }
        return result;
    }

    /** 回复中 response.result 为 "0" 时成功 */
    public JSONObject follow(String username, String mobile) {
        return postForJson("m1_follow", "username", username, "mobile", mobile);
    }

    public JSONObject unfollow(String username, String mobile) {
        return postForJson("m1_unfollow", "username", username, "mobile", mobile);
    }

    /** 成功时 data 为最近动态的图片 */
    public ApiResult fetchMomentPhotos(String mobile) {
        ApiResult result = post("m1_query_moment_photos", "mobile", mobile);
        if (result.isSuccess()) {
            // The reply's list array becomes PictureInfo items.
            result.setData(ApiConstants.parseList(result, "list", PictureInfo.class));
        }
        return result;
    }

    /**
     * Sends the same request and returns the same result as fetchMomentPhotos.
     */
    public ApiResult getFriendCircleImages(String mobile) {
        return fetchMomentPhotos(mobile);
    }

    public ApiResult shareBlog(String phone, String icon, String shareContent, String myContent, String id,
                               String link, String location) {
        return post("m1_blog_share", "phone", phone, "icon", icon, "shareContent", shareContent,
                "myContent", myContent, "id", id, "link", link, "location", location);
    }

    public ApiResult getSchoolBlogs(String phone, String blogMaxId, String startTime, int limit) {
        // limit is sent as blog_limit_number. blogMaxId and startTime pass through unchanged as
        // blog_max_id and start_time.
        return post("m1_blog_school_list", "phone", phone, "blog_max_id", blogMaxId, "start_time", startTime,
                "blog_limit_number", limit);
    }

    public ApiResult getMyBlogs(String phone, String blogMaxId, String startTime, int limit) {
        return post("m1_blog_my_list", "phone", phone, "blog_max_id", blogMaxId, "start_time", startTime,
                "blog_limit_number", limit);
    }
}

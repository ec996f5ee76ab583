/*
 * Calls server interfaces for third-party account binding, tokens, organisations, contact sync,
 * contact photos, merchants, connections and message history. Most methods pass an interface name,
 * a number (30000 or 60000) and alternating key/value pairs to the inherited requestParams.
 * JSON-returning methods hand the resulting ApiResult to ApiConstants.json, while
 * ApiResult-returning methods replace a field with parsed content only on success. The field that
 * is replaced depends on the method: data for organisations, merchants, detail and background, and
 * obj for loading backgrounds, first-degree connections and message files.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.ConnectionsBgInfo;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.EducationInfo;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.data.JobInfo;
import com.ralreno.oncon.data.LoadingBGInfo;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号、通讯录同步、人脉等接口.
 */
public class ApiService extends NetworkClient {

    /** 当前使用的通讯录同步接口名 */
    public static final String CONTACTS_INTERFACE = "m1_contacts_update";
    /** 通讯录增量检查的服务地址 */
    public static final String CONTACTS_UPDATE_URL = ApiConstants.API_URL;

    public ApiService(Context context) {
        super(context);
    }

    /**
     * Shared by the JSON-returning calls that use 30000; uploadHeadPhoto needs 60000 and
     * checkContactsUpdate builds its own request, so neither goes through here.
     */
    private JSONObject postForJson(String type, Object... params) {
        return ApiConstants.json(requestParams(type, 30000, params));
    }

    public JSONObject bindThirdAccount(String name, String thirdType, String regStatusType, String token) {
        return postForJson("m1_bind_third_account", "username", name, "thirdType", thirdType,
                "regStatusType", regStatusType, "token", token);
    }

    /** 成功时 data 为组织列表 */
    public ApiResult getOrgInfo(String timestamp, String username, String nodeId, String enterCode) {
        ApiResult result = requestParams("m1_query_org_info", 60000, "timestamp", timestamp, "username", username,
                "nodeId", nodeId, "enter_code", enterCode);
        // On failure data is set to null, so the raw reply is gone, unlike the other methods,
        // which keep it on failure.
        result.setData(result.isSuccess() ? ApiConstants.parseList(result, "orgs", Orgnization.class) : null);
        return result;
    }

    public JSONObject getRegisterToken() {
        return postForJson("m1_get_register_token");
    }

    public JSONObject getLoginToken() {
        return postForJson("m1_get_login_token");
    }

    /** 回复中 userlist 为已注册的号码 */
    public JSONObject matchFriends(ArrayList<String> mobiles) {
        // The phone numbers are sent as one JSON array value under "mobiles".
        return postForJson("m1_match_friends", "mobiles", new JSONArray(mobiles));
    }

    /**
     * Builds the session request itself and sends it to the caller's url with version "1.0",
     * putting the password in the body; any exception thrown while building or sending returns
     * null.
     */
    public JSONObject checkContactsUpdate(String url, String username, String password, String lastTime) {
        try {
            JSONObject json = buildSessionRequest("1.0", CONTACTS_INTERFACE);
            json.put("username", username);
            json.put("password", password);
            json.put("lasttime", lastTime);
            return ApiConstants.json(requestJsonWithTimeout(url, CONTACTS_INTERFACE, "1.0", json, 60000));
        } catch (Exception e) {
            return null;
        }
    }

    /** 成功时 obj 为启动背景图列表 */
    public ApiResult getLoadingBgInfo(String username) {
        ApiResult result = requestParams("m1_query_loading_bg", 30000, "username", username);
        if (result.isSuccess()) {
            result.setObj(ApiConstants.parseList(result, "list", LoadingBGInfo.class));
        }
        return result;
    }

    /** 启动背景图的地址, 没有时为null */
    public String getLoadingBgUrl(String username) {
        JSONObject json = postForJson("m1_query_loading_bg_url", "username", username);
        // Null both when there is no reply JSON and when the reply has no "url" key.
        return json == null ? null : json.optString("url", null);
    }

    /** 联系人头像: 回复的 imglist 每项有 photo_content(地址) 和 sizetype("1"小图, "2"大图) */
    public JSONObject getContactPhoto(String username, String photoKey, String token) {
        return postForJson("m1_query_contact_photo", "username", username, "photoKey", photoKey, "token", token);
    }

    public JSONObject uploadHeadPhoto(String username, String ext, String content) {
        return ApiConstants.json(requestParams("m1_contact_upload_head", 60000, "username", username, "ext", ext,
                "content", content));
    }

    public ApiResult notifyShare(String type, String landingPage) {
        return requestParams("m1_notify_share", 30000, "type", type, "landingPage", landingPage);
    }

    /** 成功时 data 为商户列表 */
    public ApiResult queryEnterList(String enterCode, String enterType, String area, String key, String industrys,
                                    String searchType, String orders, String resourceType, String pageIndex) {
        ApiResult result = requestParams("m1_query_enter_list", 30000, "enter_code", enterCode, "enter_type", enterType,
                "area", area, "key", key, "industrys", industrys, "searchType", searchType, "orders", orders,
                "resource_type", resourceType, "pageIndex", pageIndex);
        if (result.isSuccess()) {
            result.setData(ApiConstants.parseList(result, "list", EnterData.class));
        }
        return result;
    }

    public ApiResult reportComplaint(String mobile, String reasons, String content) {
        return requestParams("m1_report_complaint", 30000, "mobile", mobile, "reasons", reasons, "content", content);
    }

    /** 成功时 obj 为一度人脉列表 */
    public ApiResult getDistOneConnections(String count, String lastRmid, String page) {
        ApiResult result = requestParams("m1_connections_dist1", 30000, "count", count, "rmid", lastRmid, "page", page);
        if (result.isSuccess()) {
            result.setObj(ApiConstants.parseList(result, "list", ConnectionsInfo.class));
        }
        return result;
    }

    /** 成功时 data 为人脉详情 (ConnectionsInfo) */
    public ApiResult queryDetail(String rmid, String level) {
        ApiResult result = requestParams("m1_connections_detail", 30000, "rmid", rmid, "level", level);
        if (result.isSuccess()) {
            // data becomes whatever bindJson returns after being given a new ConnectionsInfo and
            // the reply JSON.
            result.setData(bindJson(new ConnectionsInfo(), ApiConstants.json(result)));
        }
        return result;
    }

    /** 成功时 data 为工作与教育经历 (ConnectionsBgInfo) */
    public ApiResult queryBackground(String mobile) {
        ApiResult result = requestParams("m1_connections_background", 30000, "mobile", mobile);
        if (result.isSuccess()) {
            ConnectionsBgInfo info = new ConnectionsBgInfo();
            // Both lists are parsed from the same reply and stored together as data.
            info.jobBgInfoList = ApiConstants.parseList(result, "jobBgInfoList", JobInfo.class);
            info.eduBgInfoList = ApiConstants.parseList(result, "eduBgInfoList", EducationInfo.class);
            result.setData(info);
        }
        return result;
    }

    /** 成功时 result 为消息记录文件的地址 */
    public ApiResult syncAllMsgs(String endTime, String beginTime) {
        return messageFile(requestParams("m1_sync_all_msgs", 60000, "endTime", endTime, "beginTime", beginTime));
    }

    public ApiResult syncP2pMsgs(String onconId, String endTime, String beginTime, String type) {
        return messageFile(requestParams("m1_sync_p2p_msgs", 60000, "onconid", onconId, "endTime", endTime,
                "beginTime", beginTime, "type", type));
    }

    /**
     * Shared by both message-sync calls: on success with a reply JSON, obj gets the "file" string,
     * which optString makes "" when the key is absent; data keeps the raw reply.
     */
    private ApiResult messageFile(ApiResult result) {
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess() && json != null) {
            result.setResult(json.optString("file"));
        }
        return result;
    }
}

/*
 * Requests for the contact book and the app center. Each public method goes through post. post
 * builds a session request JSON for the shared apiVersion and request type, adds the name/value
 * pairs, and sends it to ApiConstants.API_URL with requestJson. If any step throws, the result
 * carries code "1". On success, methods reshape the reply into typed lists (parseList), raw
 * JSONObject rows (rows) or bound objects (bindJson), stored in data, object, extra or payload
 * depending on the method. Callers must read the slot that each method's comment names.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.EmpBadgeData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.UserDetailInfoData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录与应用中心接口.
 */
public class ContactApi extends NetworkClient {

    /** 通讯录接口版本 */
    public static String apiVersion = "1.0";

    public ContactApi(Context context) {
        super(context);
    }

    /**
     * If an exception comes from building or sending, result is still the fresh ApiResult made
     * here, because the assignment from requestJson never happened; it gets code "1".
     */
    private ApiResult post(String type, Object... params) {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildSessionRequest(apiVersion, type);
            // The i + 1 bound drops a trailing name that has no value. With five params, pairs 0-1
            // and 2-3 are put and the fifth is ignored. A name that is not a String makes the cast
            // throw, which the catch turns into code "1".
            for (int i = 0; i + 1 < params.length; i += 2) {
                json.put((String) params[i], params[i + 1]);
            }
            result = requestJson(ApiConstants.API_URL, type, apiVersion, json);
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }

    /** 回复中 key 数组的各项(JSONObject) */
    private static ArrayList<JSONObject> rows(ApiResult result, String key) {
        // Never returns null: a missing reply or a missing array gives an empty list.
        // optJSONObject gives null for entries that are not objects, and those nulls are added
        // too, so the list is as long as the array.
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject json = ApiConstants.json(result);
        JSONArray array = json == null ? null : json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    public ApiResult getVisibility(String enterCode, String mobile) {
        return post("m1_member_visibility", "enter_code", enterCode, "mobile", mobile);
    }

    public ApiResult saveMemberField(String enterCode, String mobile, String args) {
        return post("m1_member_update", "enter_code", enterCode, "mobile", mobile, "args", args);
    }

    public ApiResult getMobileByUid(String uid) {
        return post("m1_query_mobile_by_uid", "uid", uid);
    }

    public ApiResult sendPrivate(String toDepartmentId, String msgBody, String messageId, String groupId) {
        return post("m1_send_private_msg", "todepartmentid", toDepartmentId, "msgbody", msgBody,
                "messageid", messageId, "groupid", groupId);
    }

    public ApiResult removeCommonlyApp(String enterCode, String sessionToken, String baseAppId, String type) {
        return post("m1_remove_commonly_app", "enter_code", enterCode, "sessionToken", sessionToken,
                "base_app_id", baseAppId, "type", type);
    }

    public ApiResult removeApp(String enterCode, String loginEnterCode, String mobile, String appId) {
        return post("m1_remove_app", "enter_code", enterCode, "login_enter_code", loginEnterCode, "mobile", mobile,
                "app_id", appId);
    }

    /** 成功时 data 为回复(含 permissioned) */
    public ApiResult queryPermission(String packageName, String enterCode) {
        return post("m1_query_app_permission", "packageName", packageName, "enter_code", enterCode);
    }

    public ApiResult setOpenGrant(String grantType, String enterCode, String memberIds, String appId, String appType) {
        return post("m1_set_app_grant", "grantType", grantType, "enter_code", enterCode, "memberIds", memberIds,
                "app_id", appId, "app_type", appType);
    }

    /** 成功时 payload 为员工徽章 */
    public ApiResult fetchEmpBadges(String enterId, String enterCode) {
        ApiResult result = post("m1_query_emp_badges", "enterid", enterId, "enter_code", enterCode);
        JSONObject json = ApiConstants.json(result);
        // Bound only when the reply parsed; otherwise payload stays unset even on success.
        if (result.isSuccess() && json != null) {
            result.setPayload(NetworkClient.bindJson(new EmpBadgeData(), json));
        }
        return result;
    }

    /** 成功时 data 为个人应用列表 */
    public ApiResult queryPersonApps(String ids) {
        ApiResult result = post("m1_query_person_apps", "ids", ids);
        if (result.isSuccess()) {
            result.setData(ApiConstants.parseList(result, "list", PersonAppData.class));
        }
        return result;
    }

    /** 成功时 extra 为用户详情 */
    public ApiResult getUserDetail(String id, String enterCode) {
        ApiResult result = post("m1_query_user_detail", "id", id, "enter_code", enterCode);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess() && json != null) {
            result.setExtra(NetworkClient.bindJson(new UserDetailInfoData(), json));
        }
        return result;
    }

    /** 成功时 data 和 object 为分组列表(JSONObject, 各含其应用 list) */
    public ApiResult getAppGroups(String userDomain, String type) {
        ApiResult result = post("m1_query_app_groups", "userDomain", userDomain, "type", type);
        if (result.isSuccess()) {
            result.setData(rows(result, "list"));
            // object holds the same list instance as data, so a change made through either one
            // shows in both.
            result.setObj(result.getData());
        }
        return result;
    }

    /** 成功时 object 为广告列表 */
    public ApiResult getAppAds() {
        // Takes no parameters: the request carries only the session fields from
        // buildSessionRequest.
        ApiResult result = post("m1_query_app_ads");
        if (result.isSuccess()) {
            result.setObj(ApiConstants.parseList(result, "list", AppAdData.class));
        }
        return result;
    }

    /** 成功时 data 为应用分类列表 */
    public ApiResult getAppClasses() {
        ApiResult result = post("m1_query_app_classes");
        if (result.isSuccess()) {
            result.setData(ApiConstants.parseList(result, "list", AppClassData.class));
        }
        return result;
    }

    /** 成功时 object 为工作台列表, extra 为第一个工作台的联系人(JSONObject) */
    public ApiResult getWorkbenches(String enterCode, String mobile, String code, boolean useCache) {
        ApiResult result = post("m1_query_workbenches", "enter_code", enterCode, "mobile", mobile, "code", code,
                "useCache", useCache ? "1" : "0");
        if (result.isSuccess()) {
            result.setObj(ApiConstants.parseList(result, "list", WorkbenchData.class));
            // Read from the same reply as the workbench list. If the reply has no users array,
            // extra is an empty list.
            result.setExtra(rows(result, "users"));
        }
        return result;
    }

    /** 成功时 object 为工作台联系人(JSONObject) */
    public ApiResult getWorkbenchUsers(String workbenchId, String enterCode, String mobile, String code) {
        ApiResult result = post("m1_query_workbench_users", "workbenchId", workbenchId, "enter_code", enterCode,
                "mobile", mobile, "code", code);
        if (result.isSuccess()) {
            // Rows of the users array as raw JSONObjects, never null.
            result.setObj(rows(result, "users"));
        }
        return result;
    }

    /** 成功时 data 为企业联系人(JSONObject) */
    public ApiResult getEnterpriseContacts(String enterCode, String loginEnterCode, String mobile, String communityId) {
        ApiResult result = post("m1_query_enterprise_contacts", "enter_code", enterCode,
                "login_enter_code", loginEnterCode, "mobile", mobile, "community_id", communityId);
        if (result.isSuccess()) {
            // Rows of the list array as raw JSONObjects, not typed contact objects.
            result.setData(rows(result, "list"));
        }
        return result;
    }
}

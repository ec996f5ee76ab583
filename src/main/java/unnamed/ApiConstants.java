/*
 * Maps the gateway and token marker addresses to the configured templates, and wraps one client's
 * calls to named server operations. Every call goes through post, which stops sending once cancel
 * has set the volatile flag. Otherwise post hands the operation name, a 30000 timeout and
 * alternating key/value pairs to the inherited requestParams. Helpers then reshape a successful
 * reply: json reads the JSONObject held as data, and parseList, withList and withJsonList replace
 * data or result with typed objects. These static helpers are package visible, so ApiClient reuses
 * json.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.MoreFragmentAppGroupData;
import com.ralreno.oncon.data.NickNameBean;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonalContactData;
import com.ralreno.oncon.data.PrivateConfigInfo;
import com.ralreno.oncon.data.SkinRejectData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.UserBaseInfoData;
import com.ralreno.oncon.data.VideoConfData;
import com.ralreno.oncon.data.WorkExperienceData;
import com.ralreno.oncon.update.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器地址常量, 同时是经网关访问应用服务器的接口类.
 * 经网关的服务地址(API_URL, SERVER_URL, ...)在请求时由 resolveUrl 换成 gatewayUrlTemplate,
 * TOKEN_URL_V2/V3 换成 tokenUrlTemplate.
 */
public class ApiConstants extends NetworkClient {

    /**
     * These are markers, not addresses. Every service constant below holds one of these two
     * strings, so resolveUrl recognizes them by value.
     */
    private static final String GATEWAY = "${GATEWAY}";
    private static final String TOKEN = "${TOKEN}";

    /** API 网关地址模板 */
    public static String gatewayUrlTemplate = "";
    /** 令牌地址模板 */
    public static String tokenUrlTemplate = "";

    /**
     * All six constants equal GATEWAY, so resolveUrl can't tell them apart and each one resolves
     * to the same gatewayUrlTemplate.
     */
    public static final String API_URL = GATEWAY;
    public static final String SERVER_URL = GATEWAY;
    public static final String PLAT_SERVICE = GATEWAY;
    public static final String AI_SERVER_URL = GATEWAY;
    public static final String SERVICE_NAME = GATEWAY;
    public static final String SERVICE_ID = GATEWAY;
    /**
     * These two are mutable. resolveUrl maps them to the template only while they still hold the
     * marker; any other value assigned to them passes through unchanged.
     */
    public static String serverUrl = GATEWAY;
    public static String zlPayServer = GATEWAY;
    /**
     * Both token constants resolve to tokenUrlTemplate.
     */
    public static final String TOKEN_URL_V2 = TOKEN;
    public static final String TOKEN_URL_V3 = TOKEN;

    /** 文件服务器路径中组名前的标记 */
    public static final String PATH_MARK = "group";
    /** 对讲消息会话id的前缀 */
    public static final String INTERCOM_MESSAGE_PREFIX = "intercom_";
    /** 全量同步所对应的接口版本 */
    public static final String API_VERSION = "3.0";

    /**
     * Plain settings that start empty or at 1.0. resolveUrl never rewrites them.
     */
    public static String domain = "";
    public static String conferenceDomain = "";
    public static String imDomain = "";
    public static String sipDomain = "";
    public static String commonHttps = "";
    public static String cloudSipHost = "";
    public static String cloudSipHostBackup = "";
    public static String apiVersion = "1.0";
    public static String businessApiVersion = "1.0";
    public static String taskApiVersion = "1.0";

    /**
     * Volatile so that a cancel made on another thread is seen by the thread sending requests.
     * Nothing here ever resets it, and a request already inside requestParams is not interrupted.
     */
    private volatile boolean canceled;

    public ApiConstants(Context context) {
        super(context);
    }

    /** 把经网关的服务地址和令牌地址换成当前的地址模板 */
    public static String resolveUrl(String url) {
        // Compares by value. For example, resolveUrl(SERVER_URL) returns gatewayUrlTemplate,
        // resolveUrl(TOKEN_URL_V3) returns tokenUrlTemplate, and any other string, or null, comes
        // back as given.
        if (GATEWAY.equals(url)) {
            return gatewayUrlTemplate;
        }
        return TOKEN.equals(url) ? tokenUrlTemplate : url;
    }

    /** 回复的JSON, 不是JSON时为null */
    static JSONObject json(ApiResult result) {
        // Data of any other type, such as a String or list set earlier by a helper, gives null, so
        // callers treat it as no JSON.
        return result.getData() instanceof JSONObject ? (JSONObject) result.getData() : null;
    }

    /** 把回复中 key 数组的每一项按同名字段装入 cls 的新对象 */
    static <T> ArrayList<T> parseList(ApiResult result, String key, Class<T> cls) {
        // A missing key or a non-array value gives an empty list. Each item is built with
        // cls.newInstance, so cls needs an accessible no-argument constructor. A failing item is
        // logged and skipped while the rest are kept; for example, 3 entries whose second is plain
        // text give a list of 2.
        ArrayList<T> list = new ArrayList<T>();
        JSONObject json = json(result);
        JSONArray array = json == null ? null : json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(bindJson(cls.newInstance(), array.getJSONObject(i)));
            } catch (Exception e) {
                Log.error(e);
            }
        }
        return list;
    }

    private ApiResult post(String type, Object... params) {
        // When canceled, it returns a fresh result with code "1" without calling requestParams,
        // and the params are ignored.
        if (canceled) {
            ApiResult result = new ApiResult();
            result.setCode("1");
            return result;
        }
        // The params alternate key and value. Callers pass Strings, ints, JSONObjects and
        // JSONArrays as values.
        return requestParams(type, 30000, params);
    }

    private JSONObject postForJson(String type, Object... params) {
        // Null whenever the result's data is not a JSONObject, whatever the reason.
        return json(post(type, params));
    }

    private String postForStatus(String type, Object... params) {
        // Returns only the status text; the rest of the reply is dropped.
        ApiResult result = post(type, params);
        return result.getStatus();
    }

    /** 取消之后此对象的请求都不再发出 */
    public void cancel() {
        canceled = true;
    }

    public void cancelRequest() {
        // Same as cancel: it only sets the flag.
        cancel();
    }

    public ApiResult fetchList() {
        return post("m1_cust_list");
    }

    public ApiResult fetchAccount(String custId) {
        return post("m1_cust_account", "custId", custId);
    }

    public ApiResult saveMap(String custId, Map<String, String> custdetails) {
        // Wraps the map in a JSONObject so the details go as one nested object under custdetails.
        return post("m1_cust_save_details", "custId", custId, "custdetails", new JSONObject(custdetails));
    }

    public ApiResult removeItem(String groupId) {
        return post("m1_cust_group_remove", "groupId", groupId);
    }

    public JSONObject verifyAccount(String custId, String code) {
        // Returns the raw reply JSON rather than an ApiResult.
        return postForJson("m1_cust_verify", "custId", custId, "code", code);
    }

    public ApiResult fetchCurrent() {
        return post("m1_cust_current");
    }

    public JSONObject bindAccount(String role, String nickName, String custId) {
        return postForJson("m1_cust_bind", "role", role, "nickName", nickName, "custId", custId);
    }

    public ApiResult fetchProfile() {
        return post("m1_user_profile");
    }

    public ApiResult fetchDetail(String userId) {
        return post("m1_user_detail", "userId", userId);
    }

    public ApiResult loadItem(String customerid) {
        return post("m1_cust_item", "customerid", customerid);
    }

    /** 号码所属的企业列表, 同 getCompanyList */
    public ApiResult fetchByCustId(String mobile) {
        // The argument, named mobile, goes to getCompanyList with a 30000 timeout, so it also
        // respects cancel.
        return getCompanyList(mobile, 30000);
    }

    /**
     * start and limit are sent as numbers, not text.
     */
    public ApiResult queryPage(String groupClassify, String groupClassifyValue, String custType, int start, int limit) {
        return post("m1_cust_group_page", "groupClassify", groupClassify, "groupClassifyValue", groupClassifyValue,
                "custType", custType, "start", start, "limit", limit);
    }

    public String checkAndFetch(String custId, String custType, String orderType, String queryType) {
        // The caller gets only the status.
        return postForStatus("m1_cust_order_check", "custId", custId, "custType", custType, "orderType", orderType,
                "queryType", queryType);
    }

    public ApiResult sendCustMessage(String custType, String custId, String msg) {
        return post("m1_cust_message", "custType", custType, "custId", custId, "msg", msg);
    }

    public ApiResult queryById(String id) {
        return post("m1_cust_by_id", "id", id);
    }

    public ApiResult queryCustRelation(String custId, String scustId) {
        return post("m1_cust_relation_query", "custId", custId, "scustId", scustId);
    }

    public ApiResult queryWithArgs(String custId, String custname, String contactid, String contactname) {
        return post("m1_cust_contact_query", "custId", custId, "custname", custname, "contactid", contactid,
                "contactname", contactname);
    }

    public ApiResult updateEmail(String name, String email) {
        return post("m1_user_update_email", "name", name, "email", email);
    }

    public JSONObject fetchStatus() {
        return postForJson("m1_user_status_query");
    }

    public JSONObject loadStatus(String status, String noDisturb, String ext) {
        return postForJson("m1_user_status_set", "status", status, "noDisturb", noDisturb, "ext", ext);
    }

    public ApiResult fetchCount() {
        return post("m1_cust_count");
    }

    public ApiResult fetchPairInfo(String custId, String scustId) {
        return post("m1_cust_pair_info", "custId", custId, "scustId", scustId);
    }

    public ApiResult fetchRelation(String customerseq, String customerseqfather) {
        return post("m1_cust_relation", "customerseq", customerseq, "customerseqfather", customerseqfather);
    }

    /** 表情包的JSON文本, 失败时为null */
    public String getGifFaceJson(String onconId) {
        JSONObject json = postForJson("m1_gif_face_list", "oncon_id", onconId);
        return json == null ? null : json.toString();
    }

    public JSONObject syncContacts(String custName, String custType, String a, String b, String c, String d) {
        // The four unnamed values go under keys p1 to p4, in that order.
        return postForJson("m1_cust_contacts_sync", "custName", custName, "custType", custType, "p1", a, "p2", b,
                "p3", c, "p4", d);
    }

    public ApiResult updateCustFlags(String custId, String mailFlag, String pcRingingFlag) {
        // Shares its operation with updateWithFlag but sends only the two flags.
        return post("m1_cust_flags_update", "custId", custId, "mailFlag", mailFlag, "pcRingingFlag", pcRingingFlag);
    }

    public ApiResult updateWithFlag(String custId, ContactFilter flags, boolean notify, String sms) {
        // Reads both flags from the filter and encodes notify as "1" or "0"; for example, notify
        // true sends "1".
        return post("m1_cust_flags_update", "custId", custId, "mailFlag", flags.mailFlag, "pcRingingFlag",
                flags.pcRingingFlag, "notify", notify ? "1" : "0", "sms", sms);
    }

    public ApiResult queryFavorite(String favoriteId, String keyName) {
        return post("m1_favorite_query", "favoriteId", favoriteId, "keyName", keyName);
    }

    public ApiResult fetchBySingle(String shortCode) {
        return post("m1_short_code_query", "shortCode", shortCode);
    }

    public ApiResult fetchHome() {
        return post("m1_home_query");
    }

    public ApiResult queryCustType(String custType, String expand) {
        return post("m1_cust_type_query", "custType", custType, "expand", expand);
    }

    public ApiResult loadRecord(String crmId) {
        return post("m1_crm_record", "crmId", crmId);
    }

    public ApiResult fetchByKey(String customerseq) {
        return post("m1_cust_by_seq", "customerseq", customerseq);
    }

    public JSONObject fetchSync() {
        return postForJson("m1_cust_sync");
    }

    public String checkValue(String value, String cellphone, String crmApp) {
        return postForStatus("m1_crm_check", "value", value, "cellphone", cellphone, "crmApp", crmApp);
    }

    public ApiResult saveSixFields(String signature, String department, String fwNum, String a, String b, String c) {
        // Uses the same operation name as saveUserInfo, but sends flat fields, with a to c under
        // p1 to p3.
        return post("m1_user_info_save", "signature", signature, "department", department, "fwNum", fwNum,
                "p1", a, "p2", b, "p3", c);
    }

    public ApiResult fetchByUser(String userId) {
        return post("m1_user_query", "userId", userId);
    }

    public ApiResult fetchByName(String userName) {
        return post("m1_user_query_by_name", "userName", userName);
    }

    public ApiResult updateSettings(String isEmpyhAllContacts, String source) {
        return post("m1_contacts_settings", "isEmpyhAllContacts", isEmpyhAllContacts, "source", source);
    }

    public ApiResult queryConfig(String val, String k) {
        return post("m1_config_query", "val", val, "k", k);
    }

    public ApiResult updateConfig(String val, String k, String v) {
        return post("m1_config_update", "val", val, "k", k, "v", v);
    }

    public ApiResult setConfig(String k, String v) {
        return post("m1_config_set", "k", k, "v", v);
    }

    /** 成功时 obj 为隐私设置 (PrivateConfigInfo) */
    public ApiResult fetchAll() {
        ApiResult result = post("m1_config_all");
        // obj is set only when the reply holds a config object; otherwise the result returns
        // unchanged.
        if (result.isSuccess() && json(result) != null && json(result).optJSONObject("config") != null) {
            result.setObj(bindJson(new com.ralreno.oncon.data.PrivateConfigInfo(), json(result).optJSONObject("config")));
        }
        return result;
    }

    public ApiResult fetchByProfile(String companyName, String companyLevel, String a, String b, String c, String d) {
        // a to d go under p1 to p4.
        return post("m1_company_query", "companyName", companyName, "companyLevel", companyLevel, "p1", a, "p2", b,
                "p3", c, "p4", d);
    }

    public ApiResult queryPaged(String scene, String listingsource, String telnumber, String a, String b, String c,
                                int start, int limit) {
        // a to c go under p1 to p3, and start and limit as numbers.
        return post("m1_listing_query", "scene", scene, "listingsource", listingsource, "telnumber", telnumber,
                "p1", a, "p2", b, "p3", c, "start", start, "limit", limit);
    }

    public String submitAndCheck(String account, String type, String value, String msg) {
        return postForStatus("m1_account_submit", "account", account, "type", type, "value", value, "msg", msg);
    }

    public ApiResult fetchByTypeAndCount(String type, int count) {
        // count is sent as a number.
        return post("m1_type_query", "type", type, "count", count);
    }

    public ApiResult saveFullInfo(String edu, String work, String branch, String contact, String name, String pdate,
                                  String sex, String signature, String role) {
        return post("m1_user_full_info_save", "edu", edu, "work", work, "branch", branch, "contact", contact,
                "name", name, "pdate", pdate, "sex", sex, "signature", signature, "role", role);
    }

    /** 一组对象的公共文字字段 */
    private static JSONArray toJsonArray(ArrayList<?> list) {
        // A null list gives an empty array, so the key is always sent. There is one entry per
        // item, in list order.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                array.put(toJsonFields(item));
            }
        }
        return array;
    }

    /** 同步个人通讯录中的一个联系人及其号码; 服务器回复的JSON, 无回复时为null */
    public JSONObject syncPersonalContacts(String contactsName, String remark, String mobileNumber, String email,
                                           String userid, ArrayList<PersonalContactData> list) {
        // The number is sent under the key mobile, and the contact's numbers go as an array under
        // list.
        return postForJson("m1_personal_contacts_sync", "contactsName", contactsName, "remark", remark,
                "mobile", mobileNumber, "email", email, "userid", userid, "list", toJsonArray(list));
    }

    public ApiResult saveTopContacts(ArrayList<TopContactData> list, String custType) {
        // The contacts go as an array under list, one object per item.
        return post("m1_top_contacts_save", "custType", custType, "list", toJsonArray(list));
    }

    /** 按账号类型查询; 服务器回复的JSON, 无回复时为null */
    public JSONObject fetchWithType(String type, String accountType, String account, String custName) {
        return postForJson("m1_query_with_type", "type", type, "accountType", accountType, "account", account,
                "custName", custName);
    }

    public ApiResult saveUserInfo(UserBaseInfoData info) {
        // Sends the whole object as one nested JSON under info.
        return post("m1_user_info_save", "info", toJsonFields(info));
    }

    public ApiResult savePrivateConfig(PrivateConfigInfo config) {
        return post("m1_private_config_save", "config", toJsonFields(config));
    }

    public ApiResult saveEducation(EduExperienceData data) {
        // Education and work saves and deletes all pass their reply through withExpid.
        return withExpid(post("m1_education_save", "education", toJsonFields(data)));
    }

    public ApiResult deleteEducation(EduExperienceData data) {
        return withExpid(post("m1_education_delete", "education", toJsonFields(data)));
    }

    public ApiResult saveWork(WorkExperienceData data) {
        return withExpid(post("m1_work_save", "work", toJsonFields(data)));
    }

    public ApiResult deleteWork(WorkExperienceData data) {
        return withExpid(post("m1_work_delete", "work", toJsonFields(data)));
    }

    /** 经历的保存和删除: 回复的 data 为该经历的 expid */
    private static ApiResult withExpid(ApiResult result) {
        // Runs even when the call failed. Whenever the reply is JSON, data becomes the expid text,
        // which is empty when absent, and the JSON is no longer reachable through data.
        JSONObject json = json(result);
        if (json != null) {
            result.setData(json.optString("expid"));
        }
        return result;
    }

    public ApiResult fetchSettings() {
        return post("m1_user_settings");
    }

    /** 成功时 data 为 UserInfoData */
    public ApiResult queryUserInfo() {
        ApiResult result = post("m1_query_user_info");
        // data is replaced only on success with a JSON reply.
        if (result.isSuccess() && json(result) != null) {
            result.setData(bindJson(new com.ralreno.oncon.data.UserInfoData(), json(result)));
        }
        return result;
    }

    /** 服务器回复的JSON, 无回复时为null */
    public JSONObject queryUser(String username) {
        return postForJson("m1_query_user", "username", username);
    }

    /** 成功时 data 为广告列表 */
    public ApiResult fetchAds(String enterCode, String count) {
        // count is sent as text here.
        return withList(post("m1_query_app_ads", "enter_code", enterCode, "count", count), AppAdData.class);
    }

    /** 成功时 data 为昵称 */
    public ApiResult queryNickname(String mobile) {
        // Replaces the bean with its name only when getNickName built one, that is, on a
        // successful JSON reply; otherwise data is unchanged.
        ApiResult result = getNickName(mobile);
        if (result.getData() instanceof NickNameBean) {
            result.setData(((NickNameBean) result.getData()).name);
        }
        return result;
    }

    /** 成功时 data 为"更多"页的应用分组: 回复中 list 的各组, 每组的 groupDatas 为其中的入口 */
    public ApiResult getMoreCustomApps(String mobile) {
        // Each group JSON is wrapped in a throwaway ApiResult so parseList can read its groupDatas
        // array. A non-object entry gives a group with empty groupDatas, and only groupDatas is
        // filled in.
        ApiResult result = post("m1_query_more_apps", "mobile", mobile);
        if (result.isSuccess()) {
            JSONObject json = json(result);
            JSONArray array = json == null ? null : json.optJSONArray("list");
            ArrayList<MoreFragmentAppGroupData> groups = new ArrayList<MoreFragmentAppGroupData>();
            for (int i = 0; array != null && i < array.length(); i++) {
                ApiResult group = new ApiResult();
                group.setData(array.optJSONObject(i));
                MoreFragmentAppGroupData data = new MoreFragmentAppGroupData();
                data.groupDatas = parseList(group, "groupDatas", PersonAppData.class);
                groups.add(data);
            }
            result.setData(groups);
        }
        return result;
    }

    public ApiResult queryMoreApps(String mobile) {
        // Alias of getMoreCustomApps.
        return getMoreCustomApps(mobile);
    }

    /** 成功时 data 为被屏蔽的号码列表 */
    public ApiResult getBlackList() {
        ApiResult result = post("m1_black_list");
        if (result.isSuccess()) {
            ArrayList<String> mobiles = new ArrayList<String>();
            JSONArray array = json(result) == null ? null : json(result).optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                // optString turns non-text entries into text and missing ones into empty text.
                mobiles.add(array.optString(i));
            }
            result.setData(mobiles);
        }
        return result;
    }

    public ApiResult getConnections(String level, String count, String lastRmid, String a, String b) {
        // lastRmid is sent under the key rmid, and a and b under p1 and p2.
        return withList(post("m1_connections", "level", level, "count", count, "rmid", lastRmid, "p1", a, "p2", b),
                ConnectionsInfo.class);
    }

    public ApiResult searchDist1(String count, String lastRmid, String keyword, String page) {
        // The first-degree and second-degree searches differ only in their operation name.
        return withList(post("m1_connections_search_dist1", "count", count, "rmid", lastRmid, "keyword", keyword,
                "page", page), ConnectionsInfo.class);
    }

    public ApiResult searchDist2(String count, String lastRmid, String keyword, String page) {
        return withList(post("m1_connections_search_dist2", "count", count, "rmid", lastRmid, "keyword", keyword,
                "page", page), ConnectionsInfo.class);
    }

    /** 成功时 data 为回复中 list 数组的各项装成的 cls 对象 */
    static ApiResult withList(ApiResult result, Class<?> cls) {
        // A failed result passes through with its data still raw.
        if (result.isSuccess()) {
            result.setData(parseList(result, "list", cls));
        }
        return result;
    }

    /** 查询号码是否注册, 回复的JSON, 失败时为null */
    public JSONObject queryRegisterUsers(ArrayList<String> mobiles) {
        // The numbers go as one JSON array under mobiles.
        return postForJson("m1_query_register_users", "mobiles", new JSONArray(mobiles));
    }

    public ApiResult modifyNickname(String userId, String nickname) {
        return post("m1_modify_nickname", "userId", userId, "nickname", nickname);
    }

    public ApiResult fetchClasses() {
        return withList(post("m1_app_class_list"), AppClassData.class);
    }

    /** 成功时 obj 为版本信息 */
    public ApiResult checkVersion() {
        // Sends the os as android together with the app version. The checksum is set as a field,
        // and the rest through setters.
        ApiResult result = post("m1_check_version", "os", "android", "version", getAppVersion());
        JSONObject json = json(result);
        if (result.isSuccess() && json != null) {
            VersionInfo info = new VersionInfo();
            info.setVersion(json.optString("apkversion"));
            info.setUpdateUrl(json.optString("updateUrl"));
            info.setVersionDate(json.optString("versionDate"));
            info.setEnforce(json.optString("enforce"));
            info.setDescription(json.optString("description"));
            info.setRollback(json.optString("rollback"));
            info.checksum = json.optString("checksum");
            result.setObj(info);
        }
        return result;
    }

    public ApiResult getNickName(String mobile) {
        ApiResult result = post("m1_get_nickname", "mobile", mobile);
        JSONObject json = json(result);
        if (result.isSuccess() && json != null) {
            // mobile is set from the argument after binding, overriding any bound value.
            NickNameBean bean = bindJson(new NickNameBean(), json);
            bean.mobile = mobile;
            result.setData(bean);
        }
        return result;
    }

    public ApiResult queryVideoConf(String url) {
        ApiResult result = post("m1_query_video_conf", "url", url);
        JSONObject json = json(result);
        if (result.isSuccess() && json != null) {
            result.setData(bindJson(new VideoConfData(), json));
        }
        return result;
    }

    /** 成功时 result 为应用列表(每项为JSONObject) */
    public ApiResult queryAppList(String userId, String menuType) {
        // The list goes into result, while data stays as the reply JSON.
        return withJsonList(post("m1_query_app_list", "userId", userId, "menuType", menuType));
    }

    /** 成功时 result 为回复中 list 数组的各项(JSONObject) */
    static ApiResult withJsonList(ApiResult result) {
        // On success the list goes into result and data is left alone. Non-object entries become
        // null elements, and a missing list gives an empty list.
        JSONObject json = json(result);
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

    public ApiResult getCompanyList(String mobile, int timeout) {
        // When canceled, the call goes through post, which returns the canceled result without a
        // request; otherwise requestParams runs with the caller's timeout rather than 30000.
        return withList(canceled ? post("m1_query_company_list", "mobile", mobile)
                : requestParams("m1_query_company_list", timeout, "mobile", mobile), CompanyData.class);
    }

    public ApiResult queryCustomSkin() {
        // The custom and model skin queries share the same reply handling.
        return skin(post("m1_query_custom_skin"));
    }

    public ApiResult queryModelReject() {
        return skin(post("m1_query_model_skin"));
    }

    private ApiResult skin(ApiResult result) {
        JSONObject json = json(result);
        if (result.isSuccess() && json != null) {
            // Copies skin_version and skin_url, then also hands the whole reply text to parse, and
            // replaces data with the result.
            SkinRejectData data = new SkinRejectData();
            data.skin_version = json.optString("skin_version");
            data.skin_url = json.optString("skin_url");
            data.parse(json.toString());
            result.setData(data);
        }
        return result;
    }

    public ApiResult fetchConfig() {
        return post("m1_query_server_config");
    }

    /** 成功时 data 为不常用应用的配置(键 -> 值) */
    public ApiResult fetchNotCommonApps() {
        // Values are read with optString, so nested values become text. A successful reply without
        // config gives an empty map.
        ApiResult result = post("m1_query_not_common_app");
        JSONObject json = json(result);
        if (result.isSuccess()) {
            HashMap<String, String> map = new HashMap<String, String>();
            JSONObject config = json == null ? null : json.optJSONObject("config");
            for (Iterator<String> keys = config == null ? null : config.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, config.optString(key));
            }
            result.setData(map);
        }
        return result;
    }

    public ApiResult reportShare(String source, String shareUrl) {
        // A null or empty URL is sent as empty text.
        return post("m1_report_share", "source", source, "url", TextUtils.isEmpty(shareUrl) ? "" : shareUrl);
    }

    /** 成功时 data 为该分享渠道的短链接 */
    public ApiResult getShortUrl(String channel, String url) {
        ApiResult result = post("m1_short_url_create", "channel", channel, "url", url);
        JSONObject json = json(result);
        if (result.isSuccess() && json != null) {
            // Empty text when the reply has no shortUrl.
            result.setData(json.optString("shortUrl"));
        }
        return result;
    }

    /** 把应用推荐给联系人(多个以逗号分隔) */
    public ApiResult recommend(String mobile, String contacts, String type) {
        // contacts is passed through as a single text value.
        return post("m1_recommend", "mobile", mobile, "contacts", contacts, "type", type);
    }

    /** 成功时 data 为群类型列表(RoomTypeInfo) */
    public ApiResult queryRoomTypes() {
        // Each entry in the reply's list becomes one RoomTypeInfo.
        return withList(post("m1_query_room_types"), com.ralreno.oncon.app.im.group.RoomTypeInfo.class);
    }

    /** 新增收货地址 */
    public ApiResult addAddress(com.ralreno.oncon.data.AddressData a) {
        // No id is sent here; updateAddress adds one to name which address to change.
        return post("m1_address_add", "name", a.name, "mobile", a.mobile, "district", a.district,
                "address", a.address, "postcode", a.postcode);
    }

    public ApiResult updateAddress(com.ralreno.oncon.data.AddressData a) {
        return post("m1_address_update", "id", a.id, "name", a.name, "mobile", a.mobile, "district", a.district,
                "address", a.address, "postcode", a.postcode);
    }

    /** 保存用户的个人标签(多个以换行分隔) */
    public ApiResult updateTags(String username, String tags, String token) {
        // The tags go under the key labels, along with the given token.
        return post("m1_user_labels_update", "username", username, "labels", tags, "token", token);
    }
}

/*
 * Builds JSON requests for a friend-circle blog service, posts them with postJsonRequest or
 * requestJson to ApiConstants.SERVER_URL, and turns the replies into ApiResult objects that
 * callers read for a status code and optional data. Switches in ApiConfig (requestVersion,
 * interfaceVersion, dataVersion) pick a request format, or hand the work to a
 * ConnectionsController. Replies are read in two shapes: some calls take the code from a nested
 * "response" object's "result", others from a top-level "status". Most methods catch their
 * exceptions and only log them, so a returned ApiResult may carry no status or data when the
 * request or the parsing failed part way. The two feed readers convert server entries into
 * CircleBlog objects, one as a flat list and one grouped by date.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ConfigUtil;
import com.ralreno.core.util.ImageUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.friendcircle.BlogComment;
import com.ralreno.oncon.activity.friendcircle.BlogDateUtil;
import com.ralreno.oncon.activity.friendcircle.BlogGroup;
import com.ralreno.oncon.activity.friendcircle.BlogListHolder;
import com.ralreno.oncon.activity.friendcircle.CircleBlog;
import com.ralreno.oncon.activity.friendcircle.DynamicInfo;
import com.ralreno.oncon.activity.friendcircle.PictureInfo;
import com.ralreno.oncon.activity.friendcircle.SourceUpInfo;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ActivityCompanyInfo;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members for the context field, generateRandomId, postJsonRequest,
 * parseResponse and requestJson, none of which are declared in this class.
 */
public class CircleBlogApi extends NetworkClient {
    /**
     * The context handed to the superclass is the one later read by ConfigUtil for the app id, by
     * BlogDateUtil for date keys, and by each ConnectionsController built for the older protocol
     * paths.
     */
    public CircleBlogApi(Context context) {
        super(context);
    }

    /**
     * Forwards with a null DynamicInfo, so on the 3.0 path no "extendInfo" field is sent; every
     * other argument passes through unchanged.
     */
    public ApiResult publishBlog(String phone, String content, String streams, String videos, int authorityBlog, String resType,
                                 String companyId, HashMap<String, CompanyData> enterMap, UI_ActivityLocationInfo mUI_ActivityLocationInfo, String inputText) {
        return publishBlogByVersion(phone, content, streams, videos, authorityBlog, resType, companyId, enterMap, mUI_ActivityLocationInfo, inputText, null);
    }

    /**
     * Only the 3.0 branch uses videos, the location, inputText and mDynamicInfo; the 2.0 branch
     * drops them silently, so a post sent that way loses its location and video.
     */
    public ApiResult publishBlogByVersion(String phone, String content, String streams, String videos, int authorityBlog, String resType,
                                          String companyId, HashMap<String, CompanyData> enterMap, UI_ActivityLocationInfo mUI_ActivityLocationInfo, String inputText,
                                          DynamicInfo mDynamicInfo) {
        // The match is exact: only the string "2.0" selects the older payload, and any other
        // value, such as "3.0" or "2.1", takes the V3 path. ApiConfig.requestVersion must not be
        // null here, or equals throws before any request is built.
        if (ApiConfig.requestVersion.equals("2.0")) {
            return publishBlogV2(phone, content, streams, authorityBlog, resType, companyId, enterMap);
        } else {
            return publishBlogV3(phone, content, streams, videos, authorityBlog, resType, companyId, enterMap, mUI_ActivityLocationInfo, inputText, mDynamicInfo);
        }
    }

    /** A text post that carries a page: its title and address follow the text. */
    public ApiResult publishAsync(String content, String posTitle, String posUrl) {
        // The page is folded into the text as three lines joined by newlines: content "Look",
        // title "News" and an address give "Look", then "News", then the address. The post goes
        // out as the session username with the fcType setting as its authority, resType "blog", no
        // streams, videos, club or companies, and an empty topHour.
        return publishBlogByVersion(UserSession.getInstance().getUsername(), content + "\n" + posTitle + "\n" + posUrl, "", "",
                MyApplication.getInstance().settings.getFcType(), "blog", "", null, null, "", null);
    }

    /**
     * Older publish call: the reply status comes from "response" then "result", and no data is
     * ever set on the result.
     */
    public ApiResult publishBlogV2(String phone, String content, String streams, int authorityBlog, String resType, String companyId, HashMap<String, CompanyData> enterMap) {
        ApiResult apiResult = new ApiResult();
        JSONObject jObject = new JSONObject();
        try {
            // Any exception while filling these fields is only logged; the request below is still
            // sent with whatever fields were already in place.
            jObject.put("source", "android");
            jObject.put("version", "2.0");

            jObject.put("phone", phone);
            jObject.put("content", content);
            jObject.put("streams", streams);

            jObject.put("type", resType);

            // The club id passes through StringUtils.nullToEmpty before it is sent; the authority
            // number is sent as its decimal string, so 1 becomes "1".
            jObject.put("clubId", StringUtils.nullToEmpty(companyId));
            jObject.put("authorityBlog", String.valueOf(authorityBlog));


        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }

        try {
            // The map's keys are used only for lookup; the enterCode of each non-null CompanyData
            // value is collected. Two companies with codes "A" and "B" give the string ["A","B"],
            // in HashMap iteration order rather than insertion order. A null or empty map sends
            // companylist as "".
            if (enterMap != null && enterMap.size() > 0) {
                JSONArray jsonEnterList = new JSONArray();
                Iterator iterator = enterMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String enterCode = iterator.next().toString();
                    CompanyData enterData = enterMap.get(enterCode);
                    if (enterData != null) {
                        jsonEnterList.put(enterData.enterCode);
                    }
                }
                // The array is sent as its JSON text, a string field, not as a nested array.
                jObject.put("companylist", jsonEnterList.toString());
            } else {
                jObject.put("companylist", "");
            }
            // Sent under the method name "put_user_blog", version "2.0".
            String response = postJsonRequest(ApiConstants.SERVER_URL, "put_user_blog", "2.0", jObject);

            // An empty reply returns the ApiResult untouched, with no status set.
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                // The status is copied only when the reply parses and has a non-null "response"
                // holding a non-null "result"; any other shape returns a status-less result.
                if (jsonObject != null && !jsonObject.isNull("response")) {
                    jsonObject = JsonUtils.getJSONObject(jsonObject, "response");
                    if (!jsonObject.isNull("result")) {
                        apiResult.setStatus(jsonObject.getString("result"));
                    }
                }
            } else {
                return apiResult;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResult;
    }

    /**
     * Newer publish call: it adds envelope fields (id, action, type) and optional media, location
     * and extended info, then reads a top-level status and the new feed's id.
     */
    public ApiResult publishBlogV3(String phone, String content, String streams, String videos, int authorityBlog, String resType,
                                   String companyId, HashMap<String, CompanyData> enterMap, UI_ActivityLocationInfo mUI_ActivityLocationInfo, String inputText, DynamicInfo mDynamicInfo) {
        ApiResult apiResult = new ApiResult();
        JSONObject jObject = new JSONObject();
        try {
            // Each request gets a fresh id from generateRandomId; action and type repeat, inside
            // the body, the method named in the post call below.
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("source", "android");
            jObject.put("version", "3.0");
            jObject.put("type", "put_user_blog");
            jObject.put("phone", phone);
            jObject.put("title", "");
            jObject.put("content", content);
            // Streams and videos are added only when non-empty, so the server sees the key missing
            // rather than an empty string.
            if (!TextUtils.isEmpty(streams)) {
                jObject.put("streams", streams);
            }
            jObject.put("resType", resType);
            jObject.put("clubId", StringUtils.nullToEmpty(companyId));
            jObject.put("authorityBlog", String.valueOf(authorityBlog));
            if (!TextUtils.isEmpty(videos)) {
                jObject.put("videos", videos);
            }

            if (mUI_ActivityLocationInfo != null) {
                // The location goes in as whatever toJson returns, while extendInfo is sent as the
                // JSON text of the DynamicInfo, a string rather than a nested object.
                jObject.put("locationDetail", mUI_ActivityLocationInfo.toJson());
            }

            if (mDynamicInfo != null) {
                jObject.put("extendInfo", mDynamicInfo.toJson().toString());
            }

        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }

        try {
            if (enterMap != null && enterMap.size() > 0) {
                JSONArray jsonEnterList = new JSONArray();
                Iterator iterator = enterMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String enterCode = iterator.next().toString();
                    CompanyData enterData = enterMap.get(enterCode);
                    if (enterData != null) {
                        jsonEnterList.put(enterData.enterCode);
                    }
                }
                jObject.put("companylist", jsonEnterList.toString());
            } else {
                jObject.put("companylist", "");
            }

            // Placed outside the first try, so a failure there does not stop topHour from being
            // set. With org.json, putting a null inputText removes the key, so a null value sends
            // no topHour at all.
            jObject.put("topHour", inputText);

            // The method name "circle_put_user_blog" differs from the "put_user_blog" type inside
            // the body; both are sent.
            String response = postJsonRequest(ApiConstants.SERVER_URL, "circle_put_user_blog", "3.0", jObject);
            // parseResponse builds the base result; the lines below then overwrite its status with
            // the top-level "status" and its data with the "feedId" string when they are present.
            apiResult = parseResponse(response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                if (jsonObject != null && !jsonObject.isNull("status")) {
                    apiResult.setStatus(jsonObject.getString("status"));
                }
                if (jsonObject != null && !jsonObject.isNull("feedId")) {
                    apiResult.setData(jsonObject.getString("feedId"));
                }
            } else {
                return apiResult;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResult;
    }

    /**
     * Sends a share of outside content. Each text field is replaced by "" when null, but url goes
     * to "shareType" with no such guard, so a null url leaves that key out. The syncToWeibo number
     * is sent as "authorityBlog".
     */
    public ApiResult shareBlog(String phone, String imgUrl, String title, String detail, String url, String shareUrl,
                               UI_ActivityLocationInfo mUI_ActivityLocationInfo, int syncToWeibo, HashMap<String, CompanyData> enterMap, DynamicInfo dynamicInfo) {
        ApiResult apiResult = new ApiResult();
        try {
            String response = null;
            JSONObject jObject = new JSONObject();
            jObject.put("source", "android");

            jObject.put("version", "2.0");

            jObject.put("phone", phone == null ? "" : phone);
            jObject.put("icon", imgUrl == null ? "" : imgUrl);
            jObject.put("shareContent", title == null ? "" : title);
            jObject.put("myContent", detail == null ? "" : detail);
            jObject.put("shareType", url);
            jObject.put("link", shareUrl == null ? "" : shareUrl);
            if (mUI_ActivityLocationInfo != null) {
                jObject.put("locationDetail", mUI_ActivityLocationInfo.toJson());
            }
            jObject.put("authorityBlog", String.valueOf(syncToWeibo));
            if (enterMap != null && enterMap.size() > 0) {
                JSONArray jsonEnterList = new JSONArray();
                Iterator iterator = enterMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String enterCode = iterator.next().toString();
                    CompanyData enterData = enterMap.get(enterCode);
                    if (enterData != null) {
                        jsonEnterList.put(enterData.enterCode);
                    }
                }
                // Same companylist rule as the publish calls: the enterCode of each non-null
                // value, sent as JSON text, or "" when the map is null or empty.
                jObject.put("companylist", jsonEnterList.toString());
            } else {
                jObject.put("companylist", "");
            }
            if (dynamicInfo != null) {
                jObject.put("extendInfo", dynamicInfo.toJson().toString());
            }

            // Sent as "circle_share_user_blog", version "2.0", without the id, action and type
            // envelope that the other circle calls add.
            response = postJsonRequest(ApiConstants.SERVER_URL, "circle_share_user_blog", "2.0", jObject);

            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = JsonUtils.parseObject(response);
                // The parsed object is not checked for null here; a failure of that kind is caught
                // by the general Exception handler below, and the result is returned without a
                // status.
                if (!jsonObject.isNull("response")) {
                    jsonObject = JsonUtils.getJSONObject(jsonObject, "response");
                    if (!jsonObject.isNull("result")) {
                        apiResult.setStatus(jsonObject.getString("result"));
                        // Data is set only for a result of "0" with a non-empty "object"; a
                        // non-zero result keeps only its code as the status.
                        if ("0".equals(jsonObject.getString("result")) && !jsonObject.isNull("object") && !TextUtils.isEmpty(jsonObject.getString("object"))) {
                            apiResult.setData(jsonObject.getString("object"));
                        }
                    }
                }
            } else {
                return apiResult;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResult;
    }

    /**
     * Returns the parsed reply as a raw JSONObject instead of an ApiResult, or null when the reply
     * is empty or any step throws, so callers must check for null before reading it.
     */
    public JSONObject addCircleRelation(String myPhone, String addPhone) {

        JSONObject response = null;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("type", "circle_add_relation");
            jObject.put("source", "android");
            jObject.put("version", "2.0");
            // The target phone is sent twice: as "toPhone" and as the single element of the
            // "toPhones" array.
            jObject.put("fromPhone", myPhone);
            jObject.put("toPhone", addPhone);
            JSONArray addPhoneS = new JSONArray();
            addPhoneS.put(addPhone);
            jObject.put("toPhones", addPhoneS);
            // The body marks itself as signed and carries the fixed publicKey value, but no "sign"
            // value is added to it, unlike getCircleRelation and deleteUserBlog.
            jObject.put("isSign", "true");
            jObject.put("publicKey", "YOUR_PUBLIC_KEY");

            String values = postJsonRequest(ApiConstants.SERVER_URL, "circle_add_relation", "2.0", jObject);

            if (!TextUtils.isEmpty(values)){
                response = JsonUtils.parseObject(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Mirrors addCircleRelation with type "circle_cancel_relation": the same raw JSONObject
     * return, null on an empty reply or an exception, and the target phone sent both singly and as
     * a one-element array.
     */
    public JSONObject cancelCircleRelation(String myPhone, String delPhone) {

        JSONObject response = null;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("type", "circle_cancel_relation");
            jObject.put("source", "android");
            jObject.put("version", "2.0");
            jObject.put("fromPhone", myPhone);
            jObject.put("toPhone", delPhone);
            JSONArray addPhoneS = new JSONArray();
            addPhoneS.put(delPhone);
            jObject.put("toPhones", addPhoneS);
            jObject.put("isSign", "true");
            jObject.put("publicKey", "YOUR_PUBLIC_KEY");

            String values = postJsonRequest(ApiConstants.SERVER_URL, "circle_cancel_relation", "2.0", jObject);

            if (!TextUtils.isEmpty(values)){
                response = JsonUtils.parseObject(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Asks for the relation between two phones. The status comes from "response" then "result",
     * and the "object" string becomes the data only when ApiResult.isSuccess accepts that status.
     */
    public ApiResult getCircleRelation(String myPhone, String toPhone) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("type", "circle_get_relation");
            jObject.put("source", "android");
            jObject.put("version", "2.0");
            jObject.put("phone", myPhone);
            jObject.put("toPhone", toPhone);
            jObject.put("isSign", "true");
            jObject.put("publicKey", "YOUR_PUBLIC_KEY");

            // The signature covers this separate map, not the JSON body: it repeats the body's
            // fields without id, action and type, and uses the key "phone" just as the body does.
            // A field added to or renamed in the body must be changed here too, or the signed
            // values and the sent values differ.
            Map<String, String> params = new HashMap<String, String>();
            params.put("source", "android");
            params.put("version", "2.0");

            params.put("phone", myPhone);
            params.put("toPhone", toPhone);
            params.put("isSign", "true");
            params.put("publicKey", "YOUR_PUBLIC_KEY");
            // SignUtils.sign is given the parameter map, a secret string and an empty third
            // argument, and its output is sent as "sign".
            jObject.put("sign", SignUtils.sign(params, "YOUR_SIGN_SECRET", ""));

            String values = postJsonRequest(ApiConstants.SERVER_URL, "circle_get_relation", "2.0", jObject);
            // Each early return hands back an ApiResult with no status: an empty reply, a missing
            // "response", or a missing "result".
            if (TextUtils.isEmpty(values)) {
                return apiResult;
            }
            JSONObject response = JsonUtils.parseObject(values);
            if (response.isNull("response")) {
                return apiResult;
            }

            JSONObject responseObject = JsonUtils.getJSONObject(response, "response");
            if (responseObject.isNull("result")) {
                return apiResult;
            }

            apiResult.setStatus(responseObject.getString("result"));

            // Whether the status counts as success is decided inside ApiResult.isSuccess; on
            // success an empty "object" string still leaves the data unset.
            if (apiResult.isSuccess()) {
                if (!responseObject.isNull("object") && !TextUtils.isEmpty(responseObject.getString("object"))) {
                    apiResult.setData(responseObject.getString("object"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResult;
    }

    /**
     * Deletes a post by feed id. The request is signed like getCircleRelation, but the reply is
     * read from a top-level "status" rather than a nested "response".
     */
    public ApiResult deleteUserBlog(String feedId, String phone) {
        ApiResult apiResult = new ApiResult();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("type", "del_user_blog");
            jObject.put("source", "android");
            jObject.put("version", "2.0");
            jObject.put("phone", phone);
            jObject.put("feedId", feedId);
            jObject.put("isSign", "true");
            jObject.put("publicKey", "YOUR_PUBLIC_KEY");


            // The signed map holds feedId and phone together with the fixed fields; it must match
            // the body's values, so both have to change together.
            Map<String, String> params = new HashMap<String, String>();
            params.put("source", "android");
            params.put("version", "2.0");
            params.put("feedId", feedId);
            params.put("phone", phone);
            params.put("isSign", "true");
            params.put("publicKey", "YOUR_PUBLIC_KEY");

            jObject.put("sign", SignUtils.sign(params, "YOUR_SIGN_SECRET", ""));
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }

        try {
            // The method name "circle_del_user_blog" differs from the body type "del_user_blog".
            String values = postJsonRequest(ApiConstants.SERVER_URL, "circle_del_user_blog", "2.0", jObject);
            if (!TextUtils.isEmpty(values)) {
                JSONObject jsonObject = JsonUtils.parseObject(values);
                if (jsonObject != null && !jsonObject.isNull("status")) {
                    apiResult.setStatus(jsonObject.getString("status"));
                }
            } else {
                return apiResult;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResult;
    }

    /**
     * Chooses the share path by ApiConfig.interfaceVersion.
     */
    public ApiResult shareBlogByVersion(String phone, String icon, String shareContent, String myContent, String id, String link,
                                        UI_ActivityLocationInfo UI_ActivityLocationInfo, int syncToWeibo, HashMap<String, CompanyData> companyList, DynamicInfo dynamicInfo) {
        // An exact "1.0" routes to ConnectionsController.shareBlog, which receives only the
        // location's text; syncToWeibo, companyList and dynamicInfo are dropped on that path. Any
        // other interfaceVersion uses shareBlog in this class, and a null location is passed
        // through as null on both paths.
        if (ApiConfig.interfaceVersion.equals("1.0")) {
            // The anonymous callback's onComplete does nothing; the outcome is taken from the
            // ApiResult that the controller's shareBlog returns.
            return new ConnectionsController(context, new ApiCallbacks.ControllerCallback() {

                @Override
                public void onComplete() {
                }
            }).shareBlog(phone, icon, shareContent, myContent, id, link, UI_ActivityLocationInfo == null ? null : UI_ActivityLocationInfo.locationContent);
        } else {
            return shareBlog(phone, icon, shareContent, myContent, id, link, UI_ActivityLocationInfo, syncToWeibo, companyList, dynamicInfo);
        }
    }

    /**
     * Reads one page of the feed as a flat list. maxBlogId goes out as "pageNo", the limit as the
     * string "pageSize", and startTime as "readTime"; scope, resType, sort and tag are added only
     * when non-empty.
     */
    public ApiResult getUserBlogList(String phone, String maxBlogId, String startTime, int blog_limit_number,
                                     String type, String resType, String position, String tag) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("source", "android");
            jObject.put("type", "get_user_blog");
            jObject.put("version", "4.0");
            jObject.put("phone", phone);
            jObject.put("myphone", UserSession.getInstance().getMobile());
            jObject.put("pageNo", maxBlogId);
            jObject.put("pageSize", String.valueOf(blog_limit_number));
            jObject.put("readTime", startTime);

            if (!TextUtils.isEmpty(type)) {
                jObject.put("scope", type);
            }

            if (!TextUtils.isEmpty(resType)) {
                jObject.put("resType", resType);
            }
            if (!TextUtils.isEmpty(position)) {
                jObject.put("sort", position);
            }

            if (!TextUtils.isEmpty(tag)) {
                jObject.put("tag", tag);
            }
            // The app id is read from configuration under "friendcircle.appid" on every call.
            jObject.put("appId", ConfigUtil.getValue(this.context, "friendcircle.appid"));

            String values = postJsonRequest(ApiConstants.SERVER_URL, "circle_get_user_blog", "4.0", jObject);
            // parseResponse gives the starting result; when the reply's "response" or "result" is
            // missing, JSON null, or the text "null", that starting result is returned unchanged.
            apiResult = parseResponse(values);

            if (!StringUtils.isEmpty(values)) {
                JSONObject jsonObject = JsonUtils.parseObject(values);
                if (jsonObject == null || jsonObject.isNull("response") || "null".equalsIgnoreCase(jsonObject.getString("response"))) {
                } else {
                    jsonObject = JsonUtils.getJSONObject(jsonObject, "response");
                    if (jsonObject.isNull("result") || "null".equalsIgnoreCase(jsonObject.getString("result"))) {
                    } else if ("0".equals(jsonObject.getString("result")) || "12100".equals(jsonObject.getString("result"))) {
                        apiResult.setStatus("0");
                        BlogListHolder diaryList = new BlogListHolder();
                        apiResult.setData(diaryList);
                        if (jsonObject.has("object") && !jsonObject.isNull("object")
                                && !jsonObject.getString("object").equalsIgnoreCase("null")) {
                            JSONObject dataset = JsonUtils.getJSONObject(jsonObject, "object");
                            // A "null" result list inside "object" returns early with the empty
                            // holder already set.
                            if (dataset.getString("result").equalsIgnoreCase("null"))
                                return apiResult;
                            JSONArray array = JsonUtils.getJSONArray(dataset, "result");
                            if (array != null && array.length() > 0) {
                                ArrayList<CircleBlog> list = new ArrayList<CircleBlog>();
                                for (int i = 0; i < array.length(); i++) {
                                    CircleBlog diary = new CircleBlog();
                                    diary.parseJson(array.getJSONObject(i));
                                    // Every blog on the page is marked top only when the request's
                                    // resType was exactly "blog-top"; the flag comes from the
                                    // request, not from each entry.
                                    diary.isTop = "blog-top".equals(resType);
                                    list.add(diary);
                                    // read the size of the first picture from the local image file
                                    if (diary.isImageBlog() && diary.photoList != null && diary.photoList.size() > 0) {
                                        PictureInfo picData = diary.photoList.get(0);
                                        if (!TextUtils.isEmpty(picData.mid)) {
                                            new File(ApiConfig.imageDir + picData.mid);
                                            int[] size = ImageUtil.getImageSize(ApiConfig.imageDir + picData.mid);
                                            picData.width = size[0];
                                            picData.height = size[1];
                                        }
                                    }
                                }
                                // The list is set only when the array has at least one entry;
                                // otherwise the holder stays empty.
                                diaryList.setBlogList(list);
                            }
                        }
                    } else {
                        apiResult.setStatus(jsonObject.getString("result"));
                    }

                }
            } else {
                return apiResult;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.error(AppSettings.LOG_TAG, e.toString());
        }

        return apiResult;
    }

    /**
     * An exact "1.0" dataVersion uses the older controller, which takes no resType; otherwise the
     * flat list reader is used with scope "school", empty sort and empty tag.
     */
    public ApiResult getSchoolBlogs(String phone, String blog_max_id, String start_time, int blog_limit_number, String resType) {

        if (ApiConfig.dataVersion.equals("1.0")) {
            return new ConnectionsController(context, new ApiCallbacks.ControllerCallback() {

                @Override
                public void onComplete() {
                }
            }).getSchoolBlogs(phone, blog_max_id, start_time, blog_limit_number);
        } else {
            return getUserBlogList(phone, blog_max_id, start_time, blog_limit_number, "school", resType, "", "");
        }
    }

    /**
     * Unlike getSchoolBlogs, the non-1.0 path uses the grouped reader, so the holder carries date
     * groups rather than a flat blog list.
     */
    public ApiResult getMyBlogs(String phone, String blog_max_id, String start_time, int blog_limit_number, String resType) {
        if (ApiConfig.dataVersion.equals("1.0")) {
            return new ConnectionsController(context, new ApiCallbacks.ControllerCallback() {

                @Override
                public void onComplete() {
                }
            }).getMyBlogs(phone, blog_max_id, start_time, blog_limit_number);

        } else {
            return getUserBlogsV4(phone, blog_max_id, start_time, blog_limit_number, "my", resType, "", "");
        }
    }

    /**
     * Sends the same request as getUserBlogList, but files the entries into date groups set with
     * setGroupList instead of a flat list, and skips the local picture-size lookup.
     */
    public ApiResult getUserBlogsV4(String phone, String maxBlogId, String startTime, int blog_limit_number, String type,
                                    String resType, String position, String tag) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("source", "android");
            jObject.put("type", "get_user_blog");
            jObject.put("version", "4.0");
            jObject.put("phone", phone);
            jObject.put("myphone", UserSession.getInstance().getMobile());
            jObject.put("pageNo", maxBlogId);
            jObject.put("pageSize", String.valueOf(blog_limit_number));
            jObject.put("readTime", startTime);
            if (!TextUtils.isEmpty(type)) {
                jObject.put("scope", type);
            }
            if (!TextUtils.isEmpty(resType)) {
                jObject.put("resType", resType);
            }
            if (!TextUtils.isEmpty(position)) {
                jObject.put("sort", position);
            }
            if (!TextUtils.isEmpty(tag)) {
                jObject.put("tag", tag);
            }
            jObject.put("appId", ConfigUtil.getValue(this.context, "friendcircle.appid"));

            String values = postJsonRequest(ApiConstants.SERVER_URL, "circle_get_user_blog", "4.0", jObject);
            apiResult = parseResponse(values);
            if (!StringUtils.isEmpty(values)) {
                JSONObject jsonObject = JsonUtils.parseObject(values);
                if (jsonObject == null || jsonObject.isNull("response") || "null".equalsIgnoreCase(jsonObject.getString("response"))) {
                } else {
                    jsonObject = JsonUtils.getJSONObject(jsonObject, "response");
                    if (jsonObject.isNull("result") || "null".equalsIgnoreCase(jsonObject.getString("result"))) {
                    } else if ("0".equals(jsonObject.getString("result")) || "12100".equals(jsonObject.getString("result"))) {
                        apiResult.setStatus("0");
                        BlogListHolder BlogList = new BlogListHolder();
                        apiResult.setData(BlogList);
                        // "object" is read with getString without a presence check; a missing key
                        // throws a JSONException, which is caught below and leaves status "0" with
                        // the empty holder already set.
                        if (jsonObject.getString("object").equalsIgnoreCase("null"))
                            return apiResult;
                        JSONObject dataset = JsonUtils.getJSONObject(jsonObject, "object");
                        if (dataset.getString("result").equalsIgnoreCase("null"))
                            return apiResult;
                        JSONArray array = JsonUtils.getJSONArray(dataset, "result");
                        if (array != null && array.length() > 0) {
                            // group the blogs by their date key
                            LinkedHashMap<String, ArrayList<CircleBlog>> rdMap = new LinkedHashMap<String, ArrayList<CircleBlog>>();
                            ArrayList<BlogGroup> groupList = new ArrayList<BlogGroup>();
                            for (int i = 0; i < array.length(); i++) {
                                CircleBlog diary = new CircleBlog();
                                diary.parseJson(array.getJSONObject(i));
                                diary.isTop = "blog-top".equals(resType);
                                // createTime must be a decimal number; BlogDateUtil turns it into
                                // a date key. A non-numeric value throws NumberFormatException,
                                // which is not caught by the JSONException handler and leaves the
                                // method.
                                String key = BlogDateUtil.getDateKey(context, Long.parseLong(diary.createTime));
                                // Example: blogs b1, b2, b3 with keys D1, D2, D1 build D1 with
                                // [b1, b3] and D2 with [b2], giving two groups.
                                if (rdMap.containsKey(key)) {
                                    ArrayList<CircleBlog> items = rdMap.get(key);
                                    items.add(diary);
                                } else {
                                    ArrayList<CircleBlog> items = new ArrayList<CircleBlog>();
                                    items.add(diary);
                                    rdMap.put(key, items);
                                }
                            }
                            if (rdMap.size() > 0) {
                                Iterator iterator = rdMap.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next().toString();
                                    ArrayList<CircleBlog> items = rdMap.get(key);
                                    // Each group's blogs are sorted with BlogCreateTimeComparator
                                    // first, so the group's createTime is taken from whichever
                                    // blog sorts first, not from the first blog in the reply.
                                    Collections.sort(items, new BlogCreateTimeComparator());
                                    if (items != null && items.size() > 0) {
                                        BlogGroup mBlogGroup = new BlogGroup();
                                        mBlogGroup.setCreateTime(items.get(0).createTime);
                                        mBlogGroup.setDateKey(key);
                                        mBlogGroup.setBlogs(items);
                                        groupList.add(mBlogGroup);
                                    }
                                }
                            }
                            // The final order of the groups comes from BlogGroupComparator, so the
                            // insertion order of the map does not decide what the caller sees.
                            Collections.sort(groupList, new BlogGroupComparator());
                            BlogList.setGroupList(groupList);
                        }
                    } else {
                        apiResult.setStatus(jsonObject.getString("result"));
                    }
                }
            } else {
                return apiResult;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.error(AppSettings.LOG_TAG, e.toString());
        }

        return apiResult;
    }

    /**
     * Fetches one post with its company, location, pictures, comments and likes. Status "1" is set
     * locally for an empty reply, an unparsable reply, or a missing "status"; otherwise the
     * server's status is kept and a CircleBlog becomes the data.
     */
    public ApiResult getFeedDetail(String feedId) {
        CircleBlog blogDetail = new CircleBlog();
        String response = null;

        ApiResult apiResult = new ApiResult();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("source", "android");
            jObject.put("version", "2.0");
            jObject.put("type", "get_feed_detail");
            jObject.put("phone", UserSession.getInstance().getMobile());
            jObject.put("feedId", feedId);

            response = postJsonRequest(ApiConstants.SERVER_URL, "get_feed_detail", "2.0", jObject);

            blogDetail = new CircleBlog();
            if (!StringUtils.isEmpty(response)) {
                jObject = JsonUtils.parseObject(response);
                if (jObject == null) {
                    apiResult.setStatus("1");
                    return apiResult;
                }
                // With no "status" the method returns status "1" and an empty CircleBlog as data,
                // without reading "desc" or "feedDetail".
                if (!jObject.isNull("status")) {
                    apiResult.setStatus(jObject.getString("status"));
                } else {
                    apiResult.setStatus("1");
                    apiResult.setData(blogDetail);
                    return apiResult;
                }
                // "desc" falls back to "" only when the key is absent; a JSON null under "desc" is
                // read by getString as it stands.
                if (jObject.has("desc")) {
                    apiResult.setDesc(jObject.getString("desc"));
                } else {
                    apiResult.setDesc("");
                }

                // The detail is read only when "feedDetail" is present and not the text "null";
                // otherwise the empty CircleBlog is still set as data below with the server's
                // status.
                if (!jObject.isNull("feedDetail")
                        && !"null".equalsIgnoreCase(jObject
                        .getString("feedDetail"))) {
                    jObject = JsonUtils.getJSONObject(jObject, "feedDetail");
                    if (jObject != null) {
                        blogDetail = new CircleBlog();
                        // Each scalar field copies its key's string, or "" when the key is missing
                        // or null, so no field left here is ever null.
                        blogDetail.id = (!jObject.isNull("id") ? jObject
                                .getString("id") : "");
                        blogDetail.resId = (!jObject.isNull("resId") ? jObject
                                .getString("resId") : "");
                        blogDetail.resType = (!jObject.isNull("resType") ? jObject
                                .getString("resType") : "");
                        blogDetail.title = (!jObject.isNull("title") ? jObject
                                .getString("title") : "");
                        blogDetail.logo = (!jObject.isNull("logo") ? jObject
                                .getString("logo") : "");
                        blogDetail.userId = (!jObject.isNull("userId") ? jObject
                                .getString("userId") : "");
                        blogDetail.nickName = (!jObject.isNull("nickName") ? jObject
                                .getString("nickName") : "");
                        blogDetail.source = (!jObject.isNull("source") ? jObject
                                .getString("source") : "");
                        blogDetail.mobile = (!jObject.isNull("mobile") ? jObject
                                .getString("mobile") : "");
                        blogDetail.createTime = (!jObject.isNull("createTime") ? jObject
                                .getString("createTime") : "");
                        blogDetail.detail = (!jObject.isNull("detail") ? jObject
                                .getString("detail") : "");
                        blogDetail.descn = (!jObject.isNull("descn") ? jObject
                                .getString("descn") : "");
                        blogDetail.likeNum = (!jObject.isNull("likeNum") ? jObject
                                .getString("likeNum") : "");
                        blogDetail.singer = (!jObject.isNull("singer") ? jObject
                                .getString("singer") : "");
                        blogDetail.commentNum = (!jObject.isNull("commentNum") ? jObject
                                .getString("commentNum") : "");
                        blogDetail.location = (!jObject.isNull("location") ? jObject
                                .getString("location") : "");
                        blogDetail.link = (!jObject.isNull("link") ? jObject
                                .getString("link") : "");
                        blogDetail.icon = (!jObject.isNull("icon") ? jObject
                                .getString("icon") : "");
                        blogDetail.shareContent = (!jObject.isNull("shareContent") ? jObject
                                .getString("shareContent") : "");
                        blogDetail.shareType = (!jObject.isNull("shareType") ? jObject
                                .getString("shareType") : "");
                        blogDetail.postType = (!jObject.isNull("postType") ? jObject
                                .getString("postType") : "");
                        blogDetail.type = (!jObject.isNull("type") ? jObject
                                .getString("type") : "");
                        blogDetail.tag = (!jObject.isNull("tag") ? jObject
                                .getString("tag") : "");
                        blogDetail.startTime = (!jObject.isNull("startTime") ? jObject
                                .getString("startTime") : "");
                        blogDetail.endTime = (!jObject.isNull("endTime") ? jObject
                                .getString("endTime") : "");
                        // resId is assigned again from "feedId", so the value read from "resId"
                        // above is replaced; a detail with no feedId ends with resId "", even when
                        // "resId" was present.
                        blogDetail.resId = (!jObject.isNull("feedId") ? jObject
                                .getString("feedId") : "");

                        blogDetail.resType = (!jObject.isNull("resType") ? jObject
                                .getString("resType") : "");
                        blogDetail.source = (!jObject.isNull("source") ? jObject
                                .getString("source") : "");

                        // The company block is kept only when present and not the text "null"; its
                        // missing ids or names become "".
                        if (!jObject.isNull("companydetail")
                                && !"null".equalsIgnoreCase(jObject
                                .getString("companydetail"))) {
                            JSONObject showinfoData = JsonUtils.getJSONObject(jObject, "companydetail");
                            if (showinfoData != null) {
                                ActivityCompanyInfo mActivityCompanyInfo = new ActivityCompanyInfo();
                                mActivityCompanyInfo.companyid = !showinfoData.isNull("companyId") ? showinfoData.getString("companyId") : "";
                                mActivityCompanyInfo.companyName = !showinfoData.isNull("companyName") ? showinfoData.getString("companyName") : "";
                                blogDetail.companyInfo = mActivityCompanyInfo;
                            }
                        }

                        //解析活动详情位置信息
                        if (!jObject.isNull("locationDetail")
                                && !"null".equalsIgnoreCase(jObject
                                .getString("locationDetail"))) {
                            // Coordinates are kept as strings exactly as sent; each missing part
                            // of the location becomes "".
                            JSONObject showinfoData = JsonUtils.getJSONObject(jObject, "locationDetail");
                            if (showinfoData != null) {
                                UI_ActivityLocationInfo mLocationInfo = new UI_ActivityLocationInfo();
                                mLocationInfo.longitude = !showinfoData.isNull("longitude") ? showinfoData.getString("longitude") : "";
                                mLocationInfo.latitude = !showinfoData.isNull("latitude") ? showinfoData.getString("latitude") : "";
                                mLocationInfo.locationContent = !showinfoData.isNull("locationContent") ? showinfoData.getString("locationContent") : "";
                                mLocationInfo.locationImg = !showinfoData.isNull("locationImg") ? showinfoData.getString("locationImg") : "";
                                blogDetail.locationInfo = mLocationInfo;
                            }
                        }

                        // 图片
                        if (!jObject.isNull("photoList")
                                && !"null".equalsIgnoreCase(jObject
                                .getString("photoList"))) {
                            // Each picture keeps its small, mid and src strings, "" when missing;
                            // unlike the list reader, no local image size is looked up here.
                            JSONArray photoList = JsonUtils.getJSONArray(jObject, "photoList");
                            if (photoList != null && photoList.length() > 0) {
                                ArrayList<PictureInfo> imageList = new ArrayList<PictureInfo>();
                                // Every element must be a JSON object; a non-object element makes
                                // getJSONObject throw, which the Throwable handler catches, so the
                                // data is never set.
                                for (int i = 0; i < photoList.length(); i++) {
                                    JSONObject sub_photoList = photoList
                                            .getJSONObject(i);
                                    PictureInfo picData = new PictureInfo();
                                    picData.small = sub_photoList
                                            .isNull("small") ? "" : sub_photoList
                                            .getString("small");
                                    picData.mid = sub_photoList
                                            .isNull("mid") ? "" : sub_photoList
                                            .getString("mid");
                                    picData.src = sub_photoList
                                            .isNull("src") ? "" : sub_photoList
                                            .getString("src");
                                    imageList.add(picData);
                                }
                                blogDetail.photoList = imageList;
                            }
                        }

                        // 评论信息
                        if (!jObject.isNull("commentList")
                                && !"null".equalsIgnoreCase(jObject
                                .getString("commentList"))) {
                            // Every comment field falls back to "" when missing or null, so
                            // callers can compare comment fields without null checks.
                            JSONArray commentList = JsonUtils.getJSONArray(jObject, "commentList");
                            if (commentList != null && commentList.length() > 0) {
                                ArrayList<BlogComment> commentsList = new ArrayList<BlogComment>();
                                for (int i = 0; i < commentList.length(); i++) {
                                    JSONObject sub_commentList = commentList
                                            .getJSONObject(i);
                                    BlogComment comment = new BlogComment();
                                    comment.id = (sub_commentList
                                            .isNull("id") ? "" : sub_commentList
                                            .getString("id"));
                                    comment.type = (sub_commentList
                                            .isNull("type") ? "" : sub_commentList
                                            .getString("type"));
                                    comment.content = (sub_commentList
                                            .isNull("content") ? ""
                                            : sub_commentList
                                            .getString("content"));
                                    comment.source = (sub_commentList
                                            .isNull("source") ? ""
                                            : sub_commentList
                                            .getString("source"));
                                    comment.userId = (sub_commentList
                                            .isNull("userId") ? "" : sub_commentList
                                            .getString("userId"));
                                    comment.mobile = (sub_commentList
                                            .isNull("mobile") ? "" : sub_commentList
                                            .getString("mobile"));
                                    comment.commentTopicEntity = (sub_commentList
                                            .isNull("commentTopicEntity") ? ""
                                            : sub_commentList
                                            .getString("commentTopicEntity"));
                                    comment.createTime = (sub_commentList
                                            .isNull("createTime") ? ""
                                            : sub_commentList
                                            .getString("createTime"));
                                    comment.resId = (sub_commentList
                                            .isNull("resId") ? "" : sub_commentList
                                            .getString("resId"));
                                    comment.resUserId = (sub_commentList
                                            .isNull("resUserId") ? ""
                                            : sub_commentList
                                            .getString("resUserId"));
                                    comment.topicId = (sub_commentList
                                            .isNull("topicId") ? ""
                                            : sub_commentList
                                            .getString("topicId"));
                                    comment.toUserId = (sub_commentList
                                            .isNull("toUserId") ? ""
                                            : sub_commentList
                                            .getString("toUserId"));
                                    comment.resType = (sub_commentList
                                            .isNull("resType") ? ""
                                            : sub_commentList
                                            .getString("resType"));
                                    comment.parentId = (sub_commentList
                                            .isNull("parentId") ? ""
                                            : sub_commentList
                                            .getString("parentId"));
                                    comment.dynamicType = (sub_commentList
                                            .isNull("dynamicType") ? ""
                                            : sub_commentList
                                            .getString("dynamicType"));
                                    comment.feedId = (sub_commentList
                                            .isNull("feedId") ? ""
                                            : sub_commentList
                                            .getString("feedId"));
                                    comment.toMobile = (sub_commentList
                                            .isNull("toMobile") ? ""
                                            : sub_commentList
                                            .getString("toMobile"));

                                    commentsList.add(comment);
                                }
                                blogDetail.commentList = commentsList;
                            }
                        }

                        // 赞用户信息
                        if (!jObject.isNull("feedLikeUserList")
                                && !"null".equalsIgnoreCase(jObject
                                .getString("feedLikeUserList"))) {
                            // Like entries become SourceUpInfo objects; the variable names repeat
                            // those of the comment block, but the list ends up in likeUserList.
                            JSONArray commentList = JsonUtils.getJSONArray(jObject, "feedLikeUserList");
                            if (commentList != null && commentList.length() > 0) {
                                ArrayList<SourceUpInfo> commentsList = new ArrayList<SourceUpInfo>();
                                for (int i = 0; i < commentList.length(); i++) {
                                    JSONObject sub_commentList = commentList
                                            .getJSONObject(i);
                                    SourceUpInfo comment = new SourceUpInfo();

                                    comment.id = (sub_commentList
                                            .isNull("id") ? "" : sub_commentList
                                            .getString("id"));
                                    comment.userId = (sub_commentList
                                            .isNull("userId") ? "" : sub_commentList
                                            .getString("userId"));
                                    comment.feedId = (sub_commentList
                                            .isNull("feedId") ? "" : sub_commentList
                                            .getString("feedId"));
                                    comment.nickname = (sub_commentList
                                            .isNull("nickname") ? ""
                                            : sub_commentList
                                            .getString("nickname"));
                                    comment.createTime = (sub_commentList
                                            .isNull("createTime") ? ""
                                            : sub_commentList
                                            .getString("createTime"));
                                    comment.phone = (sub_commentList
                                            .isNull("phone") ? "" : sub_commentList
                                            .getString("phone"));
                                    commentsList.add(comment);
                                }
                                blogDetail.likeUserList = commentsList;
                            }
                        }
                    }
                }
                // The data is set even when no "feedDetail" was read, giving an empty CircleBlog
                // alongside the server's status.
                apiResult.setData(blogDetail);
            } else {
                apiResult.setStatus("1");
                return apiResult;
            }
        } catch (Throwable e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
        return apiResult;
    }

    /**
     * 设置置顶
     */
    public ApiResult setTopBlog(String feedId, String phone, String bizType) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", generateRandomId());
            jObject.put("action", "request");
            jObject.put("type", "settop_user_blog");
            jObject.put("source", "android");
            jObject.put("version", "1.0");
            jObject.put("phone", phone);
            jObject.put("feedId", feedId);
            jObject.put("bizType", bizType);
            // The method name "circle_settop_user_blog" differs from the body type
            // "settop_user_blog"; the version here is "1.0".
            apiResult = requestJson(ApiConstants.SERVER_URL, "circle_settop_user_blog", "1.0", jObject);
        } catch (Exception e) {
            Log.exception(e);
        }
        return apiResult;
    }

    /**
     * 博客分享
     */
    public ApiResult republishBlog(CircleBlog item) {
        ApiResult apiResult = new ApiResult();
        try {
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id", generateRandomId());
                jObject.put("action", "request");
                jObject.put("source", "android");
                jObject.put("version", "3.0");
                jObject.put("type", "put_user_blog");
                jObject.put("phone", UserSession.getInstance().getMobile());
                jObject.put("title", item.title);
                jObject.put("content", item.detail);
                jObject.put("logo", item.logo);
                // The item's "type" field, not its resType, is sent as the new post's "resType";
                // an item whose type is null throws at the activity check below, before any
                // request is sent.
                jObject.put("resType", item.type);
                jObject.put("tag", item.tag);
                jObject.put("authorityBlog", "0");
                JSONArray companylist = new JSONArray();
                companylist.put(MyApplication.getInstance().settings.getEnterCode());
                jObject.put("companylist", companylist.toString());
                // Activity posts also carry their location and time window; item.locationInfo must
                // then be non-null, or the inner catch logs the failure and no request is made.
                if (item.type.equals("activity")) {
                    JSONObject locationObj = new JSONObject();
                    locationObj.put("longitude", item.locationInfo.longitude);
                    locationObj.put("latitude", item.locationInfo.latitude);
                    locationObj.put("locationContent", item.locationInfo.locationContent);
                    locationObj.put("locationImg", item.locationInfo.locationImg);
                    jObject.put("locationDetail", locationObj);
                    jObject.put("startTime", item.startTime);
                    jObject.put("endTime", item.endTime);
                }
                // Sent as "put_user_blog", version "3.0", without the extended info or topHour
                // that publishBlogV3 adds.
                String values = postJsonRequest(ApiConstants.SERVER_URL, "put_user_blog", "3.0", jObject);
                // An empty reply or one that cannot be parsed is reported as status "1".
                if (StringUtils.isEmpty(values)) {
                    apiResult.setStatus("1");
                } else {
                    jObject = JsonUtils.parseObject(values);
                    if (jObject == null) {
                        apiResult.setStatus("1");
                    } else {
                        // A missing "status" also becomes "1" and returns without a description;
                        // otherwise "desc" is copied or set to "".
                        if (!jObject.isNull("status")) {
                            apiResult.setStatus(jObject.getString("status"));
                        } else {
                            apiResult.setStatus("1");
                            return apiResult;
                        }
                        apiResult.setDesc(jObject.has("desc") ? jObject.getString("desc") : "");
                    }

                }
            } catch (Exception e) {
                Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
            }
        } catch (Throwable e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
        return apiResult;
    }

}

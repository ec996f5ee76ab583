/*
 * Network client for two content queries posted to ApiConstants.SERVER_URL: app advertisements and
 * paged news items. Both build Gson instances that read only @Expose fields and parse Integer
 * fields through IntegerAdapter. queryAppAds builds its request fields by hand and reads the raw
 * response string. queryNews starts from buildBasicRequest and lets requestJson wrap the response.
 * Each method returns an ApiResult whose data becomes a typed list on success.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.home.model.EpAdM;
import com.ralreno.oncon.app.home.model.EpTopicM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContentRepository extends NetworkClient {

    private String packageName = "";

    public AppContentRepository(Context context) {
        super(context);
        // The package name is sent as client_appid in both requests.
        this.packageName = context.getPackageName();
    }

    /**
     * 获取应用广告列表
     */
    public ApiResult queryAppAds() {
        JSONObject param = new JSONObject();
        ApiResult apiResult = new ApiResult();
        try {
            param.put("version", "1.0");
            param.put("id", NetworkClient.generateRandomId());
            param.put("type", "query_app_adv");
            param.put("action", "request");
            param.put("mobile", UserSession.getInstance().getMobile());
            param.put("client_appid", packageName);
            param.put("advSpace", "1");
            String result = postJsonRequest(
                    ApiConstants.SERVER_URL,
                    "query_app_adv",
                    "1.0", param);
            // An empty response and an unparseable response are both reported as status "1" with
            // no data.
            if (StringUtils.isEmpty(result)){
                apiResult.setStatus("1");
                return apiResult;
            }
            JSONObject jsonObject = JsonHelper.parseObject(result);
            if (jsonObject == null) {
                apiResult.setStatus("1");
                return apiResult;
            }
            if(jsonObject.isNull("status")){
                apiResult.setStatus("1");
            }else {
                // status and desc are set before data is read, so if "data" is missing the
                // JSONException is caught below and the result keeps status and desc but no data.
                apiResult.setStatus(jsonObject.getString("status"));
                apiResult.setDesc(jsonObject.has("desc")?jsonObject.getString("desc"):"");
                JSONArray dataArray = jsonObject.getJSONArray("data");
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                        .registerTypeAdapter(Integer.class, new IntegerAdapter()).create();
                EpAdM epAdM;
                List<EpAdM> adMS = new ArrayList<>();
                // An empty data array leaves data unset instead of setting an empty list.
                if (dataArray != null && dataArray.length()>0) {
                    for (int i = 0;i< dataArray.length();i++){
                        epAdM = gson.fromJson(dataArray.get(i).toString(),EpAdM.class);
                        adMS.add(epAdM);
                    }
                    apiResult.setData(adMS);
                }
            }
        } catch (JSONException e) {
            // 解析失败时返回已有结果
        }
        return apiResult;
    }

    /**
     * 获取资讯列表
     */
    public ApiResult queryNews(String topicTitle, String pageNo, int pageSize) {
        // Any exception is logged and apiResult is returned with its data cleared.
        ApiResult apiResult = new ApiResult();
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Integer.class, new IntegerAdapter()).create();
            JSONObject param = buildBasicRequest("1.0", "query_app_news");
            param.put("client_appid",packageName);
            param.put("columnId", 1);
            if(!TextUtils.isEmpty(topicTitle)) {
                param.put("topicTitle", topicTitle);
            }
            param.put("PAGINATION_TARGET_PAGE_NO", pageNo);
            param.put("pageSize", pageSize);
            // requestJson replaces the local result, and its data is expected to be a JSONObject
            // holding a nested "data" object.
            apiResult = requestJson(
                    ApiConstants.SERVER_URL,
                    "query_app_news",
                    "1.0", param);
            if (apiResult.getData()!=null) {

                JSONObject data = ((JSONObject)apiResult.getData()).getJSONObject("data");
                // Without a "list" key the result data is set to null, so callers see null and not
                // an empty list.
                if(data !=null && data.has("list")) {
                    JSONArray dataArray = data.getJSONArray("list");
                    EpTopicM epTopicM;
                    List<EpTopicM> epTopicMList = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        // Each item is parsed on its own, so a malformed entry is logged and
                        // skipped while the rest are still returned.
                        try {
                            epTopicM = gson.fromJson(jsonObject.toString(), EpTopicM.class);
                            epTopicMList.add(epTopicM);
                        }catch (Exception e){
                            Log.error(e);
                        }
                    }
                    apiResult.setData(epTopicMList);
                } else {
                    apiResult.setData(null);
                }
            }
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
            apiResult.setData(null);
        }
        return apiResult;
    }
}

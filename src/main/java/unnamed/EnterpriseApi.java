/*
 * Wraps the enterprise requests. Each method calls requestParams with a request name, a number and
 * key-value pairs, then reads the reply through ApiConstants.json. On success, the parsed staff
 * info, industry list or hidden-node map becomes the result's data. registerEnterprise instead
 * returns the raw reply JSON, and setIndustry returns the result untouched.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Base64Utils;
import com.ralreno.oncon.app.industry.Industry;
import com.ralreno.oncon.data.enterprisecontact.HideNodes;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业相关接口: 员工信息、行业、企业注册、隐藏的通讯录节点.
 */
public class EnterpriseApi extends NetworkClient {

    public EnterpriseApi(Context context) {
        super(context);
    }

    /** 成功时 data 为员工信息 */
    public ApiResult fetchStaffInfo(String mobile, String enterCode) {
        // data stays unset when the request succeeds but the reply carries no JSON.
        ApiResult result = requestParams("m1_query_staff_info", 30000, "mobile", mobile, "enter_code", enterCode);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess() && json != null) {
            result.setData(StaffInfo.parseFromJson(json.toString()));
        }
        return result;
    }

    /** 成功时 data 为行业列表 */
    public ApiResult getIndustryList() {
        ApiResult result = requestParams("m1_query_industry_list", 30000);
        JSONObject json = ApiConstants.json(result);
        // On success data is always a list, which is empty when the reply has no JSON or no "list"
        // array.
        if (result.isSuccess()) {
            ArrayList<Industry> list = new ArrayList<Industry>();
            JSONArray array = json == null ? null : json.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                Industry industry = new Industry();
                industry.fromJson(array.optJSONObject(i));
                list.add(industry);
            }
            result.setData(list);
        }
        return result;
    }

    public ApiResult setIndustry(String industryCode) {
        return requestParams("m1_set_industry", 30000, "industryCode", industryCode);
    }

    /** 回复的JSON(status, resp_desc, enter_code), 无回复时为null */
    public JSONObject registerEnterprise(String enterpriseName, String areaCode, String picDigest, String picExtension,
                                         byte[] password, String firstType, String userPhone, String extra,
                                         String secondType) {
        // The password bytes are sent Base64-encoded, and this request passes 60000 where the
        // other requests pass 30000.
        return ApiConstants.json(requestParams("m1_register_enterprise", 60000, "enterName", enterpriseName,
                "areaCode", areaCode, "picDigest", picDigest, "picExtension", picExtension,
                "password", Base64Utils.encode(password), "firstType", firstType, "mobile", userPhone,
                "extra", extra, "secondType", secondType));
    }

    /** 成功时 data 为 企业代码 -> 该企业隐藏的节点 */
    public ApiResult getHideNodes(String mobile) {
        ApiResult result = requestParams("m1_query_hide_nodes", 30000, "mobile", mobile);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess()) {
            HashMap<String, ArrayList<HideNodes>> map = new HashMap<String, ArrayList<HideNodes>>();
            JSONObject nodes = json == null ? null : json.optJSONObject("hideNodes");
            // Each key of hideNodes is an enterprise code. A code whose value is not an array maps
            // to an empty list, and a reply without hideNodes gives an empty map.
            for (Iterator<String> it = nodes == null ? null : nodes.keys(); it != null && it.hasNext(); ) {
                String enterCode = it.next();
                ArrayList<HideNodes> list = new ArrayList<HideNodes>();
                JSONArray array = nodes.optJSONArray(enterCode);
                for (int i = 0; array != null && i < array.length(); i++) {
                    // Each element is turned back into text and parsed by HideNodes, keeping the
                    // array order.
                    list.add(HideNodes.parseFromJson(array.optJSONObject(i).toString()));
                }
                map.put(enterCode, list);
            }
            result.setData(map);
        }
        return result;
    }
}

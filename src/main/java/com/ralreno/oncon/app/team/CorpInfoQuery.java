/*
 * Sends a queryUserCorpInfo request for the session's mobile number and fills two caller-supplied
 * CorpInfo lists from the corpList and custCorpList arrays in the reply. buildFullRequest makes
 * the request envelope, the mobile number is added to it, and requestJson posts it. A parse
 * failure is logged and the network result is still returned, so callers read success from the
 * ApiResult while the lists hold whatever was parsed before the failure.
 */
package com.ralreno.oncon.app.team;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkClient;
import unnamed.UserSession;

/**
 * 查询团队企业信息
 */
public class CorpInfoQuery extends NetworkClient {

	public CorpInfoQuery(Context context) {
		super(context);
	}

	public ApiResult queryCorpLists(List<CorpInfo> corpList, List<CorpInfo> custCorpList) {
		ApiResult result = new ApiResult();

		try {
			// Without a mobile number no request is sent: status "1" is returned and both lists
			// are left untouched.
			if (TextUtils.isEmpty(UserSession.getInstance().getMobile())) {
				result.setStatus("1");
				return result;
			}

			JSONObject params = this.buildFullRequest("1.0","queryUserCorpInfo");
			params.put("mobile", UserSession.getInstance().getMobile());

			result = this.requestJson(ApiConstants.SERVER_URL, "queryUserCorpInfo", "1.0", params);

			JSONObject json = (JSONObject) result.getData();

			if (json != null && json.has("corpList")) {
				// A list is cleared only when its key is present in the reply, so a reply that
				// lacks the key keeps the caller's earlier entries.
				corpList.clear();
				JSONArray array = json.getJSONArray("corpList");
				if (array != null) {
					for (int i = 0; i < array.length(); ++i) {
						JSONObject final_json = array.getJSONObject(i);
						CorpInfo corp = new CorpInfo();
						corp.parseFromJson(final_json);
						corpList.add(corp);
					}
				}
			}

			if (json != null && json.has("custCorpList")) {
				custCorpList.clear();
				JSONArray custArray = json.getJSONArray("custCorpList");
				if (custArray != null) {
					for (int i = 0; i < custArray.length(); ++i) {
						JSONObject final_json = custArray.getJSONObject(i);
						CorpInfo corp = new CorpInfo();
						corp.parseFromJson(final_json);
						custCorpList.add(corp);
					}
				}
			}


		} catch (Exception e) {
			Log.error(e);
		}

		return result;
	}

	@Override
	public  JSONObject buildFullRequest(String api_version,String api){
    	// Builds only the envelope: a random id, the version, type set to the API name, and action
    	// "request". Callers add the payload fields.
    	JSONObject request = new JSONObject();

        try {
            request.put("id", ""+NetworkClient.generateRandomId());
            request.put("version", api_version);
            request.put("type",  api);
            request.put("action", "request");

        } catch (Exception e) {
        	Log.error(e);
        }

        return request;
    }
}

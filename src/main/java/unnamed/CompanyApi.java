/*
 * Requests one company's certification details by enter_code and binds the reply body onto a new
 * CompanyData that becomes the result's payload.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.CompanyData;

import org.json.JSONObject;

/**
 * 企业信息接口.
 */
public class CompanyApi extends NetworkClient {

    public CompanyApi(Context context) {
        super(context);
    }

    /** 成功时 payload 为企业认证信息(CompanyData, auth 为认证状态) */
    public ApiResult fetchCompanyAuth(String enterCode) {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildSessionRequest(ContactApi.apiVersion, "m1_query_company_auth");
            json.put("enter_code", enterCode);
            result = requestJson(ApiConstants.API_URL, "m1_query_company_auth", ContactApi.apiVersion, json);
        } catch (Exception e) {
            // An exception while building or sending the request is turned into code "1" on the
            // result instead of being thrown.
            result.setCode("1");
        }
        JSONObject data = ApiConstants.json(result);
        // The payload is set only when the reply both succeeds and carries a JSON body.
        if (result.isSuccess() && data != null) {
            result.setPayload(NetworkClient.bindJson(new CompanyData(), data));
        }
        return result;
    }
}

/*
 * Asks the server for an SMS invitation template for an account and template type, and turns a
 * successful JSON reply into an SMSTemplateData.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.SMSTemplateData;

import org.json.JSONObject;

/**
 * SMS invitation requests. Any exception gives code "1".
 */
public class SmsNetHelper extends NetworkClient {

    public SmsNetHelper(Context context) {
        super(context);
    }

    /** On success the data is the SMSTemplateData (text and link) of the given template type. */
    public ApiResult querySmsTemplate(String account, int type) {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildSessionRequest("1.0", "query_sms_template");
            json.put("username", account);
            json.put("type", type);
            // The request's result replaces the empty ApiResult; if building or sending throws,
            // the empty one is returned with code "1".
            result = requestJson(ApiConstants.API_URL, "query_sms_template", "1.0", json);
            // A successful reply whose data is not a JSONObject is returned unchanged, with its
            // raw data.
            if (result.isSuccess() && result.getData() instanceof JSONObject) {
                JSONObject data = (JSONObject) result.getData();
                SMSTemplateData template = new SMSTemplateData();
                // optString gives an empty string for a missing field, so text and href are never
                // null.
                template.text = data.optString("text");
                template.href = data.optString("href");
                result.setData(template);
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }
}

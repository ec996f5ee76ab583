/*
 * Holds a payment-platform customer. parse copies three fields from JSON, and optString gives ""
 * for any missing key.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 支付平台上的客户信息.
 */
public class CustomerInfo {
    public String custId;
    public String realName;
    public String mobile;

    public void parse(JSONObject json) {
        custId = json.optString("custId");
        realName = json.optString("realName");
        mobile = json.optString("mobile");
    }
}

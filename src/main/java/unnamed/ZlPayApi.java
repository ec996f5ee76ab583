/*
 * Builds JSON requests for a payment service, sends them to ApiConstants.zlPayServer through the
 * inherited requestJson, and returns the ApiResult it gives back. queryCustomerInfo and
 * getSdkToken start from buildBasicRequest with the version from getApiVersion. queryMerchantToken
 * and pay call the generic zl_api_common method and name the real endpoint in methodUrl. On
 * success each method copies one field of the reply into the result, and the static helpers add
 * client IP and device details.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZlPayApi extends NetworkClient {

    public ZlPayApi(Context context) {
        super(context);
    }

    public static String getClientIp() {
        String ipAndMac = "";
        try {
            // Takes the first element from NetworkUtil.getIpAndMac, and an empty value is replaced
            // by a fixed placeholder. If the call throws, the exception is logged and the empty
            // string is returned.
            ipAndMac = NetworkUtil.getIpAndMac(MyApplication.getInstance())[0];
            if (TextUtils.isEmpty(ipAndMac)) {
                ipAndMac = "172.0.0.1";
            }
        } catch (Throwable tr) {
            Log.logException(tr);
        }
        return ipAndMac;
    }

    public static JSONObject buildDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            String[] ipAndMac = NetworkUtil.getIpAndMac(MyApplication.getInstance());
            obj.put("deviceSystem", "1");
            obj.put("deviceID", DeviceUtils.getDeviceIdentifier());
            // Index 0 is the IP and index 1 the MAC, and each empty value falls back to a fixed
            // placeholder. If any step throws, the exception is logged and the object is returned
            // with only the keys put before it.
            String ip = ipAndMac[0];
            obj.put("sourceIP", TextUtils.isEmpty(ip) ? "172.0.0.1" : ip);
            String mac = ipAndMac[1];
            obj.put("mac", TextUtils.isEmpty(mac) ? "02:00:00:00:00:00" : mac);
        } catch (Throwable tr) {
            Log.logException(tr);
        }
        return obj;
    }

    /**
     * 获取接口版本号
     */
    public static String getApiVersion() {
        // Also passed to buildBasicRequest, so the request body and the call carry the same
        // version.
        return AppSettings.isSecondaryMode() ? "2.0" : "1.0";
    }

    /**
     * 查询用户的实名信息,可能不止一个客户信息
     *
     * @param appUserId 用户号码
     */
    public ApiResult queryCustomerInfo(String appUserId) {
        ApiResult result = new ApiResult();
        try {
            String version = getApiVersion();
            JSONObject jsonObj = this.buildBasicRequest(version, "getUserZLPAYCustInfo");
            jsonObj.put("appUserId", appUserId);

            result = this.requestJson(ApiConstants.zlPayServer, "getUserZLPAYCustInfo", version, jsonObj);

            boolean hasRealInfo = false;
            // Only a successful reply whose data object holds a JSONArray under "data" is read;
            // any other shape leaves hasRealInfo false.
            if (result.isSuccess() && result.getData() instanceof JSONObject && ((JSONObject)result.getData()).has("data") && ((JSONObject)result.getData()).get("data") instanceof JSONArray) {
                JSONArray dataArray = ((JSONObject)result.getData()).getJSONArray("data");
                List<CustomerInfo> customerInfoList = new ArrayList();
                for (int i = 0; i < dataArray.length(); i++) {
                    CustomerInfo customerInfo = new CustomerInfo();
                    customerInfo.parse(dataArray.getJSONObject(i));
                    customerInfoList.add(customerInfo);
                    // One entry with a non-empty realName is enough: e.g. entries with realName ""
                    // and "A" give true.
                    if (!TextUtils.isEmpty(customerInfo.realName)) {
                        hasRealInfo = true;
                    }
                }
            }
            // The result is a Boolean whether or not the request succeeded, and a failed request
            // yields false.
            result.setResult(hasRealInfo);
        } catch (Exception e) {
            // Any exception, including a JSON error, sets code "1" on whichever result is held at
            // that point.
            result.setCode("1");
        }
        return result;
    }


    /**
     * 获取商户支付开户凭证
     *
     * @param appUserId 用户号码
     * @param userName  真实姓名
     * @param certNo    证件号码
     * @param phone     手机号
     * @param type      证件类型
     */
    public ApiResult queryMerchantToken(String appUserId, String userName, String certNo, String phone, String type) {
        ApiResult result = new ApiResult();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("methodUrl", "/payment-api/merchant/merchantUserTokenQuery");
            JSONObject data = new JSONObject();
            data.put("partnerId", AppSettings.zlPartnerId);
            data.put("payModeId", AppSettings.zlMerchantPayModeId);
            data.put("appId", AppSettings.zlAppId);
            data.put("appUserId", appUserId);
            data.put("userName", userName);
            data.put("certNo", certNo);
            data.put("phone", phone);
            data.put("type", type);
            // Device details travel as a JSON string inside the data object, not as a nested
            // object.
            data.put("trxDevcInf", buildDeviceInfo().toString());
            jsonObj.put("data", data);
            // Sent at a fixed version 1.0, independent of getApiVersion.
            result = this.requestJson(ApiConstants.zlPayServer, "zl_api_common", "1.0", jsonObj);
            if (result.isSuccess()) {
                if (result.getData() instanceof JSONObject && ((JSONObject) result.getData()).has("data") && ((JSONObject) result.getData()).get("data") instanceof JSONObject) {
                    // optString yields an empty string when the reply's data object lacks token.
                    // If data is not an object, no result is set.
                    result.setResult(((JSONObject) result.getData()).getJSONObject("data").optString("token"));
                }
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }


    /**
     * 付款
     *
     * @param appUserId 用户号码
     * @param userName  真实姓名
     * @param certNo    证件号码
     * @param phone     手机号
     * @param amount    金额
     * @param payToken  支付凭证
     */
    public ApiResult pay(String appUserId, String userName, String certNo, String phone, String amount, String payToken) {
        ApiResult result = new ApiResult();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("methodUrl", "/payment-api/pay/payoff");
            JSONObject data = new JSONObject();
            // data is attached before it is filled. The JSONObject holds the same instance, so
            // later puts still appear in the request; the same holds for paymentInfos and
            // extParam.
            jsonObj.put("data", data);
            data.put("retUrl", "https://coupon-test.example/rights/c/paycenter?orderNo=302081823028778");
            data.put("groupId", "");
            data.put("accessMode", "H5");
            data.put("totalFee", amount);
            data.put("clientIp", getClientIp());
            JSONArray array = new JSONArray();
            data.put("paymentInfos", array);
            JSONObject object = new JSONObject();
            array.put(object);
            object.put("realFee", amount);
            object.put("payModeId", AppSettings.zlPayModeId);
            JSONObject extParam = new JSONObject();
            object.put("extParam", extParam);
            extParam.put("appUserId", appUserId);
            extParam.put("userName", userName);
            extParam.put("certNo", certNo);
            extParam.put("phone", phone);
            extParam.put("type", "01");
            extParam.put("payeeName", "");
            extParam.put("profitSharing", "0");
            extParam.put("payMode", "0");
            extParam.put("payToken", payToken);
            object.put("tradeFee", amount);
            object.put("accountType", "501");
            data.put("customerId", "");
            data.put("notifyUrl", "");
            data.put("currency", "RMB");
            data.put("partnerId", AppSettings.zlPartnerId);
            data.put("goodsInfo", new JSONArray());
            data.put("orderDesc", "");

            result = this.requestJson(ApiConstants.zlPayServer, "zl_api_common", "1.0", jsonObj);
            if (result.isSuccess()) {
                if (result.getData() instanceof JSONObject && ((JSONObject) result.getData()).has("data") && ((JSONObject) result.getData()).get("data") instanceof JSONObject) {
                    result.setResult(((JSONObject) result.getData()).getJSONObject("data").optString("redirectUrl"));
                }
            } else {
                String message = result.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    // A failure message of exactly four space-separated words is split into code
                    // and message. E.g. "E 1001 x declined" sets code "1001" and message
                    // "declined"; any other shape keeps the values requestJson set.
                    String[] parts = message.split(" ");
                    if (parts != null && parts.length == 4) {
                        result.setCode(parts[1]);
                        result.setMessage(parts[3]);
                    }
                }
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }


    public ApiResult getSdkToken(String phone, String appUserId, String zlType) {
        ApiResult apiResult = new ApiResult();
        try {
            String version = getApiVersion();
            JSONObject jsonObj = this.buildBasicRequest(version, "getZlzfSdkToken");
            jsonObj.put("phone", phone);
            jsonObj.put("zlType", zlType);
            jsonObj.put("trxDevcInf", buildDeviceInfo().toString());
            jsonObj.put("appUserId", appUserId);

            apiResult = this.requestJson(ApiConstants.zlPayServer, "getZlzfSdkToken", version, jsonObj);

            if (apiResult.isSuccess()) {
                if (apiResult.getData() instanceof JSONObject) {
                    // Here token is read from the top level of the reply data, not from a nested
                    // data object as in queryMerchantToken.
                    apiResult.setResult(((JSONObject) apiResult.getData()).optString("token"));
                }
            }
        } catch (Exception e) {
            // Only logged; the code stays as requestJson set it, or as a new ApiResult has it if
            // the failure came before the request.
            Log.logException(e);
        }
        return apiResult;
    }

}

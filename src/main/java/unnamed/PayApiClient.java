package unnamed;

import android.content.Context;

import com.ralreno.core.util.AppSettings;

import org.json.JSONObject;

/**
 * The wallet's payment API (AppSettings.payApiUrl): pay an order by bank card, quick card or
 * balance token, the public key for the pay password, and the user's wallet status. The body is
 * encrypted as the URL's issecurity flag asks. Any exception gives code "1".
 */
public class PayApiClient extends NetworkClient {

    public PayApiClient(Context context) {
        super(context);
    }

    private ApiResult pay(String type, Object... params) {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildBasicRequest("1.0", type);
            for (int i = 0; i + 1 < params.length; i += 2) {
                json.put((String) params[i], params[i + 1]);
            }
            json.put("trxDevcInf", ZlPayApi.buildDeviceInfo().toString());
            String url = AppSettings.payApiUrl.replace("ACCESS_TOKEN_PLACEHOLDER", DataSyncManager.getInstance().getAccessToken());
            result = requestJson(url, type, "1.0", json);
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }

    /** payType "0" pays from the given bank card; otherwise bankNo is "B000" and the card fields are empty. */
    public ApiResult bankPay(String account, String payType, String password, String bankNo, String bankAccount,
                             String bankCardToken, String bizCode, String bizType, String orderNo, String remark,
                             String channel, String channelExtra) {
        return pay("bankPay", "account", account, "payType", payType, "password", password, "bankNo", bankNo,
                "bankAccount", bankAccount, "bankCardToken", bankCardToken, "bizCode", bizCode, "bizType", bizType,
                "orderNo", orderNo, "remark", remark, "channel", channel, "channelExtra", channelExtra);
    }

    public ApiResult quickPay(String payType, String password, String bankNo, String bankAccount, String bankCardToken,
                              String orderNo, String remark) {
        return pay("quickPay", "payType", payType, "password", password, "bankNo", bankNo, "bankAccount", bankAccount,
                "bankCardToken", bankCardToken, "orderNo", orderNo, "remark", remark);
    }

    public ApiResult tokenPay(String account, String payType, String password, String orderNo, String extraOne,
                              String extraTwo, String extraThree, String remark) {
        return pay("tokenPay", "account", account, "payType", payType, "password", password, "orderNo", orderNo,
                "extraOne", extraOne, "extraTwo", extraTwo, "extraThree", extraThree, "remark", remark);
    }

    /**
     * Pays the order from the account's wallet with the pay password; bankCardToken names the card when one pays
     * instead of the balance.
     */
    public ApiResult createTransfer(String bindStatus, String amount, String password, String account, String orderNo,
                                    String bankCardToken) {
        return pay("createTransfer", "bindStatus", bindStatus, "amount", amount, "password", password, "account", account,
                "orderNo", orderNo, "bankCardToken", bankCardToken);
    }

    /** The public key the pay password is encrypted with. */
    public ApiResult fetchPublicKey() {
        return pay("getPublicKey");
    }

    /** On success the data is the user's TransferAccountInfo. */
    public ApiResult queryTransferInfo(String account) {
        ApiResult result = pay("queryTransferInfo", "account", account);
        if (result.isSuccess() && result.getData() instanceof JSONObject) {
            result.setData(bindJson(new TransferAccountInfo(), (JSONObject) result.getData()));
        }
        return result;
    }

    /** Whether the user's wallet is opened and verified; the status is the result's status. */
    public ApiResult queryUserStatus(String account) {
        return pay("queryUserStatus", "account", account);
    }

    /** An order the web page hands over (all its fields), paid with the pay password. */
    public ApiResult orderPay(JSONObject order, String password) {
        return pay("orderPay", orderParams(order, password));
    }

    /** The refund of an order the web page hands over. */
    public ApiResult orderRefund(JSONObject order, String password) {
        return pay("orderRefund", orderParams(order, password));
    }

    private static Object[] orderParams(JSONObject order, String password) {
        java.util.List<Object> params = new java.util.ArrayList<Object>();
        for (java.util.Iterator<String> it = order.keys(); it.hasNext(); ) {
            String key = it.next();
            params.add(key);
            params.add(order.opt(key));
        }
        params.add("password");
        params.add(password);
        return params.toArray();
    }
}

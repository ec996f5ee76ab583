/*
 * Sends the lucky-packet (coupon) operations to the platform service endpoint
 * `ApiConstants.PLAT_SERVICE` and turns the JSON replies into app objects. Every operation starts
 * from the common envelope built by `buildRequest` and adds its own fields. It then sends the
 * request through the overridden `requestJson`, which copies any `alertMsg` onto the result. Reply
 * fields are copied into the caller's `BankCardInfo`, or the result data is replaced with a String
 * array, list or page object. Secondary mode switches the version to "2.0", changes the form of
 * the device info and turns off order signing. `useFormalApi` picks the non-test type names for
 * the order, disburse, detail and sign-check calls. `createOrder` fills `orderInfo.orderNo` and
 * `couponId`, which `disburseCoupon`, `checkSign` and the detail queries later read from the same
 * `BankCardInfo`.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.BankCardInfo;
import unnamed.PacketPage;
import unnamed.CouponQuery;
import unnamed.NetworkClient;
import unnamed.PayApiClient;
import unnamed.PayTo;
import unnamed.UserSession;
import unnamed.ZlPayApi;

public class CouponService extends NetworkClient {

    /**
     * The IM contact controller is taken from the `ImData` singleton when the service is created.
     * It is used only by `disburseCoupon`, to look up the current user's display name.
     */
    ContactController imData = ImData.getInstance().getImController();

    public CouponService(Context context) {
        // The context goes to `NetworkClient` unchanged; this class keeps no copy of its own.
        super(context);
    }

    /**
     * Secondary mode gives a String via toString. Otherwise the JSON object itself is
     * used as is. Callers leave "trxDevcInf" out when this is null.
     */
    private Object getDeviceInfo() {
        Object deviceInfo = null;
        // Both branches build the same device info and differ only in form. As a String, `put`
        // stores it as a JSON string value; as a `JSONObject`, it is nested as an object inside
        // the request.
        if (AppSettings.isSecondaryMode()) {
            deviceInfo = ZlPayApi.buildDeviceInfo().toString();
        } else {
            deviceInfo = ZlPayApi.buildDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * The version returned here is sent both as the request's "version" field and as the version
     * argument of `requestJson`. The OAuth and parameter-signing calls hard-code "1.0" instead and
     * do not use it.
     */
    private String getApiVersion() {
        String version = "1.0";
        if (AppSettings.isSecondaryMode()) {
            version = "2.0";
        }
        return version;
    }

    /**
     * Lifts a non-empty `alertMsg` from the reply's JSON data into `result.alertMsg`. When the key
     * is missing, JSON null or empty, or when the data is not a `JSONObject`, the field is left as
     * it was. Any `Throwable` is logged and swallowed, so a malformed reply never stops the result
     * from reaching the caller.
     */
    private void applyAlertMsg(ApiResult result) {
        try {
            if (result == null) {
                return;
            }
            if (result.getData() instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) result.getData();
                // The `isNull` test makes a JSON null count as absent, so `getString` never reads
                // it as text.
                if (jsonObject.has("alertMsg") && !jsonObject.isNull("alertMsg")) {
                    String alertMsg = jsonObject.getString("alertMsg");
                    if (!TextUtils.isEmpty(alertMsg)) {
                        result.alertMsg = alertMsg;
                    }
                }
            }
        } catch (Throwable e) {
            Log.logError(e);
        }
    }

    /**
     * 发放红包
     */
    public ApiResult disburseCoupon(BankCardInfo bankCardInfo, String recv) {
        // A failure before the request is sent leaves this empty `ApiResult` as the return value;
        // the exception is only logged.
        ApiResult result = new ApiResult();
        try {
            String version = getApiVersion();
            // The same type string goes both into the envelope's "type" field and into the
            // interface-type argument of `requestJson`, so test and formal calls stay consistent.
            String type = AppSettings.useFormalApi ? "coupon_disburse" : "coupon_disburse_test";
            JSONObject req = buildRequest(version, type, bankCardInfo.platCode);
            req.put("order_no", bankCardInfo.orderInfo.orderNo);
            req.put("couponid", bankCardInfo.couponId);
            req.put("coupon_recv", recv);
            req.put("query_type", BankCardInfo.QUERY_TYPE_DISBURSE);
            // Extra receiver fields are added only for the `PLAT_CODE_SELF` platform. Account type
            // "1" sends the username, the account type and the enterprise code from settings. Any
            // other account type sends only the current user's display name from the contact
            // controller.
            if (BankCardInfo.PLAT_CODE_SELF.equals(bankCardInfo.platCode)) {
                if ("1".equals(bankCardInfo.accountType)) {
                    req.put("coupon_recv_type", UserSession.getInstance().getUsername());
                    req.put("coupon_recv_account_type", bankCardInfo.accountType);
                    req.put("coupon_recv_enter_code", MyApplication.getInstance().settings.getEnterCode());
                } else {
                    req.put("plat_user_name", imData.getDisplayName(UserSession.getInstance().getUsername()));
                }
            }
            Object deviceInfo = getDeviceInfo();
            if (deviceInfo != null) {
                req.put("trxDevcInf", deviceInfo);
            }
            // The reply is parsed even when the result code is not "0", unlike `createOrder`. If
            // the data is not a `JSONObject`, the cast throws, the exception is logged below, and
            // the result is returned as the request produced it.
            result = requestJson(ApiConstants.PLAT_SERVICE, type, version, req);
            JSONObject jsonObject = (JSONObject) result.getData();
            if (jsonObject != null) {
                // Each field is overwritten, and a key missing from the reply sets it to "" rather
                // than keeping the old value.
                bankCardInfo.totalAmount = jsonObject.has("total_amount") ? jsonObject.getString("total_amount") : "";
                bankCardInfo.totalNum = jsonObject.has("total_num") ? jsonObject.getString("total_num") : "";
                bankCardInfo.payNum = jsonObject.has("pay_num") ? jsonObject.getString("pay_num") : "";
                bankCardInfo.payCostTime = jsonObject.has("pay_cost_time") ? jsonObject.getString("pay_cost_time") : "";
                bankCardInfo.payAmount = jsonObject.has("pay_amount") ? jsonObject.getString("pay_amount") : "";
                bankCardInfo.payStatus = jsonObject.has("pay_status") ? jsonObject.getString("pay_status") : "";
                bankCardInfo.payTime = jsonObject.has("pay_time") ? jsonObject.getString("pay_time") : "";

                JSONArray payTo = jsonObject.has("payto") ? jsonObject.getJSONArray("payto") : null;
                // The list is cleared before refilling so that repeated calls do not pile up
                // entries. It is cleared even when "payto" is absent, which leaves it empty. A
                // reply with two "payto" entries gives exactly two `PayTo` items, in reply order.
                bankCardInfo.payList.clear();
                if (payTo != null) {
                    for (int i = 0; i < payTo.length(); i++) {
                        JSONObject object = payTo.getJSONObject(i);
                        PayTo payObj = new PayTo();
                        payObj.userId = object.has("userid") ? object.getString("userid") : "";
                        payObj.amount = object.has("amount") ? object.getString("amount") : "";
                        payObj.payTime = object.has("pay_time") ? object.getString("pay_time") : "";
                        payObj.payStatus = object.has("pay_status") ? object.getString("pay_status") : "";
                        bankCardInfo.payList.add(payObj);
                    }
                }
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * 创建红包订单
     */
    public ApiResult createOrder(BankCardInfo bankCardInfo) {
        // Creates the order for a new packet and, on code "0", stores the order numbers, coupon id
        // and signature back into `bankCardInfo` for the later pay and disburse steps.
        ApiResult result = new ApiResult();
        try {
            String version = getApiVersion();
            String type = AppSettings.useFormalApi ? "creat_oncon_order" : "creat_oncon_order_test";
            JSONObject req = buildRequest(version, type, bankCardInfo.platCode);
            req.put("order_type", "1");
            req.put("total_amount", bankCardInfo.totalAmount);
            // An order signature is requested ("1") except in secondary mode, where "0" is sent.
            String needSign = "1";
            if (AppSettings.isSecondaryMode()) {
                needSign = "0";
            }
            req.put("need_sign", needSign);

            JSONObject oncon_bizinfo = new JSONObject();
            oncon_bizinfo.put("amt_type", bankCardInfo.amountType);
            oncon_bizinfo.put("total_num", bankCardInfo.totalNum);
            // The receiver list is included only for the two coupon types `COUPON_TYPE_A` and
            // `COUPON_TYPE_B`; other types leave `coupon_recv` out.
            if (BankCardInfo.COUPON_TYPE_A.equals(bankCardInfo.couponType)
                    || BankCardInfo.COUPON_TYPE_B.equals(bankCardInfo.couponType)) {
                oncon_bizinfo.put("coupon_recv", bankCardInfo.getCouponRecv());
            }

            // `ntfy_recv` names the chat target to be notified, as a type/id pair nested inside
            // the business info.
            JSONObject ntfy_recv = new JSONObject();
            ntfy_recv.put("to_type", bankCardInfo.ntfyRecvType);
            ntfy_recv.put("to_id", bankCardInfo.ntfyRecvId);
            oncon_bizinfo.put("ntfy_recv", ntfy_recv);

            oncon_bizinfo.put("scene_id", "3");
            oncon_bizinfo.put("coupon_type", bankCardInfo.couponType);
            oncon_bizinfo.put("title", bankCardInfo.title);
            oncon_bizinfo.put("wishing", bankCardInfo.wishing);
            req.put("oncon_bizinfo", oncon_bizinfo);

            Object deviceInfo = getDeviceInfo();
            if (deviceInfo != null) {
                req.put("trxDevcInf", deviceInfo);
            }

            result = requestJson(ApiConstants.PLAT_SERVICE, type, version, req);
            JSONObject jsonObject = (JSONObject) result.getData();
            // Nothing is copied unless the code is "0" and data is present. On any other code,
            // `orderInfo`, `couponId` and the sign fields keep their previous values.
            if (jsonObject != null && "0".equals(result.getCode())) {
                JSONObject orderInfo = jsonObject.has("order_info") ? jsonObject.getJSONObject("order_info") : null;
                if (orderInfo != null) {
                    bankCardInfo.orderInfo.requestNo = orderInfo.has("request_no") ? orderInfo.getString("request_no") : "";
                    bankCardInfo.orderInfo.orderNo = orderInfo.has("order_no") ? orderInfo.getString("order_no") : "";
                    bankCardInfo.orderInfo.token = orderInfo.has("token") ? orderInfo.getString("token") : "";
                }
                JSONObject biz_res = jsonObject.has("biz_res") ? jsonObject.getJSONObject("biz_res") : null;
                if (biz_res != null) {
                    bankCardInfo.couponId = biz_res.has("couponid") ? biz_res.getString("couponid") : "";
                }
                JSONObject impl_sign_res = jsonObject.has("impl_sign_res") ? jsonObject.getJSONObject("impl_sign_res") : null;
                // The sign values are taken only when `sign_status` is "0". Otherwise
                // `signBizParams` and `signStr` keep whatever they held before, so callers should
                // not treat a non-empty value as proof that this call signed.
                if (impl_sign_res != null && impl_sign_res.has("sign_status")) {
                    String signStatus = impl_sign_res.getString("sign_status");
                    if ("0".equals(signStatus)) { // 签名成功
                        bankCardInfo.signBizParams = impl_sign_res.has("sign_biz_params") ? impl_sign_res.getString("sign_biz_params") : "";
                        bankCardInfo.signStr = impl_sign_res.has("sign_str") ? impl_sign_res.getString("sign_str") : "";
                    }
                }
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * Builds the envelope fields shared by every request. Each call draws a new random "id", so
     * two requests never share an envelope object. Both app-id fields carry the package name. If a
     * `put` throws, the exception is logged and the partly filled object is still returned.
     */
    public JSONObject buildRequest(String version, String type, String platCode) {
        JSONObject req = new JSONObject();
        try {
            req.put("version", version);
            req.put("id", "" + NetworkClient.generateRandomId());
            req.put("type", type);
            req.put("action", "request");
            req.put("oncon_appid", NetworkClient.getAppPackageName());
            req.put("oncon_userid", UserSession.getInstance().getUsername());
            req.put("plat_appid", NetworkClient.getAppPackageName());
            // A null or empty platform code falls back to "ALIPAY"; `buildFullRequest` relies on
            // this by always passing "".
            if (TextUtils.isEmpty(platCode)) {
                req.put("plat_code", "ALIPAY");
            } else {
                req.put("plat_code", platCode);
            }
            req.put("device_id", DeviceUtils.getDeviceIdentifier());
            req.put("clientversion", getAppVersion());
            req.put("clienttype", "app");
        } catch (Exception e) {
            Log.logError(e);
        }
        return req;
    }

    @Override
    public ApiResult requestJson(String path, String interfaceType, String version, JSONObject obj) {
        // The base request runs first, then the alert message is lifted from the reply. Callers of
        // any method here can therefore read `result.alertMsg` without parsing the data
        // themselves.
        ApiResult apiResult = super.requestJson(path, interfaceType, version, obj);
        applyAlertMsg(apiResult);
        return apiResult;
    }

    /**
     * 删除用户授权关系
     */
    public ApiResult deleteOauthInfo() {
        // This call always uses version "1.0" and the default platform code. On code "0", the data
        // is replaced by a one-element String array holding `plat_user_id`, which is "" if the key
        // is missing. On any other code, the data stays as returned.
        ApiResult result = new ApiResult();
        try {
            JSONObject req = buildFullRequest("1.0", "del_oauth_info");
            result = requestJson(ApiConstants.PLAT_SERVICE, "del_oauth_info", "1.0", req);
            JSONObject jsonObject = (JSONObject) result.getData();
            if (jsonObject != null && "0".equals(result.getCode())) {
                String[] data = new String[1];
                data[0] = jsonObject.has("plat_user_id") ? jsonObject.getString("plat_user_id") : "";
                result.setData(data);
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * 平台实现参数签名
     */
    public ApiResult signPlatImpl(String implCode, String implBizParams, String signBizType) {
        // Asks the platform to sign `implBizParams` for the given implementation code and sign
        // type. Only when the code is "0" and `sign_status` is "0" does the data become a
        // String[2]: { sign_biz_params, sign_str }. In every other case the data keeps the reply
        // object, so callers must check its type before casting.
        ApiResult result = new ApiResult();
        try {
            JSONObject req = buildFullRequest("1.0", "plat_impl_params_sign");
            req.put("plat_impl_code", implCode);
            req.put("impl_biz_params", implBizParams);
            req.put("sign_biz_type", signBizType);
            result = requestJson(ApiConstants.PLAT_SERVICE, "plat_impl_params_sign", "1.0", req);
            JSONObject jsonObject = (JSONObject) result.getData();

            if (jsonObject != null && "0".equals(result.getCode())) {
                // A JSON-null `impl_sign_res` is treated like a missing one, so no exception is
                // raised for it.
                JSONObject sign_res = jsonObject.has("impl_sign_res") && !jsonObject.isNull("impl_sign_res") ?
                        jsonObject.getJSONObject("impl_sign_res") : null;
                if (sign_res != null && sign_res.has("sign_status")) {
                    String signStatus = sign_res.getString("sign_status");
                    if ("0".equals(signStatus)) { // 签名成功
                        String[] data = new String[2];
                        data[0] = sign_res.has("sign_biz_params") ? sign_res.getString("sign_biz_params") : "";
                        data[1] = sign_res.has("sign_str") ? sign_res.getString("sign_str") : "";
                        result.setData(data);
                    }
                }
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * 平台实现结果验签
     */
    public ApiResult checkSign(String signBizType, String platImplRes, String platCode, String couponId) {
        // Sends a platform result (`platImplRes`) for signature checking, linked to `couponId`
        // through the business info. The version and test/formal type follow the same rules as
        // order creation.
        ApiResult result = new ApiResult();
        try {
            String version = getApiVersion();
            String type = AppSettings.useFormalApi ? "plat_impl_res_signcheck" : "plat_impl_res_signcheck_test";
            JSONObject req = buildRequest(version, type, platCode);
            req.put("sign_biz_type", signBizType);
            req.put("plat_impl_res", platImplRes);
            JSONObject oncon_bizinfo = new JSONObject();
            oncon_bizinfo.put("couponid", couponId);
            req.put("oncon_bizinfo", oncon_bizinfo);
            Object deviceInfo = getDeviceInfo();
            if (deviceInfo != null) {
                req.put("trxDevcInf", deviceInfo);
            }
            result = requestJson(ApiConstants.PLAT_SERVICE, type, version, req);
            JSONObject jsonObject = (JSONObject) result.getData();
            if (jsonObject != null && "0".equals(result.getCode())) {
                // On code "0", the data is replaced by the `signcheck` string, or "" when it is
                // missing, before any message parsing. If the message loop below throws, the data
                // is still this string and no list is set.
                result.setData(jsonObject.has("signcheck") ? jsonObject.getString("signcheck") : "");
                // Notification messages are read only for sign business type "2". Any other type
                // returns just the sign-check string.
                if("2".equals(signBizType)) {
                    JSONObject biz_res = jsonObject.has("biz_res") && !jsonObject.isNull("biz_res") ?
                            jsonObject.getJSONObject("biz_res") : null;
                    if (biz_res != null && biz_res.has("couponsend_ntfymsg")) {
                        JSONArray msgs = biz_res.getJSONArray("couponsend_ntfymsg");
                        if (msgs != null && msgs.length() > 0) {
                            ArrayList<MessageForTxtFile> messages = new ArrayList<>();
                            for (int i = 0; i < msgs.length(); i++) {
                                JSONObject obj = msgs.getJSONObject(i);
                                MessageForTxtFile msg = new MessageForTxtFile();
                                // Each field is read with `getString`, which throws on a missing
                                // key. A single incomplete message therefore ends the parse in the
                                // catch block and no message list is set.
                                msg.setTime(obj.getString("sendTime"));
                                msg.messageId = obj.getString("msgId");
                                msg.from = obj.getString("sender");
                                msg.to = obj.getString("receiver");
                                msg.body = obj.getString("body");
                                messages.add(msg);
                            }
                            // The messages are sorted by the natural ordering of
                            // `MessageForTxtFile` before they are handed over. Reply order is not
                            // kept.
                            Collections.sort(messages);
                            result.setDataList(messages);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * Lists coupons whose notification target matches the query. Account type "0" is always sent;
     * each other filter is added only when it is non-empty.
     */
    public ApiResult queryCouponsByRecv(CouponQuery query) {
        ApiResult result = new ApiResult();
        try {
            String version = getApiVersion();
            JSONObject req = buildRequest(version, "query_coupon_by_ntfyrecv", query.platCode);
            req.put("oncon_account_type", "0");
            if (!TextUtils.isEmpty(query.enterCode)) {
                req.put("oncon_enter_code", query.enterCode);
            }
            if (!TextUtils.isEmpty(query.couponStatus)) {
                req.put("coupon_status", query.couponStatus);
            }
            if (!TextUtils.isEmpty(query.startTime)) {
                req.put("starttime", query.startTime);
            }
            if (!TextUtils.isEmpty(query.endTime)) {
                req.put("endtime", query.endTime);
            }
            if (!TextUtils.isEmpty(query.couponSender)) {
                req.put("coupon_sender", query.couponSender);
            }

            // The receiver filter is a JSON array that always has at least one entry, built from
            // `query.toType` and `query.toId`.
            JSONArray coupon_ntfy_recv = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("to_type", query.toType);
            obj.put("to_id", query.toId);
            coupon_ntfy_recv.put(obj);
            // For target type "0", a second entry with the same type and the current username is
            // added. For example, toType "0" and toId "g1" send [{to_type "0", to_id "g1"},
            // {to_type "0", to_id <current user>}]. Other types send one entry.
            if ("0".equals(query.toType)) {
                obj = new JSONObject();
                obj.put("to_type", query.toType);
                obj.put("to_id", UserSession.getInstance().getUsername());
                coupon_ntfy_recv.put(obj);
            }
            req.put("coupon_ntfy_recv", coupon_ntfy_recv);

            result = requestJson(ApiConstants.PLAT_SERVICE, "query_coupon_by_ntfyrecv", version, req);
            JSONObject jsonObject = (JSONObject) result.getData();
            // The data becomes a `List<BankCardInfo>` only when `coupon_list` is present.
            // Otherwise it stays the reply `JSONObject`, so callers must check its type.
            if (jsonObject != null && jsonObject.has("coupon_list")) {
                JSONArray coupon_list = jsonObject.getJSONArray("coupon_list");
                List<BankCardInfo> couponList = new ArrayList<>();

                if (coupon_list != null) {
                    for (int i = 0; i < coupon_list.length(); i++) {
                        JSONObject couponObj = coupon_list.getJSONObject(i);
                        BankCardInfo couponInfo = new BankCardInfo();
                        couponInfo.couponId = couponObj.has("couponid") ? couponObj.getString("couponid") : "";
                        couponInfo.couponSender = couponObj.has("coupon_sender") ? couponObj.getString("coupon_sender") : "";
                        couponInfo.platCode = couponObj.has("plat_code") ? couponObj.getString("plat_code") : "";
                        couponInfo.sendTime = couponObj.has("send_time") ? couponObj.getString("send_time") : "";
                        couponInfo.expireTime = couponObj.has("expire_time") ? couponObj.getString("expire_time") : "";
                        couponInfo.couponStatus = couponObj.has("coupon_status") ? couponObj.getString("coupon_status") : "";
                        couponInfo.title = couponObj.has("title") ? couponObj.getString("title") : "";
                        couponInfo.wishing = couponObj.has("wishing") ? couponObj.getString("wishing") : "";
                        couponInfo.sysAlert = couponObj.has("sys_alert") ? couponObj.getString("sys_alert") : "";
                        couponInfo.totalAmount = couponObj.has("total_amount") ? couponObj.getString("total_amount") : "";
                        couponInfo.totalNum = couponObj.has("total_num") ? couponObj.getString("total_num") : "";
                        couponInfo.ntfyRecvType = couponObj.has("ntfy_recv_type") ? couponObj.getString("ntfy_recv_type") : "";
                        couponInfo.couponType = couponObj.has("coupon_type") ? couponObj.getString("coupon_type") : "";

                        // The receiver string is comma-separated, and empty pieces are dropped.
                        // For example, "a,,b" yields ["a", "b"], and "" leaves `couponRecvList`
                        // untouched.
                        String couponRecv = couponObj.has("coupon_recv") ? couponObj.getString("coupon_recv") : "";
                        if (!TextUtils.isEmpty(couponRecv)) {
                            String[] couponRecvArr = couponRecv.split(",");
                            if (couponRecvArr != null && couponRecvArr.length > 0) {
                                for (String coupon_recv : couponRecvArr) {
                                    if (!TextUtils.isEmpty(coupon_recv)) {
                                        couponInfo.couponRecvList.add(coupon_recv);
                                    }
                                }
                            }
                        }
                        couponList.add(couponInfo);
                    }
                    result.setData(couponList);
                }
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    public ApiResult queryCouponDetail(BankCardInfo bankCardInfo) {
        // Delegates with `QUERY_TYPE_DEFAULT`; `disburseCoupon` sends `QUERY_TYPE_DISBURSE`
        // instead.
        return queryCouponDetailByType(bankCardInfo, BankCardInfo.QUERY_TYPE_DEFAULT);
    }

    @Override
    public JSONObject buildFullRequest(String version, String type) {
        // Passes "" as the platform code, so every request built here gets "ALIPAY".
        return buildRequest(version, type, "");
    }

    /**
     * Fetches one coupon's state by `couponId` and platform code and writes it into the passed
     * `bankCardInfo`. The returned result still carries the raw reply data.
     */
    public ApiResult queryCouponDetailByType(BankCardInfo bankCardInfo, String queryType) {
        ApiResult result = new ApiResult();
        try {
            String version = getApiVersion();
            String type = AppSettings.useFormalApi ? "query_coupon_detail" : "query_coupon_detail_test";
            JSONObject req = buildRequest(version, type, bankCardInfo.platCode);
            req.put("couponid", bankCardInfo.couponId);
            req.put("query_type", queryType);
            result = requestJson(ApiConstants.PLAT_SERVICE, type, version, req);
            JSONObject jsonObject = (JSONObject) result.getData();
            if (jsonObject != null) {
                bankCardInfo.sendTime = jsonObject.has("send_time") ? jsonObject.getString("send_time") : "";
                bankCardInfo.expireTime = jsonObject.has("expire_time") ? jsonObject.getString("expire_time") : "";
                // `title`, `wishing` and `sysAlert` are filled from the reply only when the local
                // value is empty, so text already on the object wins. All other fields are
                // overwritten, and a missing key gives "".
                bankCardInfo.title = TextUtils.isEmpty(bankCardInfo.title) ?
                        jsonObject.has("title") ? jsonObject.getString("title") : "" : bankCardInfo.title;
                bankCardInfo.wishing = TextUtils.isEmpty(bankCardInfo.wishing) ?
                        jsonObject.has("wishing") ? jsonObject.getString("wishing") : "" : bankCardInfo.wishing;
                bankCardInfo.sysAlert = TextUtils.isEmpty(bankCardInfo.sysAlert) ?
                        jsonObject.has("sys_alert") ? jsonObject.getString("sys_alert") : "" : bankCardInfo.sysAlert;
                bankCardInfo.totalAmount = jsonObject.has("total_amount") ? jsonObject.getString("total_amount") : "";
                bankCardInfo.totalNum = jsonObject.has("total_num") ? jsonObject.getString("total_num") : "";
                bankCardInfo.payNum = jsonObject.has("pay_num") ? jsonObject.getString("pay_num") : "";
                bankCardInfo.payCostTime = jsonObject.has("pay_cost_time") ? jsonObject.getString("pay_cost_time") : "";
                bankCardInfo.payAmount = jsonObject.has("pay_amount") ? jsonObject.getString("pay_amount") : "";
                bankCardInfo.payStatus = jsonObject.has("pay_status") ? jsonObject.getString("pay_status") : "";
                bankCardInfo.payTime = jsonObject.has("pay_time") ? jsonObject.getString("pay_time") : "";
                bankCardInfo.couponStatus = jsonObject.has("coupon_status") ? jsonObject.getString("coupon_status") : "";

                JSONArray payTo = jsonObject.has("payto") ? jsonObject.getJSONArray("payto") : null;
                // As in `disburseCoupon`, the pay list is rebuilt from scratch each call and is
                // left empty when "payto" is absent.
                bankCardInfo.payList.clear();
                if (payTo != null) {
                    for (int i = 0; i < payTo.length(); i++) {
                        JSONObject object = payTo.getJSONObject(i);
                        PayTo payObj = new PayTo();
                        payObj.userId = object.has("userid") ? object.getString("userid") : "";
                        payObj.amount = object.has("amount") ? object.getString("amount") : "";
                        payObj.payTime = object.has("pay_time") ? object.getString("pay_time") : "";
                        payObj.payStatus = object.has("pay_status") ? object.getString("pay_status") : "";
                        bankCardInfo.payList.add(payObj);
                    }
                }

            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * Fetches one page (`num`) of the user's coupons. `queryType` "2" reads the received keys; any
     * other value reads the sent keys.
     */
    public ApiResult queryMyCoupons(String queryType, String num) {
        ApiResult result = new ApiResult();
        try {
            String version = getApiVersion();
            JSONObject req = buildFullRequest(version, "query_my_coupon");
            req.put("query_type", queryType);
            req.put("page_num", num);
            result = requestJson(ApiConstants.PLAT_SERVICE, "query_my_coupon", version, req);
            JSONObject jsonObject = (JSONObject) result.getData();
            if (jsonObject != null) {
                // `count` and `money` are the totals reported for the chosen direction, kept as
                // the strings the server sent.
                PacketPage listResult = new PacketPage();
                JSONArray coupons = null;
                if ("2".equals(queryType)) {
                    coupons = jsonObject.has("coupon_received") ? jsonObject.getJSONArray("coupon_received") : null;
                    listResult.count = jsonObject.has("coupon_total_received") ?
                            jsonObject.getString("coupon_total_received") : "";
                    listResult.money = jsonObject.has("coupon_total_received_amount") ?
                            jsonObject.getString("coupon_total_received_amount") : "";
                } else {
                    coupons = jsonObject.has("coupon_send") ? jsonObject.getJSONArray("coupon_send") : null;
                    listResult.count = jsonObject.has("coupon_total_send") ?
                            jsonObject.getString("coupon_total_send") : "";
                    listResult.money = jsonObject.has("coupon_total_send_amount") ?
                            jsonObject.getString("coupon_total_send_amount") : "";
                }
                // The data becomes the `PacketPage` only when the chosen array exists. Otherwise
                // it stays the reply `JSONObject` and the totals read above are dropped.
                if (coupons != null) {
                    for (int i = 0; i < coupons.length(); i++) {
                        JSONObject object = coupons.getJSONObject(i);
                        BankCardInfo couponInfo = new BankCardInfo();
                        // Received entries carry this user's pay amount and pay status. Sent
                        // entries carry the paid count, total count and total amount. Fields that
                        // do not apply to the direction stay at the defaults of a new
                        // `BankCardInfo`.
                        if ("2".equals(queryType)) {
                            couponInfo.couponId = object.has("couponid") ? object.getString("couponid") : "";
                            couponInfo.couponType = object.has("coupon_type") ? object.getString("coupon_type") : "";
                            couponInfo.couponSender = object.has("coupon_sender") ? object.getString("coupon_sender") : "";
                            couponInfo.payAmount = object.has("coupon_pay_amount") ? object.getString("coupon_pay_amount") : "";
                            couponInfo.payStatus = object.has("coupon_pay_status") ? object.getString("coupon_pay_status") : "";
                            couponInfo.sendTime = object.has("coupon_sendtime") ? object.getString("coupon_sendtime") : "";
                            couponInfo.title = object.has("title") ? object.getString("title") : "";
                        } else {
                            couponInfo.couponId = object.has("couponid") ? object.getString("couponid") : "";
                            couponInfo.couponType = object.has("coupon_type") ? object.getString("coupon_type") : "";
                            couponInfo.couponSender = object.has("coupon_sender") ? object.getString("coupon_sender") : "";
                            couponInfo.sendTime = object.has("coupon_sendtime") ? object.getString("coupon_sendtime") : "";
                            couponInfo.payNum = object.has("coupon_pay_num") ? object.getString("coupon_pay_num") : "";
                            couponInfo.totalNum = object.has("coupon_total_num") ? object.getString("coupon_total_num") : "";
                            couponInfo.totalAmount = object.has("coupon_total_amount") ? object.getString("coupon_total_amount") : "";
                            couponInfo.title = object.has("title") ? object.getString("title") : "";
                        }
                        listResult.items.add(couponInfo);
                    }

                    result.setData(listResult);
                }
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * 查询平台用户信息
     */
    public ApiResult queryOauthUserInfo() {
        // Uses version "1.0" and the default platform code. On code "0", the data becomes a
        // String[4] in fixed order: { user id, nickname, mobile, avatar }, with "" for each
        // missing key.
        ApiResult result = new ApiResult();
        try {
            JSONObject req = buildFullRequest("1.0", "query_oauth_userinfo");
            result = requestJson(ApiConstants.PLAT_SERVICE, "query_oauth_userinfo", "1.0", req);
            JSONObject jsonObject = (JSONObject) result.getData();
            if (jsonObject != null && "0".equals(result.getCode())) {
                String platUserId = jsonObject.has("plat_user_id") ? jsonObject.getString("plat_user_id") : "";
                String platUserName = jsonObject.has("plat_user_nickname") ? jsonObject.getString("plat_user_nickname") : "";
                String platUserMobile = jsonObject.has("plat_user_mobile") ? jsonObject.getString("plat_user_mobile") : "";
                String platUserAvatar = jsonObject.has("plat_user_avatar") ? jsonObject.getString("plat_user_avatar") : "";
                result.setData(new String[]{platUserId, platUserName, platUserMobile, platUserAvatar});
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }

    /**
     * 上报用户接入第三方开放授权信息
     */
    public ApiResult reportOauthUserInfo(String platUserId, String authCode, String signBizType) {
        // Reports a third-party authorization by sending the user id, auth code and sign type. On
        // code "0", the data becomes the same String[4] layout as `queryOauthUserInfo`. The id in
        // that array is the one the server returns, not the `platUserId` that was passed in.
        ApiResult result = new ApiResult();
        try {
            JSONObject req = buildFullRequest("1.0", "report_oauth_userinfo");
            req.put("plat_user_id", platUserId);
            req.put("auth_code", authCode);
            req.put("sign_biz_type", signBizType);
            result = requestJson(ApiConstants.PLAT_SERVICE, "report_oauth_userinfo", "1.0", req);
            JSONObject jsonObject = (JSONObject) result.getData();
            if (jsonObject != null && "0".equals(result.getCode())) {
                String platUserId2 = jsonObject.has("plat_user_id") ? jsonObject.getString("plat_user_id") : "";
                String platUserName = jsonObject.has("plat_user_nickname") ? jsonObject.getString("plat_user_nickname") : "";
                String platUserMobile = jsonObject.has("plat_user_mobile") ? jsonObject.getString("plat_user_mobile") : "";
                String platUserAvatar = jsonObject.has("plat_user_avatar") ? jsonObject.getString("plat_user_avatar") : "";
                result.setData(new String[]{platUserId2, platUserName, platUserMobile, platUserAvatar});
            }
        } catch (Exception e) {
            Log.logError(e);
        }
        return result;
    }
}

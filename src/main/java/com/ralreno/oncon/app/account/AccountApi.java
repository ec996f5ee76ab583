/*
 * Wraps the account-related server calls. Each method builds the shared request envelope with
 * buildBasicRequest for a method name and version, adds its own fields, and posts it with
 * requestJson to ApiConstants.serverUrl under the same name and version. Some calls then reshape
 * the returned data. Methods return only after requestJson returns, and exceptions are logged
 * rather than thrown, so callers check isSuccess on the ApiResult.
 */
package com.ralreno.oncon.app.account;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.SecretKeyStore;
import com.ralreno.oncon.data.AccountAuthAddressData;
import com.ralreno.oncon.data.AccountAuthResultData;

import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkClient;
import unnamed.UserSession;

public class AccountApi extends NetworkClient {

    public AccountApi(Context context) {
        super(context);
    }

    //[验证身份-授权认证]获取h5授权认证地址
    public ApiResult verifyRealName(String realName,String idCardNum) {
        // This default is returned as is when buildBasicRequest or requestJson throws. If only the
        // parsing below fails, the server's result is returned with its raw JSONObject data.
        ApiResult data = new ApiResult();
        try {
            JSONObject jsonObject = buildBasicRequest("1.0", "getUserSafetyAuthUrl");
			jsonObject.put("appId",context.getPackageName());
            jsonObject.put("realName",realName);
            jsonObject.put("idCardNum",idCardNum);
            jsonObject.put("userUUID", UserSession.getInstance().getUuid());
            data = requestJson(ApiConstants.serverUrl, "getUserSafetyAuthUrl", "1.0", jsonObject);
            if (data.isSuccess()) {
                AccountAuthAddressData addressData = new AccountAuthAddressData();
                // The success payload must hold a nested "data" object; its fields become an
                // AccountAuthAddressData that replaces the raw JSON.
                addressData.parseFromJson(((JSONObject)data.getData()).getJSONObject("data"));
                data.setData(addressData);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }

    public ApiResult getRegStatus(String phone) {
        ApiResult data = new ApiResult();
        try {
            JSONObject jsonObject = buildBasicRequest("1.0", "get_reg_status");
            jsonObject.put("mobile", phone);
            data = requestJson(ApiConstants.serverUrl, "get_reg_status", "1.0", jsonObject);
            if (data.isSuccess()) {
                // A non-object payload, including null, is returned untouched.
                if (!(data.getData() instanceof JSONObject)) {
                    return data;
                }
                JSONObject dataobj = (JSONObject)data.getData();
                if(dataobj != null){
                    if(dataobj.has("reg_status")){
                        // On success the data becomes just the reg_status string. If the key is
                        // absent the whole JSONObject stays as data, so callers must handle both
                        // types.
                        data.setData(dataobj.getString("reg_status"));
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }

    public ApiResult queryAccount(String phone) {
        ApiResult data = new ApiResult();
        try {
            // Same method name as getRegStatus but version 3.0, whose reply nests the fields one
            // level deeper under "data".
            JSONObject jsonObject = buildBasicRequest("3.0", "get_reg_status");
            jsonObject.put("mobile", phone);
            data = requestJson(ApiConstants.serverUrl, "get_reg_status", "3.0", jsonObject);
            if (data.isSuccess()) {
                if (!(data.getData() instanceof JSONObject)) {
                    return data;
                }
                JSONObject dataobj = (JSONObject)data.getData();
                if(dataobj != null){
                    if(dataobj.has("data")){
                        JSONObject dataobj2 = dataobj.getJSONObject("data");
                        if(dataobj2 != null){
                            if(dataobj2.has("regStatus")){
                                // regStatus replaces the data and tip goes to setTip; either may
                                // be missing, which leaves the earlier value in place.
                                data.setData(dataobj2.getString("regStatus"));
                            }
                            if(dataobj2.has("tip")){
                                data.setTip(dataobj2.getString("tip"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }

    public ApiResult findPassword(String username,String password,String verfyCode){
        ApiResult data = new ApiResult();
        try {
            JSONObject request = buildBasicRequest("3.0", "m1_contact_findPwd");
            request.put("username",username);
            // The password is sent encrypted by SecretKeyStore, and encryptType names the
            // aesbase64 encoding alongside it.
            request.put("password", SecretKeyStore.encrypt(password));
            request.put("encryptType", "aesbase64");
            // verify_code is left out entirely when the code is null or empty, rather than sent
            // blank.
            if(!TextUtils.isEmpty(verfyCode)){
                request.put("verify_code",verfyCode);
            }
            request.put("appid",context.getPackageName());

            // res is built by MessageUtils.buildDeviceAppKey from the application instance, not
            // from this client's context.
            request.put("res", MessageUtils.buildDeviceAppKey(MyApplication.getInstance()));
            data = requestJson(ApiConstants.serverUrl, "m1_contact_findPwd", "3.0", request);
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }

    //手机注销解绑
    public ApiResult unregister(String mobile,String verCode) {
        ApiResult data = new ApiResult();
        try {
            JSONObject request = buildBasicRequest("1.0", "m1_contact_unregister");
            // The mobile number doubles as the username for this call.
            request.put("username", mobile);

            request.put("verifyCode",verCode);
            request.put("appId",context.getPackageName());

            data = requestJson(ApiConstants.serverUrl, "m1_contact_unregister", "1.0", request);
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }

    public ApiResult updateMobile(String mobile,String verCode,String newMobile) {
        ApiResult data = new ApiResult();
        try {
            JSONObject request = buildBasicRequest("2.0", "m1_contact_update_mobile");
            // username is the current mobile and mobile is the new one; forceFlag is always true
            // and userType is fixed at "2".
            request.put("username", mobile);
            request.put("userType", "2");
            request.put("mobile",newMobile);
            request.put("verCode",verCode);
            request.put("forceFlag",true);
            request.put("appId",context.getPackageName());

            data = requestJson(ApiConstants.serverUrl, "m1_contact_update_mobile", "2.0", request);
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }

    //授权认证结果查询
    public ApiResult fetchAccountInfo(String bizId) {
        ApiResult data = new ApiResult();
        try {
            JSONObject jsonObject = buildBasicRequest("1.0", "queryUserSafetyAuthResult");
            jsonObject.put("appId",context.getPackageName());
            jsonObject.put("userUUID", UserSession.getInstance().getUuid());
            jsonObject.put("bizId",bizId);
            data = requestJson(ApiConstants.serverUrl, "queryUserSafetyAuthResult", "1.0", jsonObject);
            if (data.isSuccess()) {
                AccountAuthResultData resultData = new AccountAuthResultData();
                // Parsed the same way as verifyRealName: the "data" object becomes
                // AccountAuthResultData.
                resultData.parseFromJson(((JSONObject)data.getData()).getJSONObject("data"));
                data.setData(resultData);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }

    //账号身份核验：账号、手机号与姓名是否一致
    public ApiResult verifyIdentity(String accountId, String mobile, String name) {
        ApiResult data = new ApiResult();
        try {
            JSONObject request = buildBasicRequest("1.0", "m1_contact_verify_identity");
            request.put("accountId", accountId);
            request.put("mobile", mobile);
            request.put("name", name);
            request.put("appId", context.getPackageName());
            // The result is returned without reshaping, so its data is whatever the server sent.
            data = requestJson(ApiConstants.serverUrl, "m1_contact_verify_identity", "1.0", request);
        } catch (Exception e) {
            Log.error(e);
        }
        return data;
    }
}

/*
 * Client for the login and account requests of the server API. Most methods build a JSON request
 * with an inherited builder and add their own fields. They send it through requestJson to
 * ApiConstants.API_URL under the same type name, and when the reply holds a "data" object they
 * replace or add to the ApiResult data with a parsed model. Session values come from the
 * UserSession singleton, token calls write the received token state into the SessionStore
 * singleton, and some calls save values in the application settings. Most methods catch any
 * exception and return a result with code "1" instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.analytics.RequestLogger;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.user.UserInfo;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.SecretKeyStore;
import com.ralreno.oncon.data.LoginDevInfo;
import com.ralreno.oncon.data.LoginLiveTime;
import com.ralreno.oncon.data.QueryLoginStateData;

import java.util.Date;

import org.apache.commons.lang.RandomStringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginApi extends NetworkClient {
    /**
     * Request version for the methods that pass apiVersion (logout, device report, QR code and
     * login-state calls). The other methods send a fixed "1.0", so changing this field affects
     * only the former.
     */
    public String apiVersion = "1.0";
    
    public UserLoginApi(Context context) {
        super(context);
    }
    
    public ApiResult checkPasswordExpire(String username){
        ApiResult result = new ApiResult();
        try {
            // buildBasicRequest supplies the common fields; this call adds the user name, the
            // package name and the device app key.
            JSONObject json = buildBasicRequest("1.0", "check_userpwd_expire");
            json.put("username", username);
            json.put("appId", getAppPackageName());
            json.put("res", MessageUtils.getDeviceAppKey());
            // The result from requestJson replaces the fresh ApiResult. The catch's code "1"
            // therefore applies only when building or sending fails; otherwise the server's result
            // is returned unchanged.
            result = requestJson(ApiConstants.API_URL, "check_userpwd_expire", "1.0", json);
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }
    
    public ApiResult getToken() {
        // Check if token v3 is enabled
        if (AppSettings.useTokenV3) {
            // Generate random localid for token v3
            String localid = RandomStringUtils.random(36, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789");
            // The 36-character id, drawn from 62 letters and digits, is stored on the SessionStore
            // singleton before requestTokenV3 runs. Each getToken call with v3 enabled replaces it
            // with a new one.
            SessionStore.getInstance().localId = localid;
            return requestTokenV3();
        } else {
            return requestTokenV2();
        }
    }
    
    /**
     * Request token v2
     */
    public ApiResult requestTokenV2() {
        ApiResult r = new ApiResult();
        
        RequestLogger logger = new RequestLogger();
        try {
            String append = "";
            // The v2 request carries no extra data: append is empty and is used both for the URL
            // and the log entry, and the POST below sends an empty body with a 3000 ms timeout.
            String url = buildRequestUrl(ApiConstants.TOKEN_URL_V2, "client_credential", "2.0", append);
            logger.logRequest("client_credential", url, append);
            
            String result = postTextWithTimeout(url, "", 3000, "application/x-www-form-urlencoded;charset=UTF-8");
            JSONObject resultJson = new JSONObject(result);
            // The raw reply JSON is kept as payload before the error check, so callers can read it
            // on both the error and the success path. A reply that is not JSON throws and ends in
            // code "1".
            r.setPayload(resultJson);
            String errcode = resultJson.optString("errcode");
            // A non-empty errcode marks failure and becomes the result code, with errmsg as the
            // message. For 41009 the message is wrapped in the localized session_invalid_time text
            // and written back into the payload JSON, so payload and message agree.
            if (!TextUtils.isEmpty(errcode)) {
                r.setCode(errcode);
                String errmsg = resultJson.optString("errmsg");
                if ("41009".equals(errcode)) {
                    errmsg = context.getString(R.string.session_invalid_time, errmsg);
                    resultJson.put("errmsg", errmsg);
                    r.setMessage(errmsg);
                } else {
                    r.setMessage(errmsg);
                }
            } else {
                // Without errcode the call counts as success: the SessionStore singleton is
                // updated from the reply and returned as data.
                r.setCode("0");
                SessionStore store = SessionStore.getInstance();
                store.updateFromJson(resultJson);
                r.setData(store);
            }
            logger.logResponse(result, "");
        } catch (Exception e) {
            // Network, parse or store failures give code "1", and the exception message is logged
            // as the response error.
            r.setCode("1");
            logger.logResponse("", e.getMessage());
        }
        
        return r;
    }
    
    /**
     * Request token v3 with encrypted security
     */
    public ApiResult requestTokenV3() {
        ApiResult r = new ApiResult();
        
        RequestLogger logger = new RequestLogger();
        try {
            // Build business parameters
            JSONObject bizParams = new JSONObject();
            
            // 1. client_secret: SDK key
            bizParams.put("client_secret", getEncryptKey());
            
            // 2. is_customized: default to true
            bizParams.put("is_customized", true);
            
            // 3. signature_code: device signature code
            bizParams.put("signature_code", String.valueOf(DeviceUtils.getDeviceIdentifier().hashCode()));
            
            // Body format: a fixed key prefix, a colon, then the Base64 of the business JSON
            // encrypted by AesCipher under getSignKey(). signature_code above is the decimal
            // String.hashCode of the device identifier, so it can be negative.
            String payload = "YOUR_APP_KEY:" + Base64Utils.encodeBase64(AesCipher.encrypt(bizParams.toString().getBytes(), getSignKey()));

            // The same encrypted payload fills the URL template and is also sent as the text/plain
            // POST body.
            String url = fillUrlTemplate(ApiConstants.TOKEN_URL_V3, "client_credential", "3.0", payload, "", "");
            logger.logRequest("client_credential", url, payload);
            String result = postTextWithTimeout(url, payload, 3000, "text/plain;charset=UTF-8");
            JSONObject datas = new JSONObject(result);
            // Unlike v2, no errcode is checked here. Any reply that parses as JSON sets code "0"
            // and is applied to the SessionStore.
            r.setCode("0");
            r.setPayload(datas);
            
            SessionStore store = SessionStore.getInstance();
            store.updateFromJson(datas);
            r.setData(store);
            logger.logResponse(result, "");
        } catch (Exception e) {
            r.setCode("1");
            logger.logResponse("", e.getMessage());
        }
        
        return r;
    }
    
    
    public ApiResult getUserAuthCode(String guid, String corpId){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildBasicRequest("1.0", "getUserAuthCode");
            json.put("guid", guid);
            json.put("corpId", corpId);
            result = requestJson(ApiConstants.API_URL, "getUserAuthCode", "1.0", json);
            
            // When the data is a JSON object, it is replaced by the string data.code, or by ""
            // when that key is absent. A missing "data" object throws JSONException, and the catch
            // then sets code "1" over the code requestJson gave.
            if(result.getData() instanceof JSONObject){
                JSONObject dataJson = ((JSONObject) result.getData()).getJSONObject("data");
                String code = dataJson.has("code") ? dataJson.getString("code") : "";
                result.setData(code);
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    /**
     * 根据用户名获取用户信息
     */
    public ApiResult getUserByUsername(String username, String userType){
        ApiResult result = new ApiResult();
        try {
            // An empty or null username returns at once with status "1" and a message and sends no
            // request. This path sets status rather than code.
            if(TextUtils.isEmpty(username)){
                result.setStatus("1");
                result.setMessage("username is empty");
                return result;
            }
            
            JSONObject json = buildFullRequest("1.0", "getUserByUsername");
            json.put("username", username);
            json.put("userType", userType);
            json.put("appId", getAppPackageName());
            result = requestJson(ApiConstants.API_URL, "getUserByUsername", "1.0", json);

            // On success the "data" object becomes a UserInfo; if it is missing, the raw reply
            // JSON stays as data.
            if(result.isSuccess()){
                if(result.getData() instanceof JSONObject){
                    JSONObject dataJson = ((JSONObject) result.getData()).optJSONObject("data");
                    if(dataJson!=null){
                    		UserInfo user = new UserInfo();
                    		user.fromJson(dataJson);
                        result.setData(user);
                    }
                }
            }
        } catch (Exception e) {
            // Unlike most methods here, exceptions are only logged, and the result keeps whatever
            // requestJson returned.
            com.ralreno.core.util.Log.error(e);
        }

        return result;
    }
    
    public ApiResult getUserSafetyAuth(String userUUID){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildBasicRequest("1.0", "getUserSafetyAuth");
            json.put("userUUID", userUUID);
            json.put("appId", context.getPackageName());
            result = requestJson(ApiConstants.API_URL, "getUserSafetyAuth", "1.0", json);
            
            if(result.isSuccess()){
                if(result.getData() instanceof JSONObject){
                    // data is parsed into UserSafetyAuth only when the key exists and holds a JSON
                    // object; otherwise the raw reply stays as data.
                    if(((JSONObject) result.getData()).has("data")&&((JSONObject) result.getData()).get("data") instanceof JSONObject){
                        UserSafetyAuth userSafetyAuth = new UserSafetyAuth();
                        userSafetyAuth.parseJson(((JSONObject) result.getData()).getJSONObject("data"));
                        result.setData(userSafetyAuth);
                    }
                }
            }
            
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    public ApiResult queryAuthByUserId(String userUUID) {
        // Alias that sends the same getUserSafetyAuth request by user id.
        return getUserSafetyAuth(userUUID);
    }

    public ApiResult queryAuthByMobile(String mobile){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildBasicRequest("1.0", "getUserSafetyAuthByMobile");
            json.put("mobile", mobile);
            json.put("appId", context.getPackageName());
            result = requestJson(ApiConstants.API_URL, "getUserSafetyAuthByMobile", "1.0", json);
            
            if(result.isSuccess()){
                if(result.getData() instanceof JSONObject){
                    // Same parsing as getUserSafetyAuth, but the user is looked up by mobile
                    // number through the getUserSafetyAuthByMobile request.
                    if(((JSONObject) result.getData()).has("data")&&((JSONObject) result.getData()).get("data") instanceof JSONObject){
                        UserSafetyAuth userSafetyAuth = new UserSafetyAuth();
                        userSafetyAuth.parseJson(((JSONObject) result.getData()).getJSONObject("data"));
                        result.setData(userSafetyAuth);
                    }
                }
            }
            
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    /**
     * Asks the server for its clock ("time", in ms) and keeps the offset to the device clock for
     * request timestamps. The sync time is stored only on success.
     */
    public ApiResult syncServerTime() {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildBasicRequest("1.0", "get_server_time");
            // Taken before the request so that the round trip is bracketed by two device clock
            // readings.
            long sent = System.currentTimeMillis();
            result = requestJson(ApiConstants.API_URL, "get_server_time", "1.0", json);
            if (result.isSuccess() && result.getData() instanceof JSONObject) {
                // getLong throws if "time" is missing or not numeric; the catch then sets code
                // "1", and neither the offset nor the sync time changes.
                long serverTime = ((JSONObject) result.getData()).getLong("time");
                long now = System.currentTimeMillis();
                // The offset is the server time minus the midpoint of the send and receive times,
                // which treats the reply as stamped halfway through the round trip. Example: sent
                // 1000, now 1200, server time 5000 give a midpoint of 1100 and an offset of 3900.
                serverTimeOffset = serverTime - (sent + now) / 2;
                MyApplication.getInstance().settings.setServerTimeSyncTime(now);
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }

    public ApiResult getAppLiveTime(){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildBasicRequest("1.0", "get_app_livetime");
            json.put("appId", context.getPackageName());
            result = requestJson(ApiConstants.API_URL, "get_app_livetime", "1.0", json);
            
            // Any non-null data is cast to JSONObject and must hold a "data" object. A cast or
            // lookup failure ends in code "1" before any setting is written.
            if(result.getData()!=null){
                JSONObject dataJson = ((JSONObject) result.getData()).getJSONObject("data");
                
                LoginLiveTime liveTime = new LoginLiveTime();
                liveTime.parse(dataJson);
                // Live time and action type are saved to the application settings, together with
                // the current date as the refresh time, and the parsed LoginLiveTime is returned
                // as payload.
                MyApplication.getInstance().settings.setLoginLiveTime(liveTime.liveTime);
                MyApplication.getInstance().settings.setLoginActionType(liveTime.actionType);
                MyApplication.getInstance().settings.setFreshLoginLiveTime(new Date());
                result.setPayload(liveTime);
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    public ApiResult qrcodeLogin(QrCodeLoginData data){
        ApiResult result = new ApiResult();
        
        try {
            // Uses buildResourceRequest, as do the other QR code and login-state calls.
            JSONObject json = buildResourceRequest("1.0", "get_userlogin_qrcode_detail");
            json.put("qrcodeID", data.qrcodeId);
            result = requestJson(ApiConstants.API_URL, "get_userlogin_qrcode_detail", "1.0", json);
            if(result.isSuccess()){
                JSONObject resultJson = (JSONObject) result.getData();
                // The caller's QrCodeLoginData is filled in place from the "data" object. A
                // missing or JSON-null data leaves it untouched while the result still reports
                // success.
                if(resultJson.has("data")&&!resultJson.isNull("data")){
                    JSONObject dataJson = resultJson.getJSONObject("data");
                    data.parseJson(dataJson);
                }
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    /**
     * Builds the request by hand instead of through a builder and posts it with a 5000 ms timeout.
     * An empty reply, an unparseable one, or a missing or null status gives code "1"; otherwise
     * status becomes the code and desc, or "", the message.
     */
    public ApiResult logoutContact() {
        JSONObject json = new JSONObject();
        ApiResult apiResult = new ApiResult();
        try {
            json.put("version", apiVersion);
            json.put("id", generateRandomId());
            json.put("type", "m1_contact_logout");
            json.put("action", "request");
            json.put("onconUUID", UserSession.getInstance().getUuid());
            json.put("encryptType", "aesbase64");
            // The session password is encrypted by SecretKeyStore and Base64-encoded, matching the
            // encryptType value above.
            json.put("password", SecretKeyStore.encryptToBase64(UserSession.getInstance().getPassword()));
            json.put("appId", context.getPackageName());
            json.put("res", MessageUtils.buildDeviceAppKey(MyApplication.getInstance()));

            String result = postJsonRequestWithTimeout(ApiConstants.API_URL, "m1_contact_logout", apiVersion, json, 5000);
            if (StringUtils.isEmpty(result)) {
                apiResult.setCode("1");
            } else {
                JSONObject resultJson = JsonUtils.parseObject(result);
                if (resultJson != null) {
                    // In org.json, isNull is true both for an absent key and for a JSON null, so
                    // either case gives code "1".
                    if (resultJson.isNull("status")) {
                        apiResult.setCode("1");
                    } else {
                        apiResult.setCode(resultJson.getString("status"));
                        String desc = resultJson.has("desc") ? resultJson.getString("desc") : "";
                        apiResult.setMessage(desc);
                    }
                } else {
                    apiResult.setCode("1");
                }
            }

        } catch (JSONException e) {
        }
        // Only JSONException is caught here; when it occurs, the result keeps whatever code was
        // set before it.
        return apiResult;
    }
    
    /**
     * 登录设备信息上报协议
     */
    public ApiResult reportLoginDevice(){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildAndroidRequest(apiVersion, "m1_login_dev_report");
            json.put("username", UserSession.getInstance().getUsername());
            json.put("appid", context.getPackageName());
            
            result = requestJson(ApiConstants.API_URL, "m1_login_dev_report", apiVersion, json);
            
            // Any non-null data is treated as a JSON object with a "data" member. Each device
            // field defaults to "" when absent, and appId and username are filled locally rather
            // than from the reply.
            if(result.getData()!=null){
                JSONObject dataJson = ((JSONObject) result.getData()).getJSONObject("data");
                
                LoginDevInfo devInfo = new LoginDevInfo();
                devInfo.res = dataJson.has("res") ? dataJson.getString("res") : "";
                devInfo.devUUID = dataJson.has("devUUID") ? dataJson.getString("devUUID") : "";
                devInfo.devType = dataJson.has("devType") ? dataJson.getString("devType") : "";
                devInfo.devGID= dataJson.has("devGID") ? dataJson.getString("devGID") : "";
                devInfo.optime= dataJson.has("optime") ? dataJson.getString("optime") : "";
                devInfo.appId = context.getPackageName();
                devInfo.username= UserSession.getInstance().getUsername();
                result.setPayload(devInfo);
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    /**
     * 登录设备信息上报协议
     */
    public ApiResult reportLoginDeviceByUser(String username) {
        ApiResult result = new ApiResult();
        JSONObject json;
        try {
            // Unlike reportLoginDevice, this variant sends the device key, the device identifier
            // and the type "android" itself. It returns requestJson's result as it is and only
            // logs exceptions.
            json = buildAndroidRequest(apiVersion, "m1_login_dev_report");
            json.put("username", username);
            json.put("res", MessageUtils.buildDeviceAppKey(MyApplication.getInstance()));
            String devID = com.ralreno.core.util.DeviceUtils.getDeviceIdentifier();
            json.put("devUUID", devID);
            json.put("devType", "android");
            json.put("appid", context.getPackageName());

            result = requestJson(ApiConstants.API_URL, "m1_login_dev_report", apiVersion, json);
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
        return result;
    }
    
    /**
     * 扫描二维码登录信息上报
     */
    public ApiResult optQrcodeLogin(QrCodeLoginData data, String optType){
        ApiResult result = new ApiResult();

        try {
            JSONObject json = buildResourceRequest(apiVersion, "qrcodelogin_opt");
            json.put("qrcodeID", data.qrcodeId);
            json.put("onconUUID", UserSession.getInstance().getUuid());
            json.put("optType", optType);
            json.put("appId", getAppPackageName());
            // caseType, macAddress and loginGuid are sent only when non-empty, so blank values are
            // left out of the request.
            if(!TextUtils.isEmpty(data.caseType)){
                json.put("caseType", data.caseType);
            }
             if (!TextUtils.isEmpty(data.macAddress)){
                 // The macAddress value is sent under the key "macAddr".
                 json.put("macAddr", data.macAddress); 
            }
            if (!TextUtils.isEmpty(data.loginGuid)){
                json.put("loginGuid", data.loginGuid); 
           }
            result = requestJson(ApiConstants.API_URL, "qrcodelogin_opt", apiVersion, json);
        } catch (Exception e) {
            result.setCode("1");
        }

        return result;
    }
    
    /**
     * 查询用户登录态
     */
    public ApiResult queryLoginState(){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildResourceRequest(apiVersion, "query_userlogin_state");
            json.put("onconUUID", UserSession.getInstance().getUuid());
            json.put("appId", context.getPackageName());
            result = requestJson(ApiConstants.API_URL, "query_userlogin_state", apiVersion, json);
            
            if(result.getData()!=null){
                // Same pattern as reportLoginDevice: the "data" object is copied field by field
                // into QueryLoginStateData, with "" for absent keys and the local package name as
                // appId.
                JSONObject dataJson = ((JSONObject) result.getData()).getJSONObject("data");
                QueryLoginStateData loginStateData = new QueryLoginStateData();
                loginStateData.dtype = dataJson.has("dtype") ? dataJson.getString("dtype") : "";
                loginStateData.res = dataJson.has("res") ? dataJson.getString("res") : "";
                loginStateData.loginTime = dataJson.has("loginTime") ? dataJson.getString("loginTime") : "";
                loginStateData.ip = dataJson.has("ip") ? dataJson.getString("ip") : "";
                loginStateData.bizid = dataJson.has("bizid") ? dataJson.getString("bizid") : "";
                loginStateData.appId = context.getPackageName();
                result.setPayload(loginStateData);
            }
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    /**
     * 清除用户登录态
     */
    public ApiResult removeLoginState(){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildResourceRequest(apiVersion, "remove_userlogin_state");
            json.put("onconUUID", UserSession.getInstance().getUuid());
            json.put("appId", context.getPackageName());
            // Only the request outcome is returned; this method changes no local session state.
            result = requestJson(ApiConstants.API_URL, "remove_userlogin_state", apiVersion, json);
            
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }
    
    /**
     * 二维码扫描成功通知服务器的方法
     */
    public ApiResult updateQrcodeScanned(String qrcodeId){
        ApiResult result = new ApiResult();
        
        try {
        	JSONObject json = buildResourceRequest(apiVersion, "update_userlogin_qrcode_state");
            json.put("qrcodeID", qrcodeId);
            json.put("qrcodeState", "SCANED");
            result = requestJson(ApiConstants.API_URL, "update_userlogin_qrcode_state", apiVersion, json);
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    /**
     * 人脸识别
     */
    public ApiResult verifyUserFace(FaceVerifyParam faceVerifyParams){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildBasicRequest("1.0", "user_userface_verify");
            // The three face fields are copied from the parameter object as they are, and the user
            // comes from the current session, not from the parameter.
            json.put("faceVideo", faceVerifyParams.faceVideo);
            json.put("faceAction", faceVerifyParams.faceAction);
            json.put("faceImage", faceVerifyParams.faceImage);
            json.put("userUUID", UserSession.getInstance().getUuid());
            result = requestJson(ApiConstants.API_URL, "user_userface_verify", "1.0", json);
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }
    
    /**
     * 获取录入人脸识别后的参数
     */
    public ApiResult getUserFace(){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildBasicRequest("1.0", "userface_get");
            json.put("onconUUID", UserSession.getInstance().getUuid());
            json.put("appId", context.getPackageName());
            // Any reply data is returned unparsed for the caller to read.
            result = requestJson(ApiConstants.API_URL, "userface_get", "1.0", json);
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
    /**
     * 录入用户人脸信息
     */
    public ApiResult inputUserFace(String image){
        ApiResult result = new ApiResult();
        
        try {
            JSONObject json = buildBasicRequest("1.0", "userface_input");
            json.put("onconUUID", UserSession.getInstance().getUuid());
            json.put("encryptType", "aesbase64");
            // As in logoutContact, the password is encrypted and Base64-encoded. The image string
            // is sent as given, with its type declared as jpg.
            json.put("password", SecretKeyStore.encryptToBase64(UserSession.getInstance().getPassword()));
            json.put("appId", context.getPackageName());
            json.put("image", image);
            json.put("imageType", "jpg");
            result = requestJson(ApiConstants.API_URL, "userface_input", "1.0", json);
        } catch (Exception e) {
            result.setCode("1");
        }
        
        return result;
    }
    
}

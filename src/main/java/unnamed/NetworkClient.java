/*
 * Builds, signs, encrypts and sends the app's HTTP requests to its API and file servers, then
 * decrypts and parses the replies. A JSON request typically starts from one of the header
 * builders. encryptJsonBody or encryptBody then encodes the body, buildRequestUrl and
 * fillUrlTemplate produce the signed URL, postTextWithHeaders carries it, and parseResponse turns
 * the reply into an ApiResult, with a RequestEvent reported to AnalyticsAgent around the exchange.
 * Keys come from ServiceManager and SessionStore, tokens from DataSyncManager and switches from
 * AppSettings, all read at call time. Uploads and downloads open their own HttpURLConnection,
 * while other posts share the instance's httpClient, whose error message and response code
 * parseResponse reads, so it belongs right after the post on the same instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.analytics.RequestEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.ConnectionMonitor;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.IvCryptoUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.json.JSONObject;

/**
 * One instance per caller context; the static helpers build and sign URLs, while instance methods
 * perform network calls through the shared httpClient.
 */
public class NetworkClient {

    private static final String logTag = "NetIF";
    protected Context context;
    /**
     * Shared by every post made through this instance; parseResponse later reads its error message
     * and response code to describe replies that are empty or not JSON.
     */
    protected HttpPostClient httpClient;

    /**
     * context serves the connectivity checks, the package manager lookup in getAppVersion and the
     * token-invalid broadcast.
     */
    public NetworkClient(Context context) {
        this.context = context;
        this.httpClient = new HttpPostClient();
    }

    /**
     * Read from ServiceManager on every call, so a key replaced there applies to the next request
     * built.
     */
    public static String getSecretKey() {
        return ServiceManager.getInstance().secretKey;
    }

    public static String getSignKey() {
        return ServiceManager.getInstance().signKey;
    }

    /**
     * Returns the server-wide key unless AppSettings.useSessionEncryptKey is set and SessionStore
     * holds a non-empty key, in which case the session key wins; an empty session key falls back
     * to the server-wide one.
     */
    public static String getEncryptKey() {
        String encryptKey = ServiceManager.getInstance().encryptKey;
        if (AppSettings.useSessionEncryptKey) {
            encryptKey = TextUtils.isEmpty(SessionStore.getInstance().encryptKey) ? ServiceManager.getInstance().encryptKey : SessionStore.getInstance().encryptKey;
        }
        return encryptKey;
    }

    /**
     * Ignores any session key; buildDownloadSignature signs with it, so file signatures stay on
     * the server-wide key even when getEncryptKey switches.
     */
    public static String getDefaultEncryptKey() {
        return ServiceManager.getInstance().encryptKey;
    }

    /**
     * With proxyDownload set, the whole url goes into a signed proxy URL; otherwise its first 11
     * characters are dropped and the rest is appended to the download base, so url must be at
     * least 11 characters long there.
     */
    public static String buildDownloadUrl(String url) {
        return AppSettings.proxyDownload ? buildProxyUrl(FastdfsHttp.DOWNLOAD_URL, url) : FastdfsHttp.DOWNLOAD_URL + url.substring(11);
    }

    /**
     * Same choice as buildDownloadUrl but switched by secureApi and with a caller-given base;
     * downloadFile uses it with the download base.
     */
    public static String buildFullUrl(String url, String fastUrl) {
        return AppSettings.secureApi ? buildProxyUrl(url, fastUrl) : url + fastUrl.substring(11);
    }

    /**
     * The first 16 characters of the current encrypt key, used by both CryptoUtil and IvCryptoUtil
     * in encryptBody and decryptResponse, so a session key change alters it for requests and
     * replies alike.
     */
    public static String getCipherKey() {
        String key = getEncryptKey();
        return key.substring(0, 16);
    }

    /**
     * The six random digits are appended to the pattern itself; as non-letters they pass through
     * the formatter as literal text, giving 17 date-time digits followed by 6 random digits, 23
     * characters in all. Used as flow_id in signed URLs.
     */
    public static String generateRequestId() {
        return DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS" + RandomStringUtils.randomNumeric(6));
    }

    /**
     * A null uuid becomes ""; an empty result also notifies UserStateController, but the empty
     * string is still returned to the caller.
     */
    public static String getUserSessionId() {
        String sessionId = StringUtils.nullToEmpty(UserSession.getInstance().getUuid());
        if (TextUtils.isEmpty(sessionId)) {
            com.ralreno.oncon.controller.UserStateController.onUserMissing();
        }
        return sessionId;
    }

    /**
     * Supplies the appid/appId values placed in user and upload signatures and the package looked
     * up by getAppVersion.
     */
    public static String getAppPackageName() {
        return MyApplication.getInstance().getPackageName();
    }

    public static String generateRandomId() {
        // 100000 ~ 999998
        int id = new Random().nextInt(899999) + 100000;
        return id + "";
    }

    /**
     * grantType picks the fields that get signed: "client_credential" (any case) signs client_id,
     * grant_type, ts and, when non-empty, client_secret and signature_code; any other type signs
     * access_token, client_id, flow_id and ts. SignUtils signs the map with the current encrypt
     * key and salt, and any Throwable yields "". fillUrlTemplate passes the posted body as salt,
     * tying the signature to that body.
     */
    public static String buildSignature(String grantType, String clientSecret, String signatureCode, String flowId, String ts, String salt) {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            if ("client_credential".equalsIgnoreCase(grantType)) {
                hashMap.put("client_id", getClientId());
                if (!TextUtils.isEmpty(clientSecret)) {
                    hashMap.put("client_secret", clientSecret);
                }
                hashMap.put("grant_type", grantType);
                if (!TextUtils.isEmpty(signatureCode)) {
                    hashMap.put("signature_code", signatureCode);
                }
                hashMap.put("ts", ts);
            } else {
                hashMap.put("access_token", DataSyncManager.getInstance().getAccessToken());
                hashMap.put("client_id", getClientId());
                hashMap.put("flow_id", flowId);
                hashMap.put("ts", ts);
            }

            return SignUtils.sign(hashMap, getEncryptKey(), salt);
        } catch (Throwable e) {
            Log.error(logTag, e);
        }
        return "";
    }

    /**
     * Signs client_id, flow_id, ts and the file access token with the default encrypt key;
     * buildProxyUrl passes the slash-prefixed file path as salt. Unlike buildSignature it has no
     * catch, so a failure inside propagates to the caller.
     */
    public static String buildDownloadSignature(String flowId, String ts, String salt) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("client_id", getClientId());
        hashMap.put("flow_id", flowId);
        hashMap.put("ts", ts);
        hashMap.put("access_token", DataSyncManager.getInstance().getFileAccessToken());

        return SignUtils.sign(hashMap, getDefaultEncryptKey(), salt);
    }

    /**
     * Signs the given token and user name together with flow_id, the app package name, client_id
     * and ts, using the current encrypt key and an empty salt; any error yields "".
     */
    public static String buildUserSignature(String userName, String token, String flowId, String ts) {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("access_token", token);
            hashMap.put("flow_id", flowId);
            hashMap.put("appid", getAppPackageName());
            hashMap.put("client_id", getClientId());
            hashMap.put("username", userName);
            hashMap.put("ts", ts);

            return SignUtils.sign(hashMap, getEncryptKey(), "");
        } catch (Throwable e) {
            Log.error(logTag, e);
        }
        return "";
    }

    /**
     * The map holds the same values buildFileUploadUrl writes into the query, including the
     * constant type, action and biztype, because that method passes in exactly the id, app id,
     * uuid, version and derived file id it used; signed with the current encrypt key and an empty
     * salt.
     */
    public static String buildUploadSignature(String flowId, String ts, String fileName, String id, String packageName, String userUuid, String version) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("client_id", getClientId());
        hashMap.put("flow_id", flowId);
        hashMap.put("id", id);
        hashMap.put("version", version);
        hashMap.put("type", "fileproxy_upload");
        hashMap.put("action", "request");
        hashMap.put("biztype", "2");
        hashMap.put("appId", packageName);
        hashMap.put("onconUUID", userUuid);
        hashMap.put("fileNameOrId", fileName);
        hashMap.put("ts", ts);
        hashMap.put("access_token", DataSyncManager.getInstance().getAccessToken());

        return SignUtils.sign(hashMap, getEncryptKey(), "");
    }

    /** Server clock minus device clock, in ms, as the last server time sync found it. */
    public static volatile long serverTimeOffset;

    /**
     * Device time shifted by serverTimeOffset, as decimal milliseconds. Example: a device clock of
     * 1700 ms with an offset of -200 gives "1500".
     */
    public static String getTimestamp() {
        return (System.currentTimeMillis() + serverTimeOffset) + "";
    }

    /**
     * Sends the analytics event unless the parsed status is "44007"; a null result is still
     * reported.
     */
    private void reportResult(ApiResult result, RequestEvent requestReport) {
        if (result == null || !TextUtils.equals(result.getStatus(), "44007")) {
            AnalyticsAgent.report(requestReport);
        }
    }

    /**
     * The value that ends up as client_secret is the current encrypt key encrypted with the secret
     * key and Base64-encoded; it stays "" when either key is empty or encryption throws. The
     * device id is reduced to its String hashCode text for signature_code, and body, the
     * already-encrypted payload, only feeds the signature.
     */
    public static String buildRequestUrl(String apiUrl, String name, String version, String body) {
        String signature = "";
        try {
            String encryptKey = getEncryptKey();
            String secretKey = getSecretKey();
            if (!TextUtils.isEmpty(encryptKey) && !TextUtils.isEmpty(secretKey)) {
                byte[] encryptedKeyBytes = SecretKeyCipher.encrypt(encryptKey.getBytes(), secretKey);
                signature = Base64Utils.encode(encryptedKeyBytes);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return fillUrlTemplate(apiUrl, name, version, body, signature, String.valueOf(DeviceUtils.getDeviceId().hashCode()));
    }

    /**
     * 目前版本组装url逻辑，适用于app
     */
    public static String fillUrlTemplate(String apiUrl, String name, String ver, String body, String secretKey, String deviceId) {
        apiUrl = ApiConstants.resolveUrl(apiUrl);
        String result;
        // The version gets a leading "v", so ver "1.0" becomes "v1.0", and ${SECURITY} is always
        // filled with "true".
        String msg = apiUrl.replace("${NAME}", name)
                .replace("${VERSION}", "v" + ver)
                .replace("${SECURITY}", "true");
        // With secureApi off none of the signing placeholders are touched and the literal suffix
        // "YOUR_APP_KEY" is appended instead.
        if (AppSettings.secureApi) {
            String sign;
            result = msg.replace("${client_id}", NetworkClient.getClientId())
                    .replace("${grant_type}", name)
                    .replace("${client_secret}", URLEncoder.encode(secretKey))
                    .replace("${signature_code}", deviceId);
            // flow_id and ts are created once and used both in the query and in the signature;
            // creating them separately would make the signature disagree with the URL.
            String flow_id = NetworkClient.generateRequestId();
            String ts = NetworkClient.getTimestamp();
            result = result.replace("${flow_id}", flow_id)
                    .replace("${ts}", ts);

            // For "client_credential" the ${access_token} placeholder is left in place, matching
            // buildSignature, which signs no token for that type.
            if (!"client_credential".equalsIgnoreCase(name)) {
                result = result.replace("${access_token}", DataSyncManager.getInstance().getAccessToken());
            }

            // name serves as the grant type and the encrypted body as the salt.
            sign = NetworkClient.buildSignature(name, secretKey, deviceId, flow_id, ts, body);


            result = result.replace("${sign}", sign);
        } else {
            result = msg + "YOUR_APP_KEY";
        }
        return result;
    }

    /**
     * Appends a fixed signing query to proxyUrl + url and fills it in; the file access token is
     * used here, not the session access token.
     */
    public static String buildProxyUrl(String proxyUrl, String url) {
        String download = proxyUrl + url + "?client_id=${client_id}&flow_id=${flow_id}&ts=${ts}&access_token=${access_token}&sign=${sign}";
        download = download.replace("${client_id}", NetworkClient.getClientId());
        // The salt always starts with a slash: url "g1/a.png" is signed as "/g1/a.png", while the
        // URL itself keeps url as given.
        String fileId = url;
        if (!url.startsWith("/")) {
            fileId = "/" + url;
        }

        String flow_id = NetworkClient.generateRequestId();
        String ts = NetworkClient.getTimestamp();
        download = download.replace("${flow_id}", flow_id);
        download = download.replace("${ts}", ts);
        download = download.replace("${access_token}", DataSyncManager.getInstance().getFileAccessToken());
        String sign = NetworkClient.buildDownloadSignature(flow_id, ts, fileId);

        download = download.replace("${sign}", sign);
        return download;
    }

    /**
     * Unlike fillUrlTemplate it skips ApiConstants.resolveUrl and fills the signed upload query
     * whether or not secureApi is set; only the trailing suffix depends on that switch.
     */
    public static String buildFileUploadUrl(String apiUrl, String name, String ver, String fileNameOrId) {
        String msg = apiUrl.replace("${NAME}", name)
                .replace("${VERSION}", "v" + ver)
                .replace("${SECURITY}", "true");
        String result = msg.replace("${client_id}", NetworkClient.getClientId());

        String flow_id = NetworkClient.generateRequestId();
        String ts = NetworkClient.getTimestamp();
        result = result.replace("${flow_id}", flow_id);
        result = result.replace("${ts}", ts);

        String id = NetworkClient.generateRandomId();
        result = result.replace("${id}", id);
        result = result.replace("${version}", ver);
        result = result.replace("${type}", "fileproxy_upload");
        result = result.replace("${action}", "request");
        result = result.replace("${biztype}", "2");
        String appId = NetworkClient.getAppPackageName();
        result = result.replace("${appId}", appId);
        String userUuid = UserSession.getInstance().getUuid();
        result = result.replace("${onconUUID}", userUuid);
        String fileName = fileNameOrId;
        String fileId = "";
        // The name is split at its last dot and only the part before it is hashed: "report.pdf"
        // becomes the hash of "report" followed by ".pdf", "a.b.c" hashes "a.b" and keeps ".c",
        // and "README" becomes its bare hash. String.hashCode can be negative, giving a leading
        // minus sign.
        int dotIndex = fileNameOrId.lastIndexOf('.');
        if (dotIndex < 0) {
            fileName = fileNameOrId;
        } else {
            fileName = fileNameOrId.substring(0, dotIndex);
            fileId = fileNameOrId.substring(dotIndex);
        }
        fileId = fileName.hashCode() + fileId;
        result = result.replace("${fileNameOrId}", fileId);
        result = result.replace("${access_token}", DataSyncManager.getInstance().getAccessToken());
        // The signature receives the same id, appId, uuid, version and derived file id that went
        // into the query.
        String sign = NetworkClient.buildUploadSignature(flow_id, ts, fileId, id, appId, userUuid, ver);
        result = result.replace("${sign}", sign);
        if (!AppSettings.secureApi) {
            result = result + "YOUR_APP_KEY";
        }
        return result;
    }

    /**
     * Picks the decoder from the reply's prefix, each the counterpart of one branch of
     * encryptBody, and cuts the prefix off by its length (14 or 11 characters) before decoding.
     * Null becomes "". A reply with none of the prefixes is decoded with AppSettings.securityKey
     * only when the request URL contains "issecurity=true" and that key is set; otherwise it is
     * returned unchanged.
     */
    public static String decryptResponse(String requestUrl, String data) {
        String responseData = data;
        if (data == null) {
            responseData = "";
        } else if (data.startsWith("encryption1.0:")) {
            responseData = data.substring(14);
            responseData = CryptoUtil.decrypt(responseData, getCipherKey());
        } else if (data.startsWith("encryption2.0:")) {
            responseData = data.substring(14);
            // If the cipher throws, the error is logged and the caller gets the still-encoded text
            // with its prefix removed, not the original reply; the sign-key branch below behaves
            // the same.
            try {
                byte[] dec = SecretKeyCipher.decrypt(Base64Utils.decode(responseData), getSecretKey());
                responseData = new String(dec);
            } catch (Exception e) {
                Log.printError(e);
            }
        } else if (data.startsWith("Ec7lR6YTg2:")) {
            responseData = data.substring(11);
            String key = getCipherKey();
            // The cipher key is passed as both key arguments, as encryptBody does when encrypting.
            responseData = IvCryptoUtil.decrypt(responseData, key, key);
        } else if (data.startsWith("EWqG3w9I4v:")) {
            responseData = data.substring(11);
            try {
                byte[] dec = SignKeyCipher.decrypt(Base64Utils.decode(responseData), getSignKey());
                responseData = new String(dec);
            } catch (Exception e) {
                Log.printError(e);
            }
        } else if (!TextUtils.isEmpty(requestUrl) && requestUrl.indexOf("issecurity=true") != -1 && !TextUtils.isEmpty(AppSettings.securityKey)) {
            // 判断requestUrl 是否包含参数issecurity=true
            responseData = CryptoUtil.decrypt(data, AppSettings.securityKey);
        }
        return responseData;
    }

    /**
     * Returns the body unchanged when secureApi is off. Otherwise request types listed in
     * ServiceManager.secureTypes (any case) are encrypted with the sign-key or secret-key cipher,
     * chosen by useSignKeyCipher, and Base64-encoded; all other types use the 16-character cipher
     * key via IvCryptoUtil or CryptoUtil, chosen by useIvCipher. Every result carries a prefix
     * that decryptResponse cuts off.
     */
    public static String encryptBody(String requestType, String requestBody) {
        String encData = requestBody;
        if (AppSettings.secureApi) {
            try {
                String[] secureTypes = ServiceManager.secureTypes;
                boolean needSecurity = false;
                for (String item : secureTypes) {
                    if (item.equalsIgnoreCase(requestType)) {
                        needSecurity = true;
                        break;
                    }
                }
                if (needSecurity) {
                    if (AppSettings.useSignKeyCipher) {
                        byte[] enc = SignKeyCipher.encrypt(encData.getBytes(), NetworkClient.getSignKey());
                        encData = "EWqG3w9I4v:" + Base64Utils.encode(enc);
                    } else {
                        byte[] enc = SecretKeyCipher.encrypt(encData.getBytes(), NetworkClient.getSecretKey());
                        encData = "encryption2.0:" + Base64Utils.encode(enc);
                    }
                } else {
                    if (AppSettings.useIvCipher) {
                        String key = NetworkClient.getCipherKey();
                        encData = IvCryptoUtil.encrypt(encData, key, key);
                        encData = "Ec7lR6YTg2:" + encData;
                    } else {
                        encData = CryptoUtil.encrypt(encData, NetworkClient.getCipherKey());
                        encData = "encryption1.0:" + encData;
                    }
                }
            } catch (Exception e) {
                // Any failure while encrypting sends the plain body rather than failing the
                // request.
                encData = requestBody;
                Log.error(logTag, e);
            }
        }
        return encData;
    }

    /**
     * Encrypts requestBody.toString(), the same text the request methods log and record in
     * analytics.
     */
    public static String encryptJsonBody(String requestType, JSONObject requestBody) {
        return encryptBody(requestType, requestBody.toString());
    }

    public static String getClientId() {
        return ServiceManager.getInstance().clientId;
    }

    /**
     * Reads versionName of this app's own package through the PackageManager; returns "" if the
     * lookup fails.
     */
    public String getAppVersion() {
        PackageManager packageManager = this.context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(NetworkClient.getAppPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gated by AppSettings.logEnabled. Empty bodies log a short note; unless logAllBodies is set,
     * bodies ServiceManager reports as encrypted are skipped silently and bodies not starting with
     * "{" are noted without their content, so only plain JSON is printed in that mode.
     */
    public void logRequest(String body) {
        if (!AppSettings.logEnabled) {
            return;
        }

        if (TextUtils.isEmpty(body)) {
            Log.info(logTag, "req: is empty");
            return;
        }

        if (!AppSettings.logAllBodies) {
            if (ServiceManager.isEncrypted(body)) {
                return;
            }

            if (!body.startsWith("{")) {
                Log.info(logTag, "req: is not json");
                return;
            }
        }

        Log.info(logTag, "req:" + body);
    }

    /**
     * Skips logging when any entry of requestLogFilter occurs anywhere in requestType, for example
     * a filter "login" suppresses type "user_login_v2"; a null or empty filter list or an empty
     * type logs as usual.
     */
    public void logRequestFiltered(String body, String requestType) {
        String[] logFilter = ServiceManager.requestLogFilter;
        if (logFilter != null && logFilter.length > 0 && !TextUtils.isEmpty(requestType)) {
            for (String item:logFilter) {
                int i = requestType.indexOf(item);
                if (i > -1) {
                    Log.info(logTag, "req type=" + item + " was ignored to log");
                    return;
                }
            }
        }
        logRequest(body);
    }

    /**
     * Same gates as logRequest, applied to a reply.
     */
    public void logResponse(String data) {
        if (!AppSettings.logEnabled) {
            return;
        }

        if (TextUtils.isEmpty(data)) {
            Log.info(logTag, "res: is empty");
            return;
        }

        if (!AppSettings.logAllBodies) {
            if (ServiceManager.isEncrypted(data)) {
                return;
            }

            if (!data.startsWith("{")) {
                Log.info(logTag, "res: is not json");
                return;
            }
        }

        Log.info(logTag, "res:" + data);
    }

    /**
     * Matches responseLogFilter against the request URL rather than a type, so an entry can match
     * any part of the path or query.
     */
    public void logResponseFiltered(String body, String requestUrl) {
        String[] logFilter = ServiceManager.responseLogFilter;
        if (logFilter != null && logFilter.length > 0 && !TextUtils.isEmpty(requestUrl)) {
            for (String item:logFilter) {
                int i = requestUrl.indexOf(item);
                if (i > -1) {
                    Log.info(logTag, "res type=" + item + " was ignored to log");
                    return;
                }
            }
        }
        logResponse(body);
    }

    public ApiResult parseResponse(String data) {
        ApiResult result = new ApiResult();
        // A reply that is empty or does not start with "{" gets status "1" and httpClient's
        // response code. An empty reply's desc falls back to httpClient's error message, then its
        // positive response code as text, then "": with no message, code 502 gives desc "502" and
        // code 0 gives "". A non-JSON reply keeps its own text as desc.
        if (TextUtils.isEmpty(data) || !data.startsWith("{")) {
            result.setStatus("1");

            if (TextUtils.isEmpty(data)) {
                if (!TextUtils.isEmpty(httpClient.getErrorMessage())) {
                    data = httpClient.getErrorMessage();
                } else if (httpClient.getResponseCode() > 0) {
                    data = String.valueOf(httpClient.getResponseCode());
                } else {
                    data = "";
                }
            }

            result.setDesc(data);

            result.responseCode = httpClient.getResponseCode();

            return result;
        }

        try {
            JSONObject object = new JSONObject(data);
            // Status comes from the first key present among status, errcode and retCode, else "1";
            // desc likewise from desc, errmsg, msg, retMsg, alertMsg, else "".
            String status = object.has("status") ? object.getString("status") : (object.has("errcode") ? object.getString("errcode") : (object.has("retCode") ? object.getString("retCode") : "1"));
            result.setStatus(status);
            String desc = "";
            if (object.has("desc")) {
                desc = object.getString("desc");
            } else if (object.has("errmsg")) {
                desc = object.getString("errmsg");
            } else if (object.has("msg")) {
                desc = object.getString("msg");
            } else if (object.has("retMsg")) {
                desc = object.getString("retMsg");
            } else if (object.has("alertMsg")) {
                desc = object.getString("alertMsg");
            }

            result.setDesc(desc);
            result.setData(object);
        } catch (Exception e) {
            // Text that starts with "{" but fails to parse keeps status "1" and gets no data set
            // here.
            Log.error(logTag, e);
            result.setStatus("1");
        }
        return result;
    }

    /**
     * For replies keyed by code and msg: status from "code" else "1", desc from "msg" else "".
     * Unlike parseResponse it neither checks for a leading brace nor consults httpClient; empty or
     * invalid input just gives status "1".
     */
    public ApiResult parseSimpleResponse(String data) {
        ApiResult result = new ApiResult();
        if (TextUtils.isEmpty(data)) {
            result.setStatus("1");
        } else {
            try {
                JSONObject object = new JSONObject(data);
                String status = object.has("code") ? object.getString("code") : "1";
                result.setStatus(status);
                String msg = object.has("msg") ? object.getString("msg") : "";
                result.setDesc(msg);
                result.setData(object);
            } catch (Exception e) {
                Log.error(logTag, e);
                result.setStatus("1");
            }
        }
        return result;
    }

    public ApiResult uploadLocalFile(String fileUrl) {
        // The same upload without progress or completion callbacks.
        return uploadLocalFileWithListener(fileUrl, null);
    }

    /**
     * Checks run in order: the file exists, its size is within AppSettings.maxUploadSize, the
     * network is connected; each failure returns status "Res_Fail_Local", calls listener.onError
     * and reports no analytics event. Past those checks the file is streamed in one POST, the
     * reply is decoded into the result, the listener hears success or error, and a file_upload
     * event is reported at the end.
     */
    public ApiResult uploadLocalFileWithListener(String fileUrl, UploadListener listener) {
        ApiResult result = new ApiResult();

        HttpURLConnection con = null;
        OutputStream out = null;
        InputStream in = null;
        InputStream responseIn = null;

        // Starts at "1" so paths that never set a status, such as a non-secure reply without the
        // result tags, count as failed.
        result.setStatus("1");

        File file = new File(fileUrl);
        if (!file.exists()) {
            String msg = "文件不存在";
            result.setStatus("Res_Fail_Local");
            result.setDesc(msg);

            if (listener != null) {
                listener.onError(fileUrl, result.getStatus(), msg);
            }
            return result;
        }

        long maxFileSize = AppSettings.maxUploadSize;
        long fileSize = file.length();
        if (fileSize > maxFileSize) {
            result.setStatus("Res_Fail_Local");
            String msg = "文件不能超过100M";
            result.setDesc(msg);

            if (listener != null) {
                listener.onError(fileUrl, result.getStatus(), msg);
            }
            return result;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            String msg = MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            result.setStatus("Res_Fail_Local");
            result.setDesc(msg);

            if (listener != null) {
                listener.onError(fileUrl, result.getStatus(), msg);
            }
            return result;
        }

        RequestEvent requestReport = new RequestEvent();
        try {
            String uploadUrl;
            // Without secureApi the URL-encoded file name is simply appended to the upload base;
            // with it the full signed query is built with type fileproxy_upload and version 2.0.
            if (!AppSettings.secureApi) {
                uploadUrl = FastdfsHttp.UPLOAD_URL + URLEncoder.encode(file.getName());
            } else {
                uploadUrl = buildFileUploadUrl(FastdfsHttp.UPLOAD_URL, "fileproxy_upload", "2.0", file.getName());
            }
            // Only the part before "?" is logged, so tokens and signatures in the query do not
            // reach the log.
            Log.info(logTag, "FastdfsHttp:" + uploadUrl.split("\\?")[0]);
            requestReport.begin("file_upload", uploadUrl, uploadUrl);
            URL serverUrl = new URL(uploadUrl);
            con = (HttpURLConnection) serverUrl.openConnection();

            // The content type follows the same switch as the URL: a multipart type with a fixed
            // boundary without secureApi, raw octet-stream with it.
            if (!AppSettings.secureApi) {
                con.setRequestProperty("Content-type", "multipart/form-data;boundary=-----------7d318fd100112");
            } else {
                con.setRequestProperty("Content-type", "application/octet-stream");
            }
            con.setRequestProperty("Accept-Encoding", "gzip,   deflate");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            // 180000 ms, three minutes, for both connecting and reading.
            con.setConnectTimeout(180000);		// 设置连接超时
            con.setReadTimeout(180000);			// 设置读数据超时

            byte[] buf = new byte[10240];
            long uploadUnits = 0L;
            in = new FileInputStream(file);
            out = con.getOutputStream();
            // Progress is reported once with 0 bytes before the first write and then after every
            // chunk; with reads that fill the 10240-byte buffer a 25000-byte file gives calls at
            // 0, 10240, 20480 and 25000.
            if (listener != null) {
                listener.onUploading(fileUrl, fileSize, uploadUnits);
            }
            while (true) {
                int read = in.read(buf);
                if (read == -1) {
                    break;
                } else {
                    out.write(buf, 0, read);
                    uploadUnits += read;
                    if (listener != null) {
                        listener.onUploading(fileUrl, fileSize, uploadUnits);
                    }
                }
            }
            out.flush();

            // Only HTTP 200 is read; any other code gives status "Res_Fail_Local" with the code as
            // desc.
            int responseCode = con.getResponseCode();
            result.responseCode = responseCode;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                responseIn = con.getInputStream();
                // Wraps the stream according to Content-Encoding, matching the gzip and deflate
                // the request said it accepts.
                String contentEncoding = con.getContentEncoding();
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    responseIn = new GZIPInputStream(responseIn);
                } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
                    responseIn = new InflaterInputStream(responseIn);
                }

                byte[] b = new byte[1024];
                int readnum = -1;
                while ((readnum = responseIn.read(b)) != -1) {
                    bos.write(b, 0, readnum);
                }

                b = bos.toByteArray();
                bos.close();
                String resultString = new String(b, "UTF-8").trim();

                Log.info(logTag, "FastdfsHttp:" + resultString);
                // desc first holds the raw reply, so it remains when the later branches do not
                // replace it.
                result.setDesc(resultString);
                resultString = decryptResponse(uploadUrl, resultString);
                Log.info(logTag, "FastdfsHttp:" + resultString);
                // A reply wrapped in the result tags is a success: the text between them, after
                // the 8-character opening tag, becomes the file id and is appended to the download
                // base as the URL. Example: "<result>g/f.png</result>" gives data "g/f.png".
                if (resultString.startsWith("<result>") && resultString.endsWith("</result>")) {
                    String fileId;
                    result.setStatus("0");
                    fileId = resultString.substring(8, resultString.lastIndexOf("</result>"));
                    result.setData(fileId);
                    String downloadUrl;

                    downloadUrl = FastdfsHttp.DOWNLOAD_URL + fileId;
                    result.setUrl(downloadUrl);
                } else {
                    // With secureApi the reply is parsed as JSON and its status, fileId, url and
                    // desc replace the defaults; an empty reply leaves status "1" and the raw
                    // desc.
                    if (AppSettings.secureApi) {
                        JSONObject jsonObject = null;
                        if (!TextUtils.isEmpty(resultString)) {
                            jsonObject = new JSONObject(resultString);
                        }
                        if (jsonObject != null) {
                            result.setStatus(jsonObject.has("status") ? jsonObject.getString("status") : "1");
                            result.setData(jsonObject.has("fileId") ? jsonObject.getString("fileId") : "");
                            result.setUrl(jsonObject.has("url") ? jsonObject.getString("url") : "");
                            result.setDesc(jsonObject.has("desc") ? jsonObject.getString("desc") : "");
                        }
                    } else {
                        // 上传失败，错误原因
                        result.setDesc(resultString);
                    }
                }
            } else {
                result.setStatus("Res_Fail_Local");
                result.setDesc(String.valueOf(responseCode));
            }
            // Exactly one callback is made for a finished HTTP exchange, chosen by
            // result.isSuccess().
            if (result.isSuccess()) {
                if (listener != null) {
                    listener.onUploaded(fileUrl, result.getUrl(), (String)result.getData());
                }
            } else {
                if (listener != null) {
                    listener.onError(fileUrl, result.getStatus(), result.getDesc());
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever status was set, puts the exception message in desc and
            // tells the listener with code "1".
            result.setDesc(e.getMessage());
            if (listener != null) {
                listener.onError(fileUrl, "1", result.getDesc());
            }
            Log.exception(logTag, e);
        } finally {
            // Closes the file stream, request stream and reply stream, then disconnects; a close
            // failure is only logged.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (responseIn != null) {
                    responseIn.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                Log.error(logTag, e);
            }
        }

        // The analytics event is ended after the connection is released, with the file id on
        // success or the result's error message otherwise.
        if (result.isSuccess()) {
            requestReport.end((String) result.getData(), "");
        } else {
            requestReport.end("", result.getErrorMessage());
        }
        AnalyticsAgent.report(requestReport);
        return result;
    }

    public String postText(String requestUrl, String body) {
        // Defaults to a 30000 ms timeout and UTF-8 plain text.
        return postTextWithTimeout(requestUrl, body, 30000, "text/plain;charset=UTF-8");
    }

    public String postTextWithTimeout(String requestUrl, String body, int timeout, String contentType) {
        return postTextWithHeaders(requestUrl, body, timeout, contentType, null);
    }

    /**
     * Returns an ErrorResponse-built string for local failures (no network, no address, host not
     * allowed), null for an empty reply or any exception, and otherwise the decrypted reply text
     * or, in one token case, the refresh reply. Every JSON request path in this class posts
     * through here, so token-expiry codes are handled in one place.
     */
    public String postTextWithHeaders(String requestUrl, String body, int timeout, String contentType, Map<String, String> headers) {
        try {
            if (!NetworkUtil.isNetworkConnected(context)) {
                String errMsg = MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
                Log.print(errMsg);
                return ErrorResponse.build(errMsg);
            }
            // fillUrlTemplate yields exactly "YOUR_APP_KEY" when the resolved template is empty
            // and secureApi is off, so that string is treated as no address.
            if (TextUtils.isEmpty(requestUrl) || requestUrl.equals("YOUR_APP_KEY")) {
                String errMsg = MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
                Log.print(errMsg);
                return ErrorResponse.build(errMsg);
            }
            // With checkHost set, a host ConnectionMonitor does not allow is reported with the
            // same disconnection message as no network.
            if (AppSettings.checkHost) {
                URL url = new URL(requestUrl);
                String host = url.getHost();
                if (!ConnectionMonitor.isHostAllowed(host)) {
                    String errMsg = MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
                    Log.print(errMsg);
                    return ErrorResponse.build(errMsg);
                }
            }
            Map<String, String> tempHeaders = headers;
            // With bearer auth on and a session token present, an Authorization header is added; a
            // map supplied by the caller is changed in place, otherwise a new map is made.
            if (AppSettings.useBearerAuth && !TextUtils.isEmpty(UserSession.getInstance().getSessionToken())) {
                if (tempHeaders == null) {
                    tempHeaders = new HashMap<String, String>();
                }
                tempHeaders.put("Authorization", "Bearer " + UserSession.getInstance().getSessionToken());
            }

            if (AppSettings.logEnabled) {
                Log.info(logTag, requestUrl.split("\\?")[0]);
            }

            logRequest(body);

            byte[] data = null;
            String rsp;
            // 判断是否请求加密
            if (ServiceManager.isEncrypted(body)) {
                data = body.getBytes();
                rsp = httpClient.postWithHeaders(requestUrl, data, timeout, contentType, tempHeaders);
            } else {
                if (!TextUtils.isEmpty(requestUrl) && requestUrl.indexOf("issecurity=true") != -1 && !TextUtils.isEmpty(AppSettings.securityKey)) {
                    String enBody = CryptoUtil.encrypt(body, AppSettings.securityKey);
                    data = enBody.getBytes();
                    rsp = httpClient.postWithHeaders(requestUrl, data, timeout, contentType, tempHeaders);
                } else {
                    data = body.getBytes("UTF-8");
                    rsp = httpClient.postWithHeaders(requestUrl, data, timeout, contentType, tempHeaders);
                }
            }

            // An empty reply returns null; for issecurity URLs a warning names only the path,
            // otherwise the empty reply goes through logResponse, which notes it as empty.
            if (TextUtils.isEmpty(rsp)) {
                if (!TextUtils.isEmpty(requestUrl) && requestUrl.indexOf("issecurity=true") != -1) {
                    Log.warn(logTag, requestUrl.split("\\?")[0] + " 接口加密响应失败");
                } else {
                    logResponse(rsp);
                }
                return null;
            }
            // With logAllBodies the raw reply is also logged before decryption.
            if (AppSettings.logAllBodies) {
                logResponse(rsp);
            }
            rsp = decryptResponse(requestUrl, rsp);
            logResponseFiltered(rsp, requestUrl);

            // A decrypted reply that is not JSON throws here, and the catch turns that into null.
            JSONObject jsonObject = new JSONObject(rsp);

            String errCode;
            // errcode is checked before status here, the reverse of parseResponse; with neither
            // key the code is "" and the reply passes through.
            if (jsonObject.has("errcode")) {
                errCode = jsonObject.getString("errcode");
            } else if (jsonObject.has("status")) {
                errCode = jsonObject.getString("status");
            } else {
                errCode = "";
            }
            if ("44007".equals(errCode) || "41005".equals(errCode) || "41013".equals(errCode)) {
                // 令牌失效时刷新后返回刷新结果
                ApiResult result = DataSyncManager.getInstance().refreshToken(true, true);
                // Only a failed refresh whose data is a JSONObject replaces the reply; a
                // successful or null refresh leaves the original error reply to be returned.
                if (result != null && !result.isSuccess() && result.getData() instanceof JSONObject) {
                    return result.getData().toString();
                }
            } else if ("40064".equalsIgnoreCase(errCode) || "40065".equalsIgnoreCase(errCode)) {
                // The broadcast is limited to this app's package by setPackage, and the reply is
                // still returned afterwards.
                Intent intent = new Intent("ONCON_SessionToken_Invalid");
                intent.setPackage(context.getPackageName());
                AppUtil.sendBroadcast(context, intent);
            }
            return rsp;
        } catch (Exception e) {
            Log.error(logTag, e);
        }
        return null;
    }

    /**
     * Encrypts first because the encrypted body is the signature salt in buildRequestUrl. The
     * plain body is logged and recorded in the analytics event; parseResponse is used only for the
     * report, and the raw response string is returned.
     */
    public String postSecureRequest(String url, String type, String version, String requestBody) {
        String encData = encryptBody(type, requestBody);

        logRequest(requestBody);
        RequestEvent requestReport = new RequestEvent();
        String requestUrl = buildRequestUrl(url, type, version, encData);
        requestReport.begin(type, requestUrl, requestBody);

        String response = postText(requestUrl, encData);

        ApiResult result = parseResponse(response);
        requestReport.end(response, result.getErrorMessage());
        reportResult(result, requestReport);

        return response;
    }

    public String postJsonRequest(String url, String type, String version, JSONObject requestBody) {
        return postJsonRequestWithTimeout(url, type, version, requestBody, 30000);
    }

    /**
     * Same flow as postSecureRequest for a JSONObject, with log filtering by request type and a
     * caller-given timeout.
     */
    public String postJsonRequestWithTimeout(String url, String type, String version, JSONObject requestBody, int timeout) {
        String encData = encryptJsonBody(type, requestBody);

        String body = requestBody.toString();
        logRequestFiltered(body, type);
        RequestEvent requestReport = new RequestEvent();
        String requestUrl = buildRequestUrl(url, type, version, encData);
        requestReport.begin(type, requestUrl, body);

        String response = postTextWithTimeout(requestUrl, encData, timeout, "text/plain;charset=UTF-8");

        ApiResult result = parseResponse(response);
        requestReport.end(response, result.getErrorMessage());
        reportResult(result, requestReport);

        return response;
    }

    /**
     * Unlike the post methods, an empty address returns the localized message text itself;
     * exceptions from httpClient are swallowed, and an empty result becomes null.
     */
    public String getWithParams(String requestUrl, Map<String, Object> params, int timeout) {
        if (TextUtils.isEmpty(requestUrl) || requestUrl.equals("YOUR_APP_KEY")) {
            return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
        }
        Log.info(logTag, requestUrl);

        String resultString = "";
        try {
            resultString = httpClient.getWithParams(requestUrl, params, timeout);
        } catch (Exception e) {
            // not care
        }
        logResponse(resultString);

        return TextUtils.isEmpty(resultString) ? null : resultString;
    }

    /**
     * Copies the reply's values into the target's public String fields that carry the same names
     * as the reply's keys (app_id, name, ...). Returns the target.
     */
    public static <T> T bindJson(T target, JSONObject json) {
        for (java.lang.reflect.Field field : target.getClass().getFields()) {
            // getFields returns only public fields, inherited ones included; non-String fields and
            // keys missing from json are left untouched, and optString turns numbers or booleans
            // into their text.
            if (field.getType() == String.class && json.has(field.getName())) {
                try {
                    field.set(target, json.optString(field.getName()));
                } catch (IllegalAccessException e) {
                    Log.error(logTag, e);
                }
            }
        }
        return target;
    }

    /** The public String fields of a model, by name; the reverse of bindJson. */
    public static JSONObject toJsonFields(Object source) {
        JSONObject json = new JSONObject();
        for (java.lang.reflect.Field field : source.getClass().getFields()) {
            // Only public String fields are written; a failure on one field is logged and the
            // others are still added.
            if (field.getType() == String.class) {
                try {
                    json.put(field.getName(), field.get(source));
                } catch (Exception e) {
                    Log.error(logTag, e);
                }
            }
        }
        return json;
    }

    /**
     * A session request of the given type to the API server, carrying the key/value pairs in
     * params. Any exception gives code "1".
     */
    public ApiResult requestParams(String type, int timeout, Object... params) {
        ApiResult result = new ApiResult();
        try {
            JSONObject json = buildSessionRequest("1.0", type);
            // Params are read as key, value pairs: a trailing unpaired element is ignored, and a
            // non-String key throws ClassCastException, which the catch turns into code "1".
            // Example: ("a", 1, "b") adds only a=1.
            for (int i = 0; i + 1 < params.length; i += 2) {
                json.put((String) params[i], params[i + 1]);
            }
            // Always posts to ApiConstants.API_URL with version "1.0", the version of the header
            // built above.
            result = requestJsonWithTimeout(ApiConstants.API_URL, type, "1.0", json, timeout);
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }

    /** Puts the key/value pairs in params into json, the header of a "1.0" request of the given type, and sends it to url. */
    protected ApiResult requestParams(String url, String type, JSONObject json, int timeout, Object... params) {
        ApiResult result = new ApiResult();
        try {
            // Same pairing rule as the public overload; json is modified in place.
            for (int i = 0; i + 1 < params.length; i += 2) {
                json.put((String) params[i], params[i + 1]);
            }
            result = requestJsonWithTimeout(url, type, "1.0", json, timeout);
        } catch (Exception e) {
            result.setCode("1");
        }
        return result;
    }

    public ApiResult requestJson(String url, String type, String version, JSONObject body) {
        // Defaults to a 30000 ms timeout; the chain below adds no extra headers and UTF-8 plain
        // text.
        return requestJsonWithTimeout(url, type, version, body, 30000);
    }

    public ApiResult requestJsonWithTimeout(String url, String type, String version, JSONObject body, int timeout) {
        return requestJsonWithHeaders(url, type, version, body, timeout, null);
    }

    public ApiResult requestJsonWithHeaders(String url, String type, String version, JSONObject body, int timeout, Map<String, String> headers) {
        return requestJsonWithContentType(url, type, version, body, timeout, headers, "text/plain;charset=UTF-8");
    };

    /**
     * Encrypts the body, signs the URL with the encrypted body, posts through postTextWithHeaders
     * and parses the reply into the returned ApiResult; the analytics event is skipped only for
     * status "44007".
     */
    public ApiResult requestJsonWithContentType(String url, String type, String version, JSONObject body, int timeout, Map<String, String> headers, String contentType) {
        String encData = encryptJsonBody(type, body);

        String bodyString = body.toString();
        logRequestFiltered(bodyString, type);
        RequestEvent requestReport = new RequestEvent();
        String requestUrl = buildRequestUrl(url, type, version, encData);
        requestReport.begin(type, requestUrl, bodyString);

        String response = postTextWithHeaders(requestUrl, encData, timeout, contentType, headers);

        ApiResult result = parseResponse(response);
        requestReport.end(response, result.getErrorMessage());
        reportResult(result, requestReport);

        return result;
    }


    /**
     * Posts the body as UTF-8 with no encryption, decryption, signing or token handling. Local
     * failures return the localized message text as if it were a reply; an empty reply or an
     * exception gives null.
     */
    public String postRaw(String requestUrl, String body, int timeout, String contentType) {

        try {
            if (!NetworkUtil.isNetworkConnected(context)) {
                return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            }
            if (TextUtils.isEmpty(requestUrl) || requestUrl.equals("YOUR_APP_KEY")) {
                return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
            }
            Log.info(logTag, requestUrl);
            logRequest(body);

            byte[] data = body.getBytes("UTF-8");
            String response = httpClient.post(requestUrl, data, timeout, contentType);
            if (TextUtils.isEmpty(response))  {
                if (!TextUtils.isEmpty(requestUrl) && requestUrl.indexOf("issecurity=true")!= -1) {
                    Log.warn(logTag, requestUrl + " 接口加密响应失败");
                }
                return null;
            }

            logResponse(response);

            return response;
        } catch (Exception e) {
            Log.error(logTag, e);
        }
        return null;
    }

    public String postHtml(String requestUrl, String body, String requestTypeName) {
        return postHtmlWithTimeout(requestUrl, body, requestTypeName, 30000, "text/html;charset=UTF-8");
    }

    /**
     * For URLs containing issecurity=true the body is encrypted and the reply decrypted with
     * AppSettings.securityKey; other URLs pass both through unchanged. Local failures and empty
     * replies are handled as in postRaw.
     */
    public String postHtmlWithTimeout(String requestUrl, String body, String requestTypeName, int timeout, String contentType) {
        try {
            if (!NetworkUtil.isNetworkConnected(context)) {
                return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            }
            if (TextUtils.isEmpty(requestUrl) || requestUrl.equals("YOUR_APP_KEY")) {
                return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
            }

            Log.info(logTag, requestUrl);
            logRequest(body);
            String encBody;

            byte[] data = null;
            String response;
            if (!TextUtils.isEmpty(requestUrl) && requestUrl.indexOf("issecurity=true")!= -1) {
                encBody = CryptoUtil.encrypt(body, AppSettings.securityKey);
                data = encBody.getBytes();
                response = httpClient.post(requestUrl, data, timeout, contentType);
            } else {
                data = body.getBytes("UTF-8");
                response = httpClient.post(requestUrl, data, timeout, contentType);
            }

            if (TextUtils.isEmpty(response)) {
                if (!TextUtils.isEmpty(requestUrl) && requestUrl.indexOf("issecurity=true")!= -1) {
                    Log.warn(logTag, requestTypeName + " 类型接口加密响应失败");
                }
                return null;
            }

            if (!TextUtils.isEmpty(requestUrl) && requestUrl.indexOf("issecurity=true")!= -1) {
                response = CryptoUtil.decrypt(response, AppSettings.securityKey);
            }

            logResponse(response);

            return response;
        } catch (Exception e) {
            Log.error(logTag, e);
        }
        return null;
    }


    /**
     * 发送JSON包时调用, 生成json格式的包头.<br>
     *
     * @param version 版本号
     */
    public JSONObject buildFullRequest(String version, String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("version", version);
            message.put("id", generateRandomId());
            message.put("type", type);
            message.put("action", "request");
            // Adds both the session id and the mobile number from UserSession to the common
            // version, id, type and action fields.
            message.put("sessionid", UserSession.getInstance().getSessionId());
            message.put("mobile", UserSession.getInstance().getMobile());
        } catch (Exception e) {
            // If a put throws, the error is logged and the partly filled header is still returned;
            // the other header builders do the same.
            Log.error(logTag, e);
        }

        return message;
    }

    /**
     * 发送JSON包时调用, 生成json格式的包头.<br>
     *
     * @param version 版本号
     */
    public JSONObject buildSessionRequest(String version, String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("version", version);
            message.put("id", generateRandomId());
            message.put("type", type);
            message.put("action", "request");
            // Carries the session id but no mobile number; requestParams builds its header with
            // this method.
            message.put("sessionid", UserSession.getInstance().getSessionId());
        } catch (Exception e) {
            Log.error(logTag, e);
        }

        return message;
    }

    /**
     * 发送JSON包时调用, 生成json格式的包头.<br>
     * @param type 接口类型
     * @param version 接口版本号
     */
    public JSONObject buildAndroidRequest(String version, String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("id", generateRandomId());
            message.put("version", version);
            message.put("action", "request");
            message.put("type", type);
            // Carries no session data and marks the source as "android" instead.
            message.put("source", "android");
        } catch (Exception e) {
            Log.error(logTag, e);
        }
        return message;
    }

    /**
     * 发送JSON包时调用, 生成json格式的包头.<br>
     * @param type 接口类型
     * @param version 接口版本号
     */
    public JSONObject buildResourceRequest(String version, String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("version", version);
            message.put("id", generateRandomId());
            message.put("type", type);
            message.put("action", "request");
            // Identifies the device through the res value from MessageUtils rather than through
            // the session.
            message.put("res", MessageUtils.buildDeviceAppKey(MyApplication.getInstance()));
        } catch (Exception e) {
            Log.error(logTag, e);
        }

        return message;
    }

    /**
     * 发送JSON包时调用, 生成json格式的包头.<br>
     * @param type 接口类型
     * @param version 接口版本号
     */
    public JSONObject buildMobileRequest(String version, String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("version", version);
            // Carries only the mobile number; the "" prefix leaves the already-string id
            // unchanged.
            message.put("id", "" + generateRandomId());
            message.put("type", type);
            message.put("action", "request");
            message.put("mobile", UserSession.getInstance().getMobile());
        } catch (Exception e) {
            Log.error(logTag, e);
        }

        return message;
    }

    /**
     * 发送JSON包时调用, 生成json格式的包头.<br>
     * @param type 接口类型
     * @param version 接口版本号
     */
    public JSONObject buildBasicRequest(String version, String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("version", version);
            message.put("id", generateRandomId());
            // Only the four fields every header builder shares.
            message.put("type", type);
            message.put("action", "request");
        } catch (Exception e) {
            Log.error(logTag, e);
        }
        return message;
    }

    /**
     * Returns 0 once the whole body has been written to downloadFilePath, and -1 for a null
     * argument or any exception. The URL comes from buildFullUrl, so it is signed through the
     * proxy when secureApi is set; missing parent directories are created first and an existing
     * file is overwritten.
     */
    public int downloadFile(String path, String downloadFilePath) {
        int status = -1;
        if (path == null || downloadFilePath == null) {
            return status;
        }
        RequestEvent requestReport = new RequestEvent();
        InputStream inputStream = null;
        FileOutputStream fileOutput = null;
        try {
            String urlString = buildFullUrl(FastdfsHttp.DOWNLOAD_URL, path);
            requestReport.begin("file_download", urlString, urlString);
            HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
            con.setConnectTimeout(180000);	 	// 设置连接超时
            con.setReadTimeout(180000);			// 设置读数据超时
            con.setRequestProperty("Connection", "Keep-Alive");
            con.connect();
            inputStream = con.getInputStream();

            File outputFile = new File(downloadFilePath);
            File parentFile = outputFile.getParentFile();

            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            fileOutput = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int readLength = 0;
            // Flushes after every chunk of up to 1024 bytes; an exception mid-stream leaves the
            // bytes written so far in the file.
            while ((readLength = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, readLength);
                fileOutput.flush();
            }
            status = 0;
            // The download event is reported on both the success and the failure path, with the
            // exception message as the error.
            requestReport.end("", "");
            AnalyticsAgent.report(requestReport);
        } catch (Exception e) {
            Log.exception(logTag, e);
            requestReport.end("", e.getMessage());
            AnalyticsAgent.report(requestReport);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException e) {
                Log.error(logTag, e);
            }
        }

        return status;
    }

    /**
     * Has an empty body, so calling it changes no state of this client.
     */
    public void reset() {
    }
}

/*
 * Obtains and keeps a single sign-on ticket-granting ticket (TGT) for the logged-in user in
 * AppSettings.tgt. login uses two timestamps to choose between requesting a new TGT, when it is
 * missing or older than TICKET_VALID_MS, asking the server to validate the current one, when the
 * last check is older than CHECK_INTERVAL_MS, and doing nothing. preloadTicket runs login on a
 * background thread, and getInstance and refresh start it. An AtomicBoolean lets only one login
 * run at a time, and a refresh counter makes a login that overlapped a refresh start another fetch
 * when it ends. Callers get a filled LoginResultData only from a completed TGT request; every
 * other path returns a new, empty one.
 */
package com.ralreno.oncon.application;

import android.text.TextUtils;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.analytics.RequestRecord;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.SecretKeyStore;
import com.ralreno.oncon.data.LoginResultData;
import com.ralreno.oncon.data.QueryLoginStateData;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.HttpPostClient;
import unnamed.NetworkUtil;
import unnamed.UserSession;

/**
 * SSO授权登录
 */
public final class SsoLoginUtil {
    private final static String TAG = "SsoLoginUtil";

    public static String SSO_HOST;
    public static String SSO_BASE_URL;

    public static String TICKETS_PATH;
    /**
     * Set to 21600000 ms (6 hours): a TGT older than this is requested again rather than
     * validated.
     */
    private static long TICKET_VALID_MS;
    /**
     * 0 means no TGT has been obtained since start-up; refresh, and a login that overlapped a
     * refresh, reset it to 0 to force a new request.
     */
    private static long lastTicketTime = 0;

    public static String VALIDATE_PATH;
    /**
     * Set to 300000 ms (5 minutes): the minimum time between server checks of a TGT that is still
     * within its 6 hours.
     */
    private static long CHECK_INTERVAL_MS;
    private static long lastValidateTime = 0;

    public static String TGC_COOKIE_NAME;
    public static String COOKIE_DOMAIN;

    public static String ROOT_DOMAIN; // 根域名

    // The SSO values under the names that the web pages' ticket handler uses.
    public static String defaultLoginUrl;
    public static String defaultCookiesName;
    public static String defaultCookiesPath = "/";

    /**
     * Every field is static, so this instance holds no state of its own; it only gives getInstance
     * callers an object for isPwdError.
     */
    private static final SsoLoginUtil INSTANCE = new SsoLoginUtil();
    /** The last ticket request was refused for bad credentials. */
    private static volatile boolean pwdError;
    private static AtomicBoolean loginInProgress = new AtomicBoolean(false); // 登录中
    /** Counts refresh calls, so a login that overlaps one fetches again when it ends. */
    private static final AtomicInteger refreshCount = new AtomicInteger();

    static {
        TICKET_VALID_MS = 21600000L;
        CHECK_INTERVAL_MS = 300000L;
        SSO_BASE_URL = "https://sso.app.example";
        TICKETS_PATH = "/v1/tickets";
        VALIDATE_PATH = "/validateTgt";
        SSO_HOST = "sso.app.example";
        TGC_COOKIE_NAME = "CASTGC";
        COOKIE_DOMAIN = "sso.app.example";
        ROOT_DOMAIN = "app.example";
        // These copies are taken after SSO_BASE_URL and TGC_COOKIE_NAME are set, and reassigning
        // those later does not change them.
        defaultLoginUrl = SSO_BASE_URL;
        defaultCookiesName = TGC_COOKIE_NAME;
    }

    /**
     * Starts fetching the ticket for the logged-in user in the background (preloadTicket).
     */
    public static SsoLoginUtil getInstance() {
        // Each call can start a new thread, because preloadTicket skips only while a login is
        // running.
        preloadTicket();
        return INSTANCE;
    }

    public boolean isPwdError() {
        return pwdError;
    }

    /**
     * The enterprise list changed: the ticket is fetched again for the current enterprise.
     */
    public static void refresh() {
        // The counter is incremented before preloadTicket. If a login is already running,
        // preloadTicket does nothing, and that login sees the changed count in its finally block
        // and fetches again. Setting lastTicketTime to 0 makes the next login request a new TGT
        // instead of validating.
        refreshCount.incrementAndGet();
        lastTicketTime = 0;
        preloadTicket();
    }

    /**
     * Each append helper adds "&name=value" with the value URL-encoded, so a first parameter must
     * already be in the buffer. The optional helpers add nothing for a null or empty value.
     */
    private static void appendAppId(StringBuffer val) {
        val.append("&appid=");
        val.append(URLEncoder.encode(MyApplication.getInstance().getPackageName()));
    }

    private static void appendDevId(StringBuffer val) {
        val.append("&devid=");
        val.append(URLEncoder.encode(DeviceUtils.getDeviceIdentifier()));
    }

    private static void appendLoginAt(StringBuffer val, String loginAt) {
        if (!TextUtils.isEmpty(loginAt)) {
            val.append("&loginat=");
            val.append(URLEncoder.encode(loginAt));
        }
    }

    private static void appendService(StringBuffer val, String service) {
        if (!TextUtils.isEmpty(service)) {
            val.append("&service=");
            val.append(URLEncoder.encode(service));
        }
    }

    private static void appendSign(StringBuffer val, String sign) {
        if (!TextUtils.isEmpty(sign)) {
            val.append("&sign=");
            val.append(URLEncoder.encode(sign));
        }
    }

    private static LoginResultData fetchLoginResult(String baseUrl, String loginAt, String service, String sign) {
        LoginResultData ret = new LoginResultData();

        String orgNo = MyApplication.getInstance().settings.getEnterCode();

        // With no enterprise code set, no request is sent and an empty result comes back.
        if (!TextUtils.isEmpty(orgNo)) {
            //登录请求SSO账号体系
            LoginResultData tgt = requestTicketGrantingTicket(baseUrl + TICKETS_PATH, UserSession.getInstance().getUsername(),
                            UserSession.getInstance().getPassword(), orgNo, loginAt, service, sign);

            if (tgt != null) {
                // pwdError is recomputed on every completed request, so a later success or a
                // different failure clears it. Status 2 also passes a bad-credentials login state
                // to AppUtil.handleLoginState.
                pwdError = tgt.getStatus() == 2;
                if (tgt.getStatus() == 2) {
                    QueryLoginStateData queryLoginStateData = new QueryLoginStateData();
                    queryLoginStateData.type = QueryLoginStateData.Type.sso_error_authentication_credentials_bad;
                    AppUtil.handleLoginState(queryLoginStateData, R.string.auth_error_relogin, false);
                } else if (!TextUtils.isEmpty(tgt.getTgt())) {
                    // Storing the TGT together with updateTicketTime restarts both the 6-hour and
                    // the 5-minute clocks.
                    AppSettings.tgt = tgt.getTgt();
                    updateTicketTime();
                }

                ret = tgt;
            }
        }

        return ret;
    }

    /**
     * 登录SSO,获取TGT票据
     *
     * @param url
     * @param username
     * @param password
     * @param orgNo
     * @return
     */
    private static LoginResultData requestTicketGrantingTicket(String url, String username, String password, String
                    orgNo, String loginAt, String service, String sign) {

        // 拼装tgt response对象数据
        LoginResultData resultData = null;
        // The body is form-encoded. The password is encrypted and Base64-encoded by SecretKeyStore
        // before URL-encoding, and orgNo is the enterprise code joined to the username by "&&&&",
        // encoded as one value.
        StringBuffer vals = new StringBuffer();
        vals.append("username=");
        vals.append(URLEncoder.encode(username));
        vals.append("&password=");
        vals.append(URLEncoder.encode(SecretKeyStore.encryptToBase64(password)));
        vals.append("&encryptType=");
        vals.append(URLEncoder.encode("aesbase64"));
        vals.append("&orgNo=");
        vals.append(URLEncoder.encode(orgNo + "&&&&" + username));
        appendAppId(vals);
        appendDevId(vals);
        appendLoginAt(vals, loginAt);
        appendService(vals, service);
        appendSign(vals, sign);
        String valsStr = vals.toString();
        Log.debug(TAG, "getTicketGrantingTicket:url:" + url);
        // 日志中不输出密码
        Log.debug(TAG, "getTicketGrantingTicket:req:" + valsStr.replaceAll("password=[^&]*", "password=***"));

        RequestRecord saveRecord = new RequestRecord();
        // The analytics record gets the same body with the password value masked.
        saveRecord.begin("getTicketGrantingTicket", url, valsStr.replaceAll("password=[^&]*", "password=***"));
        // 调用post方法
        HttpPostClient client = new HttpPostClient();
        String responseText = client.post(url, valsStr.getBytes(), 5000, "");
        Log.debug(TAG, "getTicketGrantingTicket:res:" + responseText);
        int statusCode = -1;

        resultData = new LoginResultData(statusCode, responseText);

        // A non-empty body that is not JSON counts as success, and the TGT is the last path
        // segment inside the quoted action value. For example, a one-line body <form
        // action="x/TGT-1-abc"> yields the TGT TGT-1-abc with status 0. matches() needs the whole
        // body to fit the pattern, and . does not cross line breaks, so a body spread over several
        // lines gets status 1.
        if (!TextUtils.isEmpty(responseText) && !resultData.isResJson()) {
            Pattern pattern = Pattern.compile(".*action=\".*/(.*?)\".*"); // (.*?)用于非贪婪匹配
            Matcher matcher = pattern.matcher(responseText);
            if (matcher.matches()) {
                resultData.setTgt(matcher.group(1));
                resultData.setStatus(0);
                resultData.setMsg("success");
            } else {
                resultData.setStatus(1);
                resultData.setMsg("Successful ticket granting request, but no ticket found!");
            }

        } else {
            // Empty or JSON replies come here, and the HTTP code decides the status: 400 with the
            // bad-credentials text gives 2, any other 400 gives 3, 502 gives 4, and everything
            // else gives 5.
            statusCode = client.getResponseCode();
            switch (statusCode) {
                case 502:
                    resultData.setStatus(4);
                    resultData.setMsg("502 Bad Gateway");
                default:
            }

            if (statusCode == 400) {
                if (client.getResponseBody().contains("error.authentication.credentials.bad")) {
                    resultData.setStatus(2);
                    resultData.setMsg("credentials error");
                } else {
                    resultData.setStatus(3);
                    resultData.setMsg("bad request");
                }
            } else if (statusCode != 502) {
                resultData.setStatus(5);
                resultData.setMsg("other error");
            }
        }

        // The response is recorded with the TGT text replaced by ***, unless the response or the
        // TGT is empty.
        saveRecord.end(TextUtils.isEmpty(responseText) || TextUtils.isEmpty(resultData.getTgt()) ? responseText
                        : responseText.replace(resultData.getTgt(), "***"), resultData.getErrorInfo());
        AnalyticsAgent.recordRequest(saveRecord);
        return resultData;
    }


    /**
     * 尝试自动登录
     *
     * @return
     */
    public static LoginResultData tryLogin() {
        // With automatic refresh off, nothing is sent and the result is empty.
        if (AppSettings.autoRefreshEnabled) {
            return loginWithDefaults();
        }

        return new LoginResultData();
    }

    private static void updateTicketTime() {
        // A new TGT also counts as just validated, so the first server check comes 5 minutes
        // later.
        lastTicketTime = System.currentTimeMillis();
        updateValidateTime();
    }

    private static void updateValidateTime() {
        lastValidateTime = System.currentTimeMillis();
    }

    public static LoginResultData loginWithDefaults() {
        return login(SSO_BASE_URL, "", "", "");
    }


    public static LoginResultData login(String baseUrl, String loginAt, String service, String sign) {
        // 当前登录用户名不为空的情况下运行
        if (AppSettings.ssoLoginEnabled && !TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
            boolean hasNet = NetworkUtil.isNetworkConnected(MyApplication.getInstance());
            Log.print("hasNet:" + hasNet);
            if (hasNet) {
                // A caller that loses this compareAndSet gets an empty result at once instead of
                // waiting for the running login.
                if (!loginInProgress.compareAndSet(false, true)) {
                    return new LoginResultData();
                }
                // gen is a snapshot of the refresh counter. If refresh runs while this login is in
                // flight, the count differs in finally, so the ticket time is reset and another
                // background fetch starts.
                int gen = refreshCount.get();
                try {
                    // Example: a TGT obtained 7 hours ago is past the 6-hour limit and is
                    // requested again. One obtained 1 hour ago and last checked 6 minutes ago is
                    // validated. If the last check was 3 minutes ago, nothing is sent.
                    if (TextUtils.isEmpty(AppSettings.tgt) || lastTicketTime == 0 || System
                                    .currentTimeMillis() - lastTicketTime >= TICKET_VALID_MS) { // 首次认证或上次认证已经超期,重新认证
                        return fetchLoginResult(baseUrl, loginAt, service, sign);
                    } else if (lastValidateTime == 0 || System.currentTimeMillis() - lastValidateTime >=
                                    CHECK_INTERVAL_MS) { // 检查间隔已过，检查TGT
                        // Any status other than "0", including the "2" that validateTicket returns
                        // for an empty or unparsable reply, starts a new TGT request.
                        if (!"0".equals(validateTicket(baseUrl + VALIDATE_PATH, AppSettings.tgt, loginAt,
                                        service,
                                        sign))) { // TGT过期， 重新认证
                            return fetchLoginResult(baseUrl, loginAt, service, sign);
                        }

                        // Only a successful check restarts the 5-minute interval.
                        updateValidateTime();
                    }
                } catch (Throwable th) {
                    // Exceptions from either request are logged and swallowed, and the method then
                    // returns an empty result.
                    Log.error(th);
                } finally {
                    // The flag is cleared before the refresh check, so the preloadTicket call
                    // below is not skipped.
                    loginInProgress.set(false);
                    if (refreshCount.get() != gen) {
                        lastTicketTime = 0;
                        preloadTicket();
                    }
                }
            }
        }

        return new LoginResultData();
    }

    /**
     * 在后台线程预加载TGT票据
     */
    public static void preloadTicket() {
        // A thread start is skipped only while a login runs. Two calls close together can still
        // start two threads, and the compareAndSet in login makes the second one return at once.
        if (!loginInProgress.get()) {
            new Thread() {
                @Override
                public void run() {
                    loginWithDefaults();
                }
            }.start();
        }
    }

    /**
     * 验证TGT是否有效
     *
     * @param url
     * @param account
     * @return
     */
    private static String validateTicket(String url, String account, String loginAt, String service, String sign) {
        // The body is "tgt=" followed by the second argument, then the same appid, devid and
        // optional fields as the ticket request.
        StringBuffer vals = new StringBuffer(URLEncoder.encode("tgt"));
        vals.append("=");
        vals.append(URLEncoder.encode(account));
        appendAppId(vals);
        appendDevId(vals);
        appendLoginAt(vals, loginAt);
        appendService(vals, service);
        appendSign(vals, sign);
        // 日志中不输出TGT
        Log.debug(TAG, "url=" + url + ";req:" + vals.toString().replaceAll("tgt=[^&]*", "tgt=***"));
        // 调用post方法
        HttpPostClient client = new HttpPostClient();
        String response = client.post(url, vals.toString().getBytes(), 5000, "");
        Log.debug(TAG, "res:" + response);
        // "2" stays the result when the reply is empty or has no integer "status", and login
        // treats that as an invalid TGT.
        String ret = "2";
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject resJo = new JSONObject(response);
                ret = resJo.getInt("status") + "";
            } catch (Exception e) {
                Log.error(e);
            }
        }
        return ret;
    }


}

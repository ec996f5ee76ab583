package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Constants;
import com.ralreno.core.util.CryptUtil;
import com.ralreno.oncon.application.MyApplication;

/**
 * The account that is logged in, or about to log in: its user name (also the key of its own
 * database), mobile, country code, tokens, IM and SIP credentials. One shared instance; the
 * credentials of the last successful login are kept in preferences (the password encrypted) for
 * the next automatic login.
 */
public class UserSession {
    static final String PREF_NAME = "user_session";
    private static UserSession instance;

    private String username = "";
    /** the account typed at login (mobile, work number, ...); username is the server's */
    private String account = "";
    private String password = "";
    private String countryCode = "0086";
    private String mobile = "";
    private String loginType = "0";
    private String accountType = "";
    private String openToken = "";
    private String sessionId = "";
    private String sessionToken = "";
    private String imUsername = "";
    private String imPassword = "";
    private String sipUsername = "";
    private String sipPassword = "";
    private String uuid = "";
    private String labels = "";
    private String headTimestamp = "";
    private String savePassword = "";
    private String autoLogin = "";
    private String loginStatus = "";
    private String lastLoginTime = "";
    private String entryMode = "";
    private String skinVersion = "";
    private String nickname = "";
    private String realName = "";
    private String idCardNo = "";
    private String email = "";
    private String companyName = "";
    /** the 4A account given by the build for work-number logins */
    private String defaultAccount = "";
    /** Set when the credentials came from storage rather than from the user. */
    private boolean restored;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fills the session with the account of the last successful login, for an automatic login.
     */
    public void loadSavedCredentials() {
        SharedPreferences p = prefs();
        username = p.getString("username", "");
        account = p.getString("account", "");
        password = CryptUtil.decryptText(p.getString("password", ""), Constants.CRYPT_KEY);
        countryCode = p.getString("countryCode", "0086");
        mobile = p.getString("mobile", "");
        loginType = p.getString("loginType", "0");
        accountType = p.getString("accountType", "");
        openToken = p.getString("openToken", "");
        lastLoginTime = p.getString("lastLoginTime", "");
        restored = true;
    }

    private void saveCredentials() {
        prefs().edit().putString("username", username).putString("account", account).putString("password", CryptUtil.encryptText(password, Constants.CRYPT_KEY))
                .putString("countryCode", countryCode).putString("mobile", mobile)
                .putString("loginType", loginType).putString("accountType", accountType)
                .putString("openToken", openToken).putString("lastLoginTime", lastLoginTime).apply();
    }

    /** Before entering with the stored login: fills the session from storage once. */
    public void prepare() {
        if (!restored) {
            loadSavedCredentials();
        }
    }

    /** A login the user started himself is verified; an automatic one from storage is not. */
    public boolean needsLoginVerify() {
        return !restored;
    }

    /** Empties every field, so nothing of an earlier account carries over to the next login. */
    public void reset() {
        username = account = password = mobile = accountType = openToken = sessionId = sessionToken = "";
        imUsername = imPassword = sipUsername = sipPassword = uuid = savePassword = autoLogin = "";
        loginStatus = lastLoginTime = entryMode = skinVersion = "";
        countryCode = "0086";
        loginType = "0";
        restored = false;
        clearCache();
    }

    /** Drops the tokens of the current login. */
    public void clearToken() {
        sessionId = "";
        sessionToken = "";
        openToken = "";
    }

    /** Forgets the stored credentials, so no automatic login follows. */
    public void clearSession() {
        clearToken();
        prefs().edit().clear().apply();
    }

    /** Drops the profile data of the account. */
    public void clearCache() {
        labels = "";
        headTimestamp = "";
        nickname = "";
        realName = "";
        idCardNo = "";
        email = "";
        companyName = "";
    }

    public String getUsername() { return username; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public String getAccountType() { return accountType; }
    public void setAccountType(String accountType) { this.accountType = accountType; }
    public String getOpenToken() { return openToken; }
    public void setOpenToken(String openToken) { this.openToken = openToken; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getSessionToken() { return sessionToken; }
    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }
    public String getImUsername() { return imUsername; }
    public void setImUsername(String imUsername) { this.imUsername = imUsername; }
    public String getImPassword() { return imPassword; }
    public void setImPassword(String imPassword) { this.imPassword = imPassword; }
    public String getSipUsername() { return sipUsername; }
    public void setSipUsername(String sipUsername) { this.sipUsername = sipUsername; }
    public String getSipPassword() { return sipPassword; }
    public void setSipPassword(String sipPassword) { this.sipPassword = sipPassword; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getLabels() { return labels; }
    public void setLabels(String labels) { this.labels = labels; }
    public String getHeadTimestamp() { return headTimestamp; }
    public void setHeadTimestamp(String headTimestamp) { this.headTimestamp = headTimestamp; }
    public String getSavePassword() { return savePassword; }
    public void setSavePassword(String savePassword) { this.savePassword = savePassword; }
    public String getAutoLogin() { return autoLogin; }
    public void setAutoLogin(String autoLogin) { this.autoLogin = autoLogin; }
    public String getLoginStatus() { return loginStatus; }
    public void setLoginStatus(String loginStatus) { this.loginStatus = loginStatus; }
    public String getLastLoginTime() { return lastLoginTime; }

    /** Stamped on each successful login; the credentials are then kept for the next start. */
    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
        saveCredentials();
    }

    public String getEntryMode() { return entryMode; }
    public void setEntryMode(String entryMode) { this.entryMode = entryMode; }
    public String getSkinVersion() { return skinVersion; }
    public void setSkinVersion(String skinVersion) { this.skinVersion = skinVersion; }
    /** The account's own nickname, as the login saved it for its mobile. */
    public String getNickname() { return nickname.isEmpty() && !mobile.isEmpty() ? new UserInfoLoader(username).queryByMobile(mobile)[0] : nickname; }
    public String getRealName() { return realName; }
    public String getIdCardNo() { return idCardNo; }
    public String getEmail() { return email; }
    public String getCompanyName() { return companyName; }

    public void setDefaultAccount(String defaultAccount) { this.defaultAccount = defaultAccount; }

    /** The 4A number: the work number typed at a work login, else the build's default account. */
    public String get4ANumber() {
        return AccountInfo.WORK_TYPE.equals(accountType) ? account : defaultAccount;
    }

    /** The user's domain on the server: the root enterprise code. */
    public String getDomain() {
        return MyApplication.getInstance().settings.getEnterCode();
    }
}

/*
 * Holds one saved login account as read back from the account table. The fields are
 * package-private so that AccountStore's query fills them directly, and the getters only read
 * them.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 本机保存过的一个登录账号.
 */
public class AccountInfo {
    /** 账号类型: 手机号登录, 工号登录 */
    public static final String PHONE_TYPE = "0";
    public static final String WORK_TYPE = "1";
    /** 注册状态: 手机号注册的账号 */
    public static final String REG_STATUS_MOBILE = "1";

    String account;
    String username;
    String mobile;
    String loginType;
    String accountType;
    String savePassword;
    String autoLogin;
    String loginStatus;
    String headTimestamp;
    String lastLoginTime;

    public String getAccount() { return account; }
    public String getUsername() { return username; }
    public String getMobile() { return mobile; }
    public String getLoginType() { return loginType; }
    public String getAccountType() { return accountType; }
    public String getSavePassword() { return savePassword; }
    public String getAutoLogin() { return autoLogin; }
    public String getLoginStatus() { return loginStatus; }
    public String getHeadTimestamp() { return headTimestamp; }
    public String getLastLoginTime() { return lastLoginTime; }

    /** 登录列表中显示的名称: 账号, 没有时为手机号 */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and empty text alike, so both fall back to mobile. The
        // mobile can itself be null.
        return TextUtils.isEmpty(account) ? mobile : account;
    }
}

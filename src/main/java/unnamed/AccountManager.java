/*
 * Gives the current account through a shared singleton that reads UserSession on every call.
 * Account, session and user name all return the session username, and mobile returns the session
 * mobile.
 */
package unnamed;

/**
 * 当前登录账号的信息, 取自 UserSession. 账号即登录名, 也是本地数据库的键.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public String getAccount() {
        return UserSession.getInstance().getUsername();
    }

    public String getSession() {
        return getAccount();
    }

    public String getUserName() {
        return UserSession.getInstance().getUsername();
    }

    public String getMobile() {
        return UserSession.getInstance().getMobile();
    }
}

/*
 * Exposes the logged-in account through its own singleton. Each getter reads UserSession at call
 * time, so nothing is cached, and both the account id and the username return the session
 * username.
 */
package unnamed;

/**
 * 当前登录账号(取自 UserSession): 登录名、账号id(即登录名)和本机登录时间.
 */
public class AccountData extends AccountManager {

    private static final AccountData instance = new AccountData();

    public static AccountData getInstance() {
        return instance;
    }

    public String getUsername() {
        return getUserName();
    }

    public String getAccountId() {
        return getAccount();
    }

    /** 本机登录时间("yyyy-MM-dd HH:mm:ss") */
    public String getLoginTime() {
        return UserSession.getInstance().getLastLoginTime();
    }
}

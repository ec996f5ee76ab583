/*
 * Singleton that decides whether the gateway token in SessionStore can still be used, and fetches
 * a new one through UserLoginApi.getToken when it cannot. The token strings live in SessionStore;
 * this class only records when the last successful fetch happened. refreshToken runs fetches one
 * at a time under the instance lock. refresh, startSync and sync all make the same call.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

/**
 * 网关令牌的管理: 取得、过期前保留、失效时刷新.
 */
public class DataSyncManager {

    private static DataSyncManager instance;
    /** 上次取得令牌的时间 */
    private long fetchTime;

    public static synchronized DataSyncManager getInstance() {
        if (instance == null) {
            instance = new DataSyncManager();
        }
        return instance;
    }

    public String getAccessToken() {
        return SessionStore.getInstance().accessToken;
    }

    public String getFileAccessToken() {
        return SessionStore.getInstance().fileAccessToken;
    }

    private boolean isValid() {
        SessionStore store = SessionStore.getInstance();
        // The token is valid if it is nonempty and either expiresIn is not positive or fewer than
        // expiresIn seconds have passed since fetchTime. For example, expiresIn 7200 keeps it
        // valid for 7,200,000 ms. fetchTime starts at 0, so before the first successful fetch a
        // positive expiresIn counts as expired.
        return store.accessToken.length() > 0
                && (store.expiresIn <= 0 || System.currentTimeMillis() - fetchTime < store.expiresIn * 1000);
    }

    /**
     * 取令牌. force 为 false 时仍有效的令牌不再请求; blocking 为 false 时在新线程里请求并返回 null.
     */
    public ApiResult refreshToken(boolean force, boolean blocking) {
        if (!blocking) {
            // The background call passes blocking true, so the new thread does the real work; the
            // caller gets null and never sees the result.
            new Thread(() -> refreshToken(force, true)).start();
            return null;
        }
        synchronized (this) {
            if (!force && isValid()) {
                // No request is sent: the result reports code "0" and carries the SessionStore
                // itself as data.
                ApiResult result = new ApiResult();
                result.setCode("0");
                result.setData(SessionStore.getInstance());
                return result;
            }
            ApiResult result = new UserLoginApi(MyApplication.getInstance()).getToken();
            if (result.isSuccess()) {
                // Only a successful fetch restarts the validity clock.
                fetchTime = System.currentTimeMillis();
            }
            return result;
        }
    }

    public ApiResult refresh(boolean force, boolean blocking) {
        return refreshToken(force, blocking);
    }

    public ApiResult startSync(boolean force, boolean blocking) {
        return refreshToken(force, blocking);
    }

    public ApiResult sync(boolean force, boolean blocking) {
        return refreshToken(force, blocking);
    }
}

package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PublicAccountData;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public accounts the app has looked up, by account id, each stamped with the time it was
 * fetched.
 */
public class PublicAccountManager {
    private static PublicAccountManager instance;
    private final Map<String, PublicAccountData> accounts = new ConcurrentHashMap<String, PublicAccountData>();
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    public static synchronized PublicAccountManager getInstance() {
        if (instance == null) {
            instance = new PublicAccountManager();
        }
        return instance;
    }

    public Map<String, PublicAccountData> getAccountMap() {
        return accounts;
    }

    /**
     * Fetches the account from the server in the background and replaces the cached entry. A
     * fetch already running for the id makes this call do nothing.
     */
    public void refreshAccount(final String accountId) {
        if (!loading.add(accountId)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiResult result = new NetworkClient(MyApplication.getInstance())
                            .requestParams("pubaccount_query", 30000, "pubaccount_id", accountId);
                    if (result.isSuccess() && result.getData() instanceof JSONObject) {
                        JSONObject json = (JSONObject) result.getData();
                        PublicAccountData data = NetworkClient.bindJson(new PublicAccountData(),
                                json.has("data") ? json.getJSONObject("data") : json);
                        data.id = accountId;
                        data.updtime = System.currentTimeMillis();
                        accounts.put(accountId, data);
                    }
                } catch (Exception e) {
                    com.ralreno.core.util.Log.error(e);
                } finally {
                    loading.remove(accountId);
                }
            }
        }.start();
    }
}

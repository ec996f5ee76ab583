package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.PublicAccountData;

import org.json.JSONObject;

/**
 * Public-account and content requests behind a progress dialog.
 */
public class ReportTask extends ProgressDialogTask {

    private final Context context;

    public ReportTask(Context context, OnResultListener callback) {
        super(context, callback);
        this.context = context;
    }

    /** Reports a public account ("A") or a shared page ("B") as improper. */
    public void report(String target, String type) {
        executeRequest("report_content", 30000, "target", target, "type", type);
    }

    /** flag "1" follows the public account, "0" unfollows it. */
    public void setAttention(String flag, String accountId) {
        executeRequest("pubaccount_attention", 30000, "pubaccount_id", accountId, "flag", flag);
    }

    /** flag "1" receives the account's messages, "0" stops them. */
    public void setReceive(String accountId, String flag) {
        executeRequest("pubaccount_receive", 30000, "pubaccount_id", accountId, "flag", flag);
    }

    /** On success the result's data is the account (PublicAccountData). */
    public void loadAccount(final String accountId) {
        final NetworkClient client = new NetworkClient(context);
        request = client;
        execute(new BackgroundTask() {
            @Override
            public ApiResult run() {
                ApiResult result = client.requestParams("pubaccount_query", 30000, "pubaccount_id", accountId);
                if (result.isSuccess() && result.getData() instanceof JSONObject) {
                    JSONObject json = (JSONObject) result.getData();
                    PublicAccountData data = NetworkClient.bindJson(new PublicAccountData(), json.has("data") ? json.optJSONObject("data") : json);
                    data.id = accountId;
                    result.setData(data);
                }
                return result;
            }
        });
    }
}

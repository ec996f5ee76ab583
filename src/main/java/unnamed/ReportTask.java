package unnamed;

import android.content.Context;

/**
 * Public-account and content requests behind a progress dialog.
 */
public class ReportTask extends ProgressDialogTask {

    public ReportTask(Context context, OnResultListener callback) {
        super(context, callback);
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

    public void loadAccount(String accountId) {
        executeRequest("pubaccount_query", 30000, "pubaccount_id", accountId);
    }
}

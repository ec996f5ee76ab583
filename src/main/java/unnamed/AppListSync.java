package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppListSyncHelper;

/**
 * Fetches the account's whole app menu list again, as after a language change.
 */
public class AppListSync extends Thread {
    private final String account;

    public AppListSync(String account) {
        this.account = account;
    }

    @Override
    public void run() {
        AppListSyncHelper.startSync(account, MyApplication.getInstance().settings.getAccount(), "", true);
    }
}

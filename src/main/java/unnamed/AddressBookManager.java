package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The personal app center's groups, kept by group type beside the enterprise app groups; see
 * EnterpriseDataStore. Their apps are kept at the type's location for the current enterprise,
 * where the personal app center reads them.
 */
public class AddressBookManager extends EnterpriseDataStore {

    private final String account;

    public AddressBookManager(String account) {
        super(account);
        this.account = account;
    }

    /** 替换该类型的全部分组及其应用 */
    public void saveGroups(ArrayList list, int type) {
        clearAppGroups("", String.valueOf(type));
        PersonAppDatabase apps = new PersonAppDatabase(account);
        apps.markSynced(type);
        if (list != null) {
            insertAppGroups("", String.valueOf(type), list);
            String enterCode = MyApplication.getInstance().settings.getEnterCode();
            for (Object group : list) {
                JSONArray groupApps = group instanceof JSONObject ? ((JSONObject) group).optJSONArray("list") : null;
                for (int i = 0; groupApps != null && i < groupApps.length(); i++) {
                    PersonAppData app = new PersonAppData();
                    app.parseFromJsonString(groupApps.optString(i));
                    app.location = type;
                    apps.saveApp(enterCode, enterCode, app);
                }
            }
        }
    }
}

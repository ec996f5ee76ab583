/*
 * Runs enterprise requests through the ProgressDialogTask base class, which receives the
 * OnResultListener. changeOrganization passes a named request to executeRequest. queryApp builds
 * its own NetworkClient, stores it in the inherited request field, and runs a background task that
 * turns the reply's "apps" array into PersonAppData objects.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Enterprise requests behind a progress dialog: changing the current enterprise, and fetching
 * an app of it.
 */
public class OrganizationRequest extends ProgressDialogTask {
    private final Context context;

    public OrganizationRequest(Context context, OnResultListener callback) {
        super(context, callback);
        this.context = context;
    }

    public void changeOrganization(String enterCode) {
        executeRequest("m1_change_enter", 30000, "enter_code", enterCode);
    }

    /** On success the data becomes the list of apps the server returned under "apps". */
    public void queryApp(final String appId) {
        final NetworkClient client = new NetworkClient(context);
        request = client;
        execute(new BackgroundTask() {
            @Override
            public ApiResult run() {
                ApiResult result = client.requestParams("query_app_info", 30000, "app_id", appId);
                try {
                    // Data is converted only on success with a JSONObject payload. Any other reply
                    // is returned unchanged.
                    if (result.isSuccess() && result.getData() instanceof JSONObject) {
                        JSONArray apps = ((JSONObject) result.getData()).optJSONArray("apps");
                        ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
                        for (int i = 0; apps != null && i < apps.length(); i++) {
                            // A non-object entry makes getJSONObject throw, and the catch then
                            // sets status "1". The data stays the raw JSON, because setData runs
                            // only after the whole loop has finished.
                            list.add(NetworkClient.bindJson(new PersonAppData(), apps.getJSONObject(i)));
                        }
                        result.setData(list);
                    }
                } catch (Exception e) {
                    result.setStatus("1");
                }
                return result;
            }
        });
    }
}

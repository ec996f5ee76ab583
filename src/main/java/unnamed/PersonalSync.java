/*
 * Fetches the account's identity and roles on a new background thread and writes them to the
 * settings. The call returns at once. A failed reply, or one whose data is not a JSON object,
 * leaves the stored values as they were.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the account's identity and roles (personal, community) in the background and keeps
 * them in the settings, where the web pages read them.
 */
public class PersonalSync {

    public static void syncAll() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiResult result = new NetworkClient(MyApplication.getInstance())
                            .requestParams("query_my_roles", 30000, "username", UserSession.getInstance().getUsername());
                    if (!result.isSuccess() || !(result.getData() instanceof JSONObject)) {
                        return;
                    }
                    JSONObject data = (JSONObject) result.getData();
                    // The identity is stored before the roles are read, so an error while parsing
                    // roles keeps the new identity with the old roles.
                    MyApplication.getInstance().settings.setMyIdentity(data.optString("identity"));
                    JSONArray array = data.optJSONArray("roles");
                    List<Role> roles = new ArrayList<Role>();
                    // A missing "roles" array gives an empty list, which still replaces the stored
                    // roles.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // "mobile" is checked first, so an entry with both keys becomes a
                        // PersonalRole; an entry with neither key is skipped.
                        Role role = json.has("mobile") ? new PersonalRole() : json.has("communityList") ? new CommunityRole() : null;
                        if (role != null) {
                            role.parse(json);
                            roles.add(role);
                        }
                    }
                    MyApplication.getInstance().settings.setMyRoles(roles);
                } catch (Exception e) {
                    com.ralreno.core.util.Log.error(e);
                }
            }
        }.start();
    }
}

/*
 * Converts the communities a user belongs to between a JSON communityList array and
 * CommunityIdentity objects. Each entry goes through that class's JSON parse or toJson.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区角色: 用户所在的各个社区, 以 "communityList" 键识别.
 */
public class CommunityRole extends Role {
    public List<CommunityIdentity> communities = new ArrayList<CommunityIdentity>();

    @Override
    public void parse(JSONObject json) throws JSONException {
        // The list is emptied first so a repeated parse replaces rather than appends. If
        // communityList is missing, getJSONArray throws after the list has already been emptied.
        communities.clear();
        JSONArray array = json.getJSONArray("communityList");
        for (int i = 0; i < array.length(); i++) {
            CommunityIdentity identity = new CommunityIdentity();
            identity.parse(array.getJSONObject(i));
            communities.add(identity);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (CommunityIdentity identity : communities) {
            array.put(identity.toJson());
        }
        return new JSONObject().put("communityList", array);
    }
}

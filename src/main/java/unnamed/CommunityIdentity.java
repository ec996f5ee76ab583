/*
 * Holds one community's id, name and location. They are read from a JSON object embedded in text
 * or passed in directly, and written back with community-prefixed keys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区身份: 社区id、名称和所在位置. 存为 "community" 加JSON对象.
 */
public class CommunityIdentity extends Identity {
    public String id;
    /** 同 id */
    public String communityId;
    public String name;
    public String location;

    /** 不含JSON对象的文字不改变各项 */
    @Override
    public void parse(String str) {
        try {
            // Parsing starts at the first '{'. Text with no brace gives index -1, substring
            // throws, and the catch leaves the fields unchanged; null text also ends in the catch.
            parse(new JSONObject(str.substring(str.indexOf('{'))));
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
    }

    public void load(String str) {
        parse(str);
    }

    void parse(JSONObject json) {
        // Each field prefers the prefixed key, then the short key, then an empty string, and id
        // and communityId end up equal.
        communityId = id = json.optString("communityId", json.optString("id"));
        name = json.optString("communityName", json.optString("name"));
        location = json.optString("communityLocation", json.optString("location"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("communityId", id).put("communityName", name).put("communityLocation", location);
    }
}

package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A personal identity: name and mobile. Stored as "personal" followed by its JSON object.
 */
public class PersonalIdentity extends Identity {
    public String name;
    public String mobile;

    /** A string that holds no JSON object leaves the fields as they were. */
    public void parse(String str) {
        int start = str.indexOf('{');
        if (start < 0) {
            return;
        }
        try {
            parse(new JSONObject(str.substring(start)));
        } catch (JSONException e) {
            com.ralreno.core.util.Log.error(e);
        }
    }

    void parse(JSONObject json) {
        name = json.optString("name");
        mobile = json.optString("mobile");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("mobile", mobile);
    }
}

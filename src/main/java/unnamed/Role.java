package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the account's roles, kept by PreferencesManager as a JSON object in a list.
 */
public abstract class Role {
    public abstract void parse(JSONObject json) throws JSONException;

    public abstract JSONObject toJson() throws JSONException;
}

package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The personal role: the person behind the account, recognised by its "mobile" key.
 */
public class PersonalRole extends Role {
    public PersonalIdentity identity;

    @Override
    public void parse(JSONObject json) throws JSONException {
        identity = new PersonalIdentity();
        identity.parse(json);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return identity == null ? new JSONObject().put("mobile", "") : identity.toJson();
    }
}

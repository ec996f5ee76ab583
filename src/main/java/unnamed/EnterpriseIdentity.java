/*
 * Fills enterCode and enterName from the JSON object that starts at the first '{' of the stored
 * string.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 企业身份: 企业代码和名称. 存为 "enterprise" 加JSON对象.
 */
public class EnterpriseIdentity extends Identity {
    public String enterCode;
    public String enterName;

    @Override
    public void parse(String str) {
        try {
            // Without a '{', substring(-1) throws and both fields stay unchanged; missing keys
            // give empty strings.
            JSONObject json = new JSONObject(str.substring(str.indexOf('{')));
            enterCode = json.optString("enterCode");
            enterName = json.optString("enterName");
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
    }
}

package unnamed;

import org.json.JSONObject;

/**
 * An order a web page asks to pay: its parameters as given, and the pay password typed for it.
 */
public class WalletPayRequest {
    JSONObject params = new JSONObject();
    String password;

    public void parse(JSONObject params) {
        this.params = params;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

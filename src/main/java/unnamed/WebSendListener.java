package unnamed;

import org.json.JSONObject;

/**
 * Registered under "LISTENER_WebSendValues": a page sent values of a type to the app's screens.
 */
public interface WebSendListener {
    void onWebSend(String type, String value, JSONObject values);
}

package unnamed;

import org.json.JSONObject;

/**
 * The gateway token of this client, as the token request returned it: access tokens, their
 * lifetime, the session encryption key, and the local id sent with a v3 request.
 */
public class SessionStore {
    private static SessionStore instance;

    public String accessToken = "";
    public String fileAccessToken = "";
    public String encryptKey = "";
    public String localId = "";
    public long expiresIn;

    public static synchronized SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    /** Drops the token, as on logout; the next request has to fetch a new one. */
    public static synchronized void clear() {
        instance = null;
    }

    /**
     * Takes the fields of a token reply; keys missing from the reply leave the value as it was,
     * except a missing file access token, which then equals the access token.
     */
    public void updateFromJson(JSONObject json) {
        accessToken = json.optString("access_token", accessToken);
        fileAccessToken = json.optString("file_access_token", accessToken);
        encryptKey = json.optString("encrypt_key", encryptKey);
        expiresIn = json.optLong("expires_in", expiresIn);
        TokenStore tokens = new TokenStore();
        tokens.put("access_token", accessToken);
        tokens.put("file_access_token", fileAccessToken);
        tokens.put("encrypt_key", encryptKey);
    }
}

/*
 * Holds the client's gateway settings in one lazily created instance. init fills them from the
 * application's manifest meta-data, and the static lists it splits are shared by all callers.
 * isEncrypted tells from a fixed list of prefixes whether a body is already encrypted.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The gateway credentials of this client (client id, secret, sign and encryption keys) and the
 * request types that must be sent encrypted. init reads them from the application's meta-data.
 */
public class ServiceManager {
    private static ServiceManager instance;

    /** Prefixes that mark a body as already encrypted by NetworkClient or UserLoginApi. */
    private static final String[] ENCRYPTED_PREFIXES = {"encryption1.0:", "encryption2.0:", "EWqG3w9I4v:", "Ec7lR6YTg2:", "YOUR_APP_KEY:"};

    public static String[] secureTypes = new String[0];
    public static String[] requestLogFilter = new String[0];
    public static String[] responseLogFilter = new String[0];

    public String clientId = "";
    public String secretKey = "";
    public String signKey = "";
    public String encryptKey = "";

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData == null ? new Bundle() : info.metaData;
            // Each missing meta-data key keeps the current value, which starts as an empty string.
            clientId = meta.getString("client_id", clientId);
            secretKey = meta.getString("client_secret", secretKey);
            signKey = meta.getString("sign_key", signKey);
            encryptKey = meta.getString("encrypt_key", encryptKey);
            secureTypes = split(meta.getString("secure_types"), secureTypes);
            requestLogFilter = split(meta.getString("request_log_filter"), requestLogFilter);
            responseLogFilter = split(meta.getString("response_log_filter"), responseLogFilter);
        } catch (PackageManager.NameNotFoundException e) {
            com.ralreno.core.util.Log.error(e);
        }
    }

    private static String[] split(String value, String[] old) {
        // Null or empty text keeps the old array; otherwise the comma split is not trimmed, so "a,
        // b" gives "a" and " b".
        return value == null || value.length() == 0 ? old : value.split(",");
    }

    public static boolean isEncrypted(String body) {
        if (body == null) {
            return false;
        }
        // A body matches when it starts with any one of the prefixes, and checking stops at the
        // first hit.
        for (String prefix : ENCRYPTED_PREFIXES) {
            if (body.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}

package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A scanned login QR code: its id and case, and for a meeting-room device its MAC address. The
 * server's detail of the code adds the memo and whether a plain confirmation is enough.
 */
public class QrCodeLoginData implements Serializable {
    public String qrcodeId = "";
    public String caseType = "";
    public String macAddress = "";
    /** Set when the user binds a room; sent back with the login operation. */
    public String loginGuid = "";
    public String memo = "";
    private boolean confirm;

    /** Reads the JSON carried by the QR code itself. */
    public void parse(JSONObject json) {
        qrcodeId = json.optString("qrcodeID");
        caseType = json.optString("caseType");
        macAddress = json.optString("macAddr");
    }

    /** Reads the server's detail of the code. */
    public void parseJson(JSONObject json) {
        memo = json.optString("memo", memo);
        caseType = json.optString("caseType", caseType);
        confirm = "1".equals(json.optString("isConfirm"));
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(qrcodeId);
    }

    /** A code for a meeting-room device: the rooms are offered after the server detail. */
    public boolean hasRooms() {
        return !TextUtils.isEmpty(macAddress);
    }

    /** Codes for a room device need the server detail before anything is shown. */
    public boolean needsLogin() {
        return hasRooms();
    }

    public boolean isConfirm() {
        return confirm;
    }
}

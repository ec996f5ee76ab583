/*
 * One participant, parsed from the server's JSON. A missing role reads as "0", so only an explicit
 * "1" marks the host, and Meeting.parse uses isHost to put hosts first.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 即时会议的一个参会人: 号码, 是否主持人, 在会状态.
 */
public class MeetingMember {
    public String mobile;
    /** "1" 为主持人 */
    public String role = "0";
    /** 服务端的参会状态 */
    public String state = "";

    public boolean isHost() {
        return "1".equals(role);
    }

    public void parse(JSONObject json) {
        mobile = json.optString("mobile");
        role = json.optString("role", "0");
        state = json.optString("state");
    }
}

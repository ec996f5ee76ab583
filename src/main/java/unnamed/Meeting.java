/*
 * Holds one meeting's state, which parse rebuilds from the server's JSON, and findMember looks up
 * a participant by mobile. Each call to parse builds a fresh member list and assigns it, so anyone
 * holding the old list does not see the new members.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个即时会议: 会议号, 开始时间, 已进行的秒数, 参会人 (主持人在前).
 */
public class Meeting {
    public String confId;
    public String startTime = "";
    /** 已进行的秒数, 服务端没给时为空 */
    public String durationSeconds = "";
    public List<MeetingMember> members = new ArrayList<MeetingMember>();

    public MeetingMember findMember(String mobile) {
        for (MeetingMember member : members) {
            if (member.mobile != null && member.mobile.equals(mobile)) {
                return member;
            }
        }
        return null;
    }

    /** 按服务端的会议 JSON 更新, 参会人整体替换 */
    public void parse(JSONObject json) {
        // confId keeps its old value when the JSON has no "confid". startTime and durationSeconds
        // have no fallback, so optString makes them "" when their keys are missing.
        confId = json.optString("confid", confId);
        startTime = json.optString("starttime");
        durationSeconds = json.optString("duration");
        JSONArray array = json.optJSONArray("members");
        List<MeetingMember> list = new ArrayList<MeetingMember>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                MeetingMember member = new MeetingMember();
                member.parse(item);
                // 主持人排在最前
                if (member.isHost()) {
                    // Inserting at index 0 puts hosts before everyone else. If there are several
                    // hosts, the last one parsed ends up first.
                    list.add(0, member);
                } else {
                    list.add(member);
                }
            }
        }
        members = list;
    }
}

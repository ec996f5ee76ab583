/*
 * Stores a call's record as a flat JSON object, with enums written by name and times in
 * milliseconds; parse reads the same keys and uses the current field values as defaults.
 */
package unnamed;

import com.ralreno.core.util.Log;

import org.json.JSONObject;
import org.linphone.core.Call;

/**
 * 一次点对点通话的记录: 方向、双方、音视频、结束状态和各时间点.
 * getContent 写成通话消息的正文, parse 从正文读回.
 */
public class CallEndReason {

    public enum SipCallType {VOICE, VIDEO}

    /** 通话结束状态 */
    public enum CallStatus {NO_ANSWER, ANSWER, HANGUP, CANCEL, REJECT}

    public Call.Dir dir = Call.Dir.Outgoing;
    public String from;
    public String to;
    public SipCallType callType = SipCallType.VOICE;
    public CallStatus status = CallStatus.NO_ANSWER;
    /** 呼叫开始、接通、结束的时间(毫秒) */
    public long startTime;
    public long answerTime;
    public long endTime;

    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            // Enum names are stored so that parse can restore them with valueOf.
            json.put("dir", dir.name());
            json.put("from", from);
            json.put("to", to);
            json.put("callType", callType.name());
            json.put("status", status.name());
            json.put("startTime", startTime);
            json.put("answerTime", answerTime);
            json.put("endTime", endTime);
        } catch (Exception e) {
            Log.error(e);
        }
        return json.toString();
    }

    /** 读回 getContent 写的正文; 读不出的项保持原值 */
    public void parse(String content) {
        try {
            // Content that is not a JSON object throws here and leaves every field as it was.
            JSONObject json = new JSONObject(content);
            // valueOf throws for an unknown name, and the throw is caught, so fields after the
            // failing one are not read; for example, status "BUSY" leaves startTime, answerTime
            // and endTime unchanged.
            dir = Call.Dir.valueOf(json.optString("dir", dir.name()));
            from = json.optString("from", from);
            to = json.optString("to", to);
            callType = SipCallType.valueOf(json.optString("callType", callType.name()));
            status = CallStatus.valueOf(json.optString("status", status.name()));
            startTime = json.optLong("startTime", startTime);
            answerTime = json.optLong("answerTime", answerTime);
            endTime = json.optLong("endTime", endTime);
        } catch (Exception e) {
            Log.error(e);
        }
    }
}

package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A conference call message (TYPE_179) or a call's end (TYPE_180). Caller, callee and call status come
 * with the message or its body; the conference, meeting and business ids from its text.
 */
public class MeetingMessage extends BaseMessage {
    public SIXmppMessage message;
    public String caller;
    public String callee;
    public String callStatus;
    /** The call's media in a 180: "1" voice, "2" video. */
    public String callType;
    public String confId;
    public String meetingId;
    public String bizId;
    /** When the invite was sent, in ms. */
    public long optime;

    @Override
    public void parseMessage(SIXmppMessage msg) {
        caller = msg.caller;
        callee = msg.callee;
        callStatus = msg.callStatus;
        super.parseMessage(msg);
        message = msg;
        optime = msg.time;
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(msg.textContent);
        confId = map.get("confId");
        meetingId = map.get("meetingId");
        bizId = map.get("bizId");
    }

    /** A call's end (180) carries caller, callee, status and type in its body, also in the copy its sender keeps. */
    @Override
    public void parseJson(JSONObject json) {
        caller = json.optString("caller", caller);
        callee = json.optString("callee", callee);
        callStatus = json.optString("callStatus", callStatus);
        callType = json.optString("callType", callType);
    }

    /** A call's end reads as a call record does, from the side of this user: "[语音通话]对方已拒绝". */
    @Override
    public String getSummary() {
        if (message == null || SIXmppMessage.ContentType.TYPE_180 != message.contentType) {
            return super.getSummary();
        }
        Context context = MyApplication.getInstance();
        boolean outgoing = TextUtils.equals(caller, UserSession.getInstance().getUsername());
        int status;
        if (SIXmppMessage.CallStatus_Reject.equals(callStatus)) {
            status = outgoing ? R.string.sipcall_outgoing_reject : R.string.sipcall_incoming_reject;
        } else if (SIXmppMessage.CallStatus_Cancel.equals(callStatus)) {
            status = outgoing ? R.string.sipcall_outgoing_cancel : R.string.sipcall_incoming_cancel;
        } else {
            status = outgoing ? R.string.sipcall_outgoing_noanswer : R.string.sipcall_incoming_noanswer;
        }
        return "[" + context.getString("2".equals(callType) ? R.string.sipcall_type_video : R.string.sipcall_type_voice)
                + "]" + context.getString(status);
    }

    /**
     * True when this message belongs to the given invite: same caller, same conference, meeting
     * and business ids, and sent to the given account.
     */
    public boolean matches(String caller, String account, String confId, String meetingId, String bizId) {
        return TextUtils.equals(this.caller, caller) && TextUtils.equals(callee, account)
                && TextUtils.equals(this.confId, confId) && TextUtils.equals(this.meetingId, meetingId)
                && TextUtils.equals(this.bizId, bizId);
    }
}

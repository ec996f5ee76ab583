package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

/**
 * A conference call message (TYPE_179/TYPE_180): the invite or a reply to it. Caller, callee and
 * call status come with the message; the conference, meeting and business ids from its text.
 */
public class MeetingMessage extends BaseMessage {
    public SIXmppMessage message;
    public String caller;
    public String callee;
    public String callStatus;
    public String confId;
    public String meetingId;
    public String bizId;
    /** When the invite was sent, in ms. */
    public long optime;

    @Override
    public void parseMessage(SIXmppMessage msg) {
        super.parseMessage(msg);
        message = msg;
        caller = msg.caller;
        callee = msg.callee;
        callStatus = msg.callStatus;
        optime = msg.time;
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(msg.textContent);
        confId = map.get("confId");
        meetingId = map.get("meetingId");
        bizId = map.get("bizId");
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

package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import org.json.JSONObject;

/**
 * 智能助手(机器人)发来的消息.
 */
public class BaseAiMessage extends BaseMessage {

    /** 原消息, 同 message */
    public SIXmppMessage xmppMessage;

    @Override
    public void parseMessage(SIXmppMessage msg) {
        xmppMessage = msg;
        super.parseMessage(msg);
    }

    public void initFromMessage(SIXmppMessage msg) {
        parseMessage(msg);
    }

    public void bindMessage(SIXmppMessage msg) {
        parseMessage(msg);
    }

    public void parseExtras(JSONObject extras) {
        parseJson(extras);
    }

    public String getDisplayContent() {
        return getContent();
    }

    public String getBrief() {
        return getSummary();
    }

    public String getBriefText() {
        return getSummary();
    }

    public String getDescription() {
        return getSummary();
    }

    public boolean hasRedirect() {
        return hasAction();
    }
}

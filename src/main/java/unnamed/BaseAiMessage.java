/*
 * Reads a robot message's layout and template from its JSON body. parseMessage stores the raw
 * message in xmppMessage, and the base class then hands a JSON body to parseJson. The remaining
 * methods are other names for base-class methods.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import org.json.JSONObject;

/**
 * 智能助手(机器人)发来的消息.
 */
public class BaseAiMessage extends BaseMessage {

    /** 原消息, 同 message */
    public SIXmppMessage xmppMessage;
    /** 版式, 即消息的 position: "dialogbox"(或空), "dialogbox-middle-tip", "window-top-right" */
    public String viewType = "";
    /** 模板的标题、正文、图片和地址 */
    public TemplateContent templateContent;

    public static class TemplateContent {
        public String title, content, imageUrl, url;
    }

    @Override
    public void parseJson(JSONObject json) {
        // optString yields "" for missing keys, so viewType and every template field are non-null
        // strings after a parse.
        viewType = json.optString("position");
        // A new TemplateContent is made on each parse, so values from an earlier body never carry
        // over.
        templateContent = new TemplateContent();
        templateContent.title = json.optString("title");
        templateContent.content = json.optString("content");
        templateContent.imageUrl = json.optString("imageUrl");
        templateContent.url = json.optString("url");
    }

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

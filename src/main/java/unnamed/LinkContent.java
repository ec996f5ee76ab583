/*
 * Message whose content is one text field.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 智能助手的开场消息(212): 一段文字.
 */
public class LinkContent extends BaseMessage {

    public String text;

    @Override
    public void parseJson(JSONObject json) {
        // Takes "text", else "content", else "".
        text = json.optString("text", json.optString("content"));
    }

    @Override
    public String getContent() {
        // Never returns null.
        return text == null ? "" : text;
    }
}

/*
 * A subclass gets its data from parseMessage, which records the id, the chat and the raw message
 * and passes a JSON body to parseJson. The text accessors fall through getDisplayText to
 * getSummary to getContent, so overriding getContent changes all three; render delegates to
 * bindView.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import org.json.JSONObject;

/**
 * 一条聊天消息按内容类型解析出的模型: 给出摘要文字, 绑定显示的View, 处理点击.
 * 子类覆盖需要的方法; parseMessage 记下原消息, 正文是JSON时交给 parseJson.
 */
public class BaseMessage {

    /** 消息id */
    public String id;
    /** 原消息 */
    public SIXmppMessage message;
    /** 消息所在会话 */
    public String chatId;

    public void parseMessage(SIXmppMessage msg) {
        message = msg;
        id = msg.id;
        chatId = msg.threadId;
        String body = OnconIMMessage.de000MsgBody(msg.textContent);
        // Only a decoded body whose trimmed text starts with "{" is parsed; invalid JSON is logged
        // and leaves the subclass fields as they were.
        if (!TextUtils.isEmpty(body) && body.trim().startsWith("{")) {
            try {
                parseJson(new JSONObject(body));
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }

    public void parseJson(JSONObject json) {
    }

    /** 消息的文字内容 */
    public String getContent() {
        return message == null ? "" : message.textContent;
    }

    /** 列表、搜索、通知中显示的文字 */
    public String getDisplayText() {
        return getSummary();
    }

    public String getSummary() {
        return getContent();
    }

    public void bindView(View view) {
    }

    public void render(View view) {
        bindView(view);
    }

    /** 是否有点击后要执行的动作 */
    public boolean hasAction() {
        return false;
    }

    public void onClick(View view) {
    }
}

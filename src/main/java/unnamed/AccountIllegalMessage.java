/*
 * Holds an account violation notice whose JSON is parsed into AccountIllegalData, and returns that
 * notice's text as the message content.
 */
package unnamed;

import com.ralreno.oncon.data.AccountIllegalData;

import org.json.JSONObject;

/**
 * 账户违规通知(174): 提示文字和可选的操作按钮.
 */
public class AccountIllegalMessage extends BaseMessage {

    public AccountIllegalData data;

    @Override
    public void parseJson(JSONObject json) {
        // A new data object is made on every parse, so a second parse replaces the first one
        // completely.
        data = new AccountIllegalData();
        data.parseFromJson(json);
    }

    @Override
    public String getContent() {
        // Returns empty text, never null, both before any parse and when the notice carries no
        // content.
        return data == null || data.content == null ? "" : data.content;
    }
}

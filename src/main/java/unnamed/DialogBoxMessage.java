package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import org.json.JSONObject;

/**
 * A type-150 message shown as a centred dialog (position "dialogbox"): its JSON body gives the
 * title, image, text and the address the confirm button opens.
 */
public class DialogBoxMessage extends BaseMessageItem {

    @Override
    public void parseMessage(SIXmppMessage msg) {
        message = msg;
        id = msg.id;
        msgId = msg.id;
        try {
            JSONObject json = new JSONObject(OnconIMMessage.de000MsgBody(msg.textContent));
            title = json.optString("contentTitle", json.optString("title"));
            content = json.optString("content");
            fallbackTitle = content;
            imageUrl = json.optString("imageUrl");
            url = json.optString("redirectValue");
        } catch (Exception e) {
            Log.error(e);
        }
    }
}

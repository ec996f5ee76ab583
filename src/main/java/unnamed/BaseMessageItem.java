/*
 * Reads the message's extension fields into mainMobile after the base parse, then takes content,
 * title, image, url and play count from that map. content is decrypted when the isEncrypt field is
 * "1", and a url makes the message clickable.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.CryptoUtil;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

/**
 * 扩展格式(键值)的消息, 可以语音播报其文字.
 */
public class BaseMessageItem extends BaseMessage {

    /** 消息的扩展字段 */
    public HashMap<String, String> mainMobile = new HashMap<String, String>();
    public String msgId;
    /** 播报和显示的文字 */
    public String content;
    public String title;
    /** 没有标题时显示的文字, 即消息文字 */
    public String fallbackTitle;
    public String imageUrl;
    /** 动作的地址和播放次数 */
    public String url;
    public int playTimes = 1;

    @Override
    public void parseMessage(SIXmppMessage msg) {
        super.parseMessage(msg);
        msgId = msg.id;
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(msg.textContent);
        // When the text cannot be parsed, the previous map (empty at first) stays, so the reads
        // below return null.
        if (map != null) {
            mainMobile = map;
        }
        content = mainMobile.get("content");
        // This must follow the map assignment, because isEncrypted reads the new map; empty
        // content is not decrypted.
        if (isEncrypted() && !TextUtils.isEmpty(content)) {
            content = decrypt(content);
        }
        title = mainMobile.get("title");
        fallbackTitle = content;
        imageUrl = mainMobile.get("imageUrl");
        url = mainMobile.get("url");
        try {
            // A missing count gives parseInt(null), which throws NumberFormatException just as
            // "abc" does, so both fall back to 1; "3" gives 3.
            playTimes = Integer.parseInt(mainMobile.get("playTimes"));
        } catch (NumberFormatException e) {
            playTimes = 1;
        }
    }

    @Override
    public boolean hasAction() {
        return !TextUtils.isEmpty(url);
    }

    /** 扩展字段是否加密 */
    public boolean isEncrypted() {
        return "1".equals(mainMobile.get("isEncrypt"));
    }

    public String decrypt(String value) {
        return CryptoUtil.decrypt(value, NetworkClient.getCipherKey());
    }

    /** 有文字的消息才能播报 */
    public boolean isPlayable() {
        return !TextUtils.isEmpty(content);
    }

    @Override
    public String getContent() {
        return content == null ? "" : content;
    }
}

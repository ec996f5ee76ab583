/*
 * Push payload built from a string map. Each field is copied by its key, so a missing key leaves
 * that field null. A non-empty redirectValue is Base64-decoded; if decoding fails, the raw value
 * is kept and the stack trace is printed.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.util.HashMap;

public class PushMessage implements Serializable {

    public String sendsysId;
    public String promotionId;
    public String contentType;
    public String redirectType;
    public String appLogin;
    public String ssoLogin;
    public String title;
    public String body;
    public String pic;
    public String onconExtra;
    public String expireTime;
    public String redirectValue;

    public PushMessage(HashMap<String, String> jsonMsgMap) {
        sendsysId = jsonMsgMap.get("sendsysId");
        promotionId = jsonMsgMap.get("promotionId");
        contentType = jsonMsgMap.get("contentType");
        redirectType = jsonMsgMap.get("redirectType");
        redirectValue = jsonMsgMap.get("redirectValue");
        if (!TextUtils.isEmpty(redirectValue)) {
            try {
                // The decoded bytes are turned into text using the platform default charset.
                redirectValue = new String(Base64.decode(redirectValue, Base64.NO_WRAP));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        appLogin = jsonMsgMap.get("appLogin");
        ssoLogin = jsonMsgMap.get("ssoLogin");
        title = jsonMsgMap.get("title");
        body = jsonMsgMap.get("body");
        pic = jsonMsgMap.get("pic");
        onconExtra = jsonMsgMap.get("onconExtra");
        expireTime = jsonMsgMap.get("expireTime");
    }

}

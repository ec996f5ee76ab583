// Stand-in for Xiaomi Mi push's message: what the push service hands over (set by the sender of the broadcast).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String content;
    private String topic;
    private String alias;
    private String userAccount;
    private boolean notified;
    private Map<String, String> extra;

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getTopic() { return topic; }

    public String getAlias() { return alias; }

    public String getUserAccount() { return userAccount; }

    /** True when the message was shown as a notification (and its tap is what is delivered). */
    public boolean isNotified() { return notified; }

    public void setNotified(boolean notified) { this.notified = notified; }

    public Map<String, String> getExtra() { return extra; }

    public void setExtra(Map<String, String> extra) { this.extra = extra; }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", notified=" + notified + ", extra=" + extra + "}";
    }
}

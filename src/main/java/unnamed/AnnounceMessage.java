/*
 * Parses a group announcement message, adding the announcement id pid, which is read from
 * mainMobile after the base class's parse.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * 群公告消息: 公告文字(content)和公告id(pid), 正文为扩展字段格式.
 */
public class AnnounceMessage extends BaseMessageItem {

    public String pid;

    @Override
    public void parseMessage(SIXmppMessage msg) {
        super.parseMessage(msg);
        pid = mainMobile.get("pid");
    }
}

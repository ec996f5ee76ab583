/*
 * Turns an intercom control message into a SIXmppThreadInfo and hands it to IntercomManager. The
 * ext fields of textContent supply the intercom id and member list, and subtype picks the
 * notification. Nothing is stored or answered with feedback here.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.manager.IntercomManager;

import org.jivesoftware.smack.packet.Message;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 对讲管理消息（type=6）：subtype 1 新建，2 成员变化，3 结束. id names the intercom and members
 * lists its members, separated by "&&".
 */
public class IntercomMNGMsgDealer extends BaseMsgDealer {

    public void handleMessage(SIXmppMessage message, Message msg) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        SIXmppThreadInfo thread = new SIXmppThreadInfo();
        // Without id, the sender's address names the intercom.
        thread.username = map.containsKey("id") ? map.get("id") : message.from;
        String members = map.get("members");
        if (!TextUtils.isEmpty(members)) {
            thread.intercomMembers.addAll(Arrays.asList(members.split("&&")));
        }
        // The count comes from the split list: "a&&b&&c" gives 3, and no members gives 0.
        thread.intercomCount = thread.intercomMembers.size();
        String subtype = map.get("subtype");
        if ("2".equals(subtype)) {
            IntercomManager.notifyUpdIntercomMems(thread);
        } else if ("3".equals(subtype)) {
            IntercomManager.notifyDestoryIntercom(thread);
        } else {
            IntercomManager.notifyNewIntercom(thread, message);
        }
    }
}

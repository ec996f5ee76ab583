package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;

/**
 * 群聊消息：groupchat stanzas that carry a body. Subject changes go to the group subject listener.
 */
public class GroupChatPacketFilter extends AndFilter {

    public GroupChatPacketFilter() {
        super(MessageTypeFilter.GROUPCHAT, MessageWithBodiesFilter.INSTANCE);
    }
}

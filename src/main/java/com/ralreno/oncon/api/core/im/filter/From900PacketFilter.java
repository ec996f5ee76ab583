package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;

import unnamed.JidParseException;
import unnamed.JidParser;

/**
 * 从900收到的消息
 */
public class From900PacketFilter extends AndFilter {

    /**
     * Matches chat from "900" on SIXmppAccout.domain, which must be set first. The true flag
     * ignores the resource part.
     */
    public From900PacketFilter() throws JidParseException {
        super(MessageTypeFilter.CHAT, new FromMatchesFilter(JidParser.parse("900@" + SIXmppAccout.domain), true));
    }
}

/*
 * Matches chat-type messages sent by user 901 at SIXmppAccout.domain, ignoring the resource part.
 * The domain is read once when the filter is built, and JID creation can throw
 * XmppStringprepException.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;

import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.jid.impl.JidCreate;

/**
 * 从901收到的消息
 */
public class From901PacketFilter extends AndFilter {

    public From901PacketFilter() throws XmppStringprepException {
        super(MessageTypeFilter.CHAT, new FromMatchesFilter(JidCreate.from("901@" + SIXmppAccout.domain), true));
    }
}

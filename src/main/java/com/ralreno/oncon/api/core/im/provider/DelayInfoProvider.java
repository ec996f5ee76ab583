package com.ralreno.oncon.api.core.im.provider;

import org.jivesoftware.smackx.delay.provider.AbstractDelayInformationProvider;
import org.jxmpp.util.XmppDateTime;

import java.text.ParseException;
import java.util.Date;

/**
 * urn:xmpp:delay. The stamp is read with XmppDateTime.parseDate, which also takes the legacy
 * formats some servers still write there.
 */
public class DelayInfoProvider extends AbstractDelayInformationProvider {

    @Override
    protected Date parseDate(String string) throws ParseException {
        return XmppDateTime.parseDate(string);
    }
}

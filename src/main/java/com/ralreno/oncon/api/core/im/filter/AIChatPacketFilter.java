/*
 * Accepts only chat-type message stanzas whose sender or recipient local part, the text before the
 * first '@', passes StringUtils.isAiNumber. Both conditions of the AND must hold. An exception
 * while reading either address is logged and the stanza is rejected.
 */
package com.ralreno.oncon.api.core.im.filter;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

public class AIChatPacketFilter extends AndFilter {

    public AIChatPacketFilter() {
        super(MessageTypeFilter.CHAT, new StanzaFilter() {

            @Override
            public boolean accept(Stanza argStanza) {
                try {
                    // The sender is tested first, and a match accepts without reading the
                    // recipient.
                    if (isAI(argStanza.getFrom().toString())) {
                        return true;
                    }
                    if (isAI(argStanza.getTo().toString())) {
                        return true;
                    }
                } catch (Throwable t) {
                    Log.logThrowable(t);
                }
                return false;
            }
        });
    }

    private static boolean isAI(String jid) {
        try {
            if (TextUtils.isEmpty(jid)) {
                return false;
            }
            // A JID without '@' is tested whole, and "123@host" tests "123". A string made only of
            // '@' characters splits to an empty array, which is rejected below.
            String[] strArray = jid.split("@");
            if (strArray == null || strArray.length == 0) {
                return false;
            }
            return StringUtils.isAiNumber(strArray[0]);
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
        return false;
    }
}

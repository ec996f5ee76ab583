/*
 * Accepts chat-type message stanzas unless the sender's or recipient's normalized local part is an
 * AI number or exactly "900" or "901". Each such match rejects the stanza. If reading an address
 * throws, the error is logged and the stanza is still accepted, because the fallback result is
 * true. Those two fixed accounts have their own filters.
 */
package com.ralreno.oncon.api.core.im.filter;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

public class ChatPacketFilter extends AndFilter {


    public ChatPacketFilter() {
        super(MessageTypeFilter.CHAT, new StanzaFilter() {

            @Override
            public boolean accept(Stanza argStanza) {
                try {
                    // Unlike the AI filter, the local part is normalized before the checks, and a
                    // match rejects instead of accepts.
                    if (isSpecialJid(splitJid(argStanza.getFrom().toString()))) {
                        return false;
                    }
                    if (isSpecialJid(splitJid(argStanza.getTo().toString()))) {
                        return false;
                    }
                } catch (Throwable t) {
                    Log.logThrowable(t);
                }
                return true;
            }
        });
    }

    private static boolean isAI(String jid) {
        try {
            return StringUtils.isAiNumber(jid);
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
        return false;
    }

    private static boolean is900(String jid) {
        try {
            return TextUtils.equals("900", jid);
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
        return false;
    }

    private static boolean is901(String jid) {
        try {
            return TextUtils.equals("901", jid);
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
        return false;
    }

    /**
     * The checks run in this order and stop at the first match. A failing check is logged and
     * counts as no match.
     */
    private static boolean isSpecialJid(String jid) {
        return isAI(jid) || is900(jid) || is901(jid);
    }

    /**
     * Returns normalizeNumber of the text before the first '@', so "900@domain" is reduced to
     * normalizeNumber("900"). Empty input, input made only of '@' characters, or an exception
     * gives an empty string.
     */
    private static String splitJid(String jid) {
        try {
            if (TextUtils.isEmpty(jid)) {
                return "";
            }
            String[] strArray = jid.split("@");
            if (strArray == null || strArray.length == 0) {
                return "";
            }
            return StringUtils.normalizeNumber(strArray[0]);
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
        return "";
    }
}

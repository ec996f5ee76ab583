/*
 * Carries the ids mentioned in a message as one comma-joined string in an x element of the
 * jabber:x:oncon_at namespace. getAtIdByMessage splits that string back into a list when reading
 * an incoming message.
 */
package com.ralreno.oncon.api.core.im.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @列表：被@的账号，以","分隔。
 */
public class AtPacket extends TextPacket {

    public static final String NAMESPACE = "jabber:x:oncon_at";

    public String at;

    public AtPacket(ArrayList<String> atList) {
        // Joins the list with ",", so ["a","b"] is stored as "a,b".
        this(TextUtils.join(",", atList));
    }

    public AtPacket(String at) {
        super("x", NAMESPACE);
        this.at = at;
    }

    @Override
    public String getText() {
        return at;
    }

    /** null when the message has no @ extension. */
    public static ArrayList<String> getAtIdByMessage(Message msg) {
        // The cast assumes that any extension registered under this name and namespace was parsed
        // as an AtPacket.
        AtPacket packet = (AtPacket) msg.getExtension("x", NAMESPACE);
        if (packet == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        // An extension with empty text gives an empty list, not null. For example, "a,b" gives
        // ["a","b"].
        if (!TextUtils.isEmpty(packet.at)) {
            list.addAll(Arrays.asList(packet.at.split(",")));
        }
        return list;
    }
}

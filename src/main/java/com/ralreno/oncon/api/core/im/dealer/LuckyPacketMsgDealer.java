/*
 * Handles a lucky-packet notice in two steps. For subtypes 9 to 12 it builds the matching
 * LuckyPacke* object from the ext map and hands it to LuckyPacketManager. Then, whatever the
 * subtype, it converts the Smack message, picks its conversation and stores it via
 * handleReceivedMessage with notification and feedback. The parse methods fill objects by
 * reflection from map keys matching public String field names.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.LuckyPacketManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import org.jivesoftware.smack.packet.Message;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 红包消息（type=1001）：subtype 8 支付结果，9 发出，10 领取，11 入账，12 过期。The notice is sent by
 * ntfy_sender to ntfy_recv (a user or a group); it is stored in that conversation.
 */
public class LuckyPacketMsgDealer extends BaseMsgDealer {

    public void handleMessage(Message msg, HashMap<String, String> map) {
        // Subtype 8 and unknown subtypes notify no lucky-packet listener but are still stored
        // below.
        String subtype = map.get("subtype");
        if ("9".equals(subtype)) {
            LuckyPacketManager.notifySendLuckyPacket(parseSendMessage(map));
        } else if ("10".equals(subtype)) {
            LuckyPacketManager.notifyDisburseLuckyPacket(parseDisburseMessage(map));
        } else if ("11".equals(subtype)) {
            LuckyPacketManager.notifyEnterAccountLuckyPacket(parseEnterAccountMessage(map));
        } else if ("12".equals(subtype)) {
            LuckyPacketManager.notifyOvertimeLuckyPacket(parseOvertimeMessage(map));
        }
        SIXmppMessage im = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        // A message that cannot be converted is still acknowledged, and nothing is stored.
        if (im == null) {
            sendFeedbackMessage(msg);
            return;
        }
        // When present, ntfy_sender and ntfy_recv replace the addressing of the Smack message.
        if (!TextUtils.isEmpty(getSender(map))) {
            im.from = getSender(map);
        }
        if (!TextUtils.isEmpty(getOnconId(map))) {
            im.to = getOnconId(map);
        }
        SIXmppThreadInfo.Type type = SIXmppThreadInfo.Type.P2P;
        String threadId = im.from;
        // A known group as receiver stores the notice under that group. Otherwise a notice sent by
        // this account is recorded as sent in the receiver's thread, and any other goes to the
        // sender's P2P thread.
        if (IMDataDB.getInstance().getGroupById(im.to) != null) {
            type = SIXmppThreadInfo.Type.GROUP;
            threadId = im.to;
        } else if (im.from.equals(ConnectionManager.getInstance().getUsername())) {
            im.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            threadId = im.to;
        }
        // Every stored notice, one this account sent included, gets the new-message flag and
        // feedback.
        setNewMsgFlag(im);
        handleReceivedMessage(threadId, threadId, im, msg, true, type, true);
    }

    /** 通知的接收方（用户或群） */
    public String getOnconId(HashMap<String, String> map) {
        return map.get("ntfy_recv");
    }

    public String getSender(HashMap<String, String> map) {
        return map.get("ntfy_sender");
    }

    /**
     * String overloads parse the ext text, then bind as the map versions do.
     */
    public LuckyPackeSendMessage parseSendMessage(String text) {
        return parseSendMessage(OnconIMMessage.parseExtMsg(text));
    }

    /** Sets each String field of m to the map's value of the same name: the fields carry the message's parameter names. */
    private static <T> T bind(T m, HashMap<String, String> map) {
        // getFields covers public fields only, inherited ones included; a key absent from the map
        // sets its field to null.
        for (Field field : m.getClass().getFields()) {
            if (field.getType() == String.class) {
                try {
                    field.set(m, map.get(field.getName()));
                } catch (IllegalAccessException e) {
                    Log.e(e);
                }
            }
        }
        return m;
    }

    public LuckyPackeSendMessage parseSendMessage(HashMap<String, String> map) {
        LuckyPackeSendMessage m = bind(new LuckyPackeSendMessage(), map);
        // coupon_recv is not a String field, so bind skips it; the comma list is appended here, so
        // "a,b" adds two ids.
        String recv = map.get("coupon_recv");
        if (!TextUtils.isEmpty(recv)) {
            m.coupon_recv.addAll(Arrays.asList(recv.split(",")));
        }
        return m;
    }

    public LuckyPackeDisburseMessage parseDisburseMessage(String text) {
        return parseDisburseMessage(OnconIMMessage.parseExtMsg(text));
    }

    public LuckyPackeDisburseMessage parseDisburseMessage(HashMap<String, String> map) {
        return bind(new LuckyPackeDisburseMessage(), map);
    }

    public LuckyPackeEnterAccountMessage parseEnterAccountMessage(String text) {
        return parseEnterAccountMessage(OnconIMMessage.parseExtMsg(text));
    }

    public LuckyPackeEnterAccountMessage parseEnterAccountMessage(HashMap<String, String> map) {
        return bind(new LuckyPackeEnterAccountMessage(), map);
    }

    public LuckyPackeOvertimeMessage parseOvertimeMessage(String text) {
        return parseOvertimeMessage(OnconIMMessage.parseExtMsg(text));
    }

    public LuckyPackeOvertimeMessage parseOvertimeMessage(HashMap<String, String> map) {
        return bind(new LuckyPackeOvertimeMessage(), map);
    }
}

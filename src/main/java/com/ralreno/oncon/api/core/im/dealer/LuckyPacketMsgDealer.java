package com.ralreno.oncon.api.core.im.dealer;

import android.text.TextUtils;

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

import java.util.Arrays;
import java.util.HashMap;

/**
 * 红包消息（type=1001）：subtype 8 支付结果，9 发出，10 领取，11 入账，12 过期。The notice is sent by
 * ntfy_sender to ntfy_recv (a user or a group); it is stored in that conversation.
 */
public class LuckyPacketMsgDealer extends BaseMsgDealer {

    public void handleMessage(Message msg, HashMap<String, String> map) {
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
        if (im == null) {
            sendFeedbackMessage(msg);
            return;
        }
        if (!TextUtils.isEmpty(getSender(map))) {
            im.from = getSender(map);
        }
        if (!TextUtils.isEmpty(getOnconId(map))) {
            im.to = getOnconId(map);
        }
        SIXmppThreadInfo.Type type = SIXmppThreadInfo.Type.P2P;
        String threadId = im.from;
        if (IMDataDB.getInstance().getGroupById(im.to) != null) {
            type = SIXmppThreadInfo.Type.GROUP;
            threadId = im.to;
        } else if (im.from.equals(ConnectionManager.getInstance().getUsername())) {
            im.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            threadId = im.to;
        }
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

    public LuckyPackeSendMessage parseSendMessage(String text) {
        return parseSendMessage(OnconIMMessage.parseExtMsg(text));
    }

    public LuckyPackeSendMessage parseSendMessage(HashMap<String, String> map) {
        LuckyPackeSendMessage m = new LuckyPackeSendMessage();
        m.couponid = map.get("couponid");
        m.coupon_type = map.get("coupon_type");
        m.coupon_sender = map.get("coupon_sender");
        m.coupon_amount = map.get("coupon_amount");
        String recv = map.get("coupon_recv");
        if (!TextUtils.isEmpty(recv)) {
            m.coupon_recv.addAll(Arrays.asList(recv.split(",")));
        }
        m.coupon_status = map.get("coupon_status");
        m.title = map.get("title");
        m.wishing = map.get("wishing");
        m.expire_time = map.get("expire_time");
        m.plat_code = map.get("plat_code");
        m.ntfy_sender = map.get("ntfy_sender");
        m.ntfy_sender_type = map.get("ntfy_sender_type");
        m.ntfy_recv = map.get("ntfy_recv");
        m.ntfy_recv_type = map.get("ntfy_recv_type");
        return m;
    }

    public LuckyPackeDisburseMessage parseDisburseMessage(String text) {
        return parseDisburseMessage(OnconIMMessage.parseExtMsg(text));
    }

    public LuckyPackeDisburseMessage parseDisburseMessage(HashMap<String, String> map) {
        LuckyPackeDisburseMessage m = new LuckyPackeDisburseMessage();
        m.couponid = map.get("couponid");
        m.coupon_type = map.get("coupon_type");
        m.coupon_sender = map.get("coupon_sender");
        m.coupon_payto = map.get("coupon_payto");
        m.coupon_amount = map.get("coupon_amount");
        m.coupon_status = map.get("coupon_status");
        m.order_no = map.get("order_no");
        m.alert_msg = map.get("alert_msg");
        m.plat_code = map.get("plat_code");
        m.ntfy_recv = map.get("ntfy_recv");
        m.ntfy_recv_type = map.get("ntfy_recv_type");
        return m;
    }

    public LuckyPackeEnterAccountMessage parseEnterAccountMessage(String text) {
        return parseEnterAccountMessage(OnconIMMessage.parseExtMsg(text));
    }

    public LuckyPackeEnterAccountMessage parseEnterAccountMessage(HashMap<String, String> map) {
        LuckyPackeEnterAccountMessage m = new LuckyPackeEnterAccountMessage();
        m.couponid = map.get("couponid");
        m.coupon_type = map.get("coupon_type");
        m.alert_msg = map.get("alert_msg");
        return m;
    }

    public LuckyPackeOvertimeMessage parseOvertimeMessage(String text) {
        return parseOvertimeMessage(OnconIMMessage.parseExtMsg(text));
    }

    public LuckyPackeOvertimeMessage parseOvertimeMessage(HashMap<String, String> map) {
        LuckyPackeOvertimeMessage m = new LuckyPackeOvertimeMessage();
        m.couponid = map.get("couponid");
        m.coupon_type = map.get("coupon_type");
        m.coupon_sender = map.get("coupon_sender");
        m.coupon_status = map.get("coupon_status");
        m.title = map.get("title");
        m.expire_time = map.get("expire_time");
        m.order_no = map.get("order_no");
        m.plat_code = map.get("plat_code");
        m.ntfy_recv = map.get("ntfy_recv");
        m.ntfy_recv_type = map.get("ntfy_recv_type");
        return m;
    }
}

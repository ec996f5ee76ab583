/*
 * Turns one imported text-file record into an SIXmppMessage. It returns null when the message
 * already exists, when it is an extension message of type "0", or when no user is logged in.
 * Bodies that start with the extension prefix are parsed into a key-value map that can override
 * the sender and receiver and set the chat type.
 */
package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;

import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.util.TimeUtils;

import java.util.HashMap;

/**
 * 专属聊天记录导入
 */
public class OnconIMMessageFromTxt {

    public static SIXmppMessage createSIXmppFromTxt(MessageForTxtFile f) {

        IMDataDB instance = IMDataDB.getInstance();
        LuckyPacketMsgDealer luckyPacketMsgDealer = new LuckyPacketMsgDealer();

        String messageid = f.messageId;
        String receiver = f.to;
        String txt = f.body;
        String sender = f.from;
        HashMap<String, String> extMap = null;
        //专属消息特殊处理
        if (txt.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            extMap = OnconIMMessage.parseExtMsg(txt);

            if ("1001".equals(extMap.get("type"))) {
                // For type "1001", the dealer's values replace the record's to and from, but only
                // when they are non-empty.
                String _receiver = luckyPacketMsgDealer.getOnconId(extMap);
                if (!TextUtils.isEmpty(_receiver)) {
                    receiver = _receiver;
                }
                String _sender = luckyPacketMsgDealer.getSender(extMap);
                if (!TextUtils.isEmpty(_sender)) {
                    sender = _sender;
                }
            }
        }

        //去重
        SIXmppMessage pp = instance.queryMessageOfThreadById(receiver, messageid);
        if (pp != null) {
            return null;
        }

        SIXmppMessage msg = new SIXmppMessage();
        msg.id = messageid;
        msg.from = sender;
        msg.to = receiver;
        msg.time = TimeUtils.getTimeMillis(f.time);

        if (txt.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            //type为0的消息不呈现
            if ("0".equals(extMap.get("type"))) {
                return null;
            }
        }

        OnconIMMessage.parseMsgBody(msg, txt);
        if (TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
            return null;
        }
        // Compares the record's original from, not the possibly overridden sender; the type "1001"
        // branch below redoes this test against msg.from.
        if (f.from.equals(ConnectionManager.getInstance().getUsername())) {
            msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
            msg.status = SIXmppMessage.SendStatus.STATUS_NULL;
        } else {
            if (msg.contentType == SIXmppMessage.ContentType.TYPE_SYSTEM) {
                msg.sourceType = SIXmppMessage.SourceType.SYSTEM_MESSAGE;
            } else {
                msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
            }
        }

        if (txt.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            //专属用户自主消息
            if ("1001".equals(extMap.get("type"))) {
                //专属用户自主消息类型
                if ("1".equals(extMap.get("ntfy_recv_type"))) {
                    msg.chatType = SIXmppThreadInfo.Type.GROUP;
                } else {
                    msg.chatType = SIXmppThreadInfo.Type.P2P;
                }

                if (ConnectionManager.getInstance().getUsername().equals(msg.from)) {
                    msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                    msg.status = SIXmppMessage.SendStatus.STATUS_NULL;
                } else {
                    msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                }
            }

        }
        // The path is the audio directory followed directly by the file id, so an id of "a1"
        // becomes getAudioDir() + "a1".
        if (!TextUtils.isEmpty(msg.audioFileId)) {
            msg.audioPath = PathUtils.getAudioDir() + msg.audioFileId;
        }

        msg.device = SIXmppMessage.Device.DEVICE_UNKNOWN;
        return msg;
    }
}

/*
 * Turns incoming XMPP stanzas and third-party push payloads into SIXmppMessage objects, and builds
 * the outgoing body strings for file-like messages. Incoming stanzas go through
 * createSIXmppMessageBySmackMessage, which takes ids and the thread from the JIDs and reads the
 * delay, device, @, active, arrived, quote and offline extensions. It then hands the body to
 * parseMsgBody, which classifies it by prefix: a "JSON[[...]]" wrapped payload, an m1_file_msg or
 * m1_extend_msg "|||"-separated key=value string, an m1_chatroom_msg, or plain text. Outgoing
 * messages go the other way: genMsgBody rewrites textContent from file ids into the same "|||"
 * key=value layout that parseExtMsg reads back. Both createMsgByThridPush overloads rebuild a
 * Smack Message from a gzip+Base64 "onconParams" JSON and reuse the stanza path. The only shared
 * state is the static APPLANG, which is read when audio bodies are built.
 */
package com.ralreno.oncon.api.core.im.core;

import android.text.TextUtils;
import android.util.Base64;

import cn.xiaoman.library.android.snappy.b;

import com.ralreno.core.util.GzipUtil;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.packet.ActivePacket;
import com.ralreno.oncon.api.core.im.packet.ArrivedPacket;
import com.ralreno.oncon.api.core.im.packet.AtPacket;
import com.ralreno.oncon.api.core.im.packet.DevicePacket;
import com.ralreno.oncon.api.core.im.packet.LastOfflinePacket;
import com.ralreno.oncon.api.core.im.packet.OfflinePacket;
import com.ralreno.oncon.api.core.im.packet.PushPacket;
import com.ralreno.oncon.api.core.im.packet.QuotePacket;
import com.ralreno.oncon.api.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONObject;

import unnamed.IsoDateParser;

/**
 * 消息体解析与生成的工具方法。
 *
 */
public class OnconIMMessage {

    /**
     * Mutable and static, so every thread shares it; it is only appended as "lang=" in audio
     * bodies. While it is still empty the body ends in "|||lang=", which parseExtMsg reads back as
     * key "lang" with value "".
     */
    public static String APPLANG = "";

    /**
     * 通过第三方推送消息数据创建Msg对象
     */
    public static SIXmppMessage createMsgByThridPush(String jsons) {
        if (TextUtils.isEmpty(jsons)) {
            return null;
        }
        SIXmppMessage oncon = null;
        try {
            String onconparam = "";
            JSONObject json = new JSONObject(jsons);
            // When an "extra" object exists, onconParams is looked for only inside it. A missing
            // or null value there leaves onconparam empty, and the top-level key is never
            // consulted.
            if (json.has("extra")) {
                JSONObject extra = json.getJSONObject("extra");
                if (extra.has("onconParams") && !extra.isNull("onconParams")) {
                    onconparam = extra.getString("onconParams");
                }
            } else if (json.has("onconParams") && !json.isNull("onconParams")) {
                onconparam = json.getString("onconParams");
            }

            if (!TextUtils.isEmpty(onconparam)) {
                // The parameter arrives Base64-encoded (no line wrapping) over gzip-compressed
                // JSON text, so it must be decoded and decompressed before it can be parsed.
                onconparam = GzipUtil.decompress(Base64.decode(onconparam, Base64.NO_WRAP));
                Log.print("onconParams:" + onconparam);
                JSONObject onconjson = new JSONObject(onconparam);

                Message msg = new Message();
                // getString throws when a key is absent, so msgFrom, msgTo, msgId, msgContent and
                // msgType must all be present. msgTo and msgId may still be empty strings.
                String from = onconjson.getString("msgFrom");
                String jid = onconjson.getString("msgTo");
                String id = onconjson.getString("msgId");
                msg.setFrom(from);
                // An empty msgTo falls back to the sender, because
                // createSIXmppMessageBySmackMessage calls getTo().toString() and needs a non-null
                // recipient.
                msg.setTo(TextUtils.isEmpty(jid) ? from : jid);
                // A random UUID stands in for a missing msgId, so the resulting oncon.id is never
                // empty.
                msg.setStanzaId(TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id);
                msg.setBody(onconjson.getString("msgContent"));
                String msgtype = onconjson.getString("msgType");

                // groupchat 为群聊，其余为单聊
                boolean isgroupchat = msgtype.equalsIgnoreCase("groupchat");
                // Only "groupchat" (compared case-insensitively) selects group handling; any other
                // msgType, including an empty one, becomes a one-to-one chat.
                msg.setType(isgroupchat ? Message.Type.groupchat : Message.Type.chat);

                // Passing true for isEmptyResourceValid makes a group sender JID that has no
                // "/resource" part yield the group id as sender, instead of making the conversion
                // return null.
                oncon = createSIXmppMessageBySmackMessage(msg, SIXmppMessage.SourceType.RECEIVE_MESSAGE, isgroupchat,
                        true);
                if (onconjson.has("delay") && !onconjson.isNull("delay")) {
                    String datestr = onconjson.getString("delay");
                    // Any 'T' or 't' in the string sends it to the ISO parser. Otherwise it must
                    // match "yyyy-MM-dd HH:mm:ss" and is read in the device's default time zone; a
                    // string that matches neither throws and lands in the catch.
                    if (datestr.toUpperCase().contains("T")) {
                        oncon.time = IsoDateParser.parse(datestr).getTime();
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = format.parse(datestr);
                        oncon.time = date.getTime();
                    }
                } else {
                    // Without a delay field, the push is stamped with the local time it was
                    // processed.
                    oncon.time = System.currentTimeMillis();
                }

            }
        } catch (Exception e) {
            Log.error(e);
        }
        return oncon;
    }

    /**
     * 
     * 创建会话消息对象。
     * 
     * @param msg
     * @param sourceType
     *            RECEIVE_MESSAGE 收到会话消息，SEND_MESSAGE发送会话消息
     * @return
     */
    public static SIXmppMessage createSIXmppMessageBySmackMessage(
            Message msg, SourceType sourceType) {
        // Defaults to one-to-one handling and to the strict sender rule, in which a group message
        // without a resource would return null.
        return createSIXmppMessageBySmackMessage(msg, sourceType, false);
    }

    /**
     * 反解
     */
    public static String de000MsgBody(String jsonStr) {
        // Returns "" on any failure, including null input, which fails inside Base64.decode and is
        // caught.
        String str = "";

        try {

            if (jsonStr != null && jsonStr.startsWith("JSON[[")
                    && jsonStr.endsWith("]]")) {
                // The offset 6 is the length of "JSON[[", so for "JSON[[QUJD]]" start is 6, last
                // is 10, and the substring is "QUJD". The first "]]" is the closing marker,
                // because Base64 text never contains ']'. Input without both markers is decoded
                // whole.
                int start = jsonStr.indexOf("JSON[[") + 6;
                int last = jsonStr.indexOf("]]");

                jsonStr = jsonStr.substring(start, last);
            }

            byte[] bytes1 = b.B(Base64.decode(jsonStr,
                    Base64.NO_WRAP));
            // The bytes returned by b.B become a String using the platform default charset.
            str = new String(bytes1);
        } catch (Throwable e) {
            Log.error(e);
        }

        return str;
    }

    /**
     * 编码为000消息格式
     */
    public static String en000MsgBody(String jsonStr) {
        // Wraps the Base64 text (no line breaks) of b.e's output in the same "JSON[[" and "]]"
        // markers that is000Msg and de000MsgBody expect. Any Throwable is logged and "" is
        // returned.
        String str = "";

        try {
            byte[] bytes = b.e(jsonStr);
            byte[] bytes1 = Base64.encode(bytes, Base64.NO_WRAP);
            str = "JSON[[" + new String(bytes1) + "]]";
        } catch (Throwable e) {
            Log.error(e);
        }

        return str;
    }

    /**
     * Returns false only when a file builder finds a required id or name empty; the caller can
     * treat this as "body not ready". Any other content type returns true and leaves textContent
     * unchanged.
     */
    public static boolean genMsgBody(SIXmppMessage msg) {
        switch (msg.contentType) {
        case TYPE_TALK_PIC:
            return getTalkPicMsgBody(msg);
        case TYPE_SNAP_PIC:
            return getSnapPicMsgBody(msg);
        case TYPE_FILE:
            return getFileMsgBody(msg);
        case TYPE_IMAGE:
            return getImageMsgBody(msg);
        case TYPE_AUDIO:
            return getAudioMsgBody(msg);
        case TYPE_VIDEO:
            return getVideoMsgBody(msg);
        case TYPE_LOC:
            return getLocMsgBody(msg);
        default:
            break;
        }
        return true;
    }

    /**
     * Needs audioFileId and audioName. audioFileSize is appended as it is, and "filetype=call" is
     * the value parseMsgBody maps back to TYPE_AUDIO.
     */
    private static boolean getAudioMsgBody(SIXmppMessage msg) {
        if (!TextUtils.isEmpty(msg.audioFileId)
                && !TextUtils.isEmpty(msg.audioName)) {
            msg.textContent = new StringBuffer("m1_file_msg@@@ralreno-oncon@@@v1.0")
                    .append("|||fileid=" + msg.audioFileId)
                    .append("|||filename=" + msg.audioName)
                    .append("|||filesize=" + msg.audioFileSize)
                    .append("|||filetype=call")
                    .append("|||lang=" + APPLANG).toString();
            return true;
        }
        return false;
    }

    /**
     * A generic file is stored in the image fields (url, name, size). "type=8" is what
     * parseContentType maps to TYPE_FILE, and parseMsgBody then reads name/url/size back into
     * imageName, imageFileId and imageFileSize.
     */
    private static boolean getFileMsgBody(SIXmppMessage msg) {
        if (!TextUtils.isEmpty(msg.imageFileId)
                && !TextUtils.isEmpty(msg.imageName)) {
            msg.textContent = new StringBuffer()
                    .append("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=8")
                    .append("|||url=" + msg.imageFileId)
                    .append("|||name=" + msg.imageName)
                    .append("|||size=" + msg.imageFileSize).toString();
            return true;
        }
        return false;
    }

    /**
     * An image needs a thumbnail id as well as the full file id and name. On receipt,
     * "filetype=pic" routes these keys back to the image fields.
     */
    private static boolean getImageMsgBody(SIXmppMessage msg) {
        if (!TextUtils.isEmpty(msg.imageFileId)
                && !TextUtils.isEmpty(msg.thumbnailFileId)
                && !TextUtils.isEmpty(msg.imageName)) {
            msg.textContent = new StringBuffer("m1_file_msg@@@ralreno-oncon@@@v1.0")
                    .append("|||fileid=" + msg.imageFileId)
                    .append("|||smallfileid=" + msg.thumbnailFileId)
                    .append("|||filename=" + msg.imageName)
                    .append("|||filesize=" + msg.imageFileSize)
                    .append("|||filetype=pic").toString();
            return true;
        }
        return false;
    }

    /**
     * Has three outcomes: without a screenshot path the body is sent unchanged. With one, the url
     * is appended once, and a body that already has "|||url=" is left alone, so repeated calls do
     * not append twice. It returns false when the file id or the text is still empty.
     */
    private static boolean getLocMsgBody(SIXmppMessage msg) {
        // 无截图时直接发送原内容
        if (TextUtils.isEmpty(msg.imagePath)) {
            return true;
        }
        if (!TextUtils.isEmpty(msg.imageFileId)
                && !TextUtils.isEmpty(msg.textContent)) {
            if (msg.textContent.indexOf("|||url=") > -1) {
                return true;
            }
            msg.textContent = msg.textContent + "|||url=" + msg.imageFileId;
            return true;
        }
        return false;
    }

    private static boolean getSnapPicMsgBody(SIXmppMessage msg) {
        // A snapshot needs only the image id; snapTime is appended even when it is the default
        // value.
        if (TextUtils.isEmpty(msg.imageFileId)) {
            return false;
        }
        // parseMsgBody reads "i_url" and "time" back, and parses time with Integer.parseInt.
        msg.textContent = new StringBuffer("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=5")
                .append("|||i_url=" + msg.imageFileId)
                .append("|||time=" + msg.snapTime).toString();
        return true;
    }

    private static boolean getTalkPicMsgBody(SIXmppMessage msg) {
        // All three ids (large image, thumbnail, voice) must be present. Because the header
        // already ends in "|||", the body contains "type=4||||||b_url=...", and parseExtMsg
        // ignores the empty segment in between.
        if (!TextUtils.isEmpty(msg.imageFileId)
                && !TextUtils.isEmpty(msg.thumbnailFileId)
                && !TextUtils.isEmpty(msg.audioFileId)) {
            msg.textContent = new StringBuffer("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=4|||")
                    .append("|||b_url=" + msg.imageFileId)
                    .append("|||m_url=" + msg.thumbnailFileId)
                    .append("|||v_url=" + msg.audioFileId).toString();
            return true;
        }
        return false;
    }

    private static boolean getVideoMsgBody(SIXmppMessage msg) {
        if (!TextUtils.isEmpty(msg.videoFileId)
                && !TextUtils.isEmpty(msg.thumbnailFileId)
                && !TextUtils.isEmpty(msg.videoName)) {
            // Same layout as the image body, with filetype "video", which parseMsgBody maps to
            // TYPE_VIDEO and to the video fields.
            msg.textContent = new StringBuffer("m1_file_msg@@@ralreno-oncon@@@v1.0")
                    .append("|||fileid=" + msg.videoFileId)
                    .append("|||smallfileid=" + msg.thumbnailFileId)
                    .append("|||filename=" + msg.videoName)
                    .append("|||filesize=" + msg.videoFileSize)
                    .append("|||filetype=video").toString();
            return true;
        }
        return false;
    }

    public static long getMessageSendTime(Message packet) {
        // Zero means no delay information. Callers such as createMsgByThridPush treat it as unset
        // and overwrite it.
        long sendTime = 0;
        // Checks the current "urn:xmpp:delay" extension first, and only when it gives nothing does
        // it check the legacy "jabber:x:delay" one.
        DelayInformation inf = (DelayInformation) packet.getExtension("delay",
                "urn:xmpp:delay");
        if (inf != null) {
            sendTime = inf.getStamp().getTime();
        }
        if (sendTime == 0) {
            inf = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
            if (inf != null) {
                sendTime = inf.getStamp().getTime();
            }
        }

        if (sendTime != 0) {
            // Only a non-zero stamp is passed through TimeUtils.getStringByTime, whose long result
            // replaces the raw epoch milliseconds.
            sendTime = TimeUtils.getStringByTime(sendTime);
        }

        return sendTime;
    }

    public static String getMsgBody(Message msg) {
        // Only the first language in the set returned by getBodyLanguages is used. With no
        // languages, lang stays null and is passed to getBody as null.
        Iterator<String> iterator = msg.getBodyLanguages().iterator();
        String lang = null;
        if (iterator.hasNext()) {
            lang = iterator.next();
        }
        String bodyString = msg.getBody(lang);

        PushPacket push = (PushPacket) msg.getExtension("push", "urn:xmpp:push");
        // The body is Base64-decoded only when a push extension says encode="base64" (any letter
        // case) and the body is not empty. The decoded bytes use the default charset, and a failed
        // decode falls back to the raw body.
        if (push != null && !TextUtils.isEmpty(bodyString)
                && "base64".equalsIgnoreCase(push.encode)) {
            try {
                return new String(Base64.decode(bodyString,
                        Base64.NO_WRAP));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return bodyString;
    }

    public static String getOnconActive(Message msg) {
        String result = "";
        // A missing active extension means "1".
        ActivePacket active = (ActivePacket) msg.getExtension("x", "jabber:x:oncon_active");
        if (active != null) {
            result = active.active;
        } else {
            result = "1";
        }

        return result;
    }

    public static String getOnconArrived(Message msg) {
        String result = "";
        // A missing arrived extension means "0".
        ArrivedPacket arrived = (ArrivedPacket) msg.getExtension("x", "jabber:x:oncon_arrived");
        if (arrived != null) {
            result = arrived.arrived;
        } else {
            result = "0";
        }

        return result;
    }

    public static String getOnconQuote(Message msg) {
        String result = "";
        // A missing quote extension gives "", which is passed on to setQuoteFromMsg.
        QuotePacket quote = (QuotePacket) msg.getExtension("x", "jabber:x:oncon_quote");
        if (quote != null) {
            result = quote.quote;
        }

        return result;
    }

    public static boolean is000Msg(String text) {
        // Same marker test that de000MsgBody uses before stripping. Null gives false.
        return (text != null)
                && (text.startsWith("JSON[[") && text.endsWith("]]"));
    }

    public static boolean isLastOffline(Message msg) {
        // Only the exact string "1" counts; null or any other value gives false.
        String lastoffline = LastOfflinePacket.getLastOfflineByMessage(msg);

        return "1".equals(lastoffline);
    }

    public static void main(String[] args) {
        StringBuffer buffer = new StringBuffer();

        // A standalone entry point that prints the encoded form of an empty string.
        System.out.println(OnconIMMessage.en000MsgBody(buffer.toString()));

    }

    public static JSONObject parse000Msg(String text) {
        JSONObject json = null;
        try {
            // When decoding fails, de000MsgBody returns "", the JSONObject constructor throws, and
            // null is returned.
            json = new JSONObject(de000MsgBody(text));
        } catch (Throwable e) {
            Log.error(e);
        }

        return json;
    }

    /**
     * Builds the encoded body for a push-delivered type 178 notice. The map normally comes from
     * parsePushExtra, so its keys keep their "S." prefixes.
     */
    public static String parse178MsgBody(Map<String, String> dataMap) {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();

            // All six keys must be present, or the result is "". Their values may be null or
            // empty; only presence is checked.
            if (dataMap.containsKey("S.confId")
                    && dataMap.containsKey("S.meetingId")
                    && dataMap.containsKey("S.caller")
                    && dataMap.containsKey("S.optime")
                    && dataMap.containsKey("S.bizId")
                    && dataMap.containsKey("S.opType")) {
                json.put("confId", dataMap.get("S.confId"));
                json.put("meetingId", dataMap.get("S.meetingId"));
                json.put("caller", dataMap.get("S.caller"));
                json.put("optime", dataMap.get("S.optime"));
                json.put("bizId", dataMap.get("S.bizId"));
                json.put("opType", dataMap.get("S.opType"));

                // "type" 178 is what parseMsgBody later maps to TYPE_178 after decoding. "expire"
                // reuses the optime value.
                json.put("type", "178");
                json.put("position", "dialogbox");
                json.put("expire", dataMap.get("S.optime"));

                // The JSON is wrapped with en000MsgBody, so it passes is000Msg when it is fed back
                // through createSIXmppMessageBySmackMessage.
                jsonStr = OnconIMMessage.en000MsgBody(json.toString());
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return jsonStr;
    }

    /**
     * Maps the numeric "type" value read from an m1_extend_msg body to a ContentType, and stores
     * the undecoded body as textContent in every branch. A missing "type" key gives null, which
     * matches nothing, so it ends in the TYPE_UNKNOWN branch, as do codes not listed here, such as
     * 12 or 17.
     */
    public static void parseContentType(SIXmppMessage oncon, String msgBody,
            HashMap<String, String> ext) {
        String type = ext.get("type");
        if ("1".equals(type)) {
            oncon.contentType = ContentType.TYPE_NEWS;
            oncon.textContent = msgBody;
        } else if ("2".equals(type)) {
            oncon.contentType = ContentType.TYPE_LOC;
            oncon.textContent = msgBody;
        } else if ("3".equals(type)) {
            oncon.contentType = ContentType.TYPE_DYN_EXP;
            oncon.textContent = msgBody;
        } else if ("4".equals(type)) {
            oncon.contentType = ContentType.TYPE_TALK_PIC;
            oncon.textContent = msgBody;
        } else if ("5".equals(type)) {
            oncon.contentType = ContentType.TYPE_SNAP_PIC;
            oncon.textContent = msgBody;
        } else if ("6".equals(type)) {
            oncon.contentType = ContentType.TYPE_INTERCOM;
            oncon.textContent = msgBody;
        } else if ("7".equals(type)) {
            oncon.contentType = ContentType.TYPE_APP_MSG;
            oncon.textContent = msgBody;
        } else if ("8".equals(type)) {

            oncon.contentType = ContentType.TYPE_FILE;
            oncon.textContent = msgBody;
        } else if ("9".equals(type)) {
            oncon.contentType = ContentType.TYPE_GROUP_SYS_NOTI;
            oncon.textContent = msgBody;
        } else if ("10".equals(type)) {
            oncon.contentType = ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI;
            oncon.textContent = msgBody;
        } else if ("11".equals(type)) {
            oncon.contentType = ContentType.TYPE_MUSIC;
            oncon.textContent = msgBody;
        } else if ("13".equals(type)) {
            oncon.contentType = ContentType.TYPE_APP_NOTI;
            oncon.textContent = msgBody;
        } else if ("14".equals(type)) {
            oncon.contentType = ContentType.TYPE_HTML_TEXT;
            oncon.textContent = msgBody;
        } else if ("15".equals(type)) {
            oncon.contentType = ContentType.TYPE_SYSTEM;
            oncon.textContent = msgBody;
        } else if ("16".equals(type)) {
            oncon.contentType = ContentType.TYPE_HTML_TEXT_2;
            oncon.textContent = msgBody;
        } else if ("19".equals(type)) {
            oncon.contentType = ContentType.TYPE_PUBLICACCOUNT_NAMECARD;
            oncon.textContent = msgBody;
        } else if ("20".equals(type)) {
            oncon.contentType = ContentType.TYPE_IMAGE_TEXT;
            oncon.textContent = msgBody;
        } else if ("21".equals(type)) {
            oncon.contentType = ContentType.TYPE_FRIENDCIRCLE_NOTI;
            oncon.textContent = msgBody;
        } else if ("22".equals(type)) {
            oncon.contentType = ContentType.TYPE_VIDEO_CONF;
            oncon.textContent = msgBody;
        } else if ("26".equals(type)) {
            oncon.contentType = ContentType.TYPE_HTML_TEXT_GENERAL;
            oncon.textContent = msgBody;
        } else if ("27".equals(type)) {
            oncon.contentType = ContentType.TYPE_LINK_MSG;
            oncon.textContent = msgBody;
        } else if ("32".equals(type)) {
            oncon.contentType = ContentType.TYPE_TEAM;
            oncon.textContent = msgBody;
        } else if ("34".equals(type)) {
            oncon.contentType = ContentType.TYPE_ORDER_APP;
            oncon.textContent = msgBody;
        } else if ("35".equals(type)) {
            oncon.contentType = ContentType.TYPE_CHANGE_ENTER_CONTACT;
            oncon.textContent = msgBody;
        } else if ("36".equals(type)) {
            oncon.contentType = ContentType.TYPE_CHANGE_SKIN;
            oncon.textContent = msgBody;
        } else if ("38".equals(type)) {
            oncon.contentType = ContentType.TYPE_CHANGE_WEBAPP;
            oncon.textContent = msgBody;
        } else if ("39".equals(type)) {
            oncon.contentType = ContentType.TYPE_CHANGE_IMMOREFUNC;
            oncon.textContent = msgBody;
        }
        // 40:在线会议
        else if ("40".equals(type)) {
            oncon.contentType = ContentType.TYPE_CONFERENCE;
            oncon.textContent = msgBody;
        }
        else if ("41".equals(type)) {
            oncon.contentType = ContentType.TYPE_41;
            oncon.textContent = msgBody;
        } else if ("42".equals(type)) {
            oncon.contentType = ContentType.TYPE_REPEAL;
            oncon.textContent = msgBody;
        }
        else if ("43".equals(type)) {
            oncon.contentType = ContentType.TYPE_CONF_PHONE_NOTI_RES;
            oncon.textContent = msgBody;
        }
        // 44:会议管理
        else if ("44".equals(type)) {
            oncon.contentType = ContentType.TYPE_CONFMNG;
            oncon.textContent = msgBody;
        }
        // 55:会议直播
        else if ("55".equals(type)) {
            oncon.contentType = ContentType.TYPE_CONF_LIVE;
            oncon.textContent = msgBody;
        }
        // 46:应用
        else if ("46".equals(type)) {
            oncon.contentType = ContentType.TYPE_INVOKE_OFFLINE_WEBAPP;
            oncon.textContent = msgBody;
        } else if ("47".equals(type)) {
            oncon.contentType = ContentType.TYPE_LUCKY_PACKET_REFUND;
            oncon.textContent = msgBody;
        } else if ("48".equals(type)) {
            oncon.contentType = ContentType.TYPE_LOGIN;
            oncon.textContent = msgBody;
        } else if ("49".equals(type)) {
            oncon.contentType = ContentType.TYPE_WEBPAGE;
            oncon.textContent = msgBody;
        } else if ("50".equals(type)) {
            // Code 50 is refined by "position". A missing key gives TYPE_WEBPAGE2, an empty value
            // or "dialogbox" gives the dialogbox variant, and any other value gives TYPE_UNKNOWN.
            // The same position rules apply to JSON type 150 in parseMsgBody.
            if (!ext.containsKey("position")) {
                oncon.contentType = ContentType.TYPE_WEBPAGE2;
            } else if ("dialogbox-middle-tip"
                    .equalsIgnoreCase(ext.get("position"))) {
                oncon.contentType = ContentType.TYPE_50_MIDDLE_TIP;
            } else if ("window-top-right"
                    .equalsIgnoreCase(ext.get("position"))) {
                oncon.contentType = ContentType.TYPE_50_WINDOW_TOP_RIGHT;
            } else if ("dialogbox"
                    .equalsIgnoreCase(ext.get("position"))
                    || ("".equalsIgnoreCase(ext.get("position")))) {
                oncon.contentType = ContentType.TYPE_50_dialogbox;
            } else {
                oncon.contentType = ContentType.TYPE_UNKNOWN;
            }

            oncon.textContent = msgBody;
        } else if ("51".equals(type)) {
            oncon.contentType = ContentType.TYPE_POPUP;
            oncon.textContent = msgBody;
        } else if ("56".equals(type)) {
            oncon.contentType = ContentType.TYPE_LOGOUT;
            oncon.textContent = msgBody;
        } else if ("59".equals(type)) {
            oncon.contentType = ContentType.TYPE_LIVE_START_AND_END;
            oncon.textContent = msgBody;
        } else if ("60".equals(type)) {
            oncon.contentType = ContentType.TYPE_LIVE_OP;
            oncon.textContent = msgBody;
        } else if ("61".equals(type)) {
            oncon.contentType = ContentType.TYPE_LIVE_OP_61;
            oncon.textContent = msgBody;
        } else if ("62".equals(type)) {
            // This is a plain substring test on the whole body, not on a parsed "subtype" key.
            if (msgBody.contains("subtype=1")) {
                oncon.contentType = ContentType.TYPE_GROUP_TASK;
            } else {
                oncon.contentType = ContentType.TYPE_GROUP_TASK_OTHER;
            }
            oncon.textContent = msgBody;
        } else if ("63".equals(type)) {
            oncon.contentType = ContentType.TYPE_MESSAGE_RECORD;
            oncon.textContent = msgBody;
        } else if ("64".equals(type)) {
            oncon.contentType = ContentType.TYPE_CONF_64;
            oncon.textContent = msgBody;
        } else if ("65".equals(type)) {
            oncon.contentType = ContentType.TYPE_CONF_65;
            oncon.textContent = msgBody;
        } else if ("66".equals(type)) {
            oncon.contentType = ContentType.TYPE_CONF_66;
            oncon.textContent = msgBody;
        } else if ("67".equals(type)) {
            oncon.contentType = ContentType.TYPE_LIVE_67;
            oncon.textContent = msgBody;
        } else if ("70".equals(type)) {
            oncon.contentType = ContentType.TYPE_70;
            oncon.textContent = msgBody;
        } else if ("71".equals(type)) {
            oncon.contentType = ContentType.TYPE_71;
            oncon.textContent = msgBody;
        } else if ("1001".equals(type)) {
            // The subtypes are tested in this order by substring. If none matches, contentType
            // keeps whatever value it had before this call.
            if (msgBody.contains("subtype=8")) {
                oncon.contentType = ContentType.TYPE_LUCKY_PACKET_PAYMENT_RESULT;
            } else if (msgBody.contains("subtype=9")) {
                oncon.contentType = ContentType.TYPE_LUCKY_PACKET_SEND;
            } else if (msgBody.contains("subtype=10")) {
                oncon.contentType = ContentType.TYPE_LUCKY_PACKET_RECEIVE;
            } else if (msgBody.contains("subtype=11")) {
                oncon.contentType = ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT;
            } else if (msgBody.contains("subtype=12")) {
                oncon.contentType = ContentType.TYPE_LUCKY_PACKET_EXPIRE;
            }

            oncon.textContent = msgBody;
        }

        else {
            oncon.contentType = ContentType.TYPE_UNKNOWN;
            oncon.textContent = msgBody;
        }
    }

    public static HashMap<String, String> parseExtMsg(String text) {
        // Never returns null: empty or null text, or text without any "|||", gives an empty map,
        // because split then yields a single element.
        HashMap<String, String> data = new HashMap<String, String>();

        if (TextUtils.isEmpty(text)) {
            return data;
        }

        String frontSplit = "\\|\\|\\|";
        String split = "=";

        String[] msgs = text.split(frontSplit);
        if (msgs != null && msgs.length > 1) {
            // Index 0 is the header before the first "|||" (for example
            // "m1_file_msg@@@ralreno-oncon@@@v1.0") and is skipped. A later segment counts only if
            // it has an '=' after at least one character; segments without one are ignored,
            // including the empty segment from "||||||". The value starts after the first '=', so
            // it may contain '=' itself. Example: "hdr|||fileid=a=b|||x|||size=" gives
            // {fileid=a=b, size=""}. A repeated key keeps its last value.
            for (int ii = 1; ii < msgs.length; ++ii) {

                String temp = msgs[ii];
                int inx = temp.indexOf(split);
                if (inx > 0) {
                    // Keys and values are trimmed, so "||| fileid = a |||" gives key "fileid" and
                    // value "a".
                    String key = temp.substring(0, inx).trim();
                    String value = "";
                    if (inx < temp.length() - 1) {
                        value = temp.substring(inx + 1).trim();
                    }
                    data.put(key, value);
                }
            }
        }

        return data;
    }

    /**
     * msgBody must be non-null: is000Msg returns false for null, and the next startsWith call
     * would then throw. Each branch sets contentType, and most also set textContent and the file
     * or call fields that later code reads.
     */
    public static void parseMsgBody(SIXmppMessage oncon, String msgBody) {

        if (is000Msg(msgBody)) {
            // json
            oncon.contentType = ContentType.TYPE_UNKNOWN;
            oncon.textContent = msgBody;

            try {
                oncon.deTextContent = de000MsgBody(msgBody);
                Log.print(oncon.deTextContent);
                JSONObject json = new JSONObject(oncon.deTextContent);
                // getString throws when "type" is absent. The catch below then leaves
                // TYPE_UNKNOWN, and deTextContent stays set.
                String type = json.getString("type");
                String position = json.has("position") ? json
                        .getString("position") : "";
                if (TextUtils.equals("175", type)) {
                    oncon.contentType = ContentType.TYPE_175;
                } else if (TextUtils.equals("150", type)) {
                    if ("dialogbox-middle-tip"
                            .equalsIgnoreCase(position)) {
                        oncon.contentType = ContentType.TYPE_150_MIDDLE_TIP;
                    } else if ("window-top-right"
                            .equalsIgnoreCase(position)) {
                        oncon.contentType = ContentType.TYPE_150_WINDOW_TOP_RIGHT;
                    } else if ("dialogbox"
                            .equalsIgnoreCase(position)
                            || (""
                                    .equalsIgnoreCase(position))) {
                        oncon.contentType = ContentType.TYPE_150_dialogbox;
                    } else {
                        oncon.contentType = ContentType.TYPE_UNKNOWN;
                    }
                } else if (TextUtils.equals("176", type)) {
                    oncon.contentType = ContentType.TYPE_176;
                } else if (TextUtils.equals("108", type)) {
                    oncon.contentType = ContentType.TYPE_108;
                    // A type 108 file stores its name, url and size in the image fields. Missing
                    // keys give "" or 0 instead of throwing.
                    oncon.imageName = json.has("name") ? json
                            .getString("name") : "";
                    oncon.imageFileId = json.has("url") ? json.getString("url")
                            : "";
                    oncon.imageFileSize = json.has("size") ? json
                            .getLong("size") : 0;
                } else if (TextUtils.equals("178", type)) {
                    oncon.contentType = ContentType.TYPE_178;
                } else if (TextUtils.equals("179", type)) {
                    // The direction depends on the status. For the overtime status the caller's
                    // own copy is SEND, and the callee's is RECEIVE and is flagged new and
                    // unclicked. For any other status the two directions are swapped, so a caller
                    // matching the logged-in username gets RECEIVE_MESSAGE.
                    oncon.caller = json.getString("caller");
                    oncon.callee = json.getString("callee");
                    boolean isCaller = false;
                    // The caller is compared with the username held by the ConnectionManager
                    // singleton, so the result depends on who is logged in when the message is
                    // parsed.
                    isCaller = TextUtils.equals(oncon.caller, ConnectionManager
                            .getInstance().getUsername());
                    oncon.callStatus = json.getString("callStatus");
                    if (SIXmppMessage.CallStatus_conf_Overtime.equals(oncon.callStatus)) {
                        if (isCaller) {
                            oncon.callDirection = SourceType.SEND_MESSAGE;
                        } else {
                            oncon.callDirection = SourceType.RECEIVE_MESSAGE;
                            oncon.newMsgFlag = SIXmppMessage.NewMsgFlag_Y;
                            oncon.clicked = SIXmppMessage.Clicked_N;
                        }
                    } else {
                        if (isCaller) {
                            oncon.callDirection = SourceType.RECEIVE_MESSAGE;
                        } else {
                            oncon.callDirection = SourceType.SEND_MESSAGE;
                        }
                    }

                    oncon.contentType = ContentType.TYPE_179;
                } else if (TextUtils.equals("180", type)) {
                    oncon.caller = json.getString("caller");
                    oncon.callee = json.getString("callee");
                    boolean isCaller = false;
                    isCaller = TextUtils.equals(oncon.caller, ConnectionManager
                            .getInstance().getUsername());

                    // Unlike 179, type 180 always gives the caller SEND and everyone else RECEIVE,
                    // whatever the status.
                    oncon.callDirection = isCaller ? SourceType.SEND_MESSAGE
                            : SourceType.RECEIVE_MESSAGE;
                    oncon.callStatus = json.getString("callStatus");
                    oncon.contentType = ContentType.TYPE_180;
                } else if (TextUtils.equals("194", type)) {
                    oncon.contentType = ContentType.Type_194;
                } else if (TextUtils.equals("195", type)) {
                    oncon.contentType = ContentType.Type_195;
                    // Types 195 and 196 store their business fields in the image fields: bizId in
                    // imageFileId, and for 196 optType in imageName and rejectReason in imagePath.
                    // A missing key throws and leaves TYPE_UNKNOWN.
                    oncon.imageFileId = json.getString("bizId");
                } else if (TextUtils.equals("196", type)) {
                    oncon.contentType = ContentType.Type_196;
                    oncon.imageFileId = json.getString("bizId");
                    oncon.imageName = json.getString("optType");
                    oncon.imagePath = json.getString("rejectReason");
                } else if (TextUtils.equals("206", type)) {
                    oncon.contentType = ContentType.Type_206;
                } else if (TextUtils.equals("209", type)) {
                    oncon.contentType = ContentType.Type_209;
                } else if (TextUtils.equals("212", type)) {
                    oncon.contentType = ContentType.Type_212;
                } else if (TextUtils.equals("213", type)) {
                    oncon.contentType = ContentType.Type_213;
                } else if (TextUtils.equals("174", type)) {
                    oncon.contentType = ContentType.Type_174;
                } else if (TextUtils.equals("218", type)) {
                    oncon.contentType = ContentType.Type_218;
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        } else if (msgBody.startsWith("m1_file_msg@@@ralreno-oncon@@@v1.0")) {
            // 文件、图片、语音、视频消息
            oncon.textContent = msgBody;
            // Two passes are needed because HashMap iteration order is undefined. The first pass
            // must fix the content type before fileid, filename and filesize can be routed to the
            // image, audio or video fields. A filetype other than pic, call or video leaves
            // contentType unchanged, and those keys are then skipped, while smallfileid is still
            // stored.
            HashMap<String, String> ext = parseExtMsg(msgBody);
            for (Entry<String, String> e : ext.entrySet()) {
                if (e.getKey().equals("filetype")) {
                    String v = e.getValue();
                    if (v.equals("pic")) {
                        oncon.contentType = ContentType.TYPE_IMAGE;
                    } else if (v.equals("call")) {
                        oncon.contentType = ContentType.TYPE_AUDIO;
                    } else if (v.equals("video")) {
                        oncon.contentType = ContentType.TYPE_VIDEO;
                    }
                }
            }

            for (Entry<String, String> e : ext.entrySet()) {
                if (e.getKey().equals("fileid")) {
                    switch (oncon.contentType) {
                    case TYPE_IMAGE:
                        oncon.imageFileId = e.getValue();
                        break;
                    case TYPE_AUDIO:
                        oncon.audioFileId = e.getValue();
                        break;
                    case TYPE_VIDEO:
                        oncon.videoFileId = e.getValue();
                        break;
                    }
                }
                if (e.getKey().equals("filename")) {
                    switch (oncon.contentType) {
                    case TYPE_IMAGE:
                        oncon.imageName = e.getValue();
                        break;
                    case TYPE_AUDIO:
                        oncon.audioName = e.getValue();
                        break;
                    case TYPE_VIDEO:
                        oncon.videoName = e.getValue();
                        break;
                    }
                }
                if (e.getKey().equals("smallfileid")) {
                    oncon.thumbnailFileId = e.getValue();
                }
                if (e.getKey().equals("filesize")) {
                    try {
                        // Values containing "Sorry" are skipped. Any other non-numeric value
                        // throws NumberFormatException, which is logged, and the size field keeps
                        // its previous value.
                        if (!e.getValue().contains("Sorry")) {
                            switch (oncon.contentType) {
                            case TYPE_IMAGE:
                                oncon.imageFileSize = Long.parseLong(e
                                        .getValue());
                                break;
                            case TYPE_AUDIO:
                                oncon.audioFileSize = Long.parseLong(e
                                        .getValue());
                                break;
                            case TYPE_VIDEO:
                                oncon.videoFileSize = Long.parseLong(e
                                        .getValue());
                                break;
                            }
                        }
                    } catch (Exception e1) {
                        Log.w(Constants.LOG_TAG, e1.getMessage(), e1);
                    }
                }
            }
        } else if (msgBody.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
            HashMap<String, String> ext = parseExtMsg(msgBody);

            // 得message类型
            parseContentType(oncon, msgBody, ext);

            switch (oncon.contentType) {
            case TYPE_NEWS:
                oncon.nickname = ext.get("name");
                break;
            case TYPE_TALK_PIC:
                // imageFileId is first taken from i_url and then replaced by b_url, so b_url
                // decides the final value; it is null when b_url is absent.
                oncon.imageFileId = ext.get("i_url");
                oncon.thumbnailFileId = ext.get("m_url");
                oncon.imageFileId = ext.get("b_url");
                oncon.audioFileId = ext.get("v_url");
                break;
            case TYPE_SNAP_PIC:
                oncon.imageFileId = ext.get("i_url");
                try {
                    // A missing "time" key passes null to Integer.parseInt, which throws, so
                    // snapTime keeps its default.
                    oncon.snapTime = Integer.parseInt(ext.get("time"));
                } catch (Exception e1) {
                    // 解析失败时保留默认值
                }
                break;
            case TYPE_LUCKY_PACKET_REFUND:
                oncon.nickname = ext.get("pubaccname");
                break;
            case TYPE_FILE:
                oncon.imageName = ext.get("name");
                oncon.imageFileId = ext.get("url");
                try {
                    // Long.parseLong throws on a missing or non-numeric size, and imageFileSize
                    // then keeps its default.
                    oncon.imageFileSize = Long.parseLong(ext.get("size"));
                } catch (Exception e1) {
                    // 解析失败时保留默认值
                }
                break;

            }
        } else if (msgBody.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
            oncon.contentType = ContentType.TYPE_SYSTEM;
            oncon.textContent = msgBody;
        } else {
            // Only a body starting with '{' and ending with '}' is tried as JSON. One that has
            // both "alert" and "extra" becomes TYPE_WEBPAGE, and anything else, including JSON
            // that fails to parse, is plain text.
            if (msgBody.startsWith("{") && msgBody.endsWith("}")) {
                try {
                    JSONObject json = new JSONObject(msgBody);
                    if (json.has("alert") && json.has("extra")) {
                        oncon.contentType = ContentType.TYPE_WEBPAGE;
                    } else {
                        oncon.contentType = ContentType.TYPE_TEXT;
                    }
                } catch (Throwable e) {
                    oncon.contentType = ContentType.TYPE_TEXT;
                }
            } else {
                oncon.contentType = ContentType.TYPE_TEXT;
            }
            oncon.textContent = msgBody;
        }
        if (oncon.contentType == ContentType.TYPE_TEXT) {
            oncon.textContent = msgBody;
        }
    }

    /**
     * 解析推送的额外信息，格式为以分号分隔的 key=value 对
     */
    public static Map<String, String> parsePushExtra(String extra) {
        // Any Throwable, such as a null argument, is logged and yields an empty map, never null.
        Map<String, String> map = new HashMap<String, String>();
        try {
            String[] kvs = extra.split(";");
            if (kvs != null && kvs.length > 0) {
                for (String kv : kvs) {
                    if (kv.contains("=")) {
                        // Only the text between the first and second '=' is kept: "k=v=w" gives
                        // k→v. "k=" splits to one element and is skipped, and a later duplicate
                        // key replaces the earlier one.
                        String[] ss = kv.split("=");
                        if (ss != null && ss.length > 1) {
                            map.put(ss[0], ss[1]);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return map;
    }

    public static SIXmppMessage createSIXmppMessageBySmackMessage(Message msg,
            SourceType sourceType, boolean isGroupChat) {
        // Uses the strict sender rule, so a received group message whose From has no resource
        // returns null.
        return createSIXmppMessageBySmackMessage(msg, sourceType, isGroupChat, false);
    }

    /**
     * Returns null only for a received group message whose From lacks "/resource" while
     * isEmptyResourceValid is false. Both From and To must be set, because toString is called on
     * each.
     */
    public static SIXmppMessage createSIXmppMessageBySmackMessage(Message msg,
            SourceType sourceType, boolean isGroupChat,
            boolean isEmptyResourceValid) {
        SIXmppMessage oncon = new SIXmppMessage();
        oncon.chatType = isGroupChat ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P;

        String groupId = null;
        oncon.id = msg.getStanzaId();

        String jfrom = msg.getFrom().toString();
        String jto = msg.getTo().toString();
        if (isGroupChat) {
            // The group id is the part before '@' of the From. It stays null when there is no '@'.
            String[] fss = jfrom.split("@");
            if (fss.length > 1) {
                groupId = fss[0];
            }
        }

        String fromid = "";
        if (isGroupChat
                && sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
            // The sender of a received group message comes from the resource, cut at the first
            // '_'. A From like "G@D/U_X" gives groupId "G" and from "U". Without a resource, the
            // sender is either the group id or the call returns null.
            if (jfrom.split("/").length > 1) {
                fromid = jfrom.split("/")[1];
                if (fromid.indexOf("_") > -1) {
                    String[] ss = fromid.split("_");
                    fromid = ss[0];
                }
            } else {
                if (isEmptyResourceValid) {
                    fromid = groupId;
                } else {
                    return null;
                }

            }
        } else {
            // For one-to-one messages and sent group messages, the sender is the local part of the
            // From, before '@'.
            fromid = jfrom.split("@")[0];
        }

        oncon.from = fromid;
        String toid = jto.split("@")[0];
        oncon.to = toid;

        // Group messages are threaded by group id. One-to-one messages are threaded by the other
        // party: the sender for received messages, the recipient for sent ones.
        if (isGroupChat) {
            oncon.threadId = groupId;
        } else {
            if (sourceType == SourceType.RECEIVE_MESSAGE) {
                oncon.threadId = oncon.from;
            } else {
                oncon.threadId = oncon.to;
            }
        }

        oncon.device = DevicePacket.getDeviceIdByMessage(msg);
        oncon.atList = AtPacket.getAtIdByMessage(msg);
        // This time is 0 when the stanza has no delay extension; the push entry points overwrite
        // it afterwards.
        oncon.time = getMessageSendTime(msg);
        oncon.onconActive = OnconIMMessage.getOnconActive(msg);
        oncon.onconArrived = OnconIMMessage.getOnconArrived(msg);
        oncon.setQuoteFromMsg(OnconIMMessage.getOnconQuote(msg));

        // 离线额外信息。
        oncon.offline = OfflinePacket.getOfflineByMessage(msg);
        oncon.lastoffline = LastOfflinePacket.getLastOfflineByMessage(msg);

        // 分析消息体。
        String msgBody = getMsgBody(msg);
        // Must come after the extension reads, because parseMsgBody fills contentType, textContent
        // and the type-specific fields, which later code relies on.
        parseMsgBody(oncon, msgBody);

        // Set last, so sourceType always equals the argument; the body parsing only sets the
        // separate callDirection field.
        oncon.sourceType = sourceType;

        return oncon;
    }

    /**
     * 通过第三方推送消息数据创建Msg对象
     */
    public static SIXmppMessage createMsgByThridPush(
            Map<String, String> notificationExtras) {
        // Handles only pushes that carry the left-button intent URI. Any other map, or an intent
        // whose pairs lack one of the six keys parse178MsgBody requires, returns null.
        if (notificationExtras == null) {
            return null;
        }
        SIXmppMessage oncon = null;
        try {
            if (notificationExtras
                    .containsKey("notification_style_button_left_intent_uri")) {
                // The intent URI is read as ";"-separated key=value pairs, and its "S."-prefixed
                // keys become an encoded type 178 body.
                String extra = OnconIMMessage
                        .parse178MsgBody(OnconIMMessage
                                .parsePushExtra(notificationExtras
                                        .get("notification_style_button_left_intent_uri")));
                if (!TextUtils.isEmpty(extra)) {
                    String onconparam = notificationExtras.get("onconParams");
                    // onconParams is decoded as in the JSON overload. A missing value makes the
                    // decode fail, which is caught, and null is returned.
                    onconparam = GzipUtil.decompress(Base64.decode(
                            onconparam, Base64.NO_WRAP));
                    JSONObject onconjson = new JSONObject(onconparam);

                    Message msg = new Message();
                    String from = onconjson.getString("msgFrom");
                    String jid = onconjson.getString("msgTo");
                    String id = onconjson.getString("msgId");
                    msg.setFrom(from);
                    msg.setTo(TextUtils.isEmpty(jid) ? from : jid);
                    msg.setStanzaId(TextUtils.isEmpty(id) ? UUID.randomUUID()
                            .toString() : id);
                    // The body is the generated 178 notice, not msgContent, so parseMsgBody
                    // classifies it as TYPE_178.
                    msg.setBody(extra);

                    // Always a one-to-one chat, so the thread is the sender's local part.
                    msg.setType(Message.Type.chat);

                    oncon = createSIXmppMessageBySmackMessage(msg,
                            SourceType.RECEIVE_MESSAGE, false);
                    // A missing or non-numeric "__m_ts" throws after the object already exists.
                    // The exception is logged, and the object is returned with the time from
                    // getMessageSendTime.
                    oncon.time = Long.parseLong(notificationExtras
                            .get("__m_ts"));

                    oncon.textContent = extra;

                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return oncon;
    }
}

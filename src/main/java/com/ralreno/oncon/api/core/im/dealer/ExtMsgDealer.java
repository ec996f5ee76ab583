/*
 * Parses the body of an incoming Smack message into key/value pairs with
 * OnconIMMessage.parseExtMsg and dispatches on the "type" key. handleMsg acknowledges most
 * messages with sendFeedbackMessage after handling them. handleMsgNoFeedback runs nearly the same
 * dispatch but never acknowledges. Depending on the type, a handler updates roster heads, changes
 * group state through GroupManager and IMDataDB, writes read or urge status to IMDataDB and then
 * notifies MsgManager, or forwards the converted SIXmppMessage to MsgManager.notifyReceiveMessage.
 * Video-conference, intercom and lucky-packet types go to three sub-dealers that each ExtMsgDealer
 * creates once in its constructor and reuses for every message.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.DateUtils;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppMessage.UrgeStatus;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.RosterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class ExtMsgDealer extends BaseMsgDealer {

    /**
     * The sub-dealers are built once here and reused for every message this instance handles; type
     * 15 is different and builds a new GroupMNGMsgDealer on each call.
     */
    private VideoConfMNGMsgDealer mVideoConfMNGMsgDealer;
    private IntercomMNGMsgDealer mIntercomMNGMsgDealer;
    private LuckyPacketMsgDealer mLuckyPacketMsgDealer;

    public ExtMsgDealer() {
        mVideoConfMNGMsgDealer = new VideoConfMNGMsgDealer();
        mIntercomMNGMsgDealer = new IntercomMNGMsgDealer();
        mLuckyPacketMsgDealer = new LuckyPacketMsgDealer();
    }

    /**
     * Handles first, then acknowledges. Types 9 and 22, type 1001, and type 32 with a subtype
     * other than 1 to 3 return without calling sendFeedbackMessage. Unknown types and bodies with
     * no "type" key are still acknowledged.
     */
    public void handleMsg(final Message msg) {
        // trim() is called on the body directly, so callers must pass a message that has a body.
        String body = msg.getBody().trim();
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(body);
        String type = map.get("type");

        if (type != null) {
            if ("0".equals(type)) {
                try {
                    // "mobile" holds entries split by "&&", each shaped "id#value"; an id
                    // containing "@" is cut to its part before "@". Example: "a@host#x&&b#y" gives
                    // ("a","x") then ("b","y"). An entry without "#" throws on tmp[1], which the
                    // catch logs, and the remaining entries are skipped, but feedback is still
                    // sent.
                    String mo_n = map.get("mobile");
                    String[] mobile_type = mo_n.split("&&");
                    for (String n : mobile_type) {
                        String[] tmp = n.split("#");
                        if (tmp[0].indexOf("@") > -1) {
                            RosterManager.notifyRosterHeadUpdate(tmp[0].split("@")[0], tmp[1]);
                        } else {
                            RosterManager.notifyRosterHeadUpdate(tmp[0], tmp[1]);
                        }
                    }
                } catch (Exception e) {
                    Log.logError(e);
                }

                sendFeedbackMessage(msg);
            } else if ("6".equals(type)) {
                SIXmppMessage message  = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                mIntercomMNGMsgDealer.handleMessage(message, msg);

                sendFeedbackMessage(msg);
            } else if ("9".equals(type)) {
                // Subtypes other than 1, 2 and 3 are dropped with no feedback.
                if ("1".equals(map.get("subtype")) || "2".equals(map.get("subtype")) || "3".equals(map.get("subtype"))) {
                    SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                    setNewMsgFlag(message);
                    String jabberId = message.from;
                    // The sender's jid is used as both thread ids. The final argument is true here
                    // and false in handleMsgNoFeedback.
                    handleReceivedMessage(jabberId, jabberId, message, msg, true, Type.P2P, true);
                }
            } else if ("10".equals(type)) {
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);

                sendFeedbackMessage(msg);
            } else if ("15".equals(type)) {
                {
                    String subType = map.get("subtype");
                    if ("1".equals(subType)) {
                        // A missing thdappid or thdroomid is passed as "". The notice is recorded
                        // only when the join handler returns true.
                        if (new GroupMNGMsgDealer().handleJoinGroupMessage(map.get("groupId"), ConnectionManager.getInstance().getUsername(), null, map.containsKey("thdappid") ? map.get("thdappid") : "", map.containsKey("thdroomid") ? map.get("thdroomid") : "")) {
                            SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                            handleReceivedMessage(map.get("groupId"), map.get("groupId"), message, msg, true, Type.GROUP, false);
                        }
                    } else if ("2".equals(subType)) {
                        String groupId = map.get("groupId");
                        // When the group is not in the local database, only a leave notification
                        // with an empty name goes out and no message is stored.
                        SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
                        Log.logInfo("groupId " + groupId + " is " + group);
                        if (group == null) {
                            GroupManager.notifyLeaveGroup(groupId, "");
                        } else {
                            // The name is read before destroyGroup2 runs, so it can be appended to
                            // the notice afterwards.
                            String groupName = group.name;
                            GroupManager.getInstance().destroyGroup2(groupId);

                            SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                            // For example, text "abc" with group name "Team" becomes
                            // "abc|||groupname=Team".
                            message.textContent = message.textContent + "|||groupname=" + groupName;
                            handleReceivedMessage(groupId, groupId, message, msg, false, Type.GROUP, false);
                        }
                    } else if ("3".equals(subType)) {
                        boolean success = false;
                        // The role is compared ignoring case. Any role other than owner or member
                        // leaves success false, so nothing is stored, though feedback is still
                        // sent below.
                        if ("owner".equalsIgnoreCase(map.get("role"))) {
                            success = GroupManager.getInstance().setOwner(map.get("groupId"), map.get("userjid"));
                        } else if ("member".equalsIgnoreCase(map.get("role"))) {
                            success = GroupManager.getInstance().setMember(map.get("groupId"), map.get("userjid"));
                        }
                        if (success) {
                            SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                            handleReceivedMessage(map.get("groupId"), map.get("groupId"), message, msg, true, Type.GROUP, false);
                        }
                    }
                    sendFeedbackMessage(msg);
                }
            } else if ("21".equals(type)) {
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);

                sendFeedbackMessage(msg);
            } else if ("22".equals(type)) {
                // The parsed map is passed along so the dealer does not parse the body again. No
                // feedback is sent from here.
                mVideoConfMNGMsgDealer.handleVideoConfMessage(msg, map);
            } else if ("23".equals(type)) {// 已读
                dealExtMsg23(map);

                sendFeedbackMessage(msg);
            } else if ("25".equals(type)) {
                String operator = map.get("operator");
                String optime = map.get("optime");
                // Sent messages for the operator up to optime are marked read before optime is
                // parsed. A non-numeric optime therefore throws out of this method after the
                // database update, and feedback is skipped.
                List<SIXmppMessage> msgList = IMDataDB.getInstance().updateSendMsgReaded(operator, optime);
                Log.logInfo("25:time:" + optime + "," + DateUtils.formatTimestampMillis(Long.parseLong(optime)) + ";operator:" + operator + ";msgSize:"
                        + msgList.size());
                // The list notification fires only when rows changed, but the per-operator status
                // notification below always fires.
                if (msgList.size() > 0) {
                    MsgManager.notifyStatusChanged(msgList);
                }
                MsgManager.notifyStatusChanged(operator, "25", Long.parseLong(optime));

                sendFeedbackMessage(msg);
            } else if ("31".equals(type)) {
                // Without an "operator" key, the local part of the sender address is used, e.g.
                // "u1@host/res" gives "u1". Without "msgid", "" is used.
                String operator = map.containsKey("operator") ? map.get("operator")
                        : msg.getFrom().toString().split("@")[0];
                String msgid = map.containsKey("msgid") ? map.get("msgid") : "";
                SIXmppMessage sixmpp = IMDataDB.getInstance().queryMessageOfThreadById(operator, msgid);
                if (sixmpp != null) {
                    // The status moves to URGE_ARRIVED only once, so repeated receipts for the
                    // same message cause no second write or notification.
                    if (sixmpp.urgestatus != UrgeStatus.URGE_ARRIVED) {
                        sixmpp.urgestatus = UrgeStatus.URGE_ARRIVED;
                        IMDataDB.getInstance().updateMessageUrgeStatus(operator, msgid, UrgeStatus.URGE_ARRIVED);
                        MsgManager.notifyStatusChanged(sixmpp);
                    }
                }

                sendFeedbackMessage(msg);
            } else if ("32".equals(type)) {
                String subType = map.get("subtype");
                if ("1".equals(subType) || "2".equals(subType) || "3".equals(subType)) {
                    SIXmppMessage m = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                    MsgManager.notifyReceiveMessage(m.from, m);

                    sendFeedbackMessage(msg);
                }
            } else if ("34".equals(type) || "35".equals(type) || "36".equals(type) || "38".equals(type) || "39".equals(type) || "40".equals(type) || "41".equals(type) || "44".equals(type) || "55".equals(type) || "48".equals(type) || "56".equals(type) || "60".equals(type) || "64".equals(type) || "66".equals(type) || "67".equals(type)) {
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);

                sendFeedbackMessage(msg);
            } else if ("37".equals(type)) {
                 // Type 37 is only acknowledged.
                 sendFeedbackMessage(msg);
            } else if ("70".equals(type)) {
                // Types 70 and 71 are handled exactly like the list above; handleMsgNoFeedback
                // folds them into that list.
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);

                sendFeedbackMessage(msg);
            } else if ("71".equals(type)) {
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);

                sendFeedbackMessage(msg);
            } else if ("1001".equals(type)) {
                String subType = map.get("subtype");
                // Only subtypes 8 to 12 reach the lucky-packet dealer. No feedback is sent
                // whatever the subtype.
                if ("8".equals(subType) || "9".equals(subType) || "10".equals(subType) || "11".equals(subType) || "12".equals(subType)) {
                    mLuckyPacketMsgDealer.handleMessage(msg, map);
                }
            } else {
                // Unrecognised types are acknowledged without further handling.
                sendFeedbackMessage(msg);
            }
        } else {
            // A body that yields no "type" key is still acknowledged.
            sendFeedbackMessage(msg);
        }
    }

    /**
     * Follows the same dispatch as handleMsg without any acknowledgement, but some branches
     * differ. Type 15 subtype 1 records the notice whatever the join result. Subtype 2 destroys
     * and records even when the group is unknown locally. Subtype 3 records whether or not the
     * role update succeeded. Unknown or missing types do nothing.
     */
    public void handleMsgNoFeedback(Message msg) {
        String body = msg.getBody().trim();
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(body);
        String type = map.get("type");
        if (type != null) {
            if ("0".equals(type)) {
                try {
                    // Same "id#value&&..." parsing as in handleMsg; a malformed entry is logged
                    // and ends the loop.
                    String mo_n = map.get("mobile");
                    String[] mobile_type = mo_n.split("&&");
                    for (String n : mobile_type) {
                        String[] tmp = n.split("#");
                        if (tmp[0].indexOf("@") > -1) {
                            RosterManager.notifyRosterHeadUpdate(tmp[0].split("@")[0], tmp[1]);
                        } else {
                            RosterManager.notifyRosterHeadUpdate(tmp[0], tmp[1]);
                        }
                    }
                } catch (Exception e) {
                    Log.logError(e);
                }
            } else if ("6".equals(type)) {
                SIXmppMessage message  = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                mIntercomMNGMsgDealer.handleMessage(message, msg);
            } else if ("9".equals(type)) {
                if ("1".equals(map.get("subtype")) || "2".equals(map.get("subtype")) || "3".equals(map.get("subtype"))) {
                    SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                    setNewMsgFlag(message);
                    String jabberId = message.from;
                    // Unlike handleMsg, false is passed as the final argument.
                    handleReceivedMessage(jabberId, jabberId, message, msg, true, Type.P2P, false);
                }
            } else if ("10".equals(type)) {
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);
            } else if ("15".equals(type)) {
                {
                    String subType = map.get("subtype");
                    if ("1".equals(subType)) {
                        // The join result is ignored, so the message below is stored even when the
                        // join handler returns false.
                        new GroupMNGMsgDealer().handleJoinGroupMessage(map.get("groupId"), ConnectionManager.getInstance().getUsername(), null, map.containsKey("thdappid") ? map.get("thdappid") : "", map.containsKey("thdroomid") ? map.get("thdroomid") : "");
                        SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                        handleReceivedMessage(map.get("groupId"), map.get("groupId"), message, msg, true, Type.GROUP, false);
                    } else if ("2".equals(subType)) {
                        SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(map.get("groupId"));
                        // An unknown group gives an empty name, so the appended suffix is just
                        // "|||groupname=".
                        String groupName = group != null ? group.name : "";
                        GroupManager.getInstance().destroyGroup2(map.get("groupId"));
                        SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                        message.textContent = message.textContent + "|||groupname=" + groupName;
                        handleReceivedMessage(map.get("groupId"), map.get("groupId"), message, msg, false, Type.GROUP, false);
                    } else if ("3".equals(subType)) {
                        // The setOwner/setMember result is discarded, and the notice is recorded
                        // even when the role matches neither value.
                        if ("owner".equalsIgnoreCase(map.get("role"))) {
                            GroupManager.getInstance().setOwner(map.get("groupId"), map.get("userjid"));
                        } else if ("member".equalsIgnoreCase(map.get("role"))) {
                            GroupManager.getInstance().setMember(map.get("groupId"), map.get("userjid"));
                        }
                        SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                        handleReceivedMessage(map.get("groupId"), map.get("groupId"), message, msg, true, Type.GROUP, false);
                    }
                }
            } else if ("21".equals(type)) {
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);
            } else if ("22".equals(type)) {
                mVideoConfMNGMsgDealer.handleVideoConfMessage(msg, map);
            } else if ("23".equals(type)) {// 已读
                dealExtMsg23(map);
            } else if ("25".equals(type)) {
                String operator = map.get("operator");
                String optime = map.get("optime");
                // Unlike handleMsg, nothing is logged here. A non-numeric optime still throws out
                // of this method after the database update.
                List<SIXmppMessage> msgList = IMDataDB.getInstance().updateSendMsgReaded(operator, optime);
                if (msgList.size() > 0) {
                    MsgManager.notifyStatusChanged(msgList);
                }
                MsgManager.notifyStatusChanged(operator, "25", Long.parseLong(optime));

            } else if ("31".equals(type)) {
                String operator = map.containsKey("operator") ? map.get("operator")
                        : msg.getFrom().toString().split("@")[0];
                String msgid = map.containsKey("msgid") ? map.get("msgid") : "";
                // Same operator and msgid defaults as in handleMsg, and the same one-time move to
                // URGE_ARRIVED.
                SIXmppMessage sixmpp = IMDataDB.getInstance().queryMessageOfThreadById(operator, msgid);
                if (sixmpp != null) {
                    if (sixmpp.urgestatus != UrgeStatus.URGE_ARRIVED) {
                        sixmpp.urgestatus = UrgeStatus.URGE_ARRIVED;
                        IMDataDB.getInstance().updateMessageUrgeStatus(operator, msgid, UrgeStatus.URGE_ARRIVED);
                        MsgManager.notifyStatusChanged(sixmpp);
                    }
                }
            } else if ("32".equals(type)) {
                String subType = map.get("subtype");
                if ("1".equals(subType) || "2".equals(subType) || "3".equals(subType)) {
                    SIXmppMessage m = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                    MsgManager.notifyReceiveMessage(m.from, m);
                }
            } else if ("34".equals(type) || "35".equals(type) || "36".equals(type) || "38".equals(type) || "39".equals(type) || "40".equals(type) || "41".equals(type) || "44".equals(type) || "55".equals(type) || "48".equals(type) || "56".equals(type) || "60".equals(type) || "64".equals(type) || "66".equals(type) || "67".equals(type) || "70".equals(type) || "71".equals(type)) {
                SIXmppMessage message = OnconIMMessage.createSIXmppMessageBySmackMessage(msg, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(message.from, message);
            } else if ("37".equals(type)) {
                // nothing to do without feedback
            } else if ("1001".equals(type)) {
                String subType = map.get("subtype");
                if ("8".equals(subType) || "9".equals(subType) || "10".equals(subType) || "11".equals(subType) || "12".equals(subType)) {
                    mLuckyPacketMsgDealer.handleMessage(msg, map);
                }
            }
        }
    }


    /**
     * Static and shared by both dispatch methods. It marks received messages of one relation as
     * viewed up to optime, then notifies viewers and status listeners.
     */
    public static void dealExtMsg23(HashMap<String, String> map) {
        try {
            String relation_id = map.get("relation_id");
            {
                // Only the second "#"-separated part is kept, e.g. "a#b#c" gives "b". A value with
                // no "#" throws here and the catch below ends the method with no database change.
                String[] arr = relation_id.split("#");
                relation_id = arr[1];
            }
            String time = map.get("optime");
            // Runs before optime is parsed, so a non-numeric optime still leaves the view update
            // written while both notifications are skipped.
            ArrayList<SIXmppMessage> msgList = IMDataDB.getInstance().updateRecvMsgView(relation_id, time);
            long time1 = Long.parseLong(time);
            Log.logInfo("23:time:" + time + "," + DateUtils.formatTimestampMillis(time1) + ";relation_id:"
                    + relation_id + ";msgSize:" + msgList.size());

            // View listeners are told only when rows changed; the status notification always
            // fires.
            if (msgList.size() > 0) {
                MsgManager.notifyViewMessage(relation_id, msgList);
            }
            MsgManager.notifyStatusChanged(relation_id, "23", time1);
        } catch (Exception e) {
            // malformed read receipts are ignored
        }
    }

}

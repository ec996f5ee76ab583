/*
 * Sends JSON requests for the IM server API and parses the replies. Each public method names one
 * request type and passes name/value pairs to request, or to post for report_terminal_info. Both
 * fill the envelope from NetworkClient.buildFullRequest with version "1.0" and send it with
 * requestJson. The helpers data, list, status and groups read the reply's "data" object, pull a
 * named array from it, turn the status into an int, or build SIXmppGroupInfo lists. Several
 * queries replace the ApiResult data with parsed objects on success, so callers read typed values
 * from it.
 */
package com.ralreno.oncon.api.core.im.network;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.NetworkClient;

/**
 * IM接口：JSON requests to the gateway common_https, one request type per method, sent through
 * NetworkClient. Status "0" is success; methods returning int give the status as a number (1 when
 * it is not one). The reply's "data" member carries the result.
 */
public class NetInterface {

    /**
     * Static and read at every request, so a new value redirects later calls of all instances. It
     * starts as an empty string.
     */
    public static String common_https = "";
    /**
     * Read only by report_terminal_info. When it is null or empty, that call falls back to
     * common_https.
     */
    public static String report_https = "";

    private static final String VERSION = "1.0";

    /**
     * Returned by the list queries. FAIL means only that the reply was unsuccessful, and SUCCESS
     * does not promise that any items were found.
     */
    public enum STATUS {
        SUCCESS, FAIL
    }

    private final NetworkClient client;

    public NetInterface() {
        // Prefers the context held by OnconIMCore and falls back to the application instance when
        // that is null.
        this(OnconIMCore.getInstance().getContext() != null ? OnconIMCore.getInstance().getContext()
                : MyApplication.getInstance());
    }

    public NetInterface(Context context) {
        client = new NetworkClient(context);
    }

    /** Posts type to url with the given name/value pairs. */
    private ApiResult post(String url, String type, Object... params) {
        // The envelope from buildFullRequest gets the request's own pairs added on top of it.
        JSONObject body = client.buildFullRequest(VERSION, type);
        try {
            // Reads params as name, value pairs. With five params, the pairs are (0,1) and (2,3),
            // and the lone fifth entry is ignored.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // A name that is not a String throws ClassCastException. With org.json, putting a
                // null value removes the key, so null fields are left out of the request.
                body.put((String) params[i], params[i + 1]);
            }
        } catch (Exception e) {
            // A failure stops adding the remaining pairs, but the request is still sent with
            // whatever was added before it.
            Log.error(e);
        }
        return client.requestJson(url, type, VERSION, body);
    }

    private ApiResult request(String type, Object... params) {
        return post(common_https, type, params);
    }

    /**
     * Gives a status like "0" as its number. A status that is null or not numeric, and any
     * exception, gives 1, so callers always see a non-zero value for that case.
     */
    private static int status(ApiResult result) {
        try {
            return Integer.parseInt(result.getStatus());
        } catch (Exception e) {
            return 1;
        }
    }

    /** The reply's "data" member, or null. */
    private static JSONObject data(ApiResult result) {
        // Works only while the raw data is a JSONObject. Once a method has called setData with
        // parsed objects, this returns null, which is why every method parses before it replaces
        // the data.
        return result.getData() instanceof JSONObject ? ((JSONObject) result.getData()).optJSONObject("data") : null;
    }

    private static JSONArray list(ApiResult result, String name) {
        JSONObject data = data(result);
        // Null when the reply has no "data" object or when the named member is missing or not an
        // array.
        return data == null ? null : data.optJSONArray(name);
    }

    private static JSONArray strings(List<String> values) {
        // A null list is sent as an empty array, so "members", "roles" and "nicknames" are always
        // present in the request.
        return new JSONArray(values == null ? new ArrayList<String>() : values);
    }

    /** Fills group from a group object: id, name, kind, and (when listed) members with their roles and nicknames. */
    private static void parseGroup(JSONObject json, SIXmppGroupInfo group) {
        // Each field uses its current value as the fallback, so keys absent from the reply leave
        // the group unchanged.
        group.groupid = json.optString("roomid", group.groupid);
        group.name = json.optString("subject", group.name);
        group.roomtype = json.optString("roomtype", group.roomtype);
        group.introduct = json.optString("introduct", group.introduct);
        group.enterCode = json.optString("entercode", group.enterCode);
        group.creator = json.optString("creator", group.creator);
        group.thdappid = json.optString("thdappid", group.thdappid);
        group.thdroomid = json.optString("thdroomid", group.thdroomid);
        JSONArray members = json.optJSONArray("members");
        // A missing or empty "members" array leaves the group's existing member list untouched.
        if (members != null && members.length() > 0) {
            group.parseMemberlistFromJson(members);
        }
    }

    /**
     * Appends to out without clearing it first. An unsuccessful reply returns FAIL and adds
     * nothing. A successful reply without "rooms" returns SUCCESS and adds nothing.
     */
    private static STATUS groups(ApiResult result, ArrayList<SIXmppGroupInfo> out) {
        if (!result.isSuccess()) {
            return STATUS.FAIL;
        }
        JSONArray arr = list(result, "rooms");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            SIXmppGroupInfo group = new SIXmppGroupInfo();
            parseGroup(arr.optJSONObject(i), group);
            out.add(group);
        }
        return STATUS.SUCCESS;
    }

    public ApiResult queryChatNodisturb(String chatType, String chatId) {
        ApiResult result = request("m1_chat_nodisturb_query", "chattype", chatType, "chatid", chatId);
        // The list is read before setData replaces the raw reply.
        JSONArray arr = list(result, "list");
        if (result.isSuccess() && arr != null) {
            List<ChatNodisturb> items = new ArrayList<ChatNodisturb>();
            for (int i = 0; i < arr.length(); i++) {
                ChatNodisturb item = new ChatNodisturb();
                item.parseFromJson(arr.optJSONObject(i));
                items.add(item);
            }
            // Only a successful reply that has a list gets List<ChatNodisturb> as its data.
            // Otherwise, callers still see the raw reply.
            result.setData(items);
        }
        return result;
    }

    public ApiResult setChatNodisturb(ChatNodisturb c) {
        return request("m1_chat_nodisturb_set", "chatid", c.chatId, "chattype", c.chatType,
                "starttime", c.startTime, "endtime", c.endTime, "opttype", c.optType);
    }

    public ApiResult get_chattop_list(String chatType) {
        ApiResult result = request("m1_chattop_list", "chattype", chatType);
        JSONArray arr = list(result, "list");
        // Same pattern as queryChatNodisturb: on success with a list, the data becomes a
        // List<ChatTop>.
        if (result.isSuccess() && arr != null) {
            List<ChatTop> items = new ArrayList<ChatTop>();
            for (int i = 0; i < arr.length(); i++) {
                ChatTop item = new ChatTop();
                item.parseFromJson(arr.optJSONObject(i));
                items.add(item);
            }
            result.setData(items);
        }
        return result;
    }

    public ApiResult chat_top_opt(ChatTop top) {
        return request("m1_chattop_opt", "relchatid", top.relChatId, "opttype", top.optType);
    }

    /** data is the server's current time in ms (Long). */
    public ApiResult get_server_currenttime() {
        ApiResult result = request("m1_get_server_currenttime");
        JSONObject data = data(result);
        if (result.isSuccess() && data != null) {
            // The data becomes a Long. optLong yields 0 when "currenttime" is missing.
            result.setData(data.optLong("currenttime"));
        }
        return result;
    }

    public STATUS chatroom_query(String masterId, ArrayList<SIXmppGroupInfo> groups) {
        // The account is sent under the name "jid". The result is appended to the caller's list
        // through groups.
        return groups(request("m1_chatroom_query", "jid", masterId), groups);
    }

    public STATUS chatroom_all_members(String masterId, ArrayList<SIXmppGroupInfo> groups) {
        return groups(request("m1_chatroom_all_members", "jid", masterId), groups);
    }

    /** Fills group with the room and its members. */
    public ApiResult chatroom_members_query2(String roomId, SIXmppGroupInfo group, int pageIndex, int pageSize, String type) {
        // pageIndex and pageSize travel as JSON numbers, not strings.
        ApiResult result = request("m1_chatroom_members_query", "roomid", roomId,
                "pageindex", pageIndex, "pagesize", pageSize, "type", type);
        JSONObject data = data(result);
        if (result.isSuccess() && data != null) {
            // groupid is set to the requested room before parsing, so a "roomid" in the reply
            // overrides it.
            group.groupid = roomId;
            parseGroup(data, group);
        }
        return result;
    }

    public ApiResult query_chatroom_by_roomname(String roomId) {
        return request("m1_query_chatroom_by_roomname", "roomid", roomId);
    }

    /** data is the new group's id. */
    public ApiResult group_add(SIXmppGroupInfo group, String packageName, String masterId) {
        ApiResult result = request("m1_chatroom_create", "jid", masterId, "appid", packageName,
                "subject", group.name, "roomtype", group.roomtype, "introduct", group.introduct,
                "members", strings(group.members));
        JSONObject data = data(result);
        if (result.isSuccess() && data != null) {
            // On success, the data becomes the room id string, which is "" when the reply has no
            // "roomid".
            result.setData(data.optString("roomid"));
        }
        return result;
    }

    public int group_edit(SIXmppGroupInfo group) {
        // The int is the reply status, so 0 means success and 1 stands for a status that could not
        // be read.
        return status(request("m1_chatroom_edit", "roomid", group.groupid, "subject", group.name,
                "introduct", group.introduct));
    }

    public int group_update(SIXmppGroupInfo group) {
        return status(request("m1_chatroom_update", "roomid", group.groupid, "subject", group.name,
                "roomtype", group.roomtype, "introduct", group.introduct));
    }

    public int group_join(SIXmppGroupJoinInfo info) {
        return status(request("m1_chatroom_join", "roomid", info.groupId, "joiner", info.joiner,
                "msgid", info.msgId));
    }

    /** Also puts the server's description in info.resultMsg. */
    public int group_audit(SIXmppGroupJoinInfo info) {
        ApiResult result = request("m1_chatroom_audit", "roomid", info.groupId, "joiner", info.joiner,
                "auditor", info.auditor, "opttype", info.operateType, "blacklist", info.blacklist,
                "msgid", info.msgId);
        // Copied before the status check, so the description is kept on failure too.
        info.resultMsg = result.getDesc();
        return status(result);
    }

    public List<SIXmppGroupInfo> group_search(String search, int pageSize, int pageIndex, String username) {
        ArrayList<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();
        // The STATUS is dropped, so a failed search and a search with no matches both give an
        // empty list.
        groups(request("m1_chatroom_search", "jid", username, "search", search,
                "pagesize", pageSize, "pageindex", pageIndex), groups);
        return groups;
    }

    /** Sets memberId's nickname in the group roomId (the callers hand the nickname first). */
    public ApiResult update_chatroom_membernickname(String nickname, String roomId, String memberId) {
        return request("m1_chatroom_member_nickname", "roomid", roomId, "jid", memberId, "nickname", nickname);
    }

    public ApiResult chatroom_member_add(String roomId, String slaverId, ArrayList<String> members,
                                         ArrayList<String> roles, ArrayList<String> nicknames) {
        return request("m1_chatroom_member_add", "roomid", roomId, "jid", slaverId,
                "members", strings(members), "roles", strings(roles), "nicknames", strings(nicknames));
    }

    public ApiResult chatroom_leave(String roomId, String slaverId, String memberId) {
        // Wraps the single member in a list and reuses the list overload, so both send the same
        // request.
        List<String> members = new ArrayList<String>();
        members.add(memberId);
        return chatroom_leave(roomId, slaverId, members);
    }

    public ApiResult chatroom_leave(String roomId, String slaverId, List<String> memberIds) {
        return request("m1_chatroom_leave", "roomid", roomId, "jid", slaverId, "members", strings(memberIds));
    }

    public ApiResult m1_chatroom_dissolution(String roomId, String masterId) {
        return request("m1_chatroom_dissolution", "roomid", roomId, "jid", masterId);
    }

    public int m1_chatroom_role_set(String roomId, String slaverId, String memberId, String role) {
        return status(request("m1_chatroom_role_set", "roomid", roomId, "jid", slaverId,
                "member", memberId, "role", role));
    }

    /** The member's role, or null when the query fails. */
    public String check_chatroom_role(String roomId, String memberId) {
        ApiResult result = request("m1_check_chatroom_role", "roomid", roomId, "member", memberId);
        JSONObject data = data(result);
        // Null only on failure. A successful reply without "role" gives "".
        return result.isSuccess() && data != null ? data.optString("role") : null;
    }

    /** 对讲列表 */
    public STATUS talk_query(String username, ArrayList<SIXmppThreadInfo> threads) {
        ApiResult result = request("m1_talk_query", "jid", username);
        if (!result.isSuccess()) {
            return STATUS.FAIL;
        }
        // Each talk becomes a GROUP thread whose username is the talk's "id".
        JSONArray arr = list(result, "talks");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject json = arr.optJSONObject(i);
            SIXmppThreadInfo thread = new SIXmppThreadInfo();
            thread.username = json.optString("id");
            thread.type = SIXmppThreadInfo.Type.GROUP;
            JSONArray members = json.optJSONArray("members");
            for (int j = 0; members != null && j < members.length(); j++) {
                thread.intercomMembers.add(members.optString(j));
            }
            // The count is taken from intercomMembers after the loop has added this talk's
            // members.
            thread.intercomCount = thread.intercomMembers.size();
            threads.add(thread);
        }
        return STATUS.SUCCESS;
    }

    /** The reply's data as JSON text (readlist, noreadlist, ...), or "" when the query fails. */
    public String query_groupmsg_state(String groupId, SIXmppMessage message) {
        ApiResult result = request("m1_query_groupmsg_state", "roomid", groupId, "msgid", message.id);
        JSONObject data = data(result);
        // The whole "data" object is returned as text, and "" on any failure, so callers must
        // parse it themselves.
        return result.isSuccess() && data != null ? data.toString() : "";
    }

    public ApiResult urgent_notify(String appid, String msgId, String content, String notificationType,
                                   String fromMobile, String toMobile, String entercode, String chatType) {
        return request("m1_urgent_notify", "appid", appid, "msgid", msgId, "content", content,
                "notificationtype", notificationType, "from", fromMobile, "to", toMobile,
                "entercode", entercode, "chattype", chatType);
    }

    /** Extended-message bodies of the status changes since the last query. */
    public ArrayList<String> get_msg_status() {
        ArrayList<String> bodies = new ArrayList<String>();
        ApiResult result = request("m1_get_msg_status");
        JSONArray arr = list(result, "list");
        // The success check sits in the loop condition, so a failed query gives an empty list
        // rather than null.
        for (int i = 0; result.isSuccess() && arr != null && i < arr.length(); i++) {
            // optString turns non-string items into their text form, and missing items into "".
            bodies.add(arr.optString(i));
        }
        return bodies;
    }

    public ApiResult get_group_msg(String username, SIXmppMessage message) {
        return request("m1_get_group_msg", "jid", username, "roomid", message.to, "msgid", message.id);
    }

    public ApiResult get_p2p_msg(String username, SIXmppMessage message) {
        return request("m1_get_p2p_msg", "jid", username, "msgid", message.id);
    }

    /** 批量发送：to lists the receivers separated by ",". */
    public int m1_contact_p2p_send(String msgId, String from, String to, String body) {
        return status(request("m1_contact_p2p_send", "msgid", msgId, "from", from, "to", to, "body", body));
    }

    /** Registers (or with handler "unregister", removes) a push token, sent to report_https. */
    public ApiResult report_terminal_info(String appid, String username, String otherAppid, String otherToken,
                                          String mobile, String handler) {
        // TextUtils.isEmpty treats null as empty, so an unset report_https routes this call to
        // common_https.
        String url = TextUtils.isEmpty(report_https) ? common_https : report_https;
        return post(url, "m1_report_terminal_info", "appid", appid, "jid", username, "otherappid", otherAppid,
                "othertoken", otherToken, "mobile", mobile, "handler", handler);
    }
}

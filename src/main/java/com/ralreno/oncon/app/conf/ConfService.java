/*
 * Wraps the conference server calls, each sent through post with the session request for its type,
 * and turns successful JSON replies into app objects. dataOf picks out the reply's data object and
 * toConf maps one JSON object onto a ConfInfo. Methods return the server's ApiResult; on success
 * several replace its data with a parsed value (ConfState, an action string, a ConfInfo, a
 * conference id or a list), while loadConf and queryCallDoing fill the object passed in instead.
 * Callers must read data according to the method they called.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkClient;
import unnamed.UserSession;

/**
 * 会议服务端接口。请求出错时返回状态为 "1" 的结果，否则返回服务端的结果。
 * 成功时 data 按方法说明替换为解析后的对象。
 */
public class ConfService extends NetworkClient {

    public ConfService(Context context) {
        super(context);
    }

    private ApiResult post(String type, Object... params) {
        // Every request goes to the same server URL with a session request built for its type; the
        // params are name and value pairs, in that order.
        return requestParams(ApiConstants.serverUrl, type, buildSessionRequest("1.0", type), 30000, params);
    }

    /** 服务端返回中的 data 对象，没有时为空对象 */
    private static JSONObject dataOf(ApiResult result) {
        // A reply whose data is not a JSONObject is read as an empty object, so the opt* lookups
        // in callers yield defaults instead of throwing.
        JSONObject body = result.getData() instanceof JSONObject ? (JSONObject) result.getData() : new JSONObject();
        JSONObject data = body.optJSONObject("data");
        // Falls back to the whole body when it has no nested data object, so callers read fields
        // from either reply shape the same way.
        return data != null ? data : body;
    }

    /** 把 JSON 的字符串字段转成会议信息 */
    private static ConfInfo toConf(JSONObject json) {
        // Every field is copied as a string, with numbers and booleans in their text form, so
        // applyConfInfo sees the reply as a flat string map.
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        ConfInfo conf = new ConfInfo();
        conf.applyConfInfo(map);
        conf.applyConfJson(json);
        // The title defaults to whatever confName the two apply calls left, so a reply without
        // title still shows a name.
        conf.title = json.optString("title", conf.confName);
        conf.groupId = json.optString("groupId");
        conf.confNo = json.optString("confNo");
        conf.liveMode = json.optString("liveMode");
        conf.raiseHand = json.optString("raiseHand");
        conf.voiceUrl = json.optString("voiceUrl");
        return conf;
    }

    /** 发起会议呼叫，members 为逗号分隔的成员 */
    public ApiResult startConfCall(String members, String accountId, String userName, String createType, boolean isLocal) {
        // The boolean goes out as "1" for true and "0" for false, the same encoding
        // queryUserLiveMode uses for isVideo.
        return post("m1_conf_start_call", "members", members, "accountId", accountId, "userName", userName,
                "createType", createType, "isLocal", isLocal ? "1" : "0");
    }

    /** opType 为 "add" 时把 members 加入会议 */
    public ApiResult addConfMember(String opType, String accountId, String confNo, String members) {
        return post("m1_conf_member_op", "opType", opType, "accountId", accountId, "confNo", confNo, "members", members);
    }

    /** 成功时 data 为 ConfState */
    public ApiResult queryConfState(String meetingId, String bizId) {
        ApiResult result = post("m1_conf_invite_state", "meetingId", meetingId, "bizId", bizId);
        if (result.isSuccess()) {
            // Missing fields parse as empty strings, which makes every ConfState check return
            // false.
            JSONObject data = dataOf(result);
            ConfState state = new ConfState();
            state.inviteState = data.optString("inviteState");
            state.meetingState = data.optString("meetingState");
            result.setData(state);
        }
        return result;
    }

    /** accept 为 "1" 接听、"0" 拒接；成功时 data 为服务端要求的后续动作，如 "SEND_MSG" */
    public ApiResult respondConf(String meetingId, String bizId, String accept) {
        ApiResult result = post("m1_conf_invite_reply", "meetingId", meetingId, "bizId", bizId, "accept", accept,
                "account", UserSession.getInstance().getUsername());
        if (result.isSuccess()) {
            // An absent action becomes the empty string rather than null.
            result.setData(dataOf(result).optString("action"));
        }
        return result;
    }

    /** 查询入会方式；成功时 data 为 ConfInfo */
    public ApiResult queryUserLiveMode(String username, boolean isVideo, String callerName, String reservationId, String extra) {
        ApiResult result = post("m1_conf_user_live_mode", "roomId", username, "isVideo", isVideo ? "1" : "0",
                "callerName", callerName, "reservationId", reservationId, "extra", extra);
        if (result.isSuccess()) {
            ConfInfo conf = toConf(dataOf(result));
            // The username sent as roomId stands in when the reply carries no confId, so the
            // returned ConfInfo always has an id, for example roomId "2001" with no confId gives
            // confId "2001".
            if (conf.confId == null || conf.confId.length() == 0) {
                conf.confId = username;
            }
            result.setData(conf);
        }
        return result;
    }

    /** 按房间号查询会议；成功时 data 为会议号 */
    public ApiResult getConfInfo(String roomId) {
        ApiResult result = post("m1_conf_room_info", "roomId", roomId);
        if (result.isSuccess()) {
            // If the reply has no confId, the requested roomId itself is returned as the
            // conference id.
            result.setData(dataOf(result).optString("confId", roomId));
        }
        return result;
    }

    /** 按 conf.confId、conf.confPass 加载会议详情并填入 conf */
    public ApiResult loadConf(ConfInfo conf) {
        ApiResult result = post("m1_conf_detail", "confId", conf.confId, "confPass", conf.confPass);
        if (result.isSuccess()) {
            JSONObject data = dataOf(result);
            // The id is kept before applyConfJson so that a reply without one cannot leave the
            // conf with an empty id.
            String confId = conf.confId;
            conf.applyConfJson(data);
            if (conf.confId == null || conf.confId.length() == 0) {
                conf.confId = confId;
            }
        }
        return result;
    }

    /** 查询 request.caller 是否有进行中的呼叫；结果填回 request，callType 为空表示没有 */
    public ApiResult queryCallDoing(ConfCallInfo request) {
        ApiResult result = post("m1_conf_call_doing", "caller", request.caller, "target", request.target,
                "remark", request.remark);
        if (result.isSuccess()) {
            // Fields are parsed into the caller's object; on failure the request keeps the values
            // it was sent with.
            request.parseFrom(dataOf(result));
        }
        return result;
    }

    /** 关闭 request 描述的进行中的呼叫 */
    public ApiResult closeCall(ConfCallInfo request) {
        return post("m1_conf_call_close", "caller", request.caller, "target", request.target, "confPass", request.confPass,
                "callType", request.callType, "mode", request.mode, "remark", request.remark);
    }

    /** 当前用户的会议列表；成功时 data 为 List&lt;ConfInfo&gt; */
    public ApiResult fetchConfList() {
        ApiResult result = post("m1_conf_list", "account", UserSession.getInstance().getUsername());
        if (result.isSuccess()) {
            // The list is read from the body's data array directly, not through dataOf, which only
            // looks for a data object.
            JSONObject data = result.getData() instanceof JSONObject ? (JSONObject) result.getData() : new JSONObject();
            JSONArray array = data.optJSONArray("data");
            List<ConfInfo> list = new ArrayList<>();
            // A missing array yields an empty list, and entries that are not objects are skipped.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(toConf(item));
                }
            }
            result.setData(list);
        }
        return result;
    }
}

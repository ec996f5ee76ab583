/*
 * Sends chat-record forwarding and group-nickname requests through requestParams. On success, the
 * parsed reply becomes the ApiResult's data: the stored records' bizid, a NickNameBean list, or
 * the records array.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.NickNameBean;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息记录转发与群昵称查询接口.
 */
public class ForwardRequest extends NetworkClient {

    public ForwardRequest(Context context) {
        super(context);
    }

    /** 上传选中的消息记录; 成功时 data 为记录的业务id(bizid) */
    public ApiResult uploadMessageRecords(Map<String, SIXmppMessage> messages) {
        ApiResult result = new ApiResult();
        try {
            JSONArray records = new JSONArray();
            for (SIXmppMessage m : messages.values()) {
                // Each record keeps id, sender, time, content type name and text, in the order of
                // the map's iteration.
                records.put(new JSONObject().put("id", m.id).put("from", m.from).put("time", m.time)
                        .put("contentType", m.contentType.name()).put("content", m.textContent));
            }
            result = requestParams("m1_upload_msg_records", 60000, "records", records);
            JSONObject json = ApiConstants.json(result);
            if (result.isSuccess() && json != null) {
                result.setData(json.optString("bizid"));
            }
        } catch (Exception e) {
            // If building the JSON fails, a fresh result gets code "1" and no request is sent. If
            // the failure comes after the request, the server result's code is overwritten with
            // "1".
            result.setCode("1");
        }
        return result;
    }

    /** 成功时 data 为昵称列表 */
    public ApiResult queryGroupNickname(String groupId, String memberId, String memberType) {
        ApiResult result = requestParams("m1_query_group_nickname", 30000, "groupId", groupId, "memberId", memberId,
                "memberType", memberType);
        if (result.isSuccess()) {
            result.setData(ApiConstants.parseList(result, "list", NickNameBean.class));
        }
        return result;
    }

    /** 取转发的消息记录(请求名 m1_query_msg_records 为推测); 成功时 data 为记录的 JSONArray(与上传时的字段相同) */
    public ApiResult queryMessageRecords(String bizId) {
        ApiResult result = requestParams("m1_query_msg_records", 30000, "bizid", bizId);
        JSONObject json = ApiConstants.json(result);
        if (result.isSuccess() && json != null) {
            JSONArray records = json.optJSONArray("records");
            // A successful reply without records gives an empty array, so data is never null
            // whenever JSON came back.
            result.setData(records != null ? records : new JSONArray());
        }
        return result;
    }
}

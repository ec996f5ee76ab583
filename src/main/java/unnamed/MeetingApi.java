/*
 * Wraps each meeting-server call as a request to MeetingController.commonHttpsUrl, with a session
 * request for version "1.0" and the same fixed 30000 argument each time. Each method returns the
 * ApiResult directly to its caller.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;

/**
 * 即时会议服务端 (MeetingController.commonHttpsUrl) 的接口. 成功时 data 为回复的 JSON.
 */
public class MeetingApi extends NetworkClient {

    public MeetingApi(Context context) {
        super(context);
    }

    /**
     * The type string is used twice, once as the request type and once inside the session request.
     * params must alternate name and value, for example "confid", confId, "mobile", mobile.
     */
    private ApiResult request(String type, Object... params) {
        return requestParams(MeetingController.commonHttpsUrl, type, buildSessionRequest("1.0", type), 30000, params);
    }

    /** 本人的会议列表, 回复中 meetings 数组 */
    public ApiResult queryMeetings(String mobile) {
        return request("cnf_query_meetings", "mobile", mobile);
    }

    /** 会议剩余时长, 回复中 surplus_time */
    public ApiResult querySurplusTime(String mobile) {
        return request("cnf_query_surplus_time", "mobile", mobile);
    }

    /** 一个会议的详情, 即会议 JSON */
    public ApiResult queryMeeting(String confId, String mobile) {
        return request("cnf_query_meeting", "confid", confId, "mobile", mobile);
    }

    /** 发起会议, 回复中 meeting 为新会议 */
    public ApiResult createMeeting(String mobile, JSONArray members) {
        // members is a JSONArray of mobile strings, which MeetingController.createMeeting builds
        // from its list.
        return request("cnf_create_meeting", "mobile", mobile, "members", members);
    }

    /**
     * Here too, members holds only the mobiles, taken from the MeetingMember objects by
     * MeetingController.addMembers.
     */
    public ApiResult addMembers(String confId, String mobile, JSONArray members) {
        return request("cnf_add_members", "confid", confId, "mobile", mobile, "members", members);
    }

    public ApiResult endMeeting(String confId, String mobile) {
        return request("cnf_end_meeting", "confid", confId, "mobile", mobile);
    }
}

package unnamed;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conferences booked through the meeting server, whose HTTPS address comes from the server config.
 * Each request fills MeetingManager and tells the caller whether it succeeded.
 */
public class MeetingController {
    public static String commonHttpsUrl;

    /** SUCCESS comes first: callers compare the ordinal with 0. */
    public enum Result {
        SUCCESS, FAIL
    }

    private MeetingApi api() {
        return new MeetingApi(MyApplication.getInstance());
    }

    private static JSONObject json(ApiResult result) {
        return result.getData() instanceof JSONObject ? (JSONObject) result.getData() : new JSONObject();
    }

    /** Reloads the meeting list; meetings already known are updated in place. */
    public Result queryMeetings(MeetingManager manager) {
        ApiResult result = api().queryMeetings(manager.mainMobile);
        if (!result.isSuccess()) {
            return Result.FAIL;
        }
        JSONArray array = json(result).optJSONArray("meetings");
        List<Meeting> list = new ArrayList<Meeting>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Meeting meeting = manager.findMeeting(item.optString("confid"));
            if (meeting == null) {
                meeting = new Meeting();
            }
            meeting.parse(item);
            list.add(meeting);
        }
        manager.meetings = list;
        return Result.SUCCESS;
    }

    public Result getSurplusTime(MeetingManager manager) {
        ApiResult result = api().querySurplusTime(manager.mainMobile);
        if (!result.isSuccess()) {
            return Result.FAIL;
        }
        manager.surplusTime = json(result).optString("surplus_time");
        return Result.SUCCESS;
    }

    /** Reloads one meeting into the given object. */
    public Result refreshMeeting(Meeting meeting, MeetingManager manager) {
        ApiResult result = api().queryMeeting(meeting.confId, manager.memberId);
        if (!result.isSuccess()) {
            return Result.FAIL;
        }
        meeting.parse(json(result));
        return Result.SUCCESS;
    }

    /** Invites the members, which the caller has already put in the meeting's list. */
    public Result addMembers(List<MeetingMember> members, Meeting meeting, MeetingManager manager) {
        JSONArray mobiles = new JSONArray();
        for (MeetingMember member : members) {
            mobiles.put(member.mobile);
        }
        ApiResult result = api().addMembers(meeting.confId, manager.memberId, mobiles);
        return result.isSuccess() ? Result.SUCCESS : Result.FAIL;
    }

    /** Ends the meeting and drops it from the list. */
    public Result endMeeting(String confId, MeetingManager manager) {
        ApiResult result = api().endMeeting(confId, manager.memberId);
        if (!result.isSuccess()) {
            return Result.FAIL;
        }
        Meeting meeting = manager.findMeeting(confId);
        if (meeting != null) {
            manager.meetings.remove(meeting);
        }
        return Result.SUCCESS;
    }

    /** Starts a meeting with the members and adds it to the list: the new meeting, or null. */
    public Meeting createMeeting(List<String> mobiles, MeetingManager manager) {
        JSONArray array = new JSONArray();
        for (String mobile : mobiles) {
            array.put(mobile);
        }
        ApiResult result = api().createMeeting(manager.mainMobile, array);
        JSONObject item = json(result).optJSONObject("meeting");
        if (!result.isSuccess() || item == null) {
            return null;
        }
        Meeting meeting = new Meeting();
        meeting.parse(item);
        manager.meetings.add(meeting);
        return meeting;
    }
}

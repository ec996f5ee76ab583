package com.ralreno.onloc.ability;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.net.http.NetInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 任务的本地数据（NetInterface 从服务端取回后保存的任务数组）。每个任务为 JSON：id、number、title、
 * time、content，attrs（任务数据）与 custs（项目）为 [{name, value}]，feedbacks 为反馈
 * [{id, type, custName, custPost, ack_content, ack_time, ack_stautus, picaPath}]。
 */
public class TaskListAbility {
    private final Context context;

    public TaskListAbility(Context context) {
        this.context = context;
    }

    private JSONArray missions() {
        try {
            return new JSONArray(context.getSharedPreferences("onloc_data", Context.MODE_PRIVATE)
                    .getString(NetInterface.KEY_MISSIONS, "[]"));
        } catch (Exception e) {
            Log.error(e);
            return new JSONArray();
        }
    }

    private JSONObject missionById(int id) {
        JSONArray missions = missions();
        for (int i = 0; i < missions.length(); i++) {
            JSONObject m = missions.optJSONObject(i);
            if (m != null && m.optInt("id") == id) {
                return m;
            }
        }
        return null;
    }

    private JSONObject missionByNumber(String number) {
        JSONArray missions = missions();
        for (int i = 0; i < missions.length(); i++) {
            JSONObject m = missions.optJSONObject(i);
            if (m != null && m.optString("number").equals(number)) {
                return m;
            }
        }
        return null;
    }

    /** [{name, value}] 转为文字行 */
    private ArrayList<BaseSelfControlInfoEntry> rows(JSONObject mission, String key) {
        ArrayList<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();
        JSONArray attrs = mission == null ? null : mission.optJSONArray(key);
        for (int i = 0; attrs != null && i < attrs.length(); i++) {
            JSONObject a = attrs.optJSONObject(i);
            if (a != null) {
                list.add(new SimpleTextViewEntry(a.optString("name"), a.optString("value"), context));
            }
        }
        return list;
    }

    /** 任务中某类型的反馈 */
    private ArrayList<TaskFeedback> feedbacks(JSONObject mission, int type) {
        ArrayList<TaskFeedback> list = new ArrayList<TaskFeedback>();
        JSONArray feedbacks = mission == null ? null : mission.optJSONArray("feedbacks");
        for (int i = 0; feedbacks != null && i < feedbacks.length(); i++) {
            JSONObject f = feedbacks.optJSONObject(i);
            if (f != null && f.optInt("type") == type) {
                list.add(TaskFeedback.fromJson(f));
            }
        }
        return list;
    }

    /** 客户拜访任务列表 */
    public ArrayList<CommonListItemEntry> findTaskList4CustVisit() {
        ArrayList<CommonListItemEntry> list = new ArrayList<CommonListItemEntry>();
        JSONArray missions = missions();
        for (int i = 0; i < missions.length(); i++) {
            JSONObject m = missions.optJSONObject(i);
            if (m != null) {
                list.add(new CommonListItemEntry(m.optInt("id"), m.optString("number"), R.drawable.w_icon_mark,
                        m.optString("title"), m.optString("time"), m.optString("content")));
            }
        }
        return list;
    }

    /** 客户拜访任务的详情：任务数据及该类型的各条拜访（客户名称、拜访时间） */
    public ArrayList<BaseSelfControlInfoEntry> findTaskList4CustVisitById(String taskNumber, int type) {
        JSONObject mission = missionByNumber(taskNumber);
        ArrayList<BaseSelfControlInfoEntry> list = rows(mission, "attrs");
        for (TaskFeedback f : feedbacks(mission, type)) {
            list.add(new SimpleTextViewEntry(f.getCustName(), f.getAck_time(), context));
        }
        return list;
    }

    /** 任务数据 */
    public ArrayList<BaseSelfControlInfoEntry> findTaskList4FeedBackById(int taskId) {
        return rows(missionById(taskId), "attrs");
    }

    /** 任务的项目 */
    public ArrayList<BaseSelfControlInfoEntry> findTaskList4CustById(String taskNumber) {
        return rows(missionByNumber(taskNumber), "custs");
    }

    /** 任务中某类型的反馈（反馈时间、反馈内容） */
    public ArrayList<BaseSelfControlInfoEntry> findTaskFeedbackList4TaskInfoByNo(String taskNumber, int type) {
        ArrayList<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();
        for (TaskFeedback f : feedbacks(missionByNumber(taskNumber), type)) {
            list.add(new SimpleTextViewEntry(f.getAck_time(), f.getAck_content(), context));
        }
        return list;
    }

    /** 按 id 找一条反馈，没有时为 null */
    public TaskFeedback findTaskFeedback4QueryById(int feedbackId) {
        JSONArray missions = missions();
        for (int i = 0; i < missions.length(); i++) {
            JSONObject m = missions.optJSONObject(i);
            JSONArray feedbacks = m == null ? null : m.optJSONArray("feedbacks");
            for (int j = 0; feedbacks != null && j < feedbacks.length(); j++) {
                JSONObject f = feedbacks.optJSONObject(j);
                if (f != null && f.optInt("id") == feedbackId) {
                    return TaskFeedback.fromJson(f);
                }
            }
        }
        return null;
    }
}

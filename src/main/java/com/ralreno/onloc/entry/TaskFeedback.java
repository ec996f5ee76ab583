package com.ralreno.onloc.entry;

import org.json.JSONObject;

/**
 * 一条任务反馈（客户拜访、费用反馈）：服务端任务数据中 feedbacks 的一项
 */
public class TaskFeedback {
    private int id;
    private String custName;
    private String custPost;
    private String ack_content;
    private String ack_time;
    private String ack_stautus;
    private String picaPath;

    public static TaskFeedback fromJson(JSONObject o) {
        TaskFeedback f = new TaskFeedback();
        f.id = o.optInt("id");
        f.custName = o.optString("custName", null);
        f.custPost = o.optString("custPost", null);
        f.ack_content = o.optString("ack_content", null);
        f.ack_time = o.optString("ack_time", null);
        f.ack_stautus = o.optString("ack_stautus", null);
        f.picaPath = o.optString("picaPath", null);
        return f;
    }

    public int getId() {
        return id;
    }

    public String getCustName() {
        return custName;
    }

    public String getCustPost() {
        return custPost;
    }

    public String getAck_content() {
        return ack_content;
    }

    public String getAck_time() {
        return ack_time;
    }

    /** 反馈状态：任务反馈 1 正常；客户拜访 空为待审核，6 通过，7 未通过 */
    public String getAck_stautus() {
        return ack_stautus;
    }

    public String getPicaPath() {
        return picaPath;
    }
}

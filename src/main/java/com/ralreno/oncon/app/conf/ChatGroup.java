/*
 * Holds one meeting member's state, mostly as string codes that mirror the notice JSON. parse
 * merges a JSON object in and keeps the old values for any missing keys. update copies the same
 * set of fields from another instance. The is and has methods turn the codes into flags. Live-host
 * status is kept only locally, through setLiveHost and clearLiveInfo.
 */
package com.ralreno.oncon.app.conf;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 会议成员。字段名与会议通知中成员 JSON 的键相同，parse 只覆盖 JSON 中出现的键。
 */
public class ChatGroup implements Serializable {

    /** 成员在一次通知中的变化 */
    public enum ChangeType {
        add, leave, change
    }

    public String mobile = "";
    public String memberId = "";
    public String account = "";
    /** 会中角色，"2" 表示在会中 */
    public String CRPUuserRole = "";
    /** 发言标记，"1" 表示正在发言 */
    public String CRPUspeakLabel = "";
    /** 麦克风，"1" 打开 */
    public String MicState = "0";
    public boolean isVideoActive = false;
    /** 直播画面设置，空表示不在直播列表中 */
    public String enablevideo = "";
    public String audioTypeNew = "";
    public String audioTypeOld = "";
    /** 业务（呼叫）状态："1" 呼叫中，"2" 已结束 */
    public String bizState = "0";
    public long bizTime = 0;
    public String bizId = "";
    public long joinTime = 0;
    public String talkingTime = "";
    /**
     * Set by callers for each notice; neither parse nor update changes it.
     */
    public ChangeType changeType;
    /**
     * Not read from the JSON and not copied by update; only setLiveHost and clearLiveInfo change
     * it.
     */
    private boolean liveHost = false;

    /**
     * Each missing key keeps its current value, so a notice holding only MicState "1" changes just
     * the mic. bizState, bizTime, bizId, and the audio types are never read here.
     */
    public void parse(JSONObject json) {
        mobile = json.optString("mobile", mobile);
        memberId = json.optString("memberId", memberId);
        account = json.optString("account", account);
        CRPUuserRole = json.optString("CRPUuserRole", CRPUuserRole);
        CRPUspeakLabel = json.optString("CRPUspeakLabel", CRPUspeakLabel);
        MicState = json.optString("MicState", MicState);
        isVideoActive = json.optBoolean("isVideoActive", isVideoActive);
        enablevideo = json.optString("enablevideo", enablevideo);
        joinTime = json.optLong("joinTime", joinTime);
        talkingTime = json.optString("talkingTime", talkingTime);
    }

    /** 用另一份同一成员的数据覆盖本对象 */
    public void update(ChatGroup other) {
        // Copies exactly the fields that parse reads. The biz fields, audio types, changeType, and
        // liveHost keep this object's values.
        mobile = other.mobile;
        memberId = other.memberId;
        account = other.account;
        CRPUuserRole = other.CRPUuserRole;
        CRPUspeakLabel = other.CRPUspeakLabel;
        MicState = other.MicState;
        isVideoActive = other.isVideoActive;
        enablevideo = other.enablevideo;
        joinTime = other.joinTime;
        talkingTime = other.talkingTime;
    }

    public String getEnablevideo() {
        return enablevideo;
    }

    public boolean isOnline() {
        // Only the exact code "2" counts as online, so the default empty string means offline.
        return "2".equals(CRPUuserRole);
    }

    public boolean isSpeaking() {
        return "1".equals(CRPUspeakLabel);
    }

    public boolean hasMic() {
        return "1".equals(MicState);
    }

    public void setMicOpen(boolean open) {
        // Writes the same codes that hasMic reads.
        MicState = open ? "1" : "0";
    }

    /** 在直播列表中 */
    public boolean isLive() {
        return !TextUtils.isEmpty(enablevideo);
    }

    /** 正在共享视频画面 */
    public boolean isSharing() {
        return isVideoActive;
    }

    /** 直播主持人 */
    public boolean isHost() {
        return liveHost;
    }

    public void setLiveHost(boolean liveHost) {
        this.liveHost = liveHost;
    }

    public void clearLiveInfo() {
        // Clears both live markers, so isHost and isLive both return false afterwards.
        liveHost = false;
        enablevideo = "";
    }
}

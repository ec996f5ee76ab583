/*
 * Plain data holder for one conference invitation, with ACCEPT and DECLINE as the string constants
 * for an answer; it has no logic, so callers fill and read its public fields directly.
 */
package com.ralreno.oncon.app.conf;

/**
 * 会议邀请
 */
public class ConfInvite {

    public static final String ACCEPT  = "accept";
    public static final String DECLINE = "decline";

    public String confId;
    public String confPass;
    public String caller;
    public String callerName;
    public String callType;
    public long timestamp;
    public String status;
    /** 邀请消息 id */
    public String messageId;
    public String meetingId;
    /** 本次邀请的业务 id，接听、拒接以它为准 */
    public String bizId;
    /** 邀请发出时间（毫秒） */
    public long optime;
    /** 为 "decline" 时直接拒接 */
    public String opType;
}

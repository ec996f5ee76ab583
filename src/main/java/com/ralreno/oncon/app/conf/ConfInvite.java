package com.ralreno.oncon.app.conf;

/**
 * 会议邀请
 */
public class ConfInvite {

    /**
     * Status strings for accepting or declining an invite.
     */
    public static final String ACCEPT  = "accept";
    public static final String DECLINE = "decline";

    public String confId;
    public String confPass;
    public String caller;
    public String callerName;
    public String callType;
    public long timestamp;
    public String status;
}

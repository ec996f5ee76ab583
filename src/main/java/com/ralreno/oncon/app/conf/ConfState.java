/*
 * Holds the invite and meeting status strings returned by the server and answers checks by
 * comparing them with fixed codes.
 */
package com.ralreno.oncon.app.conf;

/**
 * 会议邀请在服务端的处理状态：邀请状态 inviteState 与会议状态 meetingState
 */
public class ConfState {

    /** 邀请已接听 */
    public static final String INVITE_ACCEPTED = "1";
    /** 邀请已拒接 */
    public static final String INVITE_REJECTED = "2";
    /** 会议已结束 */
    public static final String MEETING_OVER = "2";

    /**
     * Both start empty, so every check is false until the fields are filled; INVITE_REJECTED and
     * MEETING_OVER share "2" but are compared with different fields.
     */
    public String inviteState = "";
    public String meetingState = "";

    public boolean isAccepted() {
        return INVITE_ACCEPTED.equals(inviteState);
    }

    public boolean isRejected() {
        return INVITE_REJECTED.equals(inviteState);
    }

    /** 本人在其他终端已接听或拒接 */
    public boolean isHandledElsewhere() {
        return isAccepted() || isRejected();
    }

    public boolean isOver() {
        return MEETING_OVER.equals(meetingState);
    }
}

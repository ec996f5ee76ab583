/*
 * Keeps the process-wide meeting state: the meeting list, the remaining-time text, the two account
 * mobiles and the registered ConferenceListeners. MeetingController reads mainMobile or memberId
 * for its requests and then replaces or edits meetings and surplusTime.
 */
package unnamed;

import com.ralreno.cnflib.ConferenceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前账号的即时会议, 会议剩余时长, 以及关心会议变化的界面.
 */
public class MeetingManager {
    private static final MeetingManager instance = new MeetingManager();

    public static MeetingManager getInstance() {
        return instance;
    }

    /**
     * Copy-on-write lets code walk the listeners while others are added or removed, without a
     * ConcurrentModificationException.
     */
    public final List<ConferenceListener> listeners = new CopyOnWriteArrayList<ConferenceListener>();
    public List<Meeting> meetings = new ArrayList<Meeting>();
    /** 发起会议的本机号码 */
    public String mainMobile;
    /** 本人在会议中的号码 */
    public String memberId;
    /** 剩余的会议时长, 按服务端给的文字显示 */
    public String surplusTime = "";

    /**
     * Returns the first meeting whose confId equals the one given, or null. Meetings without a
     * confId never match.
     */
    public Meeting findMeeting(String confId) {
        for (Meeting meeting : meetings) {
            if (meeting.confId != null && meeting.confId.equals(confId)) {
                return meeting;
            }
        }
        return null;
    }
}

/*
 * Holds the client-side state of one conference: settings kept as short string codes, the member
 * roster, the raised-hand list, a mobile-keyed member cache and live-host data. Server pushes
 * arrive as string maps. applyConfUpdate first decodes the Base64 voice URLs, then routes on
 * "type": "22" goes to applyMapData for settings and roster changes, and "55" goes to
 * applyEventMap for view and live-host events. Both fill the join, update and leave lists the
 * caller supplies. Lookups scan snapshot copies of the synchronized lists, and members are matched
 * by mobile. reset clears per-conference state so the instance can be reused, and small handlers
 * apply Base64 JSON payloads to single members or flags.
 */
package com.ralreno.oncon.app.conf;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.UserSession;

/**
 * 会议数据
 */
public class ConfInfo implements Serializable {

    /**
     * Written only from digit-only "onlineCount" and "offlineCount" map values in applyMapData.
     * getTotalCount sums the two.
     */
    public int onlineCount = 0;
    public int offlineCount = 0;
    /**
     * The roster, where one entry is expected per mobile. getOrCreateMember appends,
     * removeMemberByMobile deletes the first match and sortMembers reorders it in place. Readers
     * iterate over getMembersCopy snapshots rather than over this list.
     */
    public List<ChatGroup> members = Collections
            .synchronizedList(new ArrayList<ChatGroup>());
    public String activeMobile = "";
    /**
     * The participant picked as main. setMainScreen and setShareMobile also write it when given a
     * non-empty value, and applyMapData picks another when the current one is absent or offline.
     */
    public String mainMobile = "";
    /**
     * Combined with the video-share environment in isVideoShareActive. That result decides whether
     * getDisplayScreen returns secondaryDisplay or mainScreenDisplay.
     */
    public boolean isVideoActive = false;
    public String mainScreen = "";
    public String mainScreenDisplay = "";
    public String secondaryDisplay = "";
    /**
     * Holds at most the first two "*"-separated parts of the number given to setRemoteNum.
     */
    public String remoteNum = "";
    // 会议ID
    public String confId;
    // 会议名称
    public String confName;
    // 开始时间
    public String startTime;
    // 结束时间
    public String endTime;
    // 发起人
    public String creatorName;
    // 会议密码
    public String confPass;

    /**
     * Only takes effect while shareEnabled is true, because isLockMode, isSpeechMode and
     * isGridMode each require both.
     */
    public ViewMode viewMode = ViewMode.speech;
    public boolean micAllowed = false;
    /**
     * Speaking state of the local user. isSpeaking answers from this flag instead of the cache
     * when the mobile is the session's own, and the leave-payload handlers clear it.
     */
    public boolean isSelfSpeaking = false;
    /**
     * The member whose share puts the conference in mode "2". Removing that member while in share
     * mode resets confMode to "1" and clears this field.
     */
    public String sharedMobile = "";

    /**
     * "1" is normal and "2" is share, matching CONF_MODE_NORMAL and CONF_MODE_SHARE.
     */
    public String confMode = "1";

    /**
     * reset sets this to "1", while applyConfJson sets "" when the key is missing.
     */
    public String confState;
    /**
     * isAutoAllowed() reads this string ("1" means auto), not the boolean field isAutoAllowed
     * declared below.
     */
    public String allowMode = "1";
    /**
     * "1" means live has started (isLiveStarted).
     */
    public String liveState = "0";
    /**
     * Change it through setShareEnabled so that defaultViewState stays in step.
     */
    public boolean shareEnabled = false;
    public boolean isRecordingActive = false;
    public boolean isAutoAllowed = true;
    /**
     * "1" and "2" are tested by isLayoutOne and isLayoutTwo, and isWebRtcFull requires "2".
     */
    public String layoutMode = "1";
    /**
     * Decoded from the Base64 "meetingVoiceUrl" value in applyConfUpdate. getSharedVoiceUrl
     * appends "_ff" to it.
     */
    public String voiceUrl = "";
    /**
     * reset replaces this with a new AtomicLong instead of setting it, so any code holding the old
     * instance keeps the old time.
     */
    public AtomicLong lastUpdateTime = new AtomicLong(
            System.currentTimeMillis());
    /**
     * With 0 the limit in canAddMember and the check in isWebRtcFull are both off, since both
     * require a value above 0.
     */
    public int viewThreshold = 0;
    public String recordRight = "";
    public String shareScreenRight = "1";
    /**
     * "0" stopped and "1" started. It is set from the map key "recordState", by setPendingUser
     * ("1") and by clearPendingUser ("0").
     */
    public String recordState = "0";
    public String firstEnterHost = "";
    public String extraInfo = "";
    /**
     * Rebuilt whenever an update map contains "meetingLiveInfo". Each rebuild adds at most one id,
     * the decoded "liveUserId". isInLiveList checks the local user against it.
     */
    public List<String> liveUserIds = new ArrayList<String>();
    /**
     * "1" means open and "0" means closed (isJoinClosed).
     */
    public String joinMode = "1";
    /**
     * "0" none, "1" all and "2" forced. A changed value arriving in applyMapData triggers
     * updateMuteState.
     */
    public String muteMode = "0";
    public String voiceUrl2 = "";
    /**
     * Set by setPendingUser from a payload's "userId" and cleared by clearPendingUser.
     */
    public String pendingUserId = "";
    public String extraAccount = "";
    /**
     * Fallback for getEffectiveTimeout whenever memberLimit is 0 or negative.
     */
    public static final int DEFAULT_MEMBER_LIMIT = 20;
    public static final int MEMBER_LIMIT_NONE = -1;
    public static final int DEFAULT_VIEW_THRESHOLD = 0;
    public int memberLimit = DEFAULT_MEMBER_LIMIT;
    /**
     * Static fields are initialised before any instance exists, so this picks up "2" even though
     * the static is declared below. Later changes to the static affect new instances and reset
     * only.
     */
    public String defaultViewState = DEFAULT_VIEW_STATE_VALUE;
    public static String DEFAULT_VIEW_STATE_VALUE = "2";
    public String meetingId;
    public String remark;
    public List<ConfEvent> pendingList = Collections
            .synchronizedList(new ArrayList<ConfEvent>());
    // 正在举手的对象
    public List<ChatGroup> handMembers = Collections.synchronizedList(new ArrayList<ChatGroup>());
    public List<ConfEvent> leftEvents = Collections
            .synchronizedList(new ArrayList<ConfEvent>());
    /**
     * Maps a mobile to the same ChatGroup object held in members. It is filled lazily by
     * getCachedOrFind, read by isSpeaking and countFlagged, and emptied of a member when that
     * member leaves.
     */
    public Map<String, ChatGroup> cachedMembers = Collections
            .synchronizedMap(new HashMap<String, ChatGroup>());
    /**
     * The mobile or user id of the current live host. It is assigned by setLiveUser(..., true) and
     * by applyEventMap opt "0", and isLiveUserId compares against it.
     */
    public String liveUser = "";
    /**
     * Maps a mobile to its enablevideo value from opt "2" live_list events, and an empty value
     * removes the entry. In live mode isOverThreshold counts its size.
     */
    public Map<String, String> liveUsersMap = Collections
            .synchronizedMap(new HashMap<String, String>());
    public String callId = "";
    /**
     * Filled from the "meetingHostFirst" key when present, and read by isFirstHost.
     */
    public String firstHostMobile = "";
    public String liveInfoExtra = "";
    /** 会议标题、创建类型、会议号、会议类型、时长（分钟）、主持人名称 */
    public String title = "";
    public String createType = "";
    public String confNo = "";
    public String confType = "";
    public String duration = "";
    public String hostName = "";
    /** 会议所属群组，非群组会议为空 */
    public String groupId = "";
    /** 会议绑定的应用模块 */
    public String moduleId, moduleName, moduleType, moduleUrl, moduleIcon, moduleParams, moduleExtra;
    /** "2" 为语音会议，其余为视频会议 */
    public String liveMode = "";
    /** "1" 表示入会需举手申请发言，麦克风未开时改为 "2" */
    public String raiseHand = "";
    public String chairmanId = "";
    /** 上次切换发言人的时间与切换前的发言人 */
    public AtomicLong lastTalkingChange = new AtomicLong(0);
    public String lastTalkingMobile = "";
    /** 引起会议模式变化的通知 */
    public String modeChangeSource = "";
    public String roomUrl = "";
    public boolean firstJoin = false;
    public boolean videoBroadcastStarted = false;

    /**
     * The chosen mode is only reported while shareEnabled is true.
     */
    public static enum ViewMode {
        // 讲话人模式
        speech,
        // 锁定模式
        lock,
        // 平铺模式
        grid
    }

    /**
     * Action and event names are compared as plain strings against incoming values.
     */
    public static final String SETTING_ACTION = "setting";
    public static final String CUSTOMER_SERVICE_ACTION = "customerServiceAndHelp";
    public static final String SHOW_MORE_MENU = "showMoreMenu";
    public static final String HIDE_MORE_MENU = "hideMoreMenu";
    public static final String ROOM_ID_KEY = "ROOMID";

    public static final String OPENED_MIC_ALL = "openedMicAll";
    public static final String CLOSED_MIC_ALL = "closedMicAll";
    public static final String CONFERENCE_TYPE = "conference";
    /**
     * The flag, mode and state constants below carry the same literals the methods test. The
     * methods compare the literals directly, so changing a constant here does not change their
     * behaviour.
     */
    public static final String CONF_FLAG_ON = "1";
    public static final String CONF_FLAG_OFF = "0";
    public static final String CONF_MODE_NORMAL = "1";
    public static final String CONF_MODE_SHARE = "2";
    public static final String VIEW_STATE_SHARE = "1";
    public static final String VIEW_STATE_NORMAL = "2";
    public static final String JOIN_MODE_OPEN = "1";
    public static final String JOIN_MODE_CLOSED = "0";
    public static String DEFAULT_JOIN_MODE = "1";
    public static final String SWITCH_ON = "1";
    public static final String SWITCH_OFF = "0";
    public static String DEFAULT_SWITCH = "0";
    public static final String MUTE_MODE_NONE = "0";
    public static final String MUTE_MODE_ALL = "1";
    public static final String MUTE_MODE_FORCE = "2";
    public static final String RECORD_STATE_STOPPED = "0";
    public static final String RECORD_STATE_STARTED = "1";
    public static final String BIZ_STATE_NONE = "0";
    public static final String BIZ_STATE_ACTIVE = "1";
    public static final String BIZ_STATE_LEFT = "2";
    public static final String LIVE_STATE_ON = "1";
    public static final String LIVE_STATE_OFF = "0";
    public static final String SEND_MSG_ACTION = "SEND_MSG";

    /**
     * applyMuteAction handles CANCEL_MUTE, CONFIRM_MUTE_ALL, CONFIRM_MUTE_ALL_FORCE,
     * OPEN_JOIN_MEMBER and CLOSE_JOIN_MEMBER, and ignores other names.
     */
    public static final String CANCEL_MUTE = "cancelMute";
    public static final String STOPPED_RECORDING = "stopedRecording";
    public static final String CHANGE_JOIN_MODE = "changeJoinMode";
    public static final String CONFIRM_MUTE_ALL_FORCE = "confirmMuteAllForce";
    public static final String EXT_MSG_66 = "ExtMsg66";
    public static final String OPEN_JOIN_MEMBER = "openJoinMember";
    public static final String CHANGE_MUTE_MODE = "changeMuteMode";
    public static final String CLOSE_JOIN_MEMBER = "closeJoinMember";
    public static final String CHANGE_MEETING_VOICE_URL = "changeMeetingVoiceUrl";

    /**
     * The USER_ROLE_* values are interleaved with action names. applyMapData reports a join only
     * when a member's role turns into "2", and applyEventMap treats user_role "1" as the live
     * host.
     */
    public static final String USER_ROLE_HOST = "1";
    /**
     * 重新注册SIP
     */
    public static final String RE_REGISTER_SIP = "reRegisterSip";
    public static final String USER_ROLE_NONE = "0";
    /**
     * 重新邀请SIP
     */
    public static final String RE_INVITE_SIP = "reInviteSip";
    public static final String USER_ROLE_MEMBER = "2";

    /**
     * 赋予直播权限
     */
    public static final String START_ME_LIVING = "startMeLiving";

    /**
     * 转换直播模式
     */
    public static final String TRANSMIT_TO_VOICE = "transmit2voice";
    public static final String TRANSMIT_TO_VIDEO = "transmit2video";
    public static final String LAYOUT_MODE_TWO = "2";

    /**
     * 取消赋予直播权限
     */
    public static final String STOP_ME_LIVING = "stopMeLiving";

    /**
     * 开始屏幕共享
     */
    public static final String START_SHARE = "startShare";
    public static final String LAYOUT_MODE_ONE = "1";
    /**
     * 停止屏幕共享
     */
    public static final String END_SHARE = "endShare";
    public static final String ALLOW_MODE_AUTO = "1";
    /**
     * 断开音频
     */
    public static final String DISCONNECT_AUDIO = "disconnectAudio";
    public static final String ALLOW_MODE_MANUAL = "0";

    /**
     * 开启阿尔法长片
     */
    public static final String ALPHA_LONG_GLASS = "alphalongglass";
    public static final String SHARE_RIGHT_ALL = "1";
    /**
     * 开启视频美颜
     */
    public static final String CAMERA_FILTER = "camerafilter";
    public static final String SHARE_RIGHT_HOST = "2";
    /**
     * 禁止讲话
     */
    public static final String MUTE = "mute";
    /**
     * 允许讲话
     */
    public static final String UNMUTE = "unmute";

    /**
     * 撤回直播主持人权限
     */
    public static final String TAKE_BACK_HOST = "takebackhost";

    /**
     * 举手
     */
    public static final String RAISE_HAND = "raisehand";
    public static final String MIC_STATE_ON = "1";
    /**
     * 放下举手
     */
    public static final String HAND_DOWN = "handdown";
    public static final String MIC_STATE_OFF = "0";
    /**
     * 会中重命名
     */
    public static final String RENAME = "rename";
    public static final String VIDEO_STATE_ON = "1";
    /**
     * 移除参会人
     */
    public static final String REMOVE = "remove";
    public static final String VIDEO_STATE_OFF = "0";

    /**
     * 同意打开麦克风
     */
    public static final String AGREED_OPEN_MIC = "agreedOpenMic";
    /**
     * 申请麦克风
     */
    public static final String APPLY_OPEN_MIC_HANDUP = "applyOpenMicHandup";
    public static final String APPLY_OPEN_MIC_HANDDOWN = "applyOpenMicHanddown";
    public static final String HANDDOWN_OPEN_MIC = "handdownOpenMic";
    public static final String STARTED_RECORDING = "startedRecording";
    public static final String CONFIRM_MUTE_ALL = "confirmMuteAll";
    public static final String CANCEL_HOST = "cancelHost";
    public static final String SET_HOST = "setHost";
    public static final String CHANGE_CONF_MODE = "changeConfMode";
    public static final String SET_MAIN_SCREEN = "setMainScreen";
    public static final String REMOVE_MEM = "removeMem";
    public static final String CHANGE_MEM = "changeMem";
    public static final String INVITE_MEM = "inviteMem";
    public static final String LEAVE_MEM = "leaveMem";
    public static final String ADD_MEM = "addMem";
    public static final String CLOSE_MIC = "closeMic";
    public static final String OPEN_MIC = "openMic";
    /**
     * 打开麦克风自己
     */
    public static final String OPEN_MIC_ME = "openMicMe";
    /**
     * 打开麦克风自己
     */
    public static final String OPEN_MIC_ME_NIF = "openMicMeNIF";
    public static final String CLOSE_MIC_ME_NIF = "closeMicMeNIF";
    public static final String OPEN_CAMERA = "openCamera";
    /**
     * 开始音视频连接
     */
    public static final String START_AUDIO = "startAudio";
    /**
     * 通知会中有人说话
     */
    public static final String TALKING = "talking";
    /**
     * 切换音频方式
     */
    public static final String SWITCH_AUDIO = "switchAudio";
    /**
     * 停止音频
     */
    public static final String STOP_AUDIO = "stopAudio";


    /**
     * 便利函数，判断当前环境是否相同
     *
     * @return true表示默认环境，false表示默认之外的其他环境
     */
    public boolean isDefaultEnv() {
        // Reads only global settings, not conference state. TextUtils.equals also returns true
        // when both values are null.
        return TextUtils.equals(AppSettings.defaultEnv, AppSettings.currentEnv);
    }

    public boolean isConfModeShare() {
        return "2".equals(confMode);
    }

    /**
     * 是否当前环境下，支持视频共享
     */
    public boolean isVideoShareActive() {
        // Both the environment match and this conference's isVideoActive flag are required.
        return TextUtils.equals(AppSettings.videoShareEnv, AppSettings.currentEnv) && isVideoActive;
    }

    public void setMainMobile(String mainMobile) {
        this.mainMobile = mainMobile;
        // Each change is logged, including the empty value written by reset.
        Log.debug("ConfData.setMainMobile:" + mainMobile);
    }

    public boolean isMainMobile(String mobile) {
        // An empty argument never matches, even when mainMobile is itself empty.
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return mobile.equals(mainMobile);
    }

    public void setMainScreen(String mobile) {
        mainScreen = StringUtils.safeString(mobile);
        // mainMobile changes only for a non-empty mobile, so clearing the main screen keeps the
        // previous main participant.
        if (!TextUtils.isEmpty(mobile)) {
            setMainMobile(mobile);
        }
    }

    public boolean isMainScreen(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return mobile.equals(mainScreen);
    }

    public void setShareMobile(String mobile) {
        sharedMobile = StringUtils.safeString(mobile);
        // As in setMainScreen, an empty mobile clears sharedMobile but leaves mainMobile
        // unchanged.
        if (!TextUtils.isEmpty(mobile)) {
            setMainMobile(mobile);
        }
    }

    public boolean isSharedMobile(String mobile) {
        // Unlike isMainScreen there is no empty guard, so "" matches when sharedMobile is "".
        return TextUtils.equals(mobile, sharedMobile);
    }

    public boolean isMuteForced() {
        return "2".equals(muteMode);
    }

    public boolean isMuted() {
        // True for both mute-all ("1") and forced mute ("2"). isMuteForced is true only for "2".
        return "2".equals(muteMode) || "1".equals(muteMode);
    }

    public boolean isMuteCancelled() {
        return "0".equals(muteMode);
    }

    /***
     * 是否被提为直播（主持人）
     */
    public boolean isInLiveList() {
        // Uses the mobile of the logged-in session as the id to look for.
        return liveUserIds.contains(UserSession.getInstance().getMobile());
    }

    /**
     * 是否已经举手
     */
    public boolean isInHandMembers(ChatGroup info) {
        // Matches by mobile rather than object identity, so a different ChatGroup with the same
        // mobile counts as already raised. info must not be null.
        return findHandMember(info.mobile) != null;
    }

    public void addHandMember(ChatGroup info) {
        // Checking first keeps at most one entry per mobile when additions go through this method.
        if (isInHandMembers(info)) {
            return;
        }
        handMembers.add(info);
    }

    public ChatGroup findHandMember(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        // Iterates a snapshot so that concurrent add or remove calls on the synchronized list
        // cannot disturb the loop.
        for (ChatGroup info : copyHandMembers()) {
            if (mobile.equals(info.mobile)) {
                return info;
            }
        }
        return null;
    }

    public List<ChatGroup> copyHandMembers() {
        List<ChatGroup> result = new ArrayList<ChatGroup>();
        try {
            // Any failure while copying is logged and the list built so far, possibly empty, is
            // returned.
            result.addAll(handMembers);
        } catch (Throwable e) {
            Log.error(e);
        }
        return result;
    }

    public void removeHandMember(ChatGroup info) {
        try {
            // Looks up the stored object by mobile, because the argument may be a different
            // instance that list removal would not find.
            ChatGroup cached = findHandMember(info.mobile);
            if (cached != null) {
                handMembers.remove(cached);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }


    public boolean isSpeaking(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        // The local user is answered from isSelfSpeaking. Others are answered only from
        // cachedMembers, so a member never loaded through getCachedOrFind reports false.
        if (UserSession.getInstance().getMobile().equals(mobile)) {
            return isSelfSpeaking;
        }
        ChatGroup info = cachedMembers.get(mobile);
        if (info != null) {
            return info.isSpeaking();
        }
        return false;
    }

    public ChatGroup findMember(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        // Linear scan of a snapshot, where the first entry with the mobile wins.
        List<ChatGroup> tmp = getMembersCopy();
        for (ChatGroup info : tmp) {
            if (mobile.equals(info.mobile)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Holds the instance lock across find and add, so concurrent calls through this method cannot
     * both append an entry for the same new mobile. Returns null for an empty mobile, and callers
     * such as applyMapData skip that case.
     */
    public synchronized ChatGroup getOrCreateMember(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        ChatGroup info = findMember(mobile);
        if (info == null) {
            info = new ChatGroup();
            info.mobile = mobile;
            members.add(info);
        }
        return info;
    }

    /**
     * 当前是否是主持人锁定参会成员<br/>
     * <br/>
     * 1、共享打开（shareEnabled==true）<br/>
     * 2、展示模式为锁定（viewMode==lock）<br/>
     */
    public boolean isLockMode() {
        // With shareEnabled false every mode test is false, whatever viewMode holds.
        if (shareEnabled && ViewMode.lock.equals(viewMode)) {
            return true;
        }
        return false;
    }

    /**
     * 当前是否是讲话人模式<br/>
     * 1、共享打开（shareEnabled==true）<br/>
     * 2、展示模式为讲话人（viewMode==speech）<br/>
     */
    public boolean isSpeechMode() {
        if (shareEnabled && ViewMode.speech.equals(viewMode)) {
            return true;
        }
        return false;
    }

    /**
     * 当前是否是平铺模式<br/>
     * 1、共享打开（shareEnabled==true）<br/>
     * 2、展示模式为平铺（viewMode==grid）<br/>
     */
    public boolean isGridMode() {
        if (shareEnabled && ViewMode.grid.equals(viewMode)) {
            return true;
        }
        return false;
    }

    public boolean isJoinClosed() {
        // "0" matches JOIN_MODE_CLOSED, and applyMuteAction or applyMapData set it.
        return "0".equals(joinMode);
    }

    /**
     * With removeAll false the roster is kept while the cache and raised-hand list are still
     * cleared. Fields not listed here, among them confId, liveUser, liveUsersMap, firstHostMobile,
     * recordState and pendingUserId, keep their values.
     */
    public void reset(boolean removeAll) {
        meetingId = "";
        remark = "";
        remoteNum = "";
        confState = "1";
        confPass = "";
        confMode = "1";
        onlineCount = 0;
        offlineCount = 0;
        muteMode = "0";
        sharedMobile = "";
        mainScreen = "";
        joinMode = "1";
        if (removeAll) {
            members.clear();
        }
        pendingList.clear();
        leftEvents.clear();
        // Goes through the setter so that the reset is logged.
        setMainMobile("");
        activeMobile = "";
        lastUpdateTime = new AtomicLong(System.currentTimeMillis());
        callId = "";
        confName = "";
        startTime = "";
        endTime = "";
        creatorName = "";
        defaultViewState = DEFAULT_VIEW_STATE_VALUE;
        shareEnabled = false;
        isAutoAllowed = true;
        isRecordingActive = false;
        mainScreenDisplay = "";
        secondaryDisplay = "";
        viewMode = ViewMode.speech;
        cachedMembers.clear();
        isSelfSpeaking = false;
        handMembers.clear();
        layoutMode = "1";
        memberLimit = DEFAULT_MEMBER_LIMIT;
        voiceUrl = "";
        voiceUrl2 = "";
        viewThreshold = 0;
        micAllowed = false;
        allowMode = "1";
        liveState = "0";
        liveUserIds.clear();
    }

    /**
     * 获取成员
     */
    public ChatGroup getMember(int index) {
        try {
            // An out-of-range index is caught and logged, and null is returned.
            return members.get(index);
        } catch (Throwable e) {
            Log.error(e);
        }
        return null;
    }

    public List<ChatGroup> getMembersCopy() {
        List<ChatGroup> result = new ArrayList<ChatGroup>();
        try {
            result.addAll(members);
        } catch (Throwable e) {
            Log.error(e);
        }
        return result;
    }

    public boolean hasLiveUser() {
        return !TextUtils.isEmpty(liveUser);
    }
    public boolean isLiveUserMember(ChatGroup info) {
        // Keyed by mobile, so it is true only for members present in liveUsersMap, even when the
        // stored value is a flag.
        return liveUsersMap.containsKey(info.mobile);
    }

    public boolean isFirstHost(String mobile) {
        // The empty check keeps an unset firstHostMobile from matching an empty argument.
        return !TextUtils.isEmpty(firstHostMobile) && firstHostMobile.equals(mobile);
    }

    public boolean isLiveUserId(String userId) {
        return !TextUtils.isEmpty(liveUser)
                && liveUser.equals(userId);
    }

    public void setActiveMobile(String mobile) {
        activeMobile = mobile;
    }

    public boolean isActiveMobile(String mobile) {
        return TextUtils.isEmpty(mobile) ? false : mobile.equals(activeMobile);
    }

    public void setRemoteNum(String num) {
        if (TextUtils.isEmpty(num)) {
            remoteNum = "";
            return;
        }
        // Keeps the first two "*" parts. For example "1001*2*9" gives "1001*2". "1001*" gives "",
        // because split drops the trailing empty part and leaves one element.
        String tmp[] = num.split("\\*");
        if (tmp == null || tmp.length < 2) {
            remoteNum = "";
            return;
        }
        remoteNum = tmp[0] + "*" + tmp[1];
        Log.debug("ConfData.setRemoteNum:" + num + ";" + remoteNum);
        return;
    }

    /**
     * 移除成员（保留在成员列表中）
     *
     * @param memberInfo
     */
    public void removeMember(ChatGroup memberInfo) {
        // The member stays in members and is only dropped from the cache and the raised-hand list.
        // removeMemberInternal also deletes it from the roster.
        try {
            cachedMembers.remove(memberInfo.mobile);
            removeHandMember(memberInfo);
            if (isConfModeShare() && isSharedMobile(memberInfo.mobile)) {
                resetMode();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Leaves mainMobile pointing at the former sharer.
     */
    private void resetMode() {
        confMode = "1";
        sharedMobile = "";
    }

    public void setLiveUser(ChatGroup member, boolean liveUser) {
        // Passing false clears only the member's flag and never clears this.liveUser. Only true
        // assigns it.
        member.setLiveHost(liveUser);
        if (liveUser) {
            this.liveUser = member.mobile;
        }
    }

    public void applyData(HashMap<String, String> map) {
        // Runs the full settings and roster update with no change lists, skipping the type routing
        // and voice-URL handling of applyConfUpdate.
        applyMapData(map, null, null, null);
    }

    public void applyConfJson(JSONObject json) {
        try {
            // Missing keys become "". An exception part way through is logged and leaves the
            // fields assigned before it updated.
            confName = json.has("confName") ? json.getString("confName") : "";
            startTime = json.has("startTime") ? json.getString("startTime")
                    : "";
            endTime = json.has("endTime") ? json.getString("endTime") : "";
            confState = json.has("confState") ? json.getString("confState")
                    : "";
            confId = json.has("confId") ? json.getString("confId") : "";
            creatorName = json.has("confCreatorName") ? json
                    .getString("confCreatorName") : "";
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void applyUpdate(HashMap<String, String> map) {
        applyConfUpdate(map, null, null, null);
    }

    public void applyConfInfo(HashMap<String, String> map) {
        try {
            // HashMap.get returns null for missing keys, so these fields can become null.
            // meetingId alone is normalised, to "" when it is empty or the literal text "null" in
            // any case.
            confPass = map.get("confPass");
            confName = map.get("confName");
            confId = map.get("confId");
            startTime = map.get("confStartTime");
            creatorName = map.get("confCreatorName");
            meetingId = !TextUtils.isEmpty(map.get("meetingId"))
                    && !"null".equalsIgnoreCase(map.get("meetingId")) ? map
                    .get("meetingId") : "";
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Synchronized on the instance, the same lock that getOrCreateMember and getCachedOrFind take
     * again (Java locks are reentrant). A missing URL key keeps the old value and an empty one
     * clears it. A non-empty one is Base64-decoded with the platform charset and stored only if
     * the result is non-empty, and on a decode failure the old value stays.
     */
    public synchronized void applyConfUpdate(HashMap<String, String> map, List<ChatGroup> joinSet, List<ChatGroup> updateSet,
                                      List<ChatGroup> leaveSet) {

        String url1 = map.get("meetingVoiceUrl");
        String url2 = map.get("meetingVoiceUrl2");
        if (url1 != null) {
            if (url1.length() == 0) {
                voiceUrl = "";
            } else {
                try {
                    String s = new String(Base64Utils
                                              .decode(url1));
                    if (!TextUtils.isEmpty(s)) {
                        voiceUrl = s;
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
        if (url2 != null) {
            if (url2.length() == 0) {
                voiceUrl2 = "";
            } else {
                try {
                    String s = new String(Base64Utils
                                              .decode(url2));
                    if (!TextUtils.isEmpty(s)) {
                        voiceUrl2 = s;
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
        // "22" carries settings and roster changes, and "55" carries view and live events. Any
        // other type only updates the voice URLs above.
        String type = map.get("type");
        if ("22".equals(type)) {
            applyMapData(map, joinSet, updateSet, leaveSet);
        } else if ("55".equals(type)) {
            applyEventMap(map, updateSet);
        }
    }

    private void updateMuteState() {
        // When muted ("1" or "2"), every member's MicState is set to "0" except the current live
        // host. A change back to "0" reopens nothing.
        if ("2".equals(muteMode) || "1".equals(muteMode)) {
            List<ChatGroup> tmpList = getMembersCopy();
            try {
                for (ChatGroup info : tmpList) {
                    if (isLiveUserId(info.mobile)) {
                        continue;
                    }
                    info.MicState = "0";
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    private void applyEventMap(HashMap<String, String> map,
                               List<ChatGroup> updateSet) {

        // The opt value selects the branch: "0" is a live-host change from "userlist", "2" a
        // view-mode change and "1" a main-screen change. The last two also read "memList" when
        // event is "live_list".
        String opt = map.get("opt");
        String event = map.get("event");
        String memList = map.get("memList");
        if ("0".equals(opt)) {
            String userlist = map.get("userlist");
            try {
                if (TextUtils.isEmpty(userlist)) {
                    return;
                } else {
                    userlist = new String(Base64Utils
                            .decode(userlist));
                    if (TextUtils.isEmpty(userlist)) {
                        return;
                    }
                    JSONArray array = new JSONArray(userlist);
                    if(array.length() == 0) {
                        return;
                    }
                    // Only the first array entry is read. A missing "user_id" or "user_role"
                    // throws, and the error is logged.
                    if(!array.isNull(0)) {
                        JSONObject json = array.getJSONObject(0);
                        String userId = json.getString("user_id");
                        if ("1".equals(json.getString("user_role"))) {
                            // userrole 直播主持人
                            // 先去掉原来直播人，然后再赋值
                            ChatGroup liveUser = getLiveUser();
                            if (liveUser != null) {
                                setLiveUser(liveUser, false);
                            }

                            ChatGroup info = findMember(userId);
                            if (info != null) {
                                info.setLiveHost(true);
                            }
                            this.liveUser = userId;


                        } else {
                            // 非直播主持人
                            ChatGroup info = findMember(userId);
                            if (info != null) {
                                setLiveUser(info, false);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }
        //2视角切换通知
        else if ("2".equals(opt)) {
            // The local variable shadows the field. An empty conf_mode keeps the old field value,
            // but the share test below uses the incoming value, so a missing conf_mode still
            // clears sharedMobile.
            String confMode = map.get("conf_mode");
            if (!TextUtils.isEmpty(confMode)) {
                this.confMode = confMode;
            }
            if ("2".equals(confMode)) {
                // 共享成员
                String shareMobile = map.get("shareMobile");
                setShareMobile(shareMobile);
            } else {
                setShareMobile("");
            }
            if ("live_list".equalsIgnoreCase(event)) {
                // 直播列表
                if(TextUtils.isEmpty(memList)) {
                    return;
                }
                try {
                    String s = new String(Base64Utils
                                                            .decode(memList));
                    if(TextUtils.isEmpty(s)) {
                        return;
                    }
                    JSONArray array = new JSONArray(s);
                    if(array.length() == 0) {
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        if (array.isNull(i)) {
                            continue;
                        }
                        JSONObject item = array.getJSONObject(i);
                        String mobile = item.getString("mobile");
                        // Unknown mobiles are created so that the live list can add new members.
                        ChatGroup info = getOrCreateMember(mobile);
                        info.parse(item);
                        // An empty enablevideo value removes the member from liveUsersMap, and
                        // otherwise the value is stored under the mobile.
                        if(TextUtils.isEmpty(info.getEnablevideo())) {
                            liveUsersMap.remove(info.mobile);
                        } else {
                            liveUsersMap.put(info.mobile, info.getEnablevideo());
                        }
                        // Only this opt "2" branch reports to updateSet. The opt "1" live list
                        // below parses members without reporting them.
                        if (updateSet != null) {
                            updateSet.add(info);
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
        //1 主屏幕切换通知
        else if ("1".equals(opt)) {
            // A present but empty main_screen clears mainScreen and leaves mainMobile unchanged.
            if(map.containsKey("main_screen")) {
                mainScreen = map.get("main_screen");
                if (!TextUtils.isEmpty(mainScreen)) {
                    setMainMobile(mainScreen);
                }
            }
            if ("live_list".equalsIgnoreCase(event)) {
                // 直播列表
                if(TextUtils.isEmpty(memList)) {
                    return;
                }
                try {
                    String s = new String(Base64Utils
                                                  .decode(memList));
                    if(TextUtils.isEmpty(s)) {
                        return;
                    }
                    JSONArray array = new JSONArray(s);
                    // Unlike the opt "2" branch there is no empty-array return, and an empty array
                    // simply leaves the loop body unrun.
                    for (int i = 0; i < array.length(); i++) {
                        if (array.isNull(i)) {
                            continue;
                        }
                        JSONObject item = array.getJSONObject(i);
                        String mobile = item.getString("mobile");
                        ChatGroup info = getOrCreateMember(mobile);
                        info.parse(item);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
    }

    private void applyMapData(HashMap<String, String> map, List<ChatGroup> joinSet,
                              List<ChatGroup> updateSet, List<ChatGroup> leaveSet) {
        // Overwritten on every call, so it becomes null when "confno" is absent.
        confId = map.get("confno");
        // isDigitsOnly rejects "" and "-1", which keeps the old count. A digit string too large
        // for int makes parseInt throw out of this method, before any later field is applied.
        if (!TextUtils.isEmpty(map.get("onlineCount")) && TextUtils.isDigitsOnly(map.get("onlineCount"))) {
            onlineCount = Integer.parseInt(map.get("onlineCount"));
        }
        if (!TextUtils.isEmpty(map.get("offlineCount")) && TextUtils.isDigitsOnly(map.get("offlineCount"))) {
            offlineCount = Integer.parseInt(map.get("offlineCount"));
        }

        // An absent key reads as null. If muteMode was set, it becomes null, and updateMuteState
        // then changes nothing.
        if(!TextUtils.equals(muteMode, map.get("muteMode"))) {
            muteMode = map.get("muteMode");
            updateMuteState();
        }
        // containsKey is used so that absent keys keep old values, while a present empty value
        // overwrites.
        if(map.containsKey("joinMode")) {
            joinMode = map.get("joinMode");
        }
        if(map.containsKey("shareScreenRight")) {
            shareScreenRight = map.get("shareScreenRight");
        }
        if(map.containsKey("recordRight")) {
            recordRight = map.get("recordRight");
        }
        if(map.containsKey("firstEnterHost")) {
            firstEnterHost = map.get("firstEnterHost");
        }

        if (map.containsKey("meetingHostFirst")) {
            firstHostMobile = map.get("meetingHostFirst");
        }
        if (map.containsKey("recordState")) {
            recordState = map.get("recordState");
        }

        if(map.containsKey("meetingLiveState")) {
            liveState = map.get("meetingLiveState");
        }

        if(map.containsKey("meetingLiveInfo")) {
            // The list is cleared whenever the key is present, so an empty or undecodable value
            // leaves it empty.
            liveUserIds.clear();

            String liveInfo = map.get("meetingLiveInfo");
            if(!TextUtils.isEmpty(liveInfo)) {
                try {
                    liveInfo = new String(Base64Utils.decode(liveInfo));
                    JSONObject object = new JSONObject(liveInfo);
                    if(object.has("liveUserId")) {
                        liveUserIds.add(object.getString("liveUserId"));
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }

        // memListType "-1" is a leave, "0" a join or change and "1" a change.
        String type = map.get("memListType");
        String memlist = map.get("memList");
        if (!TextUtils.isEmpty(memlist)) {
            try {
                memlist = new String(Base64Utils
                                                        .decode(memlist));
                // These early returns also skip the main-participant selection at the end of the
                // method.
                if(TextUtils.isEmpty(memlist)) {
                    return;
                }
                JSONArray array = new JSONArray(memlist);
                if(array.length() == 0) {
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    if (array.isNull(i)) {
                        continue;
                    }
                    JSONObject object = array.getJSONObject(i);
                    String mobile = object.getString("mobile");
                    ChatGroup info = getOrCreateMember(mobile);
                    if (info == null) {
                        continue;
                    }
                    // The role is captured before parse so that a role transition can be detected
                    // after it.
                    String oldRole = info.CRPUuserRole;
                    if (info != null) {
                        info.parse(object);
                    }
                    String newRole = info.CRPUuserRole;
                    // A join is reported only for type "0" when the role changed into "2" for a
                    // member other than the local user. For example another member going from "0"
                    // to "2" is added to joinSet, while the local user making the same change is
                    // not.
                    if (joinSet != null) {
                        // 发现成员
                        if ("0".equals(type)) {
                            if (!oldRole.equals(newRole)) {
                                if ("2".equals(newRole)) {
                                    if (!UserSession.getInstance().getMobile().equals(mobile)) {
                                        info.changeType = ChatGroup.ChangeType.add;
                                        joinSet.add(info);
                                    }
                                }
                            }
                        }
                    }

                    // A leaver is reported first and then removed from the roster, the cache and
                    // the raised-hand list. Share mode is reset if the leaver was sharing.
                    if ("-1".equals(type)) {
                        if (leaveSet != null) {
                            info.changeType = ChatGroup.ChangeType.leave;
                            leaveSet.add(info);
                        }

                        removeMemberInternal(info);
                    } else if ("0".equals(type) || "1".equals(type)) {
                        info.changeType = ChatGroup.ChangeType.change;
                        if (updateSet != null) {
                            updateSet.add(info);
                        }
                        // 变化的人，但是已经不是会中人
                        if(!info.isOnline()) {
                            removeMember(info);
                        }

                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        } else {
            // 通过编码后的成员列表设置会议成员
            String memberlist = map.get("memberlist");
            if (!TextUtils.isEmpty(memberlist)) {
                try {
                    memberlist = new String(Base64Utils
                                                         .decode(map.get("memberlist")));
                    if(!TextUtils.isEmpty(memberlist)) {
                        JSONArray array = new JSONArray(memberlist);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                if (array.isNull(i)) {
                                    continue;
                                }
                                JSONObject object = array.getJSONObject(i);
                                String mobile = object.getString("mobile");
                                getOrCreateMember(mobile);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }

        // 设置主要参会人
        try {
            if (TextUtils.isEmpty(mainMobile)) {
                ensureMainMobile();
            } else {
                ChatGroup tmp2 = findMember(mainMobile);
                if (tmp2 == null || !tmp2.isOnline()) {
                    // 获取一个不包含自己的主要参会人
                    for (ChatGroup info : getOnlineMembers()) {
                        if (!info.mobile
                                .equals(UserSession.getInstance().getMobile())) {
                            setMainMobile(info.mobile);
                            // Returning here ends the method once a replacement is chosen.
                            return;
                        }
                    }

                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Empty selects the local user. A main participant missing from the roster is replaced by the
     * first online non-local member when more than one member is online, and otherwise by the
     * local user. A main participant who is present but offline is left as is.
     */
    public void ensureMainMobile() {
        if (TextUtils.isEmpty(mainMobile)) {
            setMainMobile(UserSession.getInstance().getMobile());
        } else {
            if (findMember(mainMobile) == null) {
                if (getOnlineMembers().size() > 1) {
                    for (ChatGroup info : getOnlineMembers()) {
                        if (!info.mobile.equals(UserSession.getInstance()
                                                    .getMobile())) {
                            setMainMobile(info.mobile);
                            break;
                        }
                    }
                } else {
                    setMainMobile(UserSession.getInstance().getMobile());
                }
            }
        }
    }

    /**
     * Removes only the first entry with this mobile.
     */
    public void removeMemberByMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        try {
            ChatGroup info = null;
            info = findMember(mobile);
            if (info != null) {
                members.remove(info);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * 内部使用
     *
     * @param memberInfo
     */
    public void removeMemberInternal(ChatGroup memberInfo) {
        try {
            removeMemberByMobile(memberInfo.mobile);
            cachedMembers.remove(memberInfo.mobile);
            removeHandMember(memberInfo);
            if (isConfModeShare() && isSharedMobile(memberInfo.mobile)) {
                resetMode();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Decodes a Base64 JSON payload with "userId", drops that member's cache entry, creates the
     * member if absent and sets bizState to "2". The member stays in the roster. Returns that
     * member, or null on any failure.
     */
    public ChatGroup removeMemberFromPayload(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            key = new String(Base64Utils
                                                .decode(key));
            if(TextUtils.isEmpty(key)) {
                return null;
            }
            JSONObject task = new JSONObject(key);
            String mobile = task.getString("userId");
            cachedMembers.remove(mobile);
            ChatGroup info = getOrCreateMember(mobile);
            if(info == null) {
                return null;
            }
            info.bizState = "2";
            if(mobile.equals(UserSession.getInstance().getMobile())) {
                isSelfSpeaking = false;
            }

            return info;
        } catch (Throwable e) {
            Log.error(e);
        }
        return null;
    }

    /**
     * Performs the same steps as removeMemberFromPayload and returns the member, or null on
     * failure.
     */
    public ChatGroup removeMemberFromPayloadAlt(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            key = new String(Base64Utils
                                                .decode(key));
            if(TextUtils.isEmpty(key)) {
                return null;
            }
            JSONObject task = new JSONObject(key);
            String mobile = task.getString("userId");
            cachedMembers.remove(mobile);
            ChatGroup info = getOrCreateMember(mobile);
            if(info == null) {
                return null;
            }
            info.bizState = "2";
            if(mobile.equals(UserSession.getInstance().getMobile())) {
                isSelfSpeaking = false;
            }

            return info;
        } catch (Throwable e) {
            Log.error(e);
        }
        return null;
    }

    /**
     * Sets bizState "1", the time and bizId on the roster entry and then on the cached entry,
     * which getCachedOrFind loads into the cache if needed. A missing "bizId" throws after the
     * roster entry's time and state were written, and the result is false.
     */
    public boolean markMemberBiz(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            key = new String(Base64Utils
                                                .decode(key));
            if(TextUtils.isEmpty(key)) {
                return false;
            }
            JSONObject task = new JSONObject(key);
            String mobile = task.getString("userId");
            ChatGroup info = getOrCreateMember(mobile);
            if(info == null) {
                return false;
            }
            info.bizTime = System.currentTimeMillis();
            info.bizState = "1";
            info.bizId = task.getString("bizId");

            // Usually the same object as above. When the cache holds a different instance, that
            // one is updated too.
            info = getCachedOrFind(mobile);
            if(info == null) {
                return false;
            }
            info.bizTime = System.currentTimeMillis();
            info.bizState = "1";
            info.bizId = task.getString("bizId");
            return true;
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * The JSON is parsed only to validate it and its fields are ignored. Invalid input returns
     * false with the state unchanged.
     */
    public boolean clearPendingUser(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            key = new String(Base64Utils
                                                .decode(key));
            if(TextUtils.isEmpty(key)) {
                return false;
            }

            new JSONObject(key);
            pendingUserId = "";
            recordState = "0";
            return true;
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Uses findMember, so an unknown mobile returns false instead of creating a member. If
     * "audio_type_old" is missing, audioTypeNew is already written when false is returned.
     */
    public boolean updateAudioType(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            key = new String(Base64Utils
                                                .decode(key));
            if(TextUtils.isEmpty(key)) {
                return false;
            }

            JSONObject task = new JSONObject(key);
            String mobile = task.getString("mobile");
            ChatGroup info = findMember(mobile);
            if(info == null) {
                return false;
            }

            info.audioTypeNew = task.getString("audio_type_new");
            info.audioTypeOld = task.getString("audio_type_old");

            return true;
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Requires a decodable JSON payload with "userId". On success the pending user is stored and
     * recordState becomes "1".
     */
    public boolean setPendingUser(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            key = new String(Base64Utils
                                                .decode(key));
            if(TextUtils.isEmpty(key)) {
                return false;
            }

            JSONObject task = new JSONObject(key);
            pendingUserId = task.getString("userId");
            recordState = "1";
            return true;
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Reads the cache only. Unlike getCachedOrFind it does not fall back to the roster.
     */
    public ChatGroup getCachedMember(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        return cachedMembers.get(mobile);
    }

    public void setMicAllowed(boolean micAllowed) {
        this.micAllowed = micAllowed;

    }

    /**
     * Keeps defaultViewState in step: "1" while sharing and "2" otherwise.
     */
    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
        defaultViewState = shareEnabled ? "1" : "2";
    }

    /**
     * 不在前三位成员中时返回 true
     */
    public boolean isTopThreeMember(String mobile) {
        // Checks the roster order. For [A, B, C, D], D gives true and B gives false. A roster
        // shorter than three checks only what exists, and an error returns true.
        try {
            List<ChatGroup> mems = getMembersCopy();

            for (int i = 0; i < 3 && i < mems.size(); i++) {
                ChatGroup tmp = mems.get(i);
                if (tmp.mobile.equals(mobile)) {
                    return false;
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return true;
    }

    /**
     * 不在线的成员
     */
    public List<ChatGroup> getActiveMembers() {
        // The order follows the roster snapshot.
        List<ChatGroup> vidoeInfo = new ArrayList<ChatGroup>();
        List<ChatGroup> tmp = getMembersCopy();
        for (ChatGroup info : tmp) {
            if (!info.isOnline()) {
                vidoeInfo.add(info);
            }
        }
        return vidoeInfo;
    }

    /**
     * Caches only members actually found in the roster and never stores null. It runs under the
     * instance lock.
     */
    public synchronized ChatGroup getCachedOrFind(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        ChatGroup c = cachedMembers.get(mobile);
        if (c == null) {
            c = findMember(mobile);
            if (c == null) {
                return null;
            }
            cachedMembers.put(mobile, c);
        }
        return c;
    }

    public boolean isAutoAllowed() {
        // Reads allowMode, not the boolean field of the same name.
        return TextUtils.equals("1", allowMode);
    }

    public boolean isLayoutOne() {
        return "1".equals(layoutMode);
    }

    public boolean isLayoutTwo() {
        return "2".equals(layoutMode);
    }


    /**
     * 直播是否已开始
     */
    public boolean isLiveStarted() {
        return "1".equals(liveState);
    }

    public boolean canAddMember() {
        // Returns false only when the setting is on, the threshold is above 0 and onlineCount is
        // at or below it. With a threshold of 5, 3 online gives false and 6 online gives true.
        if (AppSettings.viewThresholdEnabled &&
            viewThreshold > 0 && onlineCount <= viewThreshold) {
            return false;
        }

        return true;

    }

    public boolean isLiveShare(ChatGroup info) {
        return isLiveUserMember(info) && info.isSharing();
    }

    public boolean isWebRtcFull() {
        return AppSettings.webRtcEnabled && !TextUtils.isEmpty(voiceUrl2)
               && voiceUrl2.startsWith("webrtc://")
               && isLayoutTwo()
               && viewThreshold > 0 && onlineCount > 0 && onlineCount <= viewThreshold;
    }

    public String getVoiceUrl2() {
        return TextUtils.isEmpty(voiceUrl2) ? "" : voiceUrl2;
    }

    public String getSharedVoiceUrl() {
        // An empty or null voiceUrl yields "" without the suffix.
        return TextUtils.isEmpty(voiceUrl) ? ""
                                           : voiceUrl + "_ff";
    }

    public int countFlagged() {
        int count = 0;
        // Iterating a synchronized map's values needs a manual lock on the map. Only cached
        // members with bizState "1" are counted.
        synchronized (cachedMembers) {
            for (ChatGroup info : cachedMembers.values()) {
                if ("1".equals(info.bizState)) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean hasHandMembers() {
        // Returns false while the hand-up feature is off, even when the list holds members.
        if (!AppSettings.handUpEnabled) {
            return false;
        }
        if (getHandMemberCount() > 0) {
            return true;
        }
        return false;
    }

    public int getHandMemberCount() {
        return handMembers.size();
    }

    public String buildMemberInfo(ChatGroup member) {
        // Seven comma-separated fields with a trailing comma. The last field flags whether the
        // member is the main participant. buildMemberInfo2 differs only in that field, which there
        // flags a raised hand.
        return new StringBuffer().append(member.mobile).append(",")
                .append(member.isVideoActive).append(",").append(member.CRPUuserRole)
                .append(",").append(member.MicState).append(",").append(member.CRPUspeakLabel)
                .append(",").append(member.getEnablevideo()).append(",")
                .append(ConfUtils.boolToFlag(isMainMobile((member.mobile))))
                .append(",").toString();
    }

    public String buildMemberInfo2(ChatGroup member) {
        return new StringBuffer().append(member.mobile).append(",")
                                .append(member.isVideoActive).append(",").append(member.CRPUuserRole)
                                .append(",").append(member.MicState).append(",").append(member.CRPUspeakLabel)
                                .append(",").append(member.getEnablevideo()).append(",")
                              .append(ConfUtils.boolToFlag(isInHandMembers(member)))
                                .append(",").toString();
    }

    public List<ChatGroup> getOnlineLiveMembers() {
        List<ChatGroup> onlineMembers = new ArrayList<ChatGroup>();
        List<ChatGroup> tmp = getMembersCopy();
        for (ChatGroup member : tmp) {
            // Both online and live are required.
            if (member.isOnline() && member.isLive()) {
                onlineMembers.add(member);
            }
        }
        return onlineMembers;
    }

    public List<ChatGroup> getOnlineMembers() {
        List<ChatGroup> onlineMembers = new ArrayList<ChatGroup>();
        List<ChatGroup> tmp = getMembersCopy();
        for (ChatGroup member : tmp) {
            if (member.isOnline()) {
                onlineMembers.add(member);
            }
        }
        return onlineMembers;
    }

    public boolean isOverThreshold() {
        boolean over = false;
        try {
            // In live mode the count is liveUsersMap size, and otherwise onlineCount. The limit is
            // 3 × 1 = 3 with hand-up off, or 3 × 3 = 9 with it on. Any exception yields false.
            if (MyApplication.getInstance().settings.isLiveMode()) {
                if (liveUsersMap != null && liveUsersMap.size() >= maxShowScreen * maxShowScreenFactor) {
                    over = true;
                }
                return over;
            }
            if (getOnlineCount() >= maxShowScreen * maxShowScreenFactor) {
                over = true;
            }
        } catch (Throwable e) {

        }
        return over;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getTotalCount() {
        int online;
        int offline;
        // Sums the two counters with no check for overflow.
        try {
            online = onlineCount;
            offline = offlineCount;
        } catch (Throwable e) {
            Log.error(e);
            return 0;
        }
        return online + offline;
    }

    public static final int maxShowScreen = 3;
    /**
     * Computed once when the class initialises, so a later change to handUpEnabled does not alter
     * it.
     */
    public static final int maxShowScreenFactor = !AppSettings.handUpEnabled ? 1 : 3;
    public static int maxMembersPerPage = 4;

    public void sortMembers() {
        try {
            // Sorts the roster in place with ConfMemberComparator. A failure is logged and the
            // order is left as is.
            ConfMemberComparator comparator = new ConfMemberComparator(this, null);
            Collections.sort(members, comparator);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Raised hands whose mobile is no longer in the roster are collected first and then removed by
     * object.
     */
    public void pruneHandMembers() {
        try {
            List<ChatGroup> removed = new ArrayList<ChatGroup>();
            for (ChatGroup c : copyHandMembers()) {
                ChatGroup t = findMember(c.mobile);
                if (t == null) {
                    removed.add(c);
                }
            }
            for (ChatGroup c : removed) {
                handMembers.remove(c);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public ChatGroup getLiveUser() {
        // Null when no live host is set or when that mobile is not in the roster.
        return TextUtils.isEmpty(liveUser) ? null : findMember(liveUser);
    }

    public void applyMuteAction(String action) {
        // Cancel only changes the mode and reopens no microphones. Both mute-all actions close
        // every microphone except that of a member who is both host and the live user. Unknown
        // actions are ignored.
        if (CANCEL_MUTE.equals(action)) {
            muteMode = "0";
        } else if (CONFIRM_MUTE_ALL.equals(action)) {
            muteMode = "1";
            for (ChatGroup member : getMembersCopy()) {
                if (member.isHost() && isLiveUserId(member.mobile)) {
                    continue;
                }
                member.setMicOpen(false);
            }
        } else if (CONFIRM_MUTE_ALL_FORCE.equals(action)) {
            muteMode = "2";
            for (ChatGroup member : getMembersCopy()) {
                if (member.isHost() && isLiveUserId(member.mobile)) {
                    continue;
                }
                member.setMicOpen(false);
            }
        } else if (OPEN_JOIN_MEMBER.equals(action)) {
            joinMode = "1";
        } else if (CLOSE_JOIN_MEMBER.equals(action)) {
            joinMode = "0";
        }

    }

    public boolean isVideoShareThread() {
        // True only when a live host is set and joining is closed.
        return hasLiveUser() && isJoinClosed();
    }

    private void clearLiveUsers() {
        // Empties liveUsersMap and clears live data on each roster member. A failure is logged.
        try {
            liveUsersMap.clear();
            for (ChatGroup member : getMembersCopy()) {
                member.clearLiveInfo();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public String getDisplayScreen() {
        return isVideoShareActive() ? secondaryDisplay : mainScreenDisplay;
    }

    public long getEffectiveTimeout() {
        // Values of 0 or below, MEMBER_LIMIT_NONE included, fall back to 20, giving 20000. A limit
        // of 30 gives 30000. The product is computed in int before being widened.
        int lim = memberLimit <= 0 ? DEFAULT_MEMBER_LIMIT
                : memberLimit;
        return lim * 1000;
    }

    public boolean isUnlimited() {
        // True only for -1, which getEffectiveTimeout treats like the default.
        return MEMBER_LIMIT_NONE == memberLimit;
    }



    public void setFirstJoin(boolean firstJoin) {
        this.firstJoin = firstJoin;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public void setVideoBroadcastStarted(boolean started) {
        this.videoBroadcastStarted = started;
    }

    public boolean supportsVideo() {
        // Only liveMode "2" means voice-only, so the empty default reports video support.
        return !"2".equals(liveMode);
    }

    public boolean needRaiseHand() {
        return "1".equals(raiseHand);
    }

    public boolean hasChairman() {
        return !TextUtils.isEmpty(chairmanId);
    }

    /**
     * Compares against the member's memberId, not its mobile.
     */
    public boolean isChairman(ChatGroup member) {
        return hasChairman() && chairmanId.equals(member.memberId);
    }

    /** 直播主持人 */
    public boolean isHost(String memberId) {
        // Delegates to isLiveUserId, so the argument is matched against liveUser rather than
        // against any member's memberId.
        return isLiveUserId(memberId);
    }

    /** 举手中的成员 */
    public boolean isSpecial(String memberId) {
        // True when a member with this memberId has bizState "1", the value markMemberBiz sets.
        ChatGroup member = findByMemberId(memberId);
        return member != null && "1".equals(member.bizState);
    }

    public boolean isSpeaker(String memberId) {
        ChatGroup member = findByMemberId(memberId);
        return member != null && member.isSpeaking();
    }

    /**
     * Linear scan of a roster snapshot by memberId, where the first match wins and an empty id
     * returns null.
     */
    private ChatGroup findByMemberId(String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            return null;
        }
        for (ChatGroup member : getMembersCopy()) {
            if (memberId.equals(member.memberId)) {
                return member;
            }
        }
        return null;
    }
}

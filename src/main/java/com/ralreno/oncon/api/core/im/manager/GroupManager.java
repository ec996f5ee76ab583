/*
 * Manages the user's chat groups. It mirrors server-side group lists and membership into IMDataDB,
 * forwards group operations (create, edit, join, invite, kick, leave, dissolve, role changes) to
 * NetInterface, and reports local changes to the group listeners held by ListenerManager. The
 * central path is initGroupInfosFromServer: it announces cached groups, fetches the server list,
 * deletes local groups the server no longer lists, merges or inserts the rest, and then signals
 * that all groups were queried. Many operations touch local state only after the server returns
 * status "0" or an isSuccess result, and then fire the matching notify method. The singleton's
 * synchronized methods share a retry counter and the background sync thread.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppGroupMember;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

import unnamed.ApiResult;
import org.jxmpp.jid.impl.JidCreate;
import unnamed.NetworkUtil;

public class GroupManager extends BaseManager {

    /**
     * Lazily created singleton built under lock; getInstance is the only place it is assigned in
     * this class.
     */
    private static GroupManager instance;
    private static final Object lock = new Object();

    public static GroupManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts consecutive failed server queries while retrying. It is reset to 0 on success or
     * after the last allowed retry.
     */
    private int initGroupInfosFromServerTimes = 0;
    /**
     * Maximum number of extra attempts after a failed query, so one failing run makes at most four
     * attempts in all.
     */
    private static final int RETRY_TIMES = 3;

    /**
     * Overview-only sync: delegates with isNeedMemberDetail false, so member lists are not fetched
     * or replaced.
     */
    public synchronized void initGroupInfosFromServer(boolean bRetry) {
        initGroupInfosFromServer(bRetry, false);

    }

    /**
     * Background thread used by synGroups for the member-detail sync. It is reused while still
     * running, so overlapping requests do not start a second sync.
     */
    private Thread initThread = null;

    /**
     * 同步群组全部成员信息
     */
    public synchronized void synGroups() {

        try {
            // A new thread is created only when none exists or the previous one has finished. A
            // thread that is still running is left alone, so a second call during a sync does
            // nothing.
            if (initThread == null
                    || initThread.getState() == Thread.State.TERMINATED) {
                initThread = new Thread() {
                    public void run() {
                        initGroupInfosFromServer(false, true);
                    }
                };
                initThread.start();
            } else if (!initThread.isAlive()) {
                initThread.start();
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * 在服务器上进行群组查询
     */
    public synchronized void initGroupInfosFromServer(boolean bRetry, final boolean isNeedMemberDetail) {
        // Runs fully under this object's monitor, including the retry sleep, so other synchronized
        // calls on this manager wait until the sync and its retries end. Any exception is logged
        // and swallowed, so callers get no error signal.
        try {
            final NetInterface ni = new NetInterface();
            final java.util.ArrayList<SIXmppGroupInfo> gs = new java.util.ArrayList<SIXmppGroupInfo>();
            final IMDataDB db = IMDataDB.getInstance();
            // Cached groups are loaded first, and each is announced to listeners before the
            // network call, so listeners see local data even if the server query fails.
            java.util.ArrayList<SIXmppGroupInfo> locs = db.group_queryAll();
            if (locs == null) {
                locs = new java.util.ArrayList<SIXmppGroupInfo>();
            }
            for (SIXmppGroupInfo l : locs) {
                notifyJoinNewGroup(l);
            }

            String masterId = ConnectionManager.getInstance().getUsername();
            long current_time_millis = System.currentTimeMillis();
            NetInterface.STATUS status;
            // The member-detail query fills owners and members for every group; the plain query
            // supplies base info only. Both fill gs in place and report through a status value.
            if (isNeedMemberDetail) {
                status = ni.chatroom_all_members(masterId, gs);
            } else {
                status = ni.chatroom_query(masterId, gs);
            }

            if (status == NetInterface.STATUS.SUCCESS) {
                // Computes a time value from the server clock minus the local time spent since the
                // query began. Example: the query starts at local 1000, the server reports 5000,
                // and the local clock reads 1300 now, so delay = 5000 - (1300 - 1000) = 4700. A
                // failed or empty time call gives 0, which later skips setFreshAllGroupTime.
                ApiResult result = ni.get_server_currenttime();
                final long delay;
                if (result.isSuccess() && result.getData() != null) {
                    delay = (Long) result.getData()
                            - (System.currentTimeMillis() - current_time_millis);
                } else {
                    delay = 0;
                }
                // A success ends any retry chain, so the next failure starts counting again from
                // zero.
                initGroupInfosFromServerTimes = 0;
                // With nothing cached, the server list is bulk-inserted and announced without
                // merging. This path returns early, so it skips both refresh-time updates below.
                if (locs.size() == 0 && gs.size() > 0) {
                    db.insertGroups(gs,isNeedMemberDetail);
                    for (SIXmppGroupInfo defaultGroup : gs) {
                        notifyJoinNewGroup(defaultGroup);
                    }
                    notifyQueryAllGroups();
                    return;
                }

                // Every cached group whose id is absent from the server list is deleted locally
                // and reported as left. Matching is by groupid only, in O(locs × gs) time.
                for (SIXmppGroupInfo loc : locs) {
                    boolean cannotFind = true;
                    for (SIXmppGroupInfo g : gs) {
                        if (loc.groupid.equals(g.groupid)) {
                            cannotFind = false;
                            break;
                        }
                    }
                    if (cannotFind) {
                        db.group_deleteGroup(loc.groupid);
                        notifyLeaveGroup(loc.groupid, loc.name);
                    }
                }

                // Merges each server group into its cached copy by groupid, or inserts it when no
                // cached copy exists.
                for (SIXmppGroupInfo s : gs) {
                    boolean bExist = false;
                    for (SIXmppGroupInfo l : locs) {
                        if (!l.groupid.equals(s.groupid)) {
                            continue;
                        }
                        bExist = true;
                        // member
                        if (isNeedMemberDetail) {
                            // With member detail, the cached lists are cleared and refilled, so
                            // the server's owners and members fully replace local ones rather than
                            // adding to them.
                            l.owners.clear();
                            l.ownersO.clear();
                            l.members.clear();
                            l.membersO.clear();
                            l.owners.addAll(s.owners);
                            l.ownersO.addAll(s.ownersO);
                            l.members.addAll(s.members);
                            l.membersO.addAll(s.membersO);
                        }
                        // base info
                        if (s.thdappid.equals(StringUtils.nullToEmpty(l.thdappid))
                                && s.thdroomid.equals(StringUtils
                                .nullToEmpty(l.thdroomid))
                                && s.mspace_url.equals(StringUtils
                                .nullToEmpty(l.mspace_url))
                                && s.mspaceUrl.equals(StringUtils
                                .nullToEmpty(l.mspaceUrl))
                                && s.enterCode.equals(StringUtils
                                .nullToEmpty(l.enterCode))) {
                            // Reached when the five link fields (thdappid, thdroomid, mspace_url,
                            // mspaceUrl, enterCode) match, with null locals compared as empty.
                            // Only a name change or a roomtype change is then saved. A name change
                            // is re-announced through notifyJoinNewGroup; a roomtype-only change
                            // is saved without notification. Members refilled above are persisted
                            // only if one of these writes runs.
                            if (!s.name.equals(l.name)) {
                                l.name = s.name;
                                db.insertOrUpdateGroupBaseInfo(l, isNeedMemberDetail);
                                notifyJoinNewGroup(l);
                            } else if (!s.roomtype
                                    .equals(l.roomtype)) {
                                l.roomtype = s.roomtype;
                                db.insertOrUpdateGroupBaseInfo(l, isNeedMemberDetail);
                            }
                        } else {
                            // Any difference in the link fields copies the whole base-info set,
                            // including dep_id and the wspace fields not compared above, then
                            // saves and re-announces the group.
                            l.thdappid = s.thdappid;
                            l.thdroomid = s.thdroomid;
                            l.dep_id = s.dep_id;
                            l.wspace_url = s.wspace_url;
                            l.mspace_url = s.mspace_url;
                            l.wspaceUrl = s.wspaceUrl;
                            l.mspaceUrl = s.mspaceUrl;
                            l.name = s.name;
                            l.roomtype = s.roomtype;
                            l.enterCode = s.enterCode;
                            db.insertOrUpdateGroupBaseInfo(l, isNeedMemberDetail);
                            notifyJoinNewGroup(l);
                        }

                        // Group ids are treated as unique in the cache, so the search stops at the
                        // first match.
                        break;

                    }

                    // A server group with no cached copy is built as a new object, not stored as
                    // the server instance. Failures are caught per group, so one bad entry does
                    // not stop the rest.
                    if (!bExist) {
                        try {
                            SIXmppGroupInfo iGroupInfo = new SIXmppGroupInfo();
                            iGroupInfo.groupid = s.groupid;

                            iGroupInfo.thdappid = s.thdappid;
                            iGroupInfo.thdroomid = s.thdroomid;
                            iGroupInfo.dep_id = s.dep_id;
                            iGroupInfo.wspace_url = s.wspace_url;
                            iGroupInfo.mspace_url = s.mspace_url;
                            iGroupInfo.wspaceUrl = s.wspaceUrl;
                            iGroupInfo.mspaceUrl = s.mspaceUrl;
                            iGroupInfo.name = s.name;
                            iGroupInfo.roomtype = s.roomtype;
                            iGroupInfo.enterCode = s.enterCode;
                            if (isNeedMemberDetail) {
                                iGroupInfo.owners.clear();
                                iGroupInfo.ownersO.clear();
                                iGroupInfo.members.clear();
                                iGroupInfo.membersO.clear();
                                iGroupInfo.owners.addAll(s.owners);
                                iGroupInfo.ownersO.addAll(s.ownersO);
                                iGroupInfo.members.addAll(s.members);
                                iGroupInfo.membersO.addAll(s.membersO);
                            }
                            db.insertOrUpdateGroupBaseInfo(iGroupInfo, isNeedMemberDetail);
                            notifyJoinNewGroup(iGroupInfo);
                        } catch (Exception e) {
                            Log.error(e);
                        }
                    }
                }

                // 更新群组成员全量信息的更新时间
                if (isNeedMemberDetail) {
                    // The member-list refresh time is updated only after a member-detail sync.
                    OnconIMCore.getInstance().setFreshAllGroupMembersTime();
                }
                // Only a positive server-derived value is recorded; a failed time call (0) leaves
                // the previous refresh time unchanged.
                if (delay > 0) {
                    OnconIMCore.getInstance().setFreshAllGroupTime(delay);
                }
                notifyQueryAllGroups();
            } else {
                // Retries happen only when bRetry is set. Each retry waits 5 s and then recurses
                // through the one-argument overload, so retries always use the overview-only
                // query. Trace: failures move the counter 0→1→2→3, which gives three retries. At 3
                // the counter is reset and the chain stops. Re-entering the synchronized method on
                // the same thread is allowed because Java monitors are reentrant.
                if (bRetry) {
                    Thread.sleep(5000);// 失败每5s重试一次，重试3次后停止
                    if (initGroupInfosFromServerTimes < RETRY_TIMES) {
                        initGroupInfosFromServerTimes++;
                        initGroupInfosFromServer(bRetry);
                    } else {
                        initGroupInfosFromServerTimes = 0;
                    }
                }

            }

        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * On server status 0, the audit decision is recorded by appending "|||operateType=<type>" to
     * the text of the message identified by msgId in thread "901", and that message is saved back.
     * Any other status leaves the message unchanged.
     */
    public int group_audit(SIXmppGroupJoinInfo gJoinInfo) {
        int status = mNetInterface.group_audit(gJoinInfo);
        if (status == 0) {
            SIXmppMessage msg = IMDataDB.getInstance().queryMessageOfThreadById(
                    "901",
                    gJoinInfo.msgId);
            msg.textContent = msg.textContent + "|||"
                    + "operateType=" + gJoinInfo.operateType;
            IMDataDB.getInstance().updateMessage(
                    "901",
                    msg);
        }
        return status;
    }

    /**
     * A group counts as created only when status is "0" and the data is a non-empty string. That
     * string becomes the groupid, the creator is added as owner, and the group is stored and
     * announced. Exceptions are logged and the partial or default result is still returned.
     */
    public ApiResult group_add(SIXmppGroupInfo group) {
        ApiResult ret = new ApiResult();
        try {
            String masterId = ConnectionManager.getInstance().getUsername();
            ret = mNetInterface.group_add(
                    group,
                    mContext.getPackageName(),
                    masterId);

            if ("0".equals(ret.getStatus())
                    && ret.getData() != null && !TextUtils.isEmpty((String) ret.getData())) {

                group.groupid = (String) ret.getData();
                group.addOwner(group.creator);
                IMDataDB.getInstance().group_insertGroup(group);

                notifyJoinNewGroup(group);
            }

        } catch (Exception e) {
            Log.error(e);
        }
        return ret;
    }

    public int group_edit(SIXmppGroupInfo groupInfo) {
        return mNetInterface.group_edit(groupInfo);
    }

    public int group_join(SIXmppGroupJoinInfo gJoinInfo) {
        return mNetInterface.group_join(gJoinInfo);
    }

    /**
     * NetInterface takes the arguments in a different order from this method: slaver first, then
     * masterID, then the new nickname.
     */
    public ApiResult setNickName(String masterID, String newNickName,String slaver) {
        return mNetInterface.update_chatroom_membernickname(slaver, masterID,newNickName);
    }

    /**
     * Applies a nickname change pushed from elsewhere to the local copy only. If the group or the
     * member is not cached, nothing is saved and no listener is told.
     */
    public void setNickNameByRemote(String groupId, String masterId,String masterName) {
        try {
            SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
            if (group != null) {
                SIXmppGroupMember gMember = group.getMembers(masterId);
                if (gMember != null) {
                    gMember.memberNickname = masterName;
                    IMDataDB.getInstance().group_updMembers(group);
                    // 通知UI进行群成员名称修改
                    notifyUpdMemberNickname(groupId, masterId, masterName);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * 联网查找群组
     *
     * @param search    搜索关键字
     * @param pageSize  分页大小
     * @param pageIndex 当前页分布
     * @return 返回搜索到的群组
     */
    public java.util.List<SIXmppGroupInfo> group_search(String search, int pageSize, int pageIndex) {
        // The current login name is sent with every search; paging values are passed through
        // unchanged.
        String username = ConnectionManager.getInstance().getUsername();
        return mNetInterface.group_search(search, pageSize, pageIndex, username);
    }

    /**
     * An unknown group is created locally with just its id and subject as name, then announced. A
     * known group is renamed and reported only when the subject differs. A null subject for a
     * known group throws inside the try and is only logged.
     */
    public void updateSubject(String groupid, String p_subject) {
        try {
            SIXmppGroupInfo gi = IMDataDB.getInstance().getGroupById(groupid);
            if (gi == null) {
                SIXmppGroupInfo defaultGroup = new SIXmppGroupInfo();
                defaultGroup.groupid = groupid;
                defaultGroup.name = p_subject;
                IMDataDB.getInstance().group_insertGroup(defaultGroup);
                notifyJoinNewGroup(defaultGroup);
            } else {
                if (!p_subject.equals(gi.name)) {
                    IMDataDB.getInstance().group_setNickname(
                            groupid,
                            p_subject);
                    notifyUpdGroupName(groupid, p_subject);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Moves the user from owner to plain member in the cached group and saves it. Returns true
     * only if the user was not already in members. Listeners get the role update even when the
     * group is not cached.
     */
    public boolean setMember(String groupid, String masterId) {
        boolean rt = false;
        try {
            SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupid);
            if (group != null) {
                if (group.owners.contains(masterId)) {
                    group.removeOwner(masterId);
                }
                if (!group.members.contains(masterId)) {
                    group.addMemberOnly(masterId);
                    rt = true;
                }
                IMDataDB.getInstance().group_insertGroup(group);
            }

            notifyUpdRoleType(groupid, masterId, SIXmppGroupInfo.RoleType.TYPE_MEMBER);
        } catch (Exception e) {
            Log.error(e);
        }
        return rt;
    }

    /**
     * Reverse of setMember: adds the user to owners, removes them from members, and saves the
     * group. Returns true only if the user was newly added as owner, and always notifies.
     */
    public boolean setOwner(String groupid, String masterId) {
        boolean rt = false;
        try {
            SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupid);
            if (group != null) {
                if (!group.owners.contains(masterId)) {
                    group.addOwner(masterId);
                    rt = true;
                }
                if (group.members.contains(masterId)) {
                    group.removeMemberOnly(masterId);
                }
                IMDataDB.getInstance().group_insertGroup(group);
            }
            notifyUpdRoleType(groupid, masterId, SIXmppGroupInfo.RoleType.TYPE_OWNER);
        } catch (Exception e) {
            Log.error(e);
        }
        return rt;
    }

    /**
     * Fills a fresh group object from the network using fixed paging arguments. The filled object
     * is stored and listeners are told only on success.
     */
    public static void chatroom_members_query2(String room_id) {
        SIXmppGroupInfo gi = new SIXmppGroupInfo();
        NetInterface ni = new NetInterface();
        ApiResult result = ni.chatroom_members_query2(room_id, gi, 0, 4, "0");
        if (result.isSuccess()) {
            IMDataDB.getInstance().group_insertGroup(gi);
            notifyQueryMember(room_id);
        }
    }

    /**
     * Same as the id variant, but fills the caller's group object in place, so the caller sees the
     * fetched members even though only success triggers the store and notification.
     */
    public static void chatroom_members_query2(SIXmppGroupInfo group) {
        NetInterface ni = new NetInterface();
        ApiResult result = ni.chatroom_members_query2(group.groupid, group,
                0, 0, "0");
        if (result.isSuccess()) {
            IMDataDB.getInstance().group_insertGroup(group);
            notifyQueryMember(group.groupid);
        }
    }

    /**
     * Builds three single-element parallel lists (id, role, nickname). The current user is sent as
     * the inviting party.
     */
    public ApiResult inviteGroupMember(String groupId, String memberId, String memberNickName) {
        java.util.ArrayList<String> slaves = new java.util.ArrayList<String>();
        slaves.add(memberId);
        java.util.ArrayList<String> roles = new java.util.ArrayList<String>();
        roles.add("member");
        java.util.ArrayList<String> nicknames = new java.util.ArrayList<String>();
        nicknames.add(memberNickName);
        String slaverId = ConnectionManager.getInstance().getUsername();
        return mNetInterface.chatroom_member_add(
                groupId,
                slaverId,
                slaves,
                roles,
                nicknames);
    }

    public ApiResult inviteGroupMembers(String groupId, java.util.ArrayList<String> membersId, java.util.ArrayList<String> memberNickNames) {
        String slaverId = ConnectionManager.getInstance().getUsername();

        // One "member" role per id keeps roles aligned by index with membersId and
        // memberNickNames. The nickname list is passed as given, so it must match membersId in
        // order and size.
        java.util.ArrayList<String> roles = new java.util.ArrayList<String>();
        for (int i = 0; i < membersId.size(); i++) {
            roles.add("member");
        }
        return mNetInterface.chatroom_member_add(groupId, slaverId, membersId,
                roles, memberNickNames);
    }

    public ApiResult kickMember(String groupId, String memberId) {
        // The current user is sent as the operator removing memberId.
        String slaverId = ConnectionManager.getInstance().getUsername();
        return mNetInterface.chatroom_leave(groupId, slaverId, memberId);
    }

    public ApiResult kickMember(String groupId, List<String> memberIds) {
        String slaverId = ConnectionManager.getInstance().getUsername();
        return mNetInterface.chatroom_leave(groupId, slaverId, memberIds);
    }
    
    public ApiResult leaveGroup(String pChatId, String pSubject) {
        String slaverId = ConnectionManager.getInstance().getUsername();
        // The current user is passed as both operator and the member who leaves. On status "0"
        // only listeners are notified; no local group record is deleted here.
        ApiResult result = mNetInterface.chatroom_leave(pChatId,
                slaverId, ConnectionManager.getInstance().getUsername());
        if ("0".equals(result.getStatus())) {
            notifyLeaveGroup(pChatId, pSubject);
        }
        return result;
    }

    public ApiResult onekey_destroyGroup(String groupId, String masterId) {
        // Stays null if the network call throws, so callers may receive null.
        ApiResult s = null;
        try {
            s = mNetInterface.m1_chatroom_dissolution(groupId, masterId);
            if ("0".equals(s.getStatus())) {
                // The group is read before deletion so the leave notification can carry its name;
                // an uncached group is reported with an empty name.
                SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(groupId);
                IMDataDB.getInstance().group_deleteGroup(groupId);
                notifyLeaveGroup(groupId, g != null ? g.name : "");
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return s;
    }

    /**
     * 设置群成员角色
     */
    public int m1_chatroom_role_set(String p_chat_id,
                                    String p_jid, String p_role) {
        // The role is changed on the server first. On result 0, the local copy is updated through
        // setOwner or setMember, matched case-insensitively; any other role string changes nothing
        // locally.
        String slaverId = ConnectionManager.getInstance().getUsername();
        NetInterface ni = new NetInterface();
        int rt = ni.m1_chatroom_role_set(p_chat_id, slaverId, p_jid, p_role);
        if (rt == 0) {
            if ("owner".equalsIgnoreCase(p_role)) {
                setOwner(p_chat_id, p_jid);
            } else if ("member".equalsIgnoreCase(p_role)) {
                setMember(p_chat_id, p_jid);
            }
        }
        return rt;
    }

    /**
     * 检查身份
     */
    public String check_chatroom_role(String p_chat_id, String p_jid) {
        String role = null;
        role = mNetInterface.check_chatroom_role(p_chat_id, p_jid);
        return role;
    }


    public ApiResult groupQuery4NotFound(String p_jid) {
        // On success with a group object in the extra slot, that group is stored and announced.
        // The server result is returned either way.
        ApiResult result = mNetInterface.query_chatroom_by_roomname(p_jid);
        try {
            if (result.isSuccess()) {
                if (result.getExtraObject() instanceof SIXmppGroupInfo) {
                    SIXmppGroupInfo gi = (SIXmppGroupInfo) result.getExtraObject();
                    IMDataDB.getInstance().group_insertGroup(gi);
                    notifyJoinNewGroup(gi);
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return result;
    }

    public boolean changeGroupSubject(SIXmppGroupInfo groupInfo) {
        // Returns false without any network call when the device is offline, the chat connection
        // is down, or the group id or new name is empty.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            return false;
        }
        if (!ConnectionManager.getInstance().isConnected()) {
            return false;
        }

        if (TextUtils.isEmpty(groupInfo.groupid)) {
            return false;
        }
        if (TextUtils.isEmpty(groupInfo.name)) {
            return false;
        }

        // A result of 0 counts as success and is reported to listeners. The local database is not
        // written here.
        int ret = new NetInterface().group_update(groupInfo);
        if (ret == 0) {
            notifyUpdGroupName(groupInfo.groupid, groupInfo.name);
            return true;
        } else {
            return false;
        }
    }


    public boolean destroyGroup2(String p_chat_id) {
        try {
            // Errors from destroying the live multi-user chat are ignored, so local removal below
            // still runs when the room cannot be destroyed.
            SIChatManager chatManager = SIChatManager.getInstance();
            MultiUserChat muc = chatManager.getGroupChat(p_chat_id);
            if (muc != null) {
                muc.destroy(
                        "",
                        JidCreate
                                .entityBareFromOrNull(""));
            }
        } catch (Exception e) {
        }
        try {
            // Removes the group locally and reports it as left. Returns true once both steps
            // finish and false only if they throw.
            SIXmppGroupInfo g = IMDataDB.getInstance().getGroupById(p_chat_id);
            String name = "";
            if (g != null) {
                name = g.name;
            }
            IMDataDB.getInstance().group_deleteGroup(p_chat_id);
            notifyLeaveGroup(p_chat_id, name);

            return true;
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    // --------------------------通知部分------------------------------------//

    // 更新指定userid对应成员的群昵称
    public static void notifyUpdMemberNickname(String groupId, String userId, String nickname) {
        // Each notify method copies the listener list before iterating, so listeners registered or
        // removed during a callback do not disturb the loop. A null list sends nothing. Null
        // listeners are skipped. An exception from any listener ends the loop for the rest and is
        // silently dropped.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.updMemberNickname(groupId, userId, nickname);
                }
            } catch (Exception e) {
            }
        }
    }

    // 更新指定群的名称
    public static void notifyUpdGroupName(String groupId, String groupName) {
        // Sent by updateSubject when the stored name changes and by changeGroupSubject after a
        // successful server update.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.updGroupName(groupId, groupName);
                }
            } catch (Exception e) {
            }
        }
    }

    // 更新指定群成员的群成员身份类型
    public static void notifyUpdRoleType(String groupId, String userId, SIXmppGroupInfo.RoleType type) {
        // Sent by setMember and setOwner after every call, whether or not the group was cached.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.updRoleType(groupId, userId, type);
                }
            } catch (Exception e) {
            }
        }
    }

    // 加入到新的群组
    public static void notifyJoinNewGroup(SIXmppGroupInfo group) {
        // Fired for cached groups at the start of each sync, for new or changed groups during a
        // merge, and after create, subject or lookup inserts, so listeners may see the same group
        // many times.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.joinNewGroup(group);
                }
            } catch (Exception e) {
            }
        }
    }

    // 拉取了所有群组
    public static void notifyQueryAllGroups() {
        // Signals the end of a successful sync on both the first-insert path and the merge path.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.queryAllGroups();
                }
            } catch (Exception e) {
            }
        }
    }

    // 查询了某一个群组的所有成员
    public static void notifyQueryMember(String groupId) {
        // Fired by both chatroom_members_query2 variants after their result is stored.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.queryMember(groupId);
                }
            } catch (Exception e) {
            }
        }
    }

    // 删除了一个群成员
    public static void notifyRemoveMember(String groupId, String userId) {
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.removeMember(groupId, userId);
                }
            } catch (Exception e) {
            }
        }
    }

    // 加入了一批群成员
    public static void notifyJoinMember(String groupId, ArrayList<String> members) {
        // Listeners receive the caller's members list itself, not the copied listener list.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                StringBuffer memberids = new StringBuffer();
                for(String mem : members) {
                    memberids.append(mem);
                    memberids.append(",");
                }
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.joinMember(groupId, members);
                }
            } catch (Exception e) {
            }
        }
    }

    // 离开了该群组
    public static void notifyLeaveGroup(String groupId, String groupName) {
        // Used for server-side removals found during sync, for leave, and for both dissolve paths;
        // callers pass an empty name when the group is not cached.
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager
                .getInstance().getGroupManagerListener();
        if (listeners != null) {
            ArrayList<SIXmppGroupManagerListener> _listeners = new ArrayList<SIXmppGroupManagerListener>();
            try {
                _listeners.addAll(listeners);
                for (SIXmppGroupManagerListener listener : _listeners) {
                    if (listener != null)
                        listener.leaveGroup(groupId, groupName);
                }
            } catch (Exception e) {
            }
        }
    }

}

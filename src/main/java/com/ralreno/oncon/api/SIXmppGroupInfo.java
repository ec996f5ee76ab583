/*
 * Holds one group's record: its id, descriptive fields and two parallel forms of membership. The
 * owners and members lists hold plain ids, and ownersO and membersO hold SIXmppGroupMember objects
 * for the same people. The add, remove and parse helpers update both lists of a pair together.
 * Storage turns each object list into a comma-joined string and back, and roomtype and enterCode
 * share one stored value. Remote operations go through GroupManager, and on result code "0" the
 * local lists are changed to match.
 */
package com.ralreno.oncon.api;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResult;

public class SIXmppGroupInfo {

	public static enum RoleType{
		TYPE_OWNER, TYPE_MEMBER
	}

	/**
	 * Separates serialized members in parseMember2Str and parseOwner2Str. A member field that
	 * contains a comma would split that member into two pieces when the string is read back.
	 */
	private static final String member_split = ",";
	/*******以下是房间类型*******/
	/**
	 * group_inviterole
	 */
	public static String roomType_1 = "1";
	/**
	 * group_oauthgroup
	 */
	public static String roomType_2 = "2";
	/**
	 * group_crowdsourcing 众包组
	 */
	public static String roomType_3 = "3";
	/**
	 * group_danweigroup
	 */
	public static String roomType_4 = "4";
	/**
	 * group_zhonghu 众乎
	 */
	public static String roomType_5 = "5";
    /**
     * 第3方应用
     */
	public static String roomType_6 = "6";
    /**
     * 集团类应用，如集团会议
     */
	public static String roomType_8 = "8";

	public String groupid;
	public String name = "";
	/**
	 * The id lists and the object lists are kept in step by this class's helpers. Changing one
	 * list directly without the other makes lookups disagree, because isMember reads the id lists
	 * while getMembers reads the object lists.
	 */
	public ArrayList<String> owners;
	public ArrayList<String> members;
	public ArrayList<SIXmppGroupMember> ownersO;
	public ArrayList<SIXmppGroupMember> membersO;
	/**
	 * getCount does not read this field; it counts the owners and members lists instead.
	 */
	public int count;
	public int size;
	public String introduct;
	public String groupImage;
	public String mspaceUrl;
	public String wspaceUrl;
	public String category;
	public String roomtype;
	/**
	 * Stored together with roomtype through getRoomtype4DB and split back out by
	 * setRoomtypeFromDB.
	 */
	public String enterCode = "";
	public String mspace_url;
	public String wspace_url;
	public String dep_id;
	/**是否为保存到通讯录组中的组
	 * <br>0：否，不保存</br><br>1：是，保存</br>, 默认为1
	 */
	public String save = "1";
	
	/**
	 * 编辑者
	 */
	public String editor;

	/**
	 * 属主账号
	 */
	public String creator;
	
	public String place;
	public String geo;

	
	/**
	 * 区域  集团级时, 属主单位
	 */
	public String sys_target;

	/**
	 * 企业id 企业群时
	 */
	public String bizcode;
	/**
	 * 导航分组  企业群时
	 */
	public String biztype;

    /**
     * 第3方应用id
     */
    public String thdappid;
    /**
     * 第3方房间id
     */
    public String thdroomid;
	
	/**
	 * All four lists are created here, so the other methods can iterate them without null checks.
	 */
	public SIXmppGroupInfo() {
		owners = new ArrayList<String>();
		members = new ArrayList<String>();
		ownersO = new ArrayList<SIXmppGroupMember>();
		membersO = new ArrayList<SIXmppGroupMember>();
	}
	
	/**
	 * 随机新的群id
	 * @return
	 */
	public static String randomNewGroupid(){
		// The UUID text has its four dashes removed, which leaves 32 hex characters.
		return (UUID.randomUUID() + "").replace("-", "");
	}
	
	public SIXmppGroupInfo(String groupid, String name, ArrayList<String> owners, ArrayList<String> members) {
		// this() has to run first so the lists exist before setOwners and setMembers add to them.
		this();
		this.groupid = groupid;
		this.name = name;
		setOwners(owners);
		setMembers(members);
	}
	
	/**
	 * A null list is ignored. Unlike addOwner, there is no empty or duplicate check here. Owner
	 * objects also get UserType_Member; ownership is shown by which list holds the entry, not by
	 * userType.
	 */
	private void setOwners(ArrayList<String> owners){
		if(owners == null) return;
		this.owners.addAll(owners);
		for(String it : owners){
			SIXmppGroupMember member = new SIXmppGroupMember();
			member.userJID = it;
			member.userType = SIXmppGroupMember.UserType_Member;
			ownersO.add(member);
		}
	}
	
	private void setMembers(ArrayList<String> members){
		if(members == null) return;
		this.members.addAll(members);
		for(String it : members){
			SIXmppGroupMember member = new SIXmppGroupMember();
			member.userJID = it;
			member.userType = SIXmppGroupMember.UserType_Member;
			membersO.add(member);
		}
	}
	
	/**
	 * Empty strings pass the null check here but are rejected by addMemberOnly. For example, with
	 * owners [a] and members [b], addMember("a") changes nothing and addMember("c") makes members
	 * [b, c].
	 */
	public void addMember(String member) {
		if(member == null) return;
		boolean flag = false;
		for(String it : members){
			if(member.equals(it)) {
				flag = true;
				break;
			}
		}
		for(String it : owners){
			if(member.equals(it)) {
				flag = true;
				break;
			}
		}
		if(!flag)
			addMemberOnly(member);
	}

	/**
	 * Skips the duplicate check that addMember does, so callers must make sure the id is not
	 * already present.
	 */
	public void addMemberOnly(String member) {
		if(TextUtils.isEmpty(member)) return;
		this.members.add(member);
		SIXmppGroupMember memberO = new SIXmppGroupMember();
		memberO.userJID = member;
		memberO.userType = SIXmppGroupMember.UserType_Member;
		membersO.add(memberO);
	}

	/**
	 * There is no duplicate check, so adding the same owner twice stores it twice.
	 */
	public void addOwner(String owner) {
		if(TextUtils.isEmpty(owner)) return;
		this.owners.add(owner);
		SIXmppGroupMember memberO = new SIXmppGroupMember();
		memberO.userJID = owner;
		memberO.userType = SIXmppGroupMember.UserType_Member;
		ownersO.add(memberO);
	}

	/**
	 * 检测当前用户在该群中的角色
	 */
	public String check_chatroom_role(){
	    // Asks the server for the role of the currently logged-in user in this group.
	    return GroupManager.getInstance().check_chatroom_role(groupid, ConnectionManager.getInstance().getUsername());
	}

	/**
	 * 群主和成员合并后的列表
	 * @return
	 */
	public ArrayList<String> getAllMembers(){
		// Returns a new list with owners first and then members, so changing the result does not
		// change this group.
		ArrayList<String> membersAll = new ArrayList<String>();
		membersAll.addAll(owners);
		membersAll.addAll(members);
		return membersAll;
	}
	
	/**
	 * For example, 1 owner and 3 members give 4.
	 */
	public int getCount(){
		int ownersCount = owners == null ? 0 : owners.size();
		int membersCount = members == null ? 0 : members.size();
		return ownersCount + membersCount;
	}
	
	/**
	 * 返回该成员的userType，""  不在该群中
	 * @param member
	 * @return
	 */
	public String getMemberUserType(String member) {
		// Returns "" both for an empty argument and for an id found in neither object list.
		if(!TextUtils.isEmpty(member)){
			SIXmppGroupMember memberO = getMembers(member);
			if(memberO != null){
				return memberO.userType;
			}
		}
		return "";
	}
	
	/**
	 * 返回该成员信息
	 * @param member
	 * @return null 不在该群
	 */
	public SIXmppGroupMember getMembers(String member) {
		// Owners are searched first, so if an id appears in both lists, the owner object is
		// returned.
		if(TextUtils.isEmpty(member)) return null;
		for(SIXmppGroupMember it : ownersO){
			if(member.equals(it.userJID)){
				return it;
			}
		}
		for(SIXmppGroupMember it : membersO){
			if(member.equals(it.userJID)){
				return it;
			}
		}
		return null;
	}
	
	/**
	 * 最多取4人, 群主优先
	 */
	public ArrayList<String> getMembers4Head() {
		// For example, 1 owner and 5 members give the owner plus the first 3 members, and 5 owners
		// give only the first 4 owners.
		int index = 0;
		ArrayList<String> newMembers = new ArrayList<String>();
		for(index = 0; index < owners.size() && index < 4; index++){
			newMembers.add(owners.get(index));
		}
		int remain = 4 - newMembers.size();
		if(remain <= 0) {
			return newMembers;
		}
		for(index = 0; index < members.size() && index < remain; index++){
			newMembers.add(members.get(index));
		}
		return newMembers;
	}
	
	/**
	 * Returns "" when the current user is not in either list. Any Throwable raised during the
	 * lookup is swallowed, and "" is returned.
	 */
	public String getMyNickName() {
		String memberNickname = "";
		try{
			SIXmppGroupMember member = getMembers(ConnectionManager.getInstance().getUsername());
			if(member == null) return "";
			memberNickname = member.memberNickname;
		}
		catch (Throwable e) {
		}
		return memberNickname;
	}

	/**
	 * roomtype + "," + enterCode
	 */
	public String getRoomtype4DB() {
		// For example, roomtype "3" and enterCode "abc" give "3,abc", which setRoomtypeFromDB
		// splits back into the two fields.
		return StringUtils.safeString(roomtype) + "," + StringUtils.safeString(enterCode);
	}


    /**
	 * 创建群
	 */
	public ApiResult group_add(){
        return GroupManager.getInstance().group_add(this);
    }
	
	/**
	 * 修改群信息
	 */
	public int group_edit() {
	    return GroupManager.getInstance().group_edit(this);
	}
	
	/**
	 * 邀请加群, 成功后加入本地成员列表
	 */
	public ApiResult inviteMember(String member, String reason) {
		// The local list changes only when the server returns code "0". addMember skips an id that
		// is already present.
		ApiResult apiResult = GroupManager.getInstance().inviteGroupMember(groupid, member, reason);
		if("0".equals(apiResult.getCode())){
			addMember(member);
		}
		return apiResult;
	}
	
	/**
	 * 邀请加群
	 * @return ApiResult中的code
	 * 	<br/>值为0时邀请成功，成员列表为空时为1</br>
	 */
	public ApiResult inviteMembers(ArrayList<String> members, ArrayList<String> reasons) {
	    // A null or empty list returns code "1" without contacting the server. On code "0", every
	    // invited id goes through addMember, so existing ids are not added again.
	    ApiResult apiResult = new ApiResult();
		apiResult.setCode("1");
		if(members == null || members.size() <= 0) return apiResult;
		apiResult = GroupManager.getInstance().inviteGroupMembers(groupid, members, reasons);
		if("0".equals(apiResult.getCode())){
			for(String it : members){
				addMember(it);
			}
		}
		return apiResult;
	}
	
	/**
	 * 判断这个人是否是群组中的人物
	 * @return true:是群成员. false: 非群成员
	 */
	public boolean isMember(String member) {
		// Checks only the id lists, not the member objects.
		if (member == null) return false;
		for (String ownerStr : owners) {
			if (member.equals(ownerStr)) {
				return true;
			}
		}
		for (String memberStr : members) {
			if (member.equals(memberStr)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 从群组踢出
	 * @return ApiResult中的code
	 * 	<br/>值为0时踢出成功</br>
	 */
	public ApiResult kickMember(String member) {
		// On success the id is removed from both members and owners, whichever list held it.
		ApiResult apiResult = GroupManager.getInstance().kickMember(groupid, member);
		if("0".equals(apiResult.getCode())){
			removeMemberOnly(member);
			removeOwner(member);
		}
		return apiResult;
	}
	
	/**
	 * 从群组踢出
	 * @return ApiResult中的code
	 * 	<br/>值为0时踢出成功</br>
	 */
	public ApiResult kickMember(List<String> members) {
		ApiResult apiResult = GroupManager.getInstance().kickMember(groupid, members);
		if("0".equals(apiResult.getCode())){
			for(String it : members){
				removeMemberOnly(it);
				removeOwner(it);
			}
		}
		return apiResult;
	}

	/**
	 * 退群
	 */
	public ApiResult leave() {
	    // The local member lists are left unchanged.
	    return GroupManager.getInstance().leaveGroup(groupid, name);
	}

	/**
	 * 设置群员角色
	 */
	public int m1_chatroom_role_set(String member, String splits) {
	    return GroupManager.getInstance().m1_chatroom_role_set(groupid, member, splits);
	}
	
	/**
	 * 一键销毁群
	 */
	public ApiResult one_key_destroy(String code, String reason) {
		// groupid is not passed; the call uses only code and reason.
		return GroupManager.getInstance().onekey_destroyGroup(code, reason);
	}
	
	/**
	 * @return 要保存在数据库的字符串
	 */
	public String parseMember2Str() {
		// The counter puts a comma only between entries, so two members give "first,second" and an
		// empty list gives "".
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		for (SIXmppGroupMember it : membersO) {
			if (i > 0)
				buffer.append(member_split);
			buffer.append(it.parse2Str());
			i++;
		}
		return buffer.toString();
	}

	/**
	 * 从数据库的字符串里解析
	 * @param data
	 */
	public void parseMemberFromStr(String data) {
		// Entries are appended without clearing the lists first. Empty pieces and entries without
		// a userJID are skipped. For example, "a|1||,,b" adds a, and then adds b with the default
		// member type.
		if (TextUtils.isEmpty(data))
			return;
		String[] datas = data.split(member_split);
		for (String it : datas) {
			if (!TextUtils.isEmpty(it)) {
				SIXmppGroupMember member = new SIXmppGroupMember();
				member.parseFromStr(it);
				if(!TextUtils.isEmpty(member.userJID)){
					members.add(member.userJID);
					membersO.add(member);
				}
			}
		}
	}

	/**
	 * 从返回的组成员json里解析
	 */
	public void parseMemberlistFromJson(JSONArray memberSet) {
		// Clears all four lists first, so the JSON replaces the whole membership. Roles other than
		// "owner" and "member" are dropped. If an entry lacks "role", getString throws, the
		// exception is logged, and only the entries parsed before it remain.
		try {
			owners.clear();
			ownersO.clear();
			members.clear();
			membersO.clear();
			for (int i = 0; i < memberSet.length(); i++) {
				JSONObject b = memberSet.getJSONObject(i);
				SIXmppGroupMember member = new SIXmppGroupMember();
				member.parseFromJson(b);
				String userRole = b.getString("role");// 角色
				if (userRole.equals("owner")) {
					owners.add(member.userJID);
					ownersO.add(member);
				} else if (userRole.equals("member")) {
					members.add(member.userJID);
					membersO.add(member);
				}
			}
		} catch (Throwable e) {
			Log.error(e);
		}
	}

	/**
	 * @return 要保存在数据库的字符串
	 */
	public String parseOwner2Str() {
		// Uses the same format as parseMember2Str, built from ownersO.
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		for (SIXmppGroupMember it : ownersO) {
			if (i > 0)
				buffer.append(member_split);
			buffer.append(it.parse2Str());
			i++;
		}
		return buffer.toString();
	}

	/**
	 * 从数据库的字符串里解析
	 * @param data
	 */
	public void parseOwnerFromStr(String data) {
		// Like parseMemberFromStr, this appends to the owner lists without clearing them.
		if (TextUtils.isEmpty(data))
			return;
		String[] datas = data.split(member_split);
		for (String it : datas) {
			if (!TextUtils.isEmpty(it)) {
				SIXmppGroupMember owner = new SIXmppGroupMember();
				owner.parseFromStr(it);
				if(!TextUtils.isEmpty(owner.userJID)){
					owners.add(owner.userJID);
					ownersO.add(owner);
				}
			}
		}
	}

	/**
	 * 从群主和成员中删除该人
	 * @param member
	 */
	public void removeMember(String member) {
		// Clears the id from both roles, unlike removeOwner or removeMemberOnly alone.
		removeOwner(member);
		removeMemberOnly(member);
	}
	
	/**
	 * Only the first matching id and the first matching object are removed, so a duplicate entry
	 * would still remain.
	 */
	public void removeMemberOnly(String member) {
		if(TextUtils.isEmpty(member)) return;
		members.remove(member);
		SIXmppGroupMember remove = null;
		for(SIXmppGroupMember it : membersO){
			if(it.userJID.equals(member)){
				remove = it;
				break;
			}
		}
		if(remove != null){
			membersO.remove(remove);
		}
	}

	public void removeOwner(String member) {
		if(TextUtils.isEmpty(member)) return;
		owners.remove(member);
		SIXmppGroupMember remove = null;
		for(SIXmppGroupMember it : ownersO){
			if(it.userJID.equals(member)){
				remove = it;
				break;
			}
		}
		if(remove != null){
			ownersO.remove(remove);
		}
	}
	
	/**
	 * 设置成员组内昵称（别名）
	 * @return ApiResult
	 * getCode
	 * 值为0时设置成功
	 */
	public ApiResult setMyNickName(String memberNickname) {
		// The server is updated first. Only on code "0" does the local object change, and then the
		// whole member data is saved through IMDataDB. If the current user is in neither list,
		// nothing local changes even though the server call succeeded.
		ApiResult apiResult = GroupManager.getInstance().setNickName(groupid, ConnectionManager.getInstance().getUsername(), memberNickname);
		if("0".equals(apiResult.getCode())){
			SIXmppGroupMember member = getMembers(ConnectionManager.getInstance().getUsername());
			if(member != null){
				member.memberNickname = memberNickname;
				IMDataDB.getInstance().group_updMembers(this);
			}
		}
		return apiResult;
	}

	/**
	 * 从数据库加载时, 将roomtype中的enterCode解析出来, 单独存放
	 * 
	 * @param groupRoomtype
	 */
	public void setRoomtypeFromDB(String groupRoomtype) {
		// For example, "3,abc" gives roomtype "3" and enterCode "abc". "3" or "3," leave enterCode
		// at its previous value, because split drops the trailing empty part.
		if(TextUtils.isEmpty(groupRoomtype)) return;
		String[] datas = groupRoomtype.split(",");
		roomtype = datas[0];
		if(datas.length > 1){
			enterCode = datas[1];
		}
	}

	/**
	 * Lists only the id, name, bizcode and biztype, not the members.
	 */
	@Override
	public String toString() {
		return "SIXmppGroupInfo{" +
				"groupid='" + groupid + '\'' +
				", name='" + name + '\'' +
                ", bizcode='" + bizcode + '\'' +
                ", biztype='" + biztype + '\'' +
				'}';
	}
}

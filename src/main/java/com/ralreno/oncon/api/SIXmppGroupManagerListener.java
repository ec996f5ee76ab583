package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * Callbacks are registered through SIXmppGroupChatManager.addGroupManagerListener. joinMember
 * reports several JIDs in one call, while removeMember and leaveGroup report one JID per call.
 */
public interface SIXmppGroupManagerListener {
	
	/**
	 * 查询所有群组回调
	 */
	public void queryAllGroups();
	
	/**
	 * 新进入某一群
	 * @param group
	 */
	public void joinNewGroup(SIXmppGroupInfo group);

	/**
	 * 群成员增加
	 * @param groupid
	 * @param userJIDs
	 */
	public void joinMember(String groupid, ArrayList<String> userJIDs);
	
	/**
	 * 群成员减退
	 * @param groupid
	 * @param userJID
	 */
	public void removeMember(String groupid, String userJID);
	/**
	 * 有成员退出群
	 * @param groupid
	 */
	public void leaveGroup(String groupid, String userJID);
	
	/**
	 * 修改群名称
	 * @param groupid
	 */
	public void updGroupName(String groupid, String groupName);
	
	/**
	 * 修改成员角色，比如由一般角色修改为管理员
	 * @param groupid
	 * @param userJID
	 * @param role
	 */
	public void updRoleType(String groupid, String userJID, SIXmppGroupInfo.RoleType role);

	/**
	 * 修改成员昵称
	 * @param groupid
	 * @param userJID
	 * @param memberNickname
	 */
	public void updMemberNickname(String groupid, String userJID, String memberNickname);

	/**
	 * 加载群成员
	 * @param groupid
	 */
	public void queryMember(String groupid);
	
}

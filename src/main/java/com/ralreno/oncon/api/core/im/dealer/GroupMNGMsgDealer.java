/*
 * Handles group management notices and subject changes. The body is parsed into key/value pairs.
 * "invite" or "agree" adds members through handleJoinGroupMessage, and "kick" removes the listed
 * members or deletes the whole group when the current user is kicked. The notice is then passed to
 * handleReceivedMessage as a group message. handleJoinGroupMessage merges the local group with the
 * notice, confirms existence and membership with the server, stores it, and sends a new-group or
 * new-member notification.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

import unnamed.ApiResult;

public class GroupMNGMsgDealer extends BaseMsgDealer {

	/**
	 * 群聊成员管理
	 */
	public void handleGroupMNGMsg(Message message) {
		String body = message.getBody().trim();
		SIXmppMessage im = null; 
		boolean needNotify = false;
		im = OnconIMMessage
				.createSIXmppMessageBySmackMessage(message,SIXmppMessage.SourceType.RECEIVE_MESSAGE);
		// 2. 解析内容
		HashMap<String, String> result = OnconIMMessage.parseExtMsg(body);
		String groupid = result.get("roomJID").split("@")[0];// 群聊ID
		String yUserID = result.get("memberJID");// 被操作人
		String opt = result.get("opt");// 操作类型 invite/agree/kick
		String mUserID = result.get("userJID");// 操作人
		String thdappid= (result.containsKey("thdappid"))?result.get("thdappid"):""; // 第三方群关联应用ID
		String thdroomid=(result.containsKey("thdroomid"))?result.get("thdroomid"):""; //第三方群关联房间号
		try {
			// Several affected users arrive joined by "&&", e.g. "a&&b" gives two members.
			String members[] = yUserID.split("&&");
			// invite and agree match without regard to case, while kick must match exactly.
			if (opt.equalsIgnoreCase("invite") || opt.equalsIgnoreCase("agree")) {
				needNotify = true;
				handleJoinGroupMessage(groupid, mUserID, members,thdappid,thdroomid);
			} else if (opt.equals("kick")) {
				SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupid);
				String groupname ="";
				if (group != null) {
					groupname = group.name;
				} 
				// The group name is appended to the stored text; it is empty when the group is not
				// stored locally.
				im.textContent = im.textContent+"|||groupname="+groupname;
				for (int i = 0, size = members.length; i < size; i++) {
					String member = members[i];
					// Being kicked removes the whole local group, and only kicks of other members
					// set needNotify.
					if (member.equals(ConnectionManager.getInstance().getUsername())) {
						GroupManager.notifyLeaveGroup(groupid, groupname);
						IMDataDB.getInstance().group_deleteGroup(groupid);
					} else {
						needNotify = true;
						GroupManager.notifyRemoveMember(groupid, member);
						IMDataDB.getInstance().group_kickMember(groupid, member);
					}
				}
			}

		} catch (Exception e) {
			Log.error(e);
		}
		// This runs for every opt value, and also after an exception inside the try block.
		handleReceivedMessage(groupid,groupid, im, message, needNotify, SIXmppThreadInfo.Type.GROUP,true);
	}

	public void handleGroupSubjectMsg(Message message) {
		GroupManager.getInstance().updateSubject(message.getFrom().toString().split("@")[0], message.getSubject());
	}

	/**
	 * Returns false when the server reports code "2" or the member query succeeds without listing
	 * the current user; otherwise the group is stored and true is returned.
	 */
	public boolean handleJoinGroupMessage(String groupid, String mUserID, String[] members,String thdappid,String thdroomid) {

		boolean isExists = false;
		SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupid);

		if (group == null) {
			group = new SIXmppGroupInfo();
			group.groupid = groupid;
		} else {
			isExists = true;
		}
		//---判断操作人是不是自己-----
		if(ConnectionManager.getInstance().getUsername().equalsIgnoreCase(mUserID)){
			if(!group.owners.contains(mUserID)){
				group.addOwner(mUserID);
			}
		}else{
			group.addMember(ConnectionManager.getInstance().getUsername());
		}
		//只要thdappid或者thdroomid有变化，就认为是新群，否则刷新该群信息。
		boolean hasChanged=false;//thdappid和thdroomid是否发生了改变
		if(!thdappid.equals(group.thdappid)){
			group.thdappid=thdappid;
			hasChanged=true;
		}
		if(!thdroomid.equals(group.thdroomid)){
			group.thdroomid=thdroomid;
			hasChanged=true;
		}
		
		// names keeps just the members from this notice for the join-member notification.
		ArrayList<String> names = new ArrayList<String>();
		if (members != null && members.length > 0) {
			for (int i = 0; i < members.length; i++) {
				group.addMember(members[i]);
				names.add(members[i]);
			}
		}

		
		//查询群信息
		ApiResult result = new NetInterface().query_chatroom_by_roomname(group.groupid);
		if ("2".equals(result.getCode())) {// 服务端不存在该群
			return false;
		}
		//查询群成员
		result = new NetInterface().chatroom_members_query2(group.groupid, group, 0, 0, "0");
		if (result.isSuccess()) {
			if (!group.isMember(ConnectionManager.getInstance().getUsername()))
				return false;
		}
		
		// Existing groups are written again here, so the merged members and the third-party fields
		// are saved.
		IMDataDB.getInstance().group_insertGroup(group);
		
		// A change in either third-party field, or a group not stored before, is announced as a
		// new group; otherwise only the added members are announced.
		if (hasChanged) {//发生了改变，认为是新群
			GroupManager.notifyJoinNewGroup(group);
		} else { // 原来有群这个东西
			if (isExists) {
				GroupManager.notifyJoinMember(group.groupid, names);
			} else {// 新群
				GroupManager.notifyJoinNewGroup(group);
			}
		}
		return true;
	}
}

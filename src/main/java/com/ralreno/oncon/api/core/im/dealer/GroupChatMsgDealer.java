/*
 * Processes incoming group chat stanzas. Each stanza is turned into a message object. Offline
 * messages are first checked by canDealOffline, and messages the current user sent and got echoed
 * back go through a repeal, duplicate or arrival path. Server feedback marker bodies and messages
 * already stored are dropped, and the rest go to handleMessage. canDealOffline compares the
 * message time with the stored refresh times. For older messages it relies only on the local group
 * table; otherwise it asks the server for the time, the group and the membership, then syncs the
 * local group and its refresh time.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import org.jivesoftware.smack.packet.Message;

import unnamed.ApiResult;

public class GroupChatMsgDealer extends ChatMsgDealer {
	/**
	 * Example: with a refresh time of 1000, a message at 900 is decided only by whether the group
	 * is stored locally, while one at 1200 takes the server path; a message time of 0 always takes
	 * the server path.
	 */
	private boolean canDealOffline(String groupid, SIXmppMessage im) {
		long freshTime = OnconIMCore.getInstance().getFreshAllGroupTime();
		long groupFreshTime = OnconIMCore.getInstance().getFreshGroupTime(groupid);
		if ((freshTime > 0 && im.time > 0 && im.time < freshTime)
				|| (groupFreshTime > 0 && im.time > 0 && im.time < groupFreshTime)) {
			// 发送时间 < 刷新全部群组时间 或 刷新单个群组时间
			//1, 本地无该群组
			if (IMDataDB.getInstance().getGroupById(groupid) == null) {
				Log.print("GroupChatMsgDealer.handleGroupMessage." + "离线消息[" + im.id + "]," + " 发送时间[" + im.time + "] < 刷新全部群组时间["
						+ freshTime + "]" + " 或 刷新单个群组时间[" + groupFreshTime + "]," + " 群组[" + groupid + "]不存在," + " 不入库该消息");
				return false;
			} else {//本地有群组
				return true;
			}
		}
		
		// If the server time call fails, this stays 0 and the refresh time below is left
		// unchanged.
		long grouptime = 0;//群组的刷新时间
		{//取服务器当前时间
			long time = 0;
			ApiResult r = new NetInterface().get_server_currenttime();
			if (r.isSuccess() && r.getData() != null) {
				time = (Long) r.getData();
			}
			grouptime = time;
		}
		
		// 查询群组是否存在，以及我是否是群成员
		{
			// 查询群信息
			boolean isExit = true;
			String reason = "]在服务端不存在";
			SIXmppGroupInfo group = null;
			// Code "2" is treated as the group not existing on the server; if the member query
			// itself fails, isExit stays true.
			ApiResult result = new NetInterface().query_chatroom_by_roomname(groupid);
			if ("2".equals(result.getCode())) {
				isExit = false;
			} else {// 查询群成员
				// The member query fills this object, which is what gets inserted locally if the
				// group is missing.
				group = new SIXmppGroupInfo();
				group.groupid = groupid;
				result = new NetInterface().chatroom_members_query2(groupid, group, 0, 0, "0");
				if (result.isSuccess()) {
					if (!group.isMember(ConnectionManager.getInstance().getUsername())) {
						isExit = false;
						reason = "]在服务端我不是群成员";
					}
				}
			}
			
			if (isExit) {
				StringBuffer log = new StringBuffer("GroupChatMsgDealer.handleGroupMessage." + "离线消息[" + im.id + "],"
						+ " 群组[" + groupid + "]在服务端存在");
				//1, 本地无群组
				if (IMDataDB.getInstance().getGroupById(groupid) == null) {
					//1.1, 入库
					log.append(", 入库");
					IMDataDB.getInstance().group_insertGroup(group);
					GroupManager.notifyJoinNewGroup(group);
				}
				//2, 更新群组刷新时间
				if (grouptime > 0) {
					// Storing the refresh time lets later offline messages older than it skip
					// these server calls through the first branch.
					OnconIMCore.getInstance().setFreshGroupTime(groupid,grouptime);
				}
				log.append(", 继续处理该消息");
				Log.print(log.toString());
				return true;
			} else { //服务端无该群组，或我不是群成员
				StringBuffer log = new StringBuffer("GroupChatMsgDealer.handleGroupMessage." + "离线消息[" + im.id + "]," + " 群组["
						+ groupid + reason);
				//1, 本地有群组
				if (IMDataDB.getInstance().getGroupById(groupid) != null) {
					//1.1, 删除群组
					log.append(", 删除数据库");
					GroupManager.getInstance().destroyGroup2(groupid);
				}
				//2, 更新群组刷新时间
				if (grouptime > 0) {
					OnconIMCore.getInstance().setFreshGroupTime(groupid,grouptime);
				}
				log.append(", 不入库该消息");
				Log.print(log.toString());
				
				return false;
			}
		}
	}
	
	/**
	 * 处理群聊消息
	 */
	public void handleGroupMessage(Message message) {
		
		String myuid = ConnectionManager.getInstance().getUsername();
		String groupid = message.getFrom().toString().split("@")[0];
		
		if (message.getType() == Message.Type.groupchat) {// 群聊

			// 1，生成消息对象
			SIXmppMessage im = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SIXmppMessage.SourceType.RECEIVE_MESSAGE, true);
			// A stanza that cannot be parsed is only acknowledged back to the server.
			if (im == null) {// 错误消息构成，返回错误信息，给服务器
				sendFeedbackMessage(message);
				return;
			}
			//离线消息处理
			if (im.isOffline() || im.isLastOffline()) {
				if(!this.canDealOffline(groupid, im)){//不能处理
					sendFeedbackMessage(message);
					return;
				}
			}
			im.threadId = groupid;
			
			// A message from the current user is the server echoing back something this client
			// sent.
			if (im.from.equals(myuid)) {
				// 1.发送消息撤销
				boolean b = MsgSender.getInstance().repealMessageHashMap.containsKey(message.getStanzaId());
				if (b) {
					// 1.修改数据库
					MsgSender.getInstance().repealSuccess(groupid, message);
					// 发送已阅
					sendReadMessage(groupid, im.id, true);
					return;
				}
				
				// 2. 判断消息是否已存在本地库
				if (IMDataDB.getInstance().queryMessageOfThreadById(groupid, im.id) != null) {// 已存在
					// 修改数据库中保存的消息发送时间
					long time = OnconIMMessage.getMessageSendTime(message);
					// A send time of 0 means none could be read, so the stored time is kept.
					if (time != 0) {
						im.time = time;
						IMDataDB.getInstance().updateMessageSendTime(groupid, message.getStanzaId(), im.time);
					}
					// 发送已阅
					sendReadMessage(groupid, im.id, true);
					
					arrivedSuccess(groupid, message);// 到达成功
					
					return;
				}

				// 3.处理消息
				im.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
				im.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
				
				handleMessage(message, im, true, false);
				sendReadMessage(groupid, im.id, true);
			}

			
			// Bodies equal to either marker string are server feedback, not chat content.
			String body = OnconIMMessage.getMsgBody(message);
			if (body.trim().equals("server_feedback_msg@@@ralreno-oncon@@@v1.0"))
				return;
			if (body.trim().equals("server_feedback_client_msg@@@ralreno-oncon@@@v1.0"))
				return;

			// 可能存在数据重复的问题,数据库中存在同样id,的消息不处理，只发送消息读取成功的回执.
			if (IMDataDB.getInstance().queryMessageOfThreadById(groupid, im.id) != null) {
				sendFeedbackMessage(message);
				return;
			}
			handleMessage(message, im, true, true);
		}
	}
}

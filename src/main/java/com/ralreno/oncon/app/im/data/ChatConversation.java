package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.group.announce.GroupAnnounce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AiTextMessage;
import unnamed.MessageParser;

/**
 * Summary of one chat session. Index 0 of messages is treated as the latest message, and
 * mergeMessage only ever updates that head entry.
 */
public class ChatConversation implements Serializable {
	private static final long serialVersionUID = -5933087493734942583L;
	private String sessionId = "";  //会话ID
	private String displayName = ""; //显示名称
	private List<SIXmppMessage> messages = Collections.synchronizedList(new ArrayList<SIXmppMessage>()); //消息历史
	private int unreadCount; //未读消息数量
	public AtomicInteger badgeCount = new AtomicInteger(0);
	public AtomicInteger retryCount = new AtomicInteger(0);
	public AtomicBoolean loading = new AtomicBoolean(false);
	public GroupAnnounce announcement = null; //群公告
	private ChatType chatType = ChatType.P2P; //会话类型
	
	public AtomicBoolean atFlag = new AtomicBoolean(false); //有人@我
	private int intercomCount; //对讲人数
	private ArrayList<String> intercomMembers = new ArrayList<String>(); //对讲成员
	private String text = ""; //会话附加文本，多个标记以","分隔
	
	private ArrayList<String> memberIds = new ArrayList<String>();
	private List<String> readIds = new ArrayList<String>();
	
	/**
	 * The given list replaces the synchronized list created by the field initializer.
	 */
	public ChatConversation(String sessionId, String displayName, ArrayList<SIXmppMessage> messages, ChatType chatType) {
		this.sessionId = sessionId;
		this.displayName = displayName;
		this.messages = messages;
		this.chatType = chatType;
	}
	
	public void markRead(String linkId){
		if (!TextUtils.isEmpty(linkId)) {
			readIds.add(linkId);
		}
	}

	public String getSessionId(){
		return sessionId;
	}
	
	public int getUnreadCount(){
		return unreadCount;
	}
	
	public ArrayList<String> getMemberIds() {
		return memberIds;
	}
	
	/**
	 * Returns 0 for a null or empty history, and on any error.
	 */
	public long getLatestTime(){
		try{
			if (this.messages != null && this.messages.size() > 0) {
				return this.messages.get(0).time; 
			} else {
				return 0;
			}
		} catch (Exception ex){
			return 0;
		}
	}
	
	public SIXmppMessage getLatestMessage(){
		return messages.size() > 0 ? messages.get(0) : null;
	}
	
	public List<SIXmppMessage> getMessages(){
		return messages;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	public ChatType getChatType(){
		return this.chatType;
	}
	
	public boolean isRead(String linkId) {
		if (!TextUtils.isEmpty(linkId)) {
			return readIds.contains(linkId);
		}
		return false;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setMemberIds(ArrayList<String> memberIds) {
		this.memberIds = memberIds;
	}
	
	/**
	 * A message with replaceMsgId edits the head's text only when it targets the head's id. Any
	 * other message must be no older than the head to replace it. A same-id message replaces the
	 * head only when its status moves forward.
	 */
	public synchronized void mergeMessage(SIXmppMessage message) {
		if (message == null) {
			return;
		}
		// A replacement arriving for an empty history is dropped.
		if (messages.size() == 0) {
			if (TextUtils.isEmpty(message.replaceMsgId)) {
				messages.add(message);
			}
		} else {
			SIXmppMessage history = messages.get(0);
			
			if (TextUtils.isEmpty(message.replaceMsgId)) {
				if (history.time <= message.time) {
					if (history.id == message.id) { //同一条消息
						if (history.status == SIXmppMessage.SendStatus.STATUS_DRAFT) { //草稿
							if (message.status == SIXmppMessage.SendStatus.STATUS_SENT
									|| message.status == SIXmppMessage.SendStatus.STATUS_ARRIVED
									|| message.status == SIXmppMessage.SendStatus.STATUS_READED
									|| message.status == SIXmppMessage.SendStatus.STATUS_ERROR) {
								messages.set(0, message);
							}
						} else if (history.status == SIXmppMessage.SendStatus.STATUS_ERROR) { //发送失败
							if (message.status == SIXmppMessage.SendStatus.STATUS_SENT
									|| message.status == SIXmppMessage.SendStatus.STATUS_ARRIVED
									|| message.status == SIXmppMessage.SendStatus.STATUS_READED) {
								messages.set(0, message);
							}
						} else if (history.status == SIXmppMessage.SendStatus.STATUS_NULL
								&& message.status != SIXmppMessage.SendStatus.STATUS_NULL) {
							messages.set(0, message);
						} else if (message.status.ordinal() > history.status.ordinal()) {
							messages.set(0, message);
						} else if (history.contentType == SIXmppMessage.ContentType.Type_213) { //AI问答情况特殊
							AiTextMessage historyMessage = (AiTextMessage) MessageParser.parse(history);
							AiTextMessage newMessage = (AiTextMessage) MessageParser.parse(message);
							if (TextUtils.equals(newMessage.msgId, historyMessage.msgId) && newMessage.sequence > historyMessage.sequence) {
								messages.set(0, message);
							}
						}
					} else { //两条不同的消息
						if (message.contentType == SIXmppMessage.ContentType.Type_213) { //AI会话
							AiTextMessage newMessage = (AiTextMessage) MessageParser.parse(message);
							// Sequence 0 starts a new AI answer and always replaces the head.
							// Later sequences replace it only under the rule below.
							if (newMessage.sequence == 0) {
								messages.set(0, message);
							} else if (history.contentType == SIXmppMessage.ContentType.Type_213){ //当前状态消息
								//正在处理情况，推送就算是状态新，但是没有其他辅助字段，直接更新会导致翻译文本，选项为空等一系列问题，更新消息必须携带消息唯一ID和sequence
								AiTextMessage historyMessage = (AiTextMessage) MessageParser.parse(history);
					            if (TextUtils.equals(newMessage.msgId, historyMessage.msgId) && newMessage.sequence > historyMessage.sequence) {
									messages.set(0, message);
								}
							}
						} else {
							messages.set(0, message);
						}
						
					}
				}
				
			} else {
				if (TextUtils.equals(message.replaceMsgId, history.id)) {
					history.textContent = message.textContent;
					history.deTextContent = message.deTextContent;
					// For Type_212 the head also takes the replacement's time, which moves it in
					// time ordering.
					if (SIXmppMessage.ContentType.Type_212 == history.contentType) {
						history.time = message.time;
					}
				}
			}
		}
	}

	public int getIntercomCount() {
		return intercomCount;
	}

	public void setIntercomCount(int intercomCount) {
		this.intercomCount = intercomCount;
	}

	public ArrayList<String> getIntercomMembers() {
		return intercomMembers;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean hasFlag(String flag) {
		return !TextUtils.isEmpty(flag) && text != null && java.util.Arrays.asList(text.split(",")).contains(flag);
	}

	public void setMessages(ArrayList<SIXmppMessage> messages) {
		this.messages = messages;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public enum ChatType{
		P2P,
		GROUP,
		BATCH,
		CUSTOMER,
		DEPARTMENT
	}
}

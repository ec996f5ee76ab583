/*
 * Keeps one process-wide IMDataDBHelper for the logged-in user and forwards nearly every call to
 * it unchanged. init opens the store, helperFor hands out a store for any user without replacing
 * the current one, and close releases it. The forwarding methods read helper with no null check,
 * so init or helperFor must have run, and close not since, before any of them is called. A few
 * query methods add the stored login name as the owner argument, so callers of those do not pass
 * it.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import java.util.ArrayList;
import java.util.List;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's message store: one IMDataDBHelper, opened by init for the login name and
 * dropped by close. Methods that take the owner's name in IMDataDBHelper get it from here.
 */
public class IMDataDB {

	/**
	 * Eager singleton built at class load; every caller shares the one helper and username below.
	 */
	private static final IMDataDB instance = new IMDataDB();

	private IMDataDBHelper helper;
	/**
	 * Login name of the open helper; it stays set after close, but init only compares it while
	 * helper is non-null.
	 */
	private String myUsername;

	/**
	 * The returned object never changes, but the helper inside it is replaced by init and cleared
	 * by close.
	 */
	public static IMDataDB getInstance() {
		return instance;
	}

	/** Opens the store of this user; the open store is kept when the user is the same. */
	public synchronized void init(Context context, String username) {
		// TextUtils.equals treats two nulls as equal, so a repeated init for the same user, a null
		// name included, keeps the open store.
		if (helper != null && TextUtils.equals(myUsername, username)) {
			return;
		}
		// Closing first releases the previous user's store before the field is overwritten;
		// without it the old helper would stay open and unreachable.
		close();
		myUsername = username;
		helper = new IMDataDBHelper(context, username);
	}

	/**
	 * The store of username: the open one when it is that user's (opening it when none is open),
	 * otherwise a store of its own, so the current user's store is not switched.
	 */
	public synchronized IMDataDBHelper helperFor(Context context, String username) {
		// With no store open the requested user becomes the current user, so the check below then
		// returns that same helper.
		if (helper == null) {
			init(context, username);
		}
		// For another user a fresh IMDataDBHelper is built on every call and not kept here, so
		// close() never closes it; the caller holds it.
		return TextUtils.equals(myUsername, username) ? helper : new IMDataDBHelper(context, username);
	}

	public synchronized void close() {
		if (helper != null) {
			helper.close();
			// Clearing helper makes a later init for the same user reopen the store instead of
			// returning early.
			helper = null;
		}
	}

	/**
	 * The owner argument is the stored login name, not a caller value.
	 */
	public SIXmppMessage queryMessageOfThreadById(String threadId, String packetId) {
		return helper.queryMessageOfThreadById(threadId, packetId, myUsername);
	}

	public SIXmppGroupInfo getGroupById(String onconid) {
		return helper.getGroupById(onconid);
	}

	public void updateMessage(String username, SIXmppMessage message) {
		helper.updateMessage(username, message);
	}

	public int group_insertGroup(final SIXmppGroupInfo groupInfo) {
		return helper.group_insertGroup(groupInfo);
	}

	public boolean insertMessage(String username, String nickname, SIXmppMessage message, SIXmppThreadInfo.Type type) {
		return helper.insertMessage(username, nickname, message, type);
	}

	public ArrayList<SIXmppMessage> updateSendMsgReaded(String username) {
		return helper.updateSendMsgReaded(username);
	}

	public List<SIXmppMessage> updateSendMsgReaded(String username, String maxTime) {
		return helper.updateSendMsgReaded(username, maxTime);
	}

	public void group_deleteGroup(String groupId) {
		helper.group_deleteGroup(groupId);
	}

	public void insertOrUpdateGroupBaseInfo(SIXmppGroupInfo groupInfo, boolean withMembers) {
		helper.insertOrUpdateGroupBaseInfo(groupInfo, withMembers);
	}

	public ArrayList<SIXmppThreadInfo> queryAllThreads() {
		return helper.queryAllThreads();
	}

	public void updateMessageStatusError(String username, String packetId) {
		helper.updateMessageStatusError(username, packetId);
	}

	public void updateMessageContent(String username, String packetId, String msgContent) {
		helper.updateMessageContent(username, packetId, msgContent);
	}

	public void updateMessageUrgeStatus(String username, String packetId, SIXmppMessage.UrgeStatus status) {
		helper.updateMessageUrgeStatus(username, packetId, status);
	}

	public SIXmppMessage repealMessage(String username, String pktid, long repealtime) {
		return helper.repealMessage(username, pktid, repealtime);
	}

	public void updateMessageStatusSended(String username, String packetId) {
		helper.updateMessageStatusSended(username, packetId);
	}

	public void updateMessageSendTime(String username, String packetId, long time) {
		helper.updateMessageSendTime(username, packetId, time);
	}

	/**
	 * The myUsername parameter hides the field, so the caller's value, not the stored login name,
	 * reaches the helper.
	 */
	public ArrayList<SIXmppMessage> qryMsgByWord(String username, SIXmppThreadInfo.Type chatType, String myUsername,
			String keyword, List<String> fromusers, String startdate, String enddate) {
		return helper.qryMsgByWord(username, chatType, myUsername, keyword, fromusers, startdate, enddate);
	}

	public ArrayList<SIXmppMessage> updateRecvMsgView(String username) {
		return helper.updateRecvMsgView(username);
	}

	public ArrayList<SIXmppMessage> updateRecvMsgView(String username, String maxTime) {
		return helper.updateRecvMsgView(username, maxTime);
	}

	public ArrayList<SIXmppGroupInfo> group_queryAll() {
		return helper.group_queryAll();
	}

	public void group_updMembers(final SIXmppGroupInfo groupInfo) {
		helper.group_updMembers(groupInfo);
	}

	public void clearSendingMsg() {
		helper.clearSendingMsg();
	}

	public void updateMessageStatusReaded(String username, String packetId) {
		helper.updateMessageStatusReaded(username, packetId);
	}

	public void updateMessageStatusArrived(String username, String packetId) {
		helper.updateMessageStatusArrived(username, packetId);
	}

	public void updNewMsgCount(String threadid, int count) {
		helper.updNewMsgCount(threadid, count);
	}

	public int updNewMsgCount(String threadid) {
		return helper.updNewMsgCount(threadid);
	}

	/** true when the group row was updated */
	public boolean groupSetMoreAttributes(String groupId, String type, String mmsgTone) {
		return helper.groupSetMoreAttributes(groupId, type, mmsgTone) > 0;
	}

	public boolean p2p_setAttributes(String threadId, String type, String mmsgTone) {
		return helper.p2p_setAttributes(threadId, type, mmsgTone) == 0;
	}

	/**
	 * limit goes through unchanged; the owner comes from the stored login name.
	 */
	public ArrayList<SIXmppMessage> queryAllMessageOfThread(String username, int limit) {
		return helper.queryAllMessageOfThread(username, limit, myUsername);
	}

	public int queryMsgCount(String threadId) {
		return helper.queryMsgCount(threadId);
	}

	public int queryMsgCount(String username, String packetId) {
		return helper.queryMsgCount(username, packetId);
	}

	public void updateMessageClicked(String username, String packetId) {
		helper.updateMessageClicked(username, packetId);
	}

	public List<ChatNodisturb> findChatNodisturb() {
		return helper.findChatNodisturb();
	}

	public List<ChatTop> findChatTop() {
		return helper.findChatTop();
	}

	public void setChatNodisturb(List<ChatNodisturb> list) {
		helper.setChatNodisturb(list);
	}

	public void setChatNodisturb(ChatNodisturb c) {
		helper.setChatNodisturb(c);
	}

	public void setChatTop(List<ChatTop> list) {
		helper.setChatTop(list);
	}

	public void setChatTop(ChatTop top) {
		helper.setChatTop(top);
	}

	public List<SIXmppMessage> updateSendMsgArrived(String username, String maxTime) {
		return helper.updateSendMsgArrived(username, maxTime);
	}

	public void updateMessageReadids(String username, String packetId, String read_ids) {
		helper.updateMessageReadids(username, packetId, read_ids);
	}

	public void insertGroups(List<SIXmppGroupInfo> groupList, boolean withMembers) {
		helper.insertGroups(groupList, withMembers);
	}

	public int group_setNickname(String groupId, String nickname) {
		return helper.group_setNickname(groupId, nickname);
	}

	public int updateMessageUserFriendAuth(String userName, SIXmppMessage msg) {
		return helper.updateMessageUserFriendAuth(userName, msg);
	}

	public void group_kickMember(String groupId, String memberId) {
		helper.group_kickMember(groupId, memberId);
	}

	public void updateMessageStatusUnReaded(String username, SIXmppMessage message, SIXmppThreadInfo.Type type) {
		helper.updateMessageStatusUnReaded(username, message, type);
	}

	/**
	 * This and the two lookups below take only a thread id and add the stored login name as owner.
	 */
	public String getFirstMsgById(String threadId) {
		return helper.getFirstMsgById(threadId, myUsername);
	}

	public String getFirst212MsgById(String threadId) {
		return helper.getFirst212MsgById(threadId, myUsername);
	}

	public SIXmppMessage getLatestMsgById(String threadId) {
		return helper.getLatestMsgById(threadId, myUsername);
	}

	/**
	 * As in qryMsgByWord, the myUsername parameter hides the field and is what the helper
	 * receives.
	 */
	public List<SIXmppMessage> queryAtMsgOfThread(String username, String myUsername, long time, SIXmppMessage.SourceType sourceType) {
		return helper.queryAtMsgOfThread(username, myUsername, time, sourceType);
	}
}

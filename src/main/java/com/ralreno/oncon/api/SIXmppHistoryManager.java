/*
 * Reads and writes one user's local messages and groups through the IMDataDBHelper chosen once in
 * the constructor. Most queries that return messages also pass the stored username to the helper,
 * while updates and deletes use only the thread or message id. getUsernames is the one method with
 * logic of its own: it loads every thread and takes a page from it in memory.
 */
package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.IMDataDBHelper;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;

import java.util.ArrayList;

/**
 * 本地历史：the message store of one user, the current user's store when it is theirs (see
 * IMDataDB.helperFor).
 */
public class SIXmppHistoryManager {

	private final String username;
	/**
	 * The helper is chosen once per username, so working with a different user needs a new
	 * manager.
	 */
	private final IMDataDBHelper db;

	public SIXmppHistoryManager(Context context, String username) {
		this.username = username;
		db = IMDataDB.getInstance().helperFor(context, username);
	}

	public boolean addMessage(String threadId, String nickname, SIXmppMessage message, SIXmppThreadInfo.Type type) {
		return db.insertMessage(threadId, nickname, message, type);
	}

	public SIXmppMessage getMessageById(String threadId, String messageId) {
		return db.queryMessageOfThreadById(threadId, messageId, username);
	}

	public SIXmppMessage getLatestMsgById(String threadId) {
		return db.getLatestMsgById(threadId, username);
	}

	/** page counts from 0; sort is the SQL order of the time column ("asc"/"desc"). */
	public ArrayList<SIXmppMessage> getMsgByLimit(String threadId, int page, int limit, String sort) {
		return db.queryMsgByLimit(threadId, username, page, limit, sort);
	}

	public int getMsgCount(String threadId) {
		return db.queryMsgCount(threadId);
	}

	public ArrayList<SIXmppMessage> queryAllImageMsgOfThread(String threadId) {
		return db.queryAllImageMsgOfThread(threadId, username);
	}

	public ArrayList<SIXmppMessage> queryAllUnreadLuckyPacketMsgOfThread(String threadId) {
		return db.queryAllUnreadLuckyPacketMsgOfThread(threadId, username);
	}

	public void updateMessageThumbnailPath(String threadId, String messageId, String path) {
		db.updateMessageThumbnailPath(threadId, messageId, path);
	}

	public void updateAtStatus(String threadId, int atStatus) {
		db.updateThreadAtStatus(threadId, atStatus);
	}

	public void deleteMessageById(String threadId, String messageId) {
		db.deleteMessage(threadId, messageId);
	}

	/** 删除会话及其全部消息 */
	public void deleteAllMessageByUsername(String threadId) {
		db.deleteThread(threadId);
	}

	public void deleteAllMessage() {
		db.deleteAllThreads();
	}

	public void deleteAllThreadsExceptMsgs() {
		db.deleteAllThreadsExceptMsgs();
	}

	public ArrayList<String> deleteAllThreadsMessageByTime(String endTime) {
		return db.deleteAllThreadsMessageByTime(endTime);
	}

	/** count -1 takes every thread from start on. */
	public ArrayList<SIXmppThreadInfo> getUsernames(int start, int count) {
		ArrayList<SIXmppThreadInfo> all = db.queryAllThreads();
		// A null thread list, or a start at or past the end, gives an empty list. start must not
		// be negative, because subList throws for that.
		if (all == null || start >= all.size()) {
			return new ArrayList<SIXmppThreadInfo>();
		}
		// With 10 threads, start 4 and count 3 give indexes 4 to 6. Count -1 gives 4 to 9, and
		// count 20 also stops at 9.
		int end = count < 0 ? all.size() : Math.min(all.size(), start + count);
		// The page is copied into a new list, so the caller gets its own list and not a view
		// backed by the helper's list.
		return new ArrayList<SIXmppThreadInfo>(all.subList(start, end));
	}

	public SIXmppGroupInfo getGroupById(String groupId) {
		return db.getGroupById(groupId);
	}

	public ArrayList<SIXmppGroupInfo> getAllGroupInfos() {
		return db.group_queryAll();
	}

	public ArrayList<SIXmppGroupInfo> getContactGroup() {
		return db.getContactGroup();
	}

	public void insertGroupInfo(ExtendedGroupInfo group) {
		db.group_insertGroup(group);
	}
}

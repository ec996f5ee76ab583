/*
 * Gives the app one object for working with the IM core. Creating it initialises the OnconIMCore
 * singleton with the context, so it must exist before any login or heartbeat call. Listener
 * registration and message operations pass straight through to the ListenerManager, MsgManager and
 * MsgSender singletons. As a result, the listeners live in shared state and every connection
 * object sees them. Each connection has its own chat managers, which cache chat objects per user
 * or per group.
 */
package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import java.util.ArrayList;

/**
 * The application's handle on the IM core: creating it initialises OnconIMCore; it logs in and
 * out, keeps the listeners in ListenerManager, and hands out the chat managers.
 */
public class SIXmppConnection {

	/**
	 * The manager is created with the connection and never replaced, so repeated getChatManager
	 * calls share one cache of chat objects.
	 */
	private final SIXmppChatManager chatManager = new SIXmppChatManager();
	private final SIXmppGroupChatManager groupChatManager = new SIXmppGroupChatManager();

	public SIXmppConnection(Context context) {
		// Each new connection calls init again on the same core singleton.
		OnconIMCore.getInstance().init(context);
	}

	public void login(SIXmppAccout account, IMLoginListener listener) {
		OnconIMCore.getInstance().login(account, listener);
	}

	/** 检查连接，必要时重连 */
	public void wakeupHeartBeat(SIXmppAccout account, boolean switchNetwork, boolean onlyDealPushMsg) {
		OnconIMCore.getInstance().startHeartBeat(account, switchNetwork, onlyDealPushMsg);
	}

	/**
	 * @param withThirdIm    also clear the vendor push registration
	 * @param logoutThirdIm  unregister the vendor push token
	 * @param withMq         keep the listeners for a later login
	 */
	public void logout(boolean withThirdIm, boolean logoutThirdIm, boolean withMq) {
		// From here, the fourth argument of the core's logout is always null.
		OnconIMCore.getInstance().logout(withThirdIm, logoutThirdIm, withMq, null);
	}

	public SIXmppChatManager getChatManager() {
		return chatManager;
	}

	public SIXmppGroupChatManager getGroupChatManager() {
		return groupChatManager;
	}

	public void addConnectionListener(SIXmppConnectionListener l) {
		ListenerManager.getInstance().addConnectionListener(l);
	}

	public void addRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener l) {
		ListenerManager.getInstance().addRosterHeadUpdateListener(l);
	}

	public void addReceivedMessageListener(SIXmppReceiveMessageListener l) {
		ListenerManager.getInstance().addReceiverMessageListener(l);
	}

	public void removeReceivedMessageListener(SIXmppReceiveMessageListener l) {
		ListenerManager.getInstance().removeReceiverMessageListener(l);
	}

	public ArrayList<SIXmppReceiveMessageListener> getReceiveMessageListener() {
		return ListenerManager.getInstance().getmReceiveMessageListeners();
	}

	public void addSendMessageListener(SIXmppSendMessageListener l) {
		ListenerManager.getInstance().addSendMessageListener(l);
	}

	public void removeSendMessageListener(SIXmppSendMessageListener l) {
		ListenerManager.getInstance().removeSendMessageListener(l);
	}

	public void addIntercomManageListener(SIXmppIntercomManageListener l) {
		ListenerManager.getInstance().addIntercomManageListener(l);
	}

	public void removeIntercomManageListener(SIXmppIntercomManageListener l) {
		ListenerManager.getInstance().removeIntercomManageListener(l);
	}

	public ArrayList<SIXmppIntercomManageListener> getIntercomManageListeners() {
		return ListenerManager.getInstance().getIntercomManageListeners();
	}

	/** 群消息已读、未读明细 */
	public void getMessageReadids(String groupId, SIXmppMessage message, SIXmppReadMessageListener listener) {
		// The result arrives through the listener, not as a return value.
		MsgManager.getInstance().getMessageReadids(groupId, message, listener);
	}

	/** 撤回消息 */
	public void repealMessage(String threadId, String messageId, boolean isGroup) {
		MsgSender.getInstance().repealMessage(threadId, messageId, isGroup);
	}

	/** 批量发送：to lists the receivers separated by ",". */
	public SIXmppMessage sendBatchMsg(String to, String text, SIXmppMessage.ContentType contentType) {
		// Unlike the chat objects, this sends to several receivers at once and returns the message
		// MsgSender builds for the batch.
		return MsgSender.getInstance().m1_contact_p2p_send(to, text, contentType);
	}

	public void sendBatchMsg(SIXmppMessage message) {
		// Sends a message that is already built. No receiver list is passed, so the receivers come
		// from the message.
		MsgSender.getInstance().m1_contact_p2p_send(message);
	}
}

/*
 * Builds outgoing chat messages, stores them in IMDataDB, reports each status change to MsgManager
 * and delivers them either over XMPP through Smack (P2P and group threads) or through
 * mNetInterface (batch threads whose recipient string holds commas). The public send methods fill
 * a message from createMessage and pass it to sendMessage(SIXmppMessage, ...), which saves it,
 * checks connectivity, parks it in tempMessageHashMap and continues on a worker thread. On that
 * thread, attachments are uploaded first; the upload callback or a direct call then reaches
 * sendMessage(String, ...), which builds the body, dispatches the message and drops the parked
 * entry. Each Smack send starts a timeout thread keyed by stanza id: sendSuccess terminates it,
 * and otherwise it marks the message failed. Recall ("repeal") packets use the same stanza-id
 * matching through repealMessageHashMap.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.text.TextUtils;

import com.ralreno.core.util.FileInfo;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.Device;
import com.ralreno.oncon.api.SIXmppMessage.LinkMsgType;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.packet.AtPacket;
import com.ralreno.oncon.api.core.im.packet.DevicePacket;
import com.ralreno.oncon.api.core.im.packet.QuotePacket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NetworkUtil;

public class MsgSender extends BaseManager {
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a reference
	 * to a partly built instance.
	 */
	private static volatile MsgSender instance;
	/**
	 * Monitor used only while the singleton is being created.
	 */
	private static final Object lock = new Object();
	
	/**
	 * In-flight messages keyed by message id, which is also the stanza id and the "packetid"
	 * captured by worker runnables and upload callbacks. An entry is added before a worker starts
	 * and removed when sending finishes. Worker threads and callbacks read it concurrently, so
	 * get, put and remove are synchronized on the map itself.
	 */
	HashMap<String, SIXmppMessage> tempMessageHashMap = new HashMap<String, SIXmppMessage>() {
		@Override
		public synchronized SIXmppMessage get(Object key) {
			return super.get(key);
		}

		@Override
		public synchronized SIXmppMessage put(String key, SIXmppMessage value) {
			return super.put(key, value);
		}

		@Override
		public synchronized SIXmppMessage remove(Object key) {
			return super.remove(key);
		}
	};
	/**
	 * Outgoing recall requests keyed by the new stanza id of the recall packet, so repealSuccess
	 * can find the original message id when the server answers with that stanza id.
	 */
	public HashMap<String, SIXmppMessage> repealMessageHashMap = new HashMap<String, SIXmppMessage>();

	/**
	 * Lazily creates the shared instance: the first null check skips the lock once the instance
	 * exists, and the second, inside the lock, stops two threads that both saw null from each
	 * creating one.
	 */
	public static MsgSender getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MsgSender();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Converts a stored message into a Smack stanza. The body must already hold the generated wire
	 * text, because genMsgBody runs before this is called. Reusing message.id as the stanza id
	 * lets receipts, the timeout thread and DB rows all match on one id; a random UUID is used
	 * only when the id is empty.
	 */
	private Message createSMACKMessage(SIXmppMessage message){
		Message xmppMsg = new Message();
		xmppMsg.setBody(message.textContent);
		if (TextUtils.isEmpty(message.id)) {
			xmppMsg.setStanzaId(UUID.randomUUID().toString());
		} else {
			xmppMsg.setStanzaId(message.id);
		}
		// p2p || group
		if (Type.GROUP == message.chatType) {
			// Group messages are addressed explicitly to the room at the conference domain. For
			// P2P the To is left unset, because Smack's Chat.sendMessage fills in the chat
			// participant.
			xmppMsg.setType(Message.Type.groupchat);
			xmppMsg.setTo(message.to + "@"
					+ SIXmppAccout.conferenceDomain);
		} else {
			xmppMsg.setType(Message.Type.chat);
		}
		//@
		ArrayList<String> atList = message.atList ;
		// The mention extension is attached whenever the list is non-null, even if it is empty.
		if(atList != null){
			AtPacket packet = new AtPacket(atList);
			xmppMsg.addExtension(packet);
		}
		// quote
		if (ContentType.TYPE_TEXT == message.contentType) {
			if(message.quoteMsg != null){
				QuotePacket packet = new QuotePacket(message.getQuoteForMsg());
				xmppMsg.addExtension(packet);
			}
		}
		// Every outgoing stanza carries a device extension, whatever its type.
		DevicePacket packet = new DevicePacket();
		xmppMsg.addExtension(packet);
		return xmppMsg ;
	}
	
	/**
	 * Sends a built stanza, re-checking both the network and the XMPP connection first, because
	 * upload callbacks can arrive long after sendMessage made its own check. A failure before the
	 * send is written through sendMessageError with errType "1" and a reason text.
	 */
	private void sendMessageBySmack(Message message , String to){
		String id = message.getStanzaId();
		try {

			// 获取连接是否处于可用状态
			boolean networkConnected = NetworkUtil.isNetworkConnected(mContext);
			boolean isConnected = ConnectionManager.getInstance().isConnected();
			if (networkConnected && isConnected) {

				// 获取会话对象是否可用
				Object obj = null;
				// Group threads get a MultiUserChat (joined or added if needed), while others get
				// a one-to-one Chat. The result is typed only as Object, so the instanceof checks
				// below pick the send call.
				if(message.getType() == Message.Type.groupchat){
					obj = SIChatManager.getInstance().getGroupChatWithAdd(to);
				}
				else {
					obj = SIChatManager.getInstance().createChat(to);
				}

				if (obj != null) {
					if(obj instanceof Chat)
					{
						Chat chat = (Chat)obj ;
						// The timeout thread is registered under the stanza id before the send, so
						// an acknowledgement that arrives at once already has a timer for
						// sendSuccess to terminate.
						startSendTimeoutThread(message.getStanzaId() , to) ;
						chat.sendMessage(message);
					}
					else if(obj instanceof MultiUserChat)
					{
						MultiUserChat muc = (MultiUserChat)obj;
						startSendTimeoutThread(message.getStanzaId() , to) ;
						muc.sendMessage(message);
					}
					// Status 0 is reported after any non-null chat object, including one of
					// neither expected type, in which case nothing was actually sent.
					ConnectionManager.getInstance().notifyStatusChanged(0);
				} else {
					sendMessageError(to, id, "1",
							"聊天对象为空");
				}
			} else {
				// Only two cases reach here: network up but XMPP down adds the "connecting to
				// message service" text, and network down adds the network-settings text.
				StringBuffer reason = new StringBuffer();
				if (networkConnected) {
					if (!isConnected) {
						reason.append("正在连接消息服务");
					}
				} else {
					reason.append("当前无法连接网络，可检查网络设置是否正常");
				}
				sendMessageError(to, id, "1", reason.toString());
			}
		} catch (SmackException.NotConnectedException e) {
			ConnectionManager.getInstance().notifyStatusChanged(1);
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		} catch (InterruptedException e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Looks the message up in the DB by thread and id, and returns silently if it is not stored
	 * (for example when saveToDb was false), so no UI notification happens then. Only a DRAFT
	 * message is switched to ERROR and persisted. A message already SENT, ARRIVED or ERROR keeps
	 * its stored status, but MsgManager is still told about the error.
	 */
	private void sendMessageError(String threadId, String id, String errType,
			String errMsg) {
		SIXmppMessage message = IMDataDB.getInstance()
				.queryMessageOfThreadById(threadId, id);
		if (message == null) {
			return;
		}

		SendStatus status = message.status;
		if (status == null) {
			return;
		}

		if (status == SendStatus.STATUS_DRAFT) {
			message.status = SendStatus.STATUS_ERROR;
			IMDataDB.getInstance().updateMessageStatusError(threadId, id);
			SIXmppMessage tempMessage = tempMessageHashMap.get(id);
			if (tempMessage != null) {
				// For a parked P2P message, a connection-status change carrying "errType:errMsg"
				// is raised for every errType except "2" and "3"; group and batch failures never
				// raise it.
				if (Type.P2P == tempMessage.chatType
						&& !"2".equals(errType)
						&& !"3".equals(errType)) {
					ConnectionManager.getInstance().notifyStatusChanged(
							1, errType + ":" + errMsg);
				}

			}
		}

		MsgManager.notifyStatusChanged(message, errType, errMsg);
	}
	
	/**
	 * Hands a MsgSendTimeoutThread to OnconIMCore under the stanza id, which is the key that
	 * termSendErrThread and removeSendErrThread later use.
	 */
	private void startSendTimeoutThread(String pId , String to){
		OnconIMCore.getInstance().execSendErrThread(pId , new MsgSendTimeoutThread(pId , to));
	}

	// 创建消息
	public SIXmppMessage createMessage(String threadId,
			ContentType contentType, Type chatType) {
		return createMessage(threadId, null, contentType, chatType);
	}
	
	/*
	 * threadId同时作为to：1.单人会话为对方账号；
	 * 2.群组会话为群组GID；3.批量会话为人员列表，以,分割
	 */
	private SIXmppMessage createMessage(String threadId,ArrayList<String> atList,
			ContentType contentType, Type chatType) {
		// Status starts as DRAFT, which sendMessageError relies on when deciding whether a failure
		// may overwrite the stored status. A null chatType leaves the field at SIXmppMessage's
		// default.
		SIXmppMessage message = new SIXmppMessage();
		message.device = Device.DEVICE_ANDROID;
		message.from = ConnectionManager.getInstance().getUsername();
		message.id = UUID.randomUUID().toString();
		message.sourceType = SourceType.SEND_MESSAGE;
		message.status = SendStatus.STATUS_DRAFT;
		message.atList = atList ;
		message.time = System.currentTimeMillis();
		message.to = threadId;
		message.contentType = contentType;
		if (null != chatType) {
			message.chatType = chatType;
		}

		message.threadId = threadId;

		return message;
	}
	/**
	 * A comma in the recipient marks a batch send; otherwise chatType is passed as null, so the
	 * message keeps its default chat type.
	 */
	public SIXmppMessage m1_contact_p2p_send(String to , String text ,ContentType conttype){
		SIXmppMessage message = createMessage(to,conttype,to.indexOf(",")>-1?Type.BATCH:null);
		message.textContent = text;
		m1_contact_p2p_send(message);
		return message;
	}
	
	/**
	 * Sends through mNetInterface instead of XMPP, whatever the chat type. The message is always
	 * stored, as BATCH when the recipient holds a comma and as P2P otherwise, and is updated
	 * instead of inserted when a row with the same id already exists, so a resend does not
	 * duplicate it.
	 */
	public void m1_contact_p2p_send(SIXmppMessage message){
		final String packetid = message.id;
		tempMessageHashMap.put(packetid, message);
		message.status = SendStatus.STATUS_DRAFT;
		// 保存消息
		IMDataDB instance = IMDataDB.getInstance();
		message.needDB = true;
		if (instance.queryMessageOfThreadById(message.to, message.id) == null) {
			if(message.to.indexOf(",") >-1){
				instance.insertMessage(message.to, message.to,
						message, com.ralreno.oncon.api.SIXmppThreadInfo.Type.BATCH);
			}
			else {
				instance.insertMessage(message.to, message.to,
						message, com.ralreno.oncon.api.SIXmppThreadInfo.Type.P2P);
			}
		} else {
			instance.updateMessage(message.to, message);
		}

		// 通知UI层，消息添加成功
		MsgManager.notifyStatusChanged(message);
		// 获取网络是否处于可用状态
		boolean delivering = NetworkUtil.isNetworkConnected(mContext);
		// When offline, the message is failed right away (DRAFT becomes ERROR in the DB) and its
		// parked entry is dropped, so no worker runs.
		if (!delivering) {
			String reason = "当前无法连接网络，可检查网络设置是否正常";
			sendMessageError(message.to, message.id, "1", reason);
			tempMessageHashMap.remove(packetid);
			return ;
		}
		
		// 不阻塞主线程
		OnconIMCore.getInstance().execFThread(new Runnable() {
					@Override
					public void run() {
						// Re-reads the parked message by id instead of using the outer variable;
						// the entry is removed once the call completes.
						SIXmppMessage message = tempMessageHashMap.get(packetid);
						int result = mNetInterface.m1_contact_p2p_send(
								message.id, ConnectionManager
								.getInstance().getUsername(),
								message.to,
								message.textContent);
						// A result of 0 means success. Any other result is passed on as the
						// errType string, e.g. 5 becomes "5", which also decides whether
						// sendMessageError raises a connection-status change.
						if (result == 0) {
							sendSuccess(
									message.to,
									message.id);
						} else {
							sendMessageError(
									message.to,
									message.id,
									String.valueOf(result),
									"");
						}
						tempMessageHashMap
								.remove(packetid);
					}
			 });
	}
	
	/**
	 * Success path for sends that know the thread and id, such as mNetInterface results. It
	 * cancels the timeout, then marks the stored row SENT with no check of the current status,
	 * unlike the receipt overload below.
	 */
	public void sendSuccess(String to, String id){
		try {
			OnconIMCore.getInstance().termSendErrThread(id ,SIXmppMessage.SendStatus.STATUS_SENT );
			SIXmppMessage message = IMDataDB.getInstance().queryMessageOfThreadById(to, id);
			if (message == null) {
				return;
			}

			message.status = SendStatus.STATUS_SENT;
			IMDataDB.getInstance().updateMessageStatusSended(to, id);
			// 通知消息管理器改变消息状态
			MsgManager.notifyStatusChanged(message);
		} catch (Exception e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Success path for a server echo or receipt of a stanza. termSendErrThread returns the thread
	 * id registered for that stanza; when it is non-empty it replaces `to`, so the right DB row is
	 * found even if the caller's thread id differs.
	 */
	public void sendSuccess(String to, Message m){
		try {
			String tmpThreadId = OnconIMCore.getInstance().termSendErrThread(m.getStanzaId() ,SIXmppMessage.SendStatus.STATUS_SENT );
			if(!TextUtils.isEmpty(tmpThreadId)){
				to = tmpThreadId;
			}
			SIXmppMessage message = IMDataDB.getInstance().queryMessageOfThreadById(to,
					m.getStanzaId());
			long msgDate = OnconIMMessage
					.getMessageSendTime(m);

			if (message != null) {
				// 当状态是STATUS_ARRIVED/STATUS_READED的时候不会去改为发送成功；
				if ((message.status.ordinal() != SendStatus.STATUS_ARRIVED
						.ordinal())
						&& (message.status.ordinal() != SendStatus.STATUS_READED
						.ordinal())) {
					message.status = SendStatus.STATUS_SENT;
				}

				// A non-zero server send time replaces the local creation time, so ordering
				// follows the server; 0 means the stanza carried no time.
				if (msgDate != 0) {
					message.time = msgDate;
					IMDataDB.getInstance().updateMessageSendTime(to,
							m.getStanzaId(), message.time);
				}
				// Same condition as above: after the earlier assignment the status is SENT unless
				// it was ARRIVED or READED, so the DB is written in exactly the cases where the
				// status changed.
				if ((message.status.ordinal() != SendStatus.STATUS_ARRIVED
						.ordinal())
						&& (message.status.ordinal() != SendStatus.STATUS_READED
						.ordinal())) {
					IMDataDB.getInstance().updateMessageStatusSended(to,
							m.getStanzaId());
				}
				// 通知消息管理器改变消息状态
				MsgManager.notifyStatusChanged(message);
			} else {
				// 消息未入库，仅通知状态变化
				MsgManager.notifyStatusChanged(
						to,
						m.getStanzaId(),
						SendStatus.STATUS_SENT,
						msgDate);
			}
		} catch (Exception e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Per-message send timer. It sleeps 10000 ms (10 s), then fails the message with errType "1"
	 * and unregisters itself. Because sendMessageError only rewrites DRAFT rows, a message already
	 * marked SENT keeps its status but still triggers an error notification. An interrupt during
	 * the sleep skips both steps.
	 */
	public class MsgSendTimeoutThread extends Thread {
		public String messageId = null;
		public String messageTo = null;
		public MsgSendTimeoutThread(String pId , String to){
			messageId = pId;
			messageTo = to;
		}
		@Override
		public void run() {
			 try {
				Thread.sleep(10000);
				sendMessageError(messageTo, messageId, "1", "消息发送超时");
			    OnconIMCore.getInstance().removeSendErrThread(messageId);
			} catch (InterruptedException e) {
				System.out.println(messageId+"  send err thread interrupted 3");
			}
		}
		
	}
	
	/**
	 * Builds a type-209 JSON payload and stores it, encoded by en000MsgBody, as the text body. If
	 * building the JSON throws, textContent stays unset, yet the message is still saved and sent.
	 */
	public SIXmppMessage sendMylVideoMessage(String threadId, String dynamicUrl, String dynamicWebUrl, String coverUrl, String coverWidth, String coverHeight, String dynamicId, String channelName, String channelId, String dynamicTitle, String dynamicDesc, Type chatType){
		if(TextUtils.isEmpty(threadId)){
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.Type_209,
				chatType);
		message.sourceType = SourceType.SEND_MESSAGE;
		String message209 = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "209");
			jsonObject.put("dynamicId", dynamicId);
			jsonObject.put("dynamicUrl", dynamicUrl);
			jsonObject.put("dynamicWebUrl", dynamicWebUrl);
			jsonObject.put("coverUrl", coverUrl);
			jsonObject.put("coverWidth", coverWidth);
			jsonObject.put("coverHeight", coverHeight);
			jsonObject.put("channelName", channelName);
			jsonObject.put("channelId", channelId);
			jsonObject.put("dynamicTitle", dynamicTitle);
			jsonObject.put("dynamicDesc", dynamicDesc);
			message209 = jsonObject.toString();
		} catch (Throwable e) {
			Log.error(e);
		}
		if (!TextUtils.isEmpty(message209)) {
			Log.print(message209);
			message.textContent = OnconIMMessage
					.en000MsgBody(message209);
		}
		sendMessage(message, false, true, false);
		return message;
	}
	
	/**
	 * Every argument must be non-empty, or null is returned before any draft exists. The call
	 * status decides both the source type and whether the message is stored.
	 */
	public SIXmppMessage send179Message(String threadId, String caller, String callee,
									   String callStatus, String confId, String meetingId, String bizId) {
		if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(caller) || TextUtils.isEmpty(callee)
				|| TextUtils.isEmpty(callStatus) || TextUtils.isEmpty(confId)
				|| TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(bizId)) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.TYPE_179,
				Type.P2P);
		boolean isSender = TextUtils.equals(caller, ConnectionManager.getInstance().getUsername());

		// For the overtime status the message is stored as received. Only when the current user is
		// not the caller is it also flagged as a new, unclicked message.
		if(SIXmppMessage.CallStatus_conf_Overtime.equals(callStatus)){
			// 超时消息按接收消息处理，非主呼方标记为未读新消息
			message.sourceType = SourceType.RECEIVE_MESSAGE;
			if(!isSender){
				message.newMsgFlag = SIXmppMessage.NewMsgFlag_Y;
				message.clicked = SIXmppMessage.Clicked_N;
			}
		}
		else {
			message.sourceType = SourceType.SEND_MESSAGE;
		}

		String message179 = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "179");
			jsonObject.put("caller", caller);
			jsonObject.put("callee", callee);
			jsonObject.put("callStatus", callStatus);
			jsonObject.put("confId", confId);
			jsonObject.put("meetingId", meetingId);
			jsonObject.put("bizId", bizId);
			message179 = jsonObject.toString();
		} catch (Throwable e) {
			Log.error(e);
		}
		if (!TextUtils.isEmpty(message179)) {
			Log.print(message179);
			message.textContent = OnconIMMessage
					.en000MsgBody(message179);
		}
		// Messages with the accept status are sent but not saved. Their later success or error
		// lookups then find no row: sendSuccess takes its notify-only branch, and sendMessageError
		// returns without notifying.
		boolean needSave = !SIXmppMessage.CallStatus_conf_Accept.equals(callStatus);
		sendMessage(message, false, needSave, false);
		return message;
	}

	public SIXmppMessage send180Message(String threadId, String caller, String callee,
									   String callStatus, String callType) {
		if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(caller) || TextUtils.isEmpty(callee)
				|| TextUtils.isEmpty(callStatus) || TextUtils.isEmpty(callType)) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.TYPE_180,
				Type.P2P);
		// The current user counts as sender only when they are the caller; otherwise the outgoing
		// record is stored as a received message.
		message.sourceType = TextUtils.equals(caller, ConnectionManager.getInstance().getUsername()) ? SourceType.SEND_MESSAGE : SourceType.RECEIVE_MESSAGE;

		String message180 = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "180");
			jsonObject.put("caller", caller);
			jsonObject.put("callee", callee);
			jsonObject.put("callStatus", callStatus);
			jsonObject.put("callType", callType);
			message180 = jsonObject.toString();
		} catch (Throwable e) {
			Log.error(e);
		}
		if (!TextUtils.isEmpty(message180)) {
			Log.print(message180);
			message.textContent = OnconIMMessage
					.en000MsgBody(message180);
		}
		sendMessage(message, false, true, false);
		return message;
	}
	
	/**
	 * Sends a type-194 JSON payload; all five string arguments are required, while chatType may be
	 * null.
	 */
	public SIXmppMessage send194Message(String threadId, String image, String mobile,
									   String userUUID, String nickname, Type chatType) {
		if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(image) || TextUtils.isEmpty(mobile)
				|| TextUtils.isEmpty(userUUID) || TextUtils.isEmpty(nickname)) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.Type_194,
				chatType);
		message.sourceType = SourceType.SEND_MESSAGE;

		String message194 = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "194");
			jsonObject.put("image", image);
			jsonObject.put("mobile", mobile);
			jsonObject.put("userUUID", userUUID);
			jsonObject.put("nickname", nickname);
			message194 = jsonObject.toString();
		} catch (Throwable e) {
			Log.error(e);
		}
		if (!TextUtils.isEmpty(message194)) {
			Log.print(message194);
			message.textContent = OnconIMMessage
					.en000MsgBody(message194);
		}
		sendMessage(message, false, true, false);
		return message;
	}
	
	/**
	 * Sends a type-195 JSON payload; all seven string arguments must be non-empty or nothing is
	 * created.
	 */
	public SIXmppMessage send195Message(String threadId, String bizId, String joiner, String joinerName,
										String username, String nickname, String joinReason, Type chatType) {
		if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(bizId) || TextUtils.isEmpty(joiner)
				|| TextUtils.isEmpty(joinerName) || TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(nickname) || TextUtils.isEmpty(joinReason)) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.Type_195,
				chatType);
		message.sourceType = SourceType.SEND_MESSAGE;

		String message195 = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "195");
			jsonObject.put("bizId", bizId);
			jsonObject.put("joiner", joiner);
			jsonObject.put("joinerName", joinerName);
			jsonObject.put("username", username);
			jsonObject.put("nickname", nickname);
			jsonObject.put("joinReason", joinReason);
			message195 = jsonObject.toString();
		} catch (Throwable e) {
			Log.error(e);
		}
		if (!TextUtils.isEmpty(message195)) {
			Log.print(message195);
			message.textContent = OnconIMMessage
					.en000MsgBody(message195);
		}
		sendMessage(message, false, true, false);
		return message;
	}
	
	/**
	 * Sends a type-196 message without saving it through sendMessage. The row is written
	 * afterwards by updateMessageUserFriendAuth, after the send has been queued. The image id,
	 * name and path go both onto the message fields and into the JSON under the bizId, optType and
	 * rejectReason keys.
	 */
	public SIXmppMessage send196Message(String threadId, String imageFileId, String joiner, String joinerName,
										String username, String nickname, String imageName, String imagePath, Type chatType) {
		if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(imageFileId) || TextUtils.isEmpty(joiner)
				|| TextUtils.isEmpty(joinerName) || TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(nickname) || TextUtils.isEmpty(imageName)
				|| TextUtils.isEmpty(imagePath)) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.Type_196,
				chatType);
		message.sourceType = SourceType.SEND_MESSAGE;
		message.imageFileId = imageFileId;
		message.imageName = imageName;
		message.imagePath = imagePath;
		String message196 = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "196");
			jsonObject.put("bizId", imageFileId);
			jsonObject.put("joiner", joiner);
			jsonObject.put("joinerName", joinerName);
			jsonObject.put("username", username);
			jsonObject.put("nickname", nickname);
			jsonObject.put("optType", imageName);
			jsonObject.put("rejectReason", imagePath);
			message196 = jsonObject.toString();
		} catch (Throwable e) {
			Log.error(e);
		}
		if (!TextUtils.isEmpty(message196)) {
			Log.print(message196);
			message.textContent = OnconIMMessage
					.en000MsgBody(message196);
		}
		sendMessage(message, false, false, false);
		IMDataDB.getInstance().updateMessageUserFriendAuth(threadId, message);
		return message;
	}

	/**
	 * Only the thread id and caseType are required. Text and flags may be null, and an empty
	 * resource list still sends an empty resList array.
	 */
	public SIXmppMessage send218Message(String threadId, String caseType, String text,
			String deepThink, String onlineSearch, List<FileInfo> resList, Type chatType) {
		if (TextUtils.isEmpty(threadId) || TextUtils.isEmpty(caseType)) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.Type_218,
				chatType);
		message.sourceType = SourceType.SEND_MESSAGE;

		String message218 = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "218");
			jsonObject.put("caseType", caseType);

			JSONArray jsonArray  = new JSONArray();
			// dataType is rewritten on each pass, so the last resource decides it: for [image,
			// pdf] it ends as File, for [pdf, image] as Image. A null or empty list gives Text.
			if (resList != null && resList.size() > 0) {
				for (FileInfo fileInfo : resList) {
					JSONObject jsonRes = new JSONObject();
					jsonRes.put("resName", fileInfo.fileName);
					jsonRes.put("coverImageUrl",fileInfo.remoteUrl);
					// resUrl takes the file's remoteNum, while the cover URL takes remoteUrl.
					jsonRes.put("resUrl",fileInfo.remoteNum);
					jsonRes.put("mimeType",fileInfo.mimeType);
					jsonRes.put("fileSize",fileInfo.fileSize);
					jsonArray.put(jsonRes);
					jsonObject.put("dataType",  fileInfo.isImage()? SIXmppMessage.DataType_Image:SIXmppMessage.DataType_File);
				}
			} else {
				jsonObject.put("dataType",  SIXmppMessage.DataType_Text);
			}
			jsonObject.put("text", text);
			jsonObject.put("deepThink", deepThink);
			jsonObject.put("onlineSearch", onlineSearch);
			jsonObject.put("resList", jsonArray);
			message218 = jsonObject.toString();
		} catch (Throwable e) {
			Log.error(e);
		}
		if (!TextUtils.isEmpty(message218)) {
			Log.print(message218);
			message.textContent = OnconIMMessage
					.en000MsgBody(message218);
		}
		sendMessage(message, false, true, false);

		return message;
	}
	
	/**
	 * Text send without mentions; delegates with a null mention list.
	 */
	public SIXmppMessage sendTextMessage(String threadId, String text , Type chatType, boolean saveToDB ,SIXmppMessage quoteMsg){
		return sendTextMessage(threadId, text , null , chatType, saveToDB ,quoteMsg);
	}


	/**
	 * Null thread or text returns null. A non-null mention list, even an empty one, goes onto the
	 * message and later becomes an extension in createSMACKMessage.
	 */
	public SIXmppMessage sendTextMessage(String threadId, String text , ArrayList<String> atList , Type chatType, boolean saveToDB ,SIXmppMessage quoteMsg) {
		if (threadId == null || text == null) {
			return null;
		}
		SIXmppMessage message = null ;
		if (null != atList) {
			message = createMessage(threadId, atList , ContentType.TYPE_TEXT , chatType );
		}else {
			message = createMessage(threadId,  ContentType.TYPE_TEXT, chatType);
		}
		message.textContent = text ;
		if(quoteMsg != null)
			message.quoteMsg = quoteMsg;
		sendMessage(message, false, saveToDB, false);
		return message;
	}

	/**
	 * Returns null with nothing stored when the image file is missing; otherwise records its size
	 * so the upload path in sendMessage can use it.
	 */
	public SIXmppMessage sendImageMessage(String threadId,String path , boolean original ,Type chatType){
		if (threadId == null || path == null) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId,ContentType.TYPE_IMAGE ,chatType);
		message.imagePath = path;
		message.isOriginalImage = original ;

		File file = new File(path);
		if (file.exists()) {
			message.imageFileSize = file.length();
		} else {
			return null;
		}
		sendMessage(message, false, true, false);
		return message;
	}
	/**
	 * Same pattern as images: the audio file must exist, and its size is recorded before the
	 * message is saved and queued for upload.
	 */
	public SIXmppMessage sendAudioMessage(String threadId, String audioPath, Type chatType) {
		if (threadId == null || audioPath == null) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.TYPE_AUDIO, chatType);
		message.audioPath = audioPath;
		File file = new File(audioPath);
		if (file.exists()) {
			message.audioFileSize = file.length();
		} else {
			return null;
		}
		sendMessage(message, false, true, false);
		return message;
	}
	/**
	 * No existence check is made here. For a missing path, File.length returns 0, the message is
	 * still saved, and the upload step decides the outcome.
	 */
	public SIXmppMessage sendFileMessage(String threadId, String filePath, Type chatType){
		if(threadId != null && filePath != null){
			SIXmppMessage message = createMessage(threadId, ContentType.TYPE_FILE, chatType);
			message.imagePath = filePath;
			try {
				File file = new File(filePath);
				message.imageFileSize = file.length();
				message.imageName = file.getName();
			} catch (Exception e) {
				
			}
			sendMessage(message, false , true , false);
			return message;
		}
		return null;
	}
	/**
	 * Builds a "|||"-separated key=value body. subtype is the LinkMsgType ordinal plus one, so the
	 * first constant gives subtype=1. Optional image and source fields become empty strings
	 * instead of "null".
	 */
	public SIXmppMessage sendLinkMessage(String threadId, LinkMsgType linkType, String title,
										 String desc, String linkUrl, String imgUrl, String imgWidth,
										 String imgHeight, String source, Type chatType) {
		if (linkType == null || TextUtils.isEmpty(threadId) || TextUtils.isEmpty(title)
				|| TextUtils.isEmpty(desc) || TextUtils.isEmpty(linkUrl)) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId, ContentType.TYPE_LINK_MSG, chatType);
		StringBuffer msgBody = new StringBuffer();
		msgBody.append("m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=").append(27)
				.append("|||subtype=").append(linkType.ordinal() + 1)
				.append("|||title=").append(title)
				.append("|||desc=").append(desc)
				.append("|||link=").append(linkUrl)
				.append("|||img_url=").append(StringUtils.nullToEmpty(imgUrl))
				.append("|||img_width=").append(StringUtils.nullToEmpty(imgWidth))
				.append("|||img_height=").append(StringUtils.nullToEmpty(imgHeight))
				.append("|||source=").append(StringUtils.nullToEmpty(source));
		message.textContent = msgBody.toString();
		sendMessage(message, false, true, false);
		return message;
	}
	/**
	 * Both the video and its cover image must exist, or null is returned before anything is saved.
	 */
	public SIXmppMessage sendVideoMessage(String threadId, String imagePath , String videoPath, Type chatType){
		if (threadId == null || videoPath == null || imagePath == null) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId,ContentType.TYPE_VIDEO ,chatType);
		message.videoPath = videoPath;
		message.imagePath = imagePath;
		File file = new File(videoPath);
		if (file.exists()) {
			message.videoFileSize = file.length();
		} else {
			return null;
		}
		file = new File(imagePath);
		if (file.exists()) {
			message.imageFileSize = file.length();
		} else {
			return null;
		}

		sendMessage(message , false , true, false);
		return message;
	}

	/**
	 * Both the audio and the image must exist; the image is uploaded first and the audio second.
	 */
	public SIXmppMessage sendTalkPicMessage(String threadId, String imagePath, String audioPath, Type chatType){
		if (threadId == null || audioPath == null || imagePath == null) {
			return null;
		}
		SIXmppMessage message = createMessage(threadId,ContentType.TYPE_TALK_PIC ,chatType);
		message.imagePath = imagePath;
		message.audioPath = audioPath;
		File file = new File(audioPath);
		if (file.exists()) {
			message.audioFileSize = file.length();
		} else {
			return null;
		}
		file = new File(imagePath);
		if (file.exists()) {
			message.imageFileSize = file.length();
		} else {
			return null;
		}
		sendMessage(message , false , true, false);
		return message;
	}

	/**
	 * Only the thread and expression id are checked; a null expindex is written into the body as
	 * the text "null".
	 */
	public SIXmppMessage sendDynExpMessage(String threadId,String expId, Type chatType, String expindex){
		if(threadId != null && expId != null){
			SIXmppMessage message = createMessage(threadId, ContentType.TYPE_DYN_EXP, chatType);
			message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=3|||name="+expId+"|||desc="+expindex;
			sendMessage(message, false, true, false);
			return message;
		}
		return null;
	}
	/**
	 * imgUrl becomes imagePath, which makes sendMessage upload a location image. An empty or null
	 * imgUrl sends the text directly. A null address is written as "null".
	 */
	public SIXmppMessage sendLocMessage (String to, String coor, String longitude, String latitude,
										 String loc, String address, String imgUrl, Type chatType){
		if(to != null && coor != null && longitude != null && latitude != null && loc != null ){
			SIXmppMessage message = createMessage(to, ContentType.TYPE_LOC, chatType);
			message.imagePath = imgUrl;
			message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=2|||coor="+coor+"|||long="+longitude+"|||lat="+latitude+"|||loc="+loc+"|||address="+address;
			sendMessage(message, false, true, false);
			return message;
		}
		return null;
	}
	/**
	 * Unsaved location message with no image, so it always takes the direct-send path.
	 */
	public SIXmppMessage sendLocMessageNoDB (String to, String coor, String longitude, String latitude,
										 String loc, Type chatType){
		if(to != null && coor != null && longitude != null && latitude != null && loc != null ){
			SIXmppMessage message = createMessage(to, ContentType.TYPE_LOC, chatType);
			message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=2|||coor="+coor+"|||long="+longitude+"|||lat="+latitude+"|||loc="+loc;
			sendMessage(message, false, false, false);
			return message;
		}
		return null;
	}
	/**
	 * All three arguments must be non-empty; the body carries the account id and name as key=value
	 * fields.
	 */
	public SIXmppMessage sendPublicAccountNameCardMessage (String to, String pubaccount_id, String pubaccount_name, Type chatType){
		if(TextUtils.isEmpty(to) || TextUtils.isEmpty(pubaccount_id) || TextUtils.isEmpty(pubaccount_name)){
			return null;
		}
		SIXmppMessage message = createMessage(to, ContentType.TYPE_PUBLICACCOUNT_NAMECARD, chatType);
		message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=19|||pubaccount_id="+pubaccount_id+"|||pubaccount_name="+pubaccount_name;
		sendMessage(message, false, true, false);
		return message;
	}
	/**
	 * Only the recipient is checked. Any other null argument is appended as the text "null" by
	 * string concatenation.
	 */
	public SIXmppMessage sendConfShare65Msg (String to, String confPass, String confName,
											String confId, String confStartTime, String confCreatorName, Type chatType){
		if(to == null){
			return null;
		}
		SIXmppMessage message = createMessage(to, ContentType.TYPE_CONF_65, chatType);
		message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=65|||confPass="+confPass+"|||confName="+confName+"|||confId="+confId+"|||confStartTime="+confStartTime+"|||confCreatorName="+confCreatorName;
		sendMessage(message, false, true, false);
		return message;
	}
	/**
	 * The caller supplies the whole body, which is sent unchanged; saveToDb decides whether a row
	 * is written.
	 */
	public SIXmppMessage sendLiveShareMessage (String to, String textBody, Type chatType, boolean saveToDb){
		if(to == null || textBody == null){
			return null;
		}
		SIXmppMessage message = createMessage(to, ContentType.TYPE_LIVE_OP_61, chatType);
		message.textContent = textBody;
		sendMessage(message, false, saveToDb, false);
		return message;
	}
	/**
	 * Every argument must be non-null; all song fields go into the body as key=value pairs.
	 */
	public SIXmppMessage sendMusicMessage (String to, String songId, String songName, String singer, String songPath, String bigImgPath, String smallImgPath, Type chatType){
		if(to == null || songId == null || songName == null || singer == null ||songPath == null ||bigImgPath == null ||smallImgPath == null ){
			return null;
		}
		SIXmppMessage message = createMessage(to, ContentType.TYPE_MUSIC,chatType);
		message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=11|||songId="+songId+"|||songName="+songName+"|||singer="+singer+"|||songPath="+songPath+"|||bigImgPath="+bigImgPath+"|||smallImgPath="+smallImgPath ;
		sendMessage(message, false, true, false);
		return message;
	}
	/**
	 * Title, content and bizId are required and are placed in the body unescaped.
	 */
	public SIXmppMessage sendMessageRecordMsg (String to, String title, String content, String bizId, Type chatType){
		if(to == null || title == null || content == null ||bizId == null){
			return null;
		}
		SIXmppMessage message = createMessage(to, ContentType.TYPE_MESSAGE_RECORD,chatType);
		message.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=63|||title="+title+"|||content="+content+"|||bizId="+bizId;
		sendMessage(message, false, true, false);
		return message;
	}
	
	/**
	 * The local image must exist. With no imageFileId set, sendMessage uploads it before sending.
	 */
	public SIXmppMessage sendSnapPicMessage(String to, String imgUrl, int snapTime, Type chatType) {
		if (to == null || imgUrl == null) {
			return null;
		}

		SIXmppMessage message = createMessage(to, ContentType.TYPE_SNAP_PIC,
				chatType);
		message.snapTime = snapTime;
		message.imagePath = imgUrl;
		File file = new File(imgUrl);
		if (file.exists()) {
			message.imageFileSize = file.length();
		} else {
			return null;
		}
		sendMessage(message, false , true, false);
		return message;
	}
	/**
	 * imageUrl, pubAccountId and author are not checked, so a null one appears as "null" in the
	 * body.
	 */
	public SIXmppMessage sendImageTextMessage(String to,
			String title, String summary, String imageUrl, String newsUrl, String pubAccountId,
			String author, Type chatType){
		if(TextUtils.isEmpty(to) || TextUtils.isEmpty(title)|| TextUtils.isEmpty(summary)|| TextUtils.isEmpty(newsUrl)){
			return null;
		}
		SIXmppMessage message = createMessage(to, ContentType.TYPE_IMAGE_TEXT,
				chatType);
		String textBody = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=20|||title="+title+"|||brief="+summary+"|||image_url="+imageUrl+"|||detail_url="+newsUrl+"|||pub_account="+pubAccountId+"|||author="+author;
		message.textContent = textBody;
		sendMessage(message, false , true, false);
		return message;
	}
	
	/**
	 * Main send path. When offline the message is already set to ERROR before saving, so the row
	 * is stored as ERROR and sendMessageError later only notifies (it rewrites DRAFT rows only).
	 * Delivery runs on a worker thread; the returned message is the saved draft, and later changes
	 * arrive through MsgManager.
	 */
	public SIXmppMessage sendMessage(SIXmppMessage message,
			final boolean needGroupRejoin, boolean saveToDb, final boolean isForward) {
		final String packetid = message.id;
		message.status = SendStatus.STATUS_DRAFT;
		if (!NetworkUtil.isNetworkConnected(mContext) || 
				!ConnectionManager.getInstance().isConnected()) {
			message.status = SendStatus.STATUS_ERROR;
		}

		if (saveToDb) {
			// 一对一会话是：对方账号
			// 群组会话是：群组gid
			// 保存消息
			message.needDB = true;
			IMDataDB instance = IMDataDB.getInstance();
			if (instance.queryMessageOfThreadById(message.to, message.id) == null) {
				// A comma in the recipient stores the row as a batch thread, whatever chatType
				// says.
				if(message.to.indexOf(",") >-1){
					instance.insertMessage(message.to, message.to,
							message, Type.BATCH);
				}
				else {
					instance.insertMessage(message.to, message.to,
							message, message.chatType);
				}
			} else {
				instance.updateMessage(message.to, message);
			}
		}
		// 通知UI层，消息添加成功
		MsgManager.notifyStatusChanged(message);
		// 获取连接是否处于可用状态
		boolean delivering = NetworkUtil.isNetworkConnected(mContext);
		boolean isConnected = ConnectionManager.getInstance().isConnected();
		// Connectivity is checked again instead of reusing the status set above, since either may
		// have changed during the DB work.
		if (delivering&&isConnected) { 
			// Parked before the worker starts, because the worker and upload callbacks look the
			// message up again by packetid.
			tempMessageHashMap.put(message.id, message);
			OnconIMCore.getInstance().execFThread(new Runnable() {
				@Override
				public void run() {
					final SIXmppMessage message2 = message;
					ContentType contentType = message2.contentType;

					// 无需上传文件的消息直接发送
					if ((ContentType.TYPE_TEXT == contentType)
							|| ((ContentType.TYPE_LOC == contentType) && (TextUtils
									.isEmpty(message2.imagePath)))
							|| ContentType.TYPE_DYN_EXP == contentType
							|| ContentType.TYPE_MUSIC == contentType
							|| ContentType.TYPE_PUBLICACCOUNT_NAMECARD == contentType
							|| ContentType.TYPE_IMAGE_TEXT == contentType
							|| ContentType.TYPE_LINK_MSG == contentType
							|| ContentType.Type_209 == contentType
							|| ContentType.TYPE_LIVE_OP_61 == contentType
							|| ContentType.TYPE_MESSAGE_RECORD == contentType
							|| ContentType.TYPE_CONF_65 == contentType
							|| ContentType.TYPE_179 == contentType
							|| ContentType.TYPE_180 == contentType
							|| ContentType.TYPE_HTML_TEXT_2 == contentType
							|| ContentType.Type_218 == contentType
							|| ContentType.Type_194 == contentType
							|| ContentType.Type_195 == contentType
							|| ContentType.Type_196 == contentType
							|| isForward
							) {

						sendMessage(packetid, true, needGroupRejoin, "", "");
						return;
					} else if (contentType == ContentType.TYPE_IMAGE
							|| contentType == ContentType.TYPE_SNAP_PIC) {

						// An image that already has a server file id skips the upload.
						if (!TextUtils.isEmpty(message2.imageFileId)) {

							// 图片已有文件ID，无需再上传
							sendMessage(packetid, true, needGroupRejoin, "", "");
							return;
						} else {
							message2.sendImageFile(mContext,					
							new SIXmppMessage.OnSendFileFinishListener() {
								
								@Override
								public void onSendFileFinish(boolean isSuccess, String errType, String errMsg) {
									sendMessage(packetid, isSuccess, needGroupRejoin, errType, errMsg);
								}
							});
						}
					} else if (contentType == ContentType.TYPE_AUDIO) {

						message2.sendAudioFile(mContext,					
						new SIXmppMessage.OnSendFileFinishListener() {
							
							@Override
							public void onSendFileFinish(boolean isSuccess, String errType, String errMsg) {
								sendMessage(packetid, isSuccess, needGroupRejoin, errType, errMsg);
							}
						});

						return;
					} else if (contentType == ContentType.TYPE_VIDEO) {

						message2.sendVideoFile(mContext,					
						new SIXmppMessage.OnSendFileFinishListener() {
							
							@Override
							public void onSendFileFinish(boolean isSuccess, String errType, String errMsg) {
								sendMessage(packetid, isSuccess, needGroupRejoin, errType, errMsg);
							}
						});

						return;
					} else if (contentType == ContentType.TYPE_TALK_PIC) {

						// 先上传图片，再上传语音
						message2.sendImageFile(mContext,					
							new SIXmppMessage.OnSendFileFinishListener() {
								
								@Override
								public void onSendFileFinish(boolean isSuccess, String errType, String errMsg) {
									
									// A failed image upload ends the talk-picture send without
									// trying the audio.
									if (!isSuccess) {
										sendMessage(packetid, false, needGroupRejoin, errType, errMsg);
										return;
									}
									message2.sendAudioFile(mContext, new SIXmppMessage.OnSendFileFinishListener() {
										
										@Override
										public void onSendFileFinish(boolean isSuccess, String errType, String errMsg) {
											sendMessage(packetid, isSuccess, needGroupRejoin, errType, errMsg);
										}
									});
								}
						});

						return;
					}else if(ContentType.TYPE_FILE == contentType){
						message2.sendFile(mContext,					
								new SIXmppMessage.OnSendFileFinishListener() {
									
									@Override
									public void onSendFileFinish(boolean isSuccess, String errType, String errMsg) {
										sendMessage(packetid, isSuccess, needGroupRejoin, errType, errMsg);
									}
								});

							return;	
					} else if (ContentType.TYPE_LOC == contentType
							&& !TextUtils.isEmpty(message2.imagePath)) {
						message2.sendLocFile(mContext,
								new SIXmppMessage.OnSendFileFinishListener() {

									@Override
									public void onSendFileFinish(boolean isSuccess, String errType, String errMsg) {
										sendMessage(packetid, isSuccess, needGroupRejoin, errType, errMsg);
									}
								});
					}
				}
			});
			// Returns at once; the outcome is reported asynchronously.
			return message;
		} else {
			// Offline branch: the message is not parked and no worker runs. The status is already
			// ERROR, so sendMessageError only notifies, and for an unsaved message it does
			// nothing.
			StringBuffer reason = new StringBuffer();
			if (delivering) {
				if (!isConnected) {
					reason.append("正在连接消息服务");
				}
			} else {
				reason.append("当前无法连接网络，可检查网络设置是否正常");
			}
			Log.print(reason.toString());
			sendMessageError(message.to, message.id, "1", reason.toString());
			return message;
		}
	}
	/**
	 * Final send step, reached directly or from upload callbacks. A missing parked entry means the
	 * message was already finished, so it returns. genMsgBody runs only after a successful upload,
	 * because the body needs the upload results. A body that cannot be generated takes the failure
	 * path with the errType and errMsg given by the caller.
	 */
	final void sendMessage(final String packetid, boolean isSuccess, boolean needGroupRejoin, String errType, String errMsg) {
		SIXmppMessage message = tempMessageHashMap.get(packetid);
		if(message == null){
			return ;
		}
		if (isSuccess) {
			isSuccess = OnconIMMessage.genMsgBody(message);
		}
		if (isSuccess) {
			if (Type.P2P.ordinal() == message.chatType.ordinal()) {
				sendMessageBySmack(createSMACKMessage(message), message.to);
				
			} else if (Type.GROUP.ordinal() == message.chatType.ordinal()) {
				sendMessageBySmack(createSMACKMessage(message), message.to);
			} else if (Type.BATCH.ordinal() == message.chatType.ordinal()) {
				// Batch threads bypass XMPP; any non-zero result is reported as errType "1",
				// unlike m1_contact_p2p_send which passes the code through.
				int result = mNetInterface.m1_contact_p2p_send(
						message.id, ConnectionManager
						.getInstance().getUsername(),
						message.to,
						message.textContent);
				if (result == 0) {
					sendSuccess(
							message.to,
							message.id);
				} else {
					sendMessageError(
							message.to,
							message.id,
							"1",
							"");
				}
			}
			// Non-batch rows are updated so the stored message gets the generated body and upload
			// results.
			if (Type.BATCH.ordinal() != message.chatType.ordinal()) {
				IMDataDB.getInstance().updateMessage(message.to, message);
			}

		} else {

			// Both branches report the error; non-batch rows are saved first so the upload state
			// is kept.
			if (Type.BATCH.ordinal() != message.chatType.ordinal()) {
				IMDataDB.getInstance().updateMessage(message.to, message);
				sendMessageError(message.to, message.id, errType, errMsg);
			}
			else {
				sendMessageError(message.to, message.id, errType, errMsg);
			}
		}

		// Dropped only after dispatch, so the parked entry covers the whole upload-and-send span.
		tempMessageHashMap.remove(packetid);
	}

	/**
	 * Sends a read receipt for the message id, reusing that id as the stanza id. The sender
	 * address includes the resource only when one is set.
	 */
	public void sendReadMessage(String to , String id , boolean isGroup){
		try {
			Message m = new Message();
			m.setFrom(ConnectionManager.getInstance().getUsername()								+ "@"
					+ SIXmppAccout.domain
					+ (TextUtils.isEmpty(ConnectionManager.getInstance().getResouce()) ? "" : "/"+ConnectionManager.getInstance().getResouce()));
			m.setTo(to + "@"
					+ (isGroup ? SIXmppAccout.conferenceDomain
							: SIXmppAccout.domain));
			m.setBody("m1_feedback_msg@@@ralreno-oncon@@@v1.0|||subtype=1");
			m.setStanzaId(id);
			if (isGroup) {
				m.setType(Message.Type.groupchat);
			} else {
				m.setType(Message.Type.chat);
			}

			ConnectionManager.getInstance().sendPacket(m);
		} catch (Exception e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	
	}
	
	/**
	 * Acknowledges a received stanza by echoing its stanza id and type back to the sender's bare
	 * address, e.g. "a@d/phone" becomes "a@d".
	 */
	public void sendFeedbackMessage(Message message){
		try {
			Message feedback = new Message();
			feedback.setFrom(ConnectionManager.getInstance().getUsername()
					+ "@"
					+ SIXmppAccout.domain
					+ (TextUtils.isEmpty(ConnectionManager.getInstance()
							.getResouce()) ? "" : "/"
							+ ConnectionManager.getInstance().getResouce()));
			String to = message.getFrom().toString();
			if (to.indexOf("/") >= 0) {
				to = to.substring(0, to.indexOf("/"));
			}
			feedback.setTo(to);
			feedback.setBody("m1_feedback_msg@@@ralreno-oncon@@@v1.0");
			feedback.setStanzaId(message.getStanzaId());
			feedback.setType(message.getType());
			ConnectionManager.getInstance().sendPacket(feedback);
		} catch (Exception e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Parses the existing body into the new message's fields, then sends with isForward set so no
	 * file is uploaded again.
	 */
	public SIXmppMessage forwardMessage(String body,String threadId, Type chatType , ContentType contentType){
		SIXmppMessage message= createMessage(threadId, contentType,chatType);
		message.textContent = body;
		OnconIMMessage.parseMsgBody(message, body);
		sendMessage(message, false, true , true);
		return message;
	}
	
	/**
	 * Sends a type-42 recall packet under a new stanza id, with chattype 2 for groups and 1
	 * otherwise. The request is stored in repealMessageHashMap before the packet goes out so that
	 * a fast server answer can already be matched. Failures are only logged.
	 */
	public void repealMessage(String to, String id,boolean isGroup){
		String newPacketId = UUID.randomUUID().toString();
		try {
			SIXmppMessage repealMsg = new SIXmppMessage();
			repealMsg.id = newPacketId;
			repealMsg.contentType = ContentType.TYPE_REPEAL;

			repealMsg.textContent = "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=42|||from="
					+ ConnectionManager.getInstance().getUsername()
					+ "|||to="
					+ to
					+ "|||chattype="
					+ (isGroup ? 2 : 1)
					+ "|||msgid="
					+ id;
			repealMsg.to = to;
			
			Message m = new Message();
			m.setFrom(ConnectionManager.getInstance().getUsername()
					+ "@"
					+ SIXmppAccout.domain
					+ (TextUtils.isEmpty(ConnectionManager.getInstance()
							.getResouce()) ? "" : "/"
							+ ConnectionManager.getInstance().getResouce()));
			m.setTo(to + "@"
					+ (isGroup ? SIXmppAccout.conferenceDomain
							: SIXmppAccout.domain));
			m.setBody(repealMsg.textContent);
			m.setStanzaId(newPacketId);
			
			
			if (isGroup) {
				m.setType(Message.Type.groupchat);
			} else {
				m.setType(Message.Type.chat);
			}
			repealMessageHashMap.put(newPacketId, repealMsg);
			
			ConnectionManager.getInstance().sendPacket(m);
		} catch (Exception e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Applies a recall received from another party. A missing msgid becomes "". Only when the DB
	 * recall returns a message is the UI notified and a feedback stanza sent back.
	 */
	public void handleRepeal(String id,Message message){
		try {
			String body = message.getBody();
			HashMap<String, String> params = OnconIMMessage.parseExtMsg(body);
			String repealmessageid = (params.containsKey("msgid")) ? params
					.get("msgid") : "";
					long msgDate = OnconIMMessage
							.getMessageSendTime(message);
					SIXmppMessage repealMsg = IMDataDB.getInstance().repealMessage(
							id,
							repealmessageid, msgDate);
					if (repealMsg != null) {
						MsgManager.notifyReceiveMessage(
								id, repealMsg);
						sendFeedbackMessage(message);
					}
		} catch (Exception e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Recall for synced messages: the time comes from the message's repealtime instead of the
	 * stanza. Returns null if the DB finds nothing or parsing fails.
	 */
	public SIXmppMessage handleRepeal4SynMsg(String id,SIXmppMessage message){
		SIXmppMessage repealMsg = null;
		try {
			String body = message.textContent;
			HashMap<String, String> params = OnconIMMessage.parseExtMsg(body);
			String repealmessageid = (params.containsKey("msgid")) ? params
					.get("msgid") : "";
					long msgDate = message.repealtime;
					repealMsg = IMDataDB.getInstance().repealMessage(
							id,
							repealmessageid, msgDate);
		} catch (Exception e) {
			Log.error(e);
		}
		return repealMsg;
	}
	
	/**
	 * Completes the current user's own recall when the server answers with the recall's stanza id.
	 * The original message id is read from the stored request body, and the UI is notified only if
	 * the DB recall succeeds.
	 */
	public void repealSuccess(String id,Message message){
		try {
			SIXmppMessage repealMsg = repealMessageHashMap.get(message.getStanzaId());
			if (repealMsg != null) {
				String body = repealMsg.textContent;
				HashMap<String, String> params = OnconIMMessage.parseExtMsg(body);
				String repealmessageid = (params.containsKey("msgid")) ? params
						.get("msgid") : "";
				long msgDate = OnconIMMessage
						.getMessageSendTime(message);
				repealMsg = IMDataDB.getInstance().repealMessage(
						id,
						repealmessageid, msgDate);
				if (repealMsg != null) {
					MsgManager.notifyStatusChanged(repealMsg);
				}
			}
		} catch (Exception e) {
			Log.w(Constants.LOG_TAG, e.getMessage(), e);
		}
	}
	
}

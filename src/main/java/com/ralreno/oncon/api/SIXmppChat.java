/*
 * Wraps MsgSender for one-to-one chat with a fixed receiver. Each send method passes the stored
 * username and the P2P chat type to the MsgSender singleton and returns the message object it
 * produces. An instance holds no other state, so two objects for the same user behave the same
 * way, and SIXmppChatManager caches one per user.
 */
package com.ralreno.oncon.api;

import com.ralreno.core.util.FileInfo;
import com.ralreno.oncon.api.core.im.manager.MsgSender;

import java.util.List;

/**
 * Sends to one user through the shared MsgSender singleton and always marks the chat type as P2P,
 * the one-to-one counterpart of SIXmppGroupChat.
 */
public class SIXmppChat {

	/**
	 * This is the receiver for every send except forwardMessage and sendMessage, and it is set
	 * when the object is created.
	 */
	private String username;

	public SIXmppChat(String username) {
		this.username = username;
	}

	/** 向联系人转发消息 * */
	public SIXmppMessage forwardMessage(String forward_package_id,
			String comments, SIXmppMessage.ContentType content_type) {
		// No username goes to MsgSender here. The forward is described only by the package id, the
		// comments and the content type.
		return MsgSender.getInstance().forwardMessage(forward_package_id,
				comments, SIXmppThreadInfo.Type.P2P, content_type);
	}

	/** 向联系人发送音频消息 * */
	public SIXmppMessage sendAudioMessage(String audioPath) {
		return MsgSender.getInstance().sendAudioMessage(username, audioPath,
				SIXmppThreadInfo.Type.P2P);
	}

	public SIXmppMessage sendConfShare65Msg(String id, String subject,
			String telNo, String confCode, String key) {

		return MsgSender.getInstance().sendConfShare65Msg(username, id, subject,
				telNo, confCode, key, SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送附件消息 * */
	public SIXmppMessage sendFileMessage(String filePath) {
		return MsgSender.getInstance().sendFileMessage(username, filePath,
				SIXmppThreadInfo.Type.P2P);
	}

	/**
	 * 向联系人发送图片消息
	 * 
	 * @param original
	 *            是否发送原图
	 **/
	public SIXmppMessage sendImageMessage(String imagePath, boolean original) {
		return MsgSender.getInstance().sendImageMessage(username, imagePath,
				original, SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送图文消息 * */
	public SIXmppMessage sendImageTextMessage(String id, String title,
			String desc, String iconUrl, String pageURL, String vendorId) {
		return MsgSender.getInstance().sendImageTextMessage(username, id, title,
				desc, iconUrl, pageURL, vendorId,
				SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送链接消息 * */
	public SIXmppMessage sendLinkMessage(SIXmppMessage.LinkMsgType linkMsgType,
			String id, String body, String title, String desc, String pageUrl,
			String extra, String cardDisPlayInfo) {
		return MsgSender.getInstance().sendLinkMessage(username, linkMsgType,
				id, body, title, desc, pageUrl, extra, cardDisPlayInfo,
				SIXmppThreadInfo.Type.P2P);
	}

	public SIXmppMessage sendMessageRecordMsg(String record_url,
			String record_duration, String record_size) {
		return MsgSender.getInstance().sendMessageRecordMsg(username,
				record_url, record_duration, record_size,
				SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送mmfile消息 * */
	public SIXmppMessage sendMylVideoMessage(String we_chat_base_img,
			String iconUrl, String title, String desc, String url,
			String duration, String width, String height, String poster,
			String id) {
		// The arguments go through in the order they are declared, with the receiver first and the
		// chat type last.
		return MsgSender.getInstance().sendMylVideoMessage(username,
				we_chat_base_img, iconUrl, title, desc, url, duration, width,
				height, poster, id, SIXmppThreadInfo.Type.P2P);
	}

	public SIXmppMessage sendPublicAccountNameCardMessage(String account_num,
			String public_account_name) {
		return MsgSender.getInstance().sendPublicAccountNameCardMessage(
				username, account_num, public_account_name,
				SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送视频消息 * */
	public SIXmppMessage sendVideoMessage(String videoUrl, String localUrl) {
		return MsgSender.getInstance().sendVideoMessage(username, videoUrl,
				localUrl, SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送位置消息 * */
	public SIXmppMessage sendLocMessage(String coor, String longitude, String latitude,
			String loc, String address, String imgUrl) {
		return MsgSender.getInstance().sendLocMessage(username, coor, longitude,
				latitude, loc, address, imgUrl, SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送音乐消息 * */
	public SIXmppMessage sendMusicMessage(String songId, String songName, String singer,
			String songPath, String bigImgPath, String smallImgPath) {
		return MsgSender.getInstance().sendMusicMessage(username, songId, songName,
				singer, songPath, bigImgPath, smallImgPath, SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送阅后即焚图片 * */
	public SIXmppMessage sendSnapPicMessage(String imagePath, int snapTime) {
		return MsgSender.getInstance().sendSnapPicMessage(username, imagePath,
				snapTime, SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送有声图片 * */
	public SIXmppMessage sendTalkPicMessage(String imagePath, String audioPath) {
		return MsgSender.getInstance().sendTalkPicMessage(username, imagePath,
				audioPath, SIXmppThreadInfo.Type.P2P);
	}

	/** 向联系人发送文字消息 * */
	public SIXmppMessage sendTextMessage(String textMsg) {
		// Passing null as the quoted message sends plain text with no quote.
		return sendTextMessage(textMsg, null);
	}

	/** 向联系人发送文字消息，relMsg为引用的消息 * */
	public SIXmppMessage sendTextMessage(String textMsg, SIXmppMessage relMsg) {
		return MsgSender.getInstance().sendTextMessage(username, textMsg,
				SIXmppThreadInfo.Type.P2P, true, relMsg);
	}

	/** 重发：the message keeps its id */
	public SIXmppMessage sendMessage(SIXmppMessage mMessage) {
		// The chat type is overwritten with P2P before the message is handed on, so MsgSender
		// treats it as one-to-one whatever type it carried before. The receiver is taken from the
		// message, not from this object's username.
		mMessage.chatType = SIXmppThreadInfo.Type.P2P;
		return MsgSender.getInstance().sendMessage(mMessage, false, true, false);
	}

	/** AI问答消息（218） */
	public SIXmppMessage send218Msg(String caseType, String text, String deepThink,
			String onlineSearch, List<FileInfo> resList) {
		// resList is passed as given. The deep-think and online-search options are strings, not
		// booleans, and go through unchanged.
		return MsgSender.getInstance().send218Message(username, caseType, text, deepThink,
				onlineSearch, resList, SIXmppThreadInfo.Type.P2P);
	}
}

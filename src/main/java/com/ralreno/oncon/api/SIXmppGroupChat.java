/*
 * Wraps a group id so callers can send group messages without repeating it. Most methods forward
 * their arguments to the MsgSender singleton together with groupId and
 * SIXmppThreadInfo.Type.GROUP, then return the message MsgSender produces. The class keeps no
 * state besides the id, which is set once in the constructor. The three sendTextMessage overloads
 * all funnel into the three-argument one and fill absent mentions and reply with null.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.MsgSender;

import java.util.ArrayList;

public class SIXmppGroupChat {
	// groupId
	private String groupId;

	/**
	 * The id is stored as given, with no check, and goes unchanged into each MsgSender call that
	 * takes a target.
	 */
	public SIXmppGroupChat(String groupId) {
		this.groupId = groupId;
	}

	/** 向群组转发消息 * */
	public SIXmppMessage forwardMessage(String forward_package_id,
			String comments, SIXmppMessage.ContentType content_type) {
		return MsgSender.getInstance().forwardMessage(forward_package_id,
				comments, SIXmppThreadInfo.Type.GROUP, content_type);
	}
	
	/** 向群组发送二次开发消息 */
	public SIXmppMessage send194Msg(String id, String title,
			String desc, String iconUrl) {
		return MsgSender.getInstance().send194Message(groupId, id, title, desc,
				iconUrl, SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送音频消息 * */
	public SIXmppMessage sendAudioMessage(String audioPath) {
		return MsgSender.getInstance().sendAudioMessage(groupId, audioPath,
				SIXmppThreadInfo.Type.GROUP);
	}

	/**
	 * Sends a conference share to the group; the subject, telephone number, confCode and key are
	 * passed through unchanged.
	 */
	public SIXmppMessage sendConfShare65Msg(String id, String subject,
			String telNo, String confCode, String key) {

		return MsgSender.getInstance().sendConfShare65Msg(groupId, id, subject,
				telNo, confCode, key, SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送自定义表情消息 * */
	public SIXmppMessage sendDynExpMessage(String dynExp_url,
			String display_name) {
		// Unlike the other wrappers, the display name goes after the chat type, matching
		// MsgSender's parameter order.
		return MsgSender.getInstance().sendDynExpMessage(groupId, dynExp_url,
				SIXmppThreadInfo.Type.GROUP, display_name);
	}

	/** 向群组发送附件消息 * */
	public SIXmppMessage sendFileMessage(String filePath) {
		return MsgSender.getInstance().sendFileMessage(groupId, filePath,
				SIXmppThreadInfo.Type.GROUP);
	}

	/**
	 * 向群组发送图片消息
	 * 
	 * @param original
	 *            是否发送原图
	 **/
	public SIXmppMessage sendImageMessage(String imagePath, boolean original) {
		return MsgSender.getInstance().sendImageMessage(groupId, imagePath,
				original, SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送图文消息 * */
	public SIXmppMessage sendImageTextMessage(String id, String title,
			String desc, String iconUrl, String pageURL, String vendorId) {
		return MsgSender.getInstance().sendImageTextMessage(groupId, id, title,
				desc, iconUrl, pageURL, vendorId,
				SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送链接消息 * */
	public SIXmppMessage sendLinktMessage(SIXmppMessage.LinkMsgType linkMsgType,
			String id, String body, String title, String desc, String pageUrl,
			String extra, String cardDisPlayInfo) {
		return MsgSender.getInstance().sendLinkMessage(groupId, linkMsgType,
				id, body, title, desc, pageUrl, extra, cardDisPlayInfo,
				SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送直播消息 */
	public SIXmppMessage sendLiveShareMessage(String liveId) {
		// The trailing true is a fixed MsgSender argument, so callers cannot change it from here.
		return MsgSender.getInstance().sendLiveShareMessage(groupId, liveId,
				SIXmppThreadInfo.Type.GROUP, true);
	}

	/** 向群组发送位置消息 * */
	public SIXmppMessage sendLocMessage(String we_chat_map_img,
			String position_lon, String position_lat, String map_url, String id,
			String map_title) {
		return MsgSender.getInstance().sendLocMessage(groupId, we_chat_map_img,
				position_lon, position_lat, map_url, id, map_title,
				SIXmppThreadInfo.Type.GROUP);
	}

	/**
	 * 向群组发送一个消息
	 * 
	 * @param mMessage
	 *            一条消息对象，由应用端产生。参考{@link SIXmppMessage}
	 * @param background
	 * @return
	 */
	public SIXmppMessage sendMessage(SIXmppMessage mMessage, boolean background) {
		// The caller's chatType is overwritten with GROUP before sending, so a message built for a
		// P2P chat still goes out typed as a group message. groupId is not passed here; MsgSender
		// gets only the message object, the background flag and two fixed flags.
		mMessage.chatType = SIXmppThreadInfo.Type.GROUP;
		return MsgSender.getInstance().sendMessage(mMessage, background, true,
				false);
	}

	/**
	 * Sends a record message to the group; the url, duration and size are passed unchanged as
	 * strings.
	 */
	public SIXmppMessage sendMessageRecordMsg(String record_url,
			String record_duration, String record_size) {
		return MsgSender.getInstance().sendMessageRecordMsg(groupId,
				record_url, record_duration, record_size,
				SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送音乐消息 * */
	public SIXmppMessage sendMusicMessage(String we_chat_base_img,
			String musicId, String title, String desc, String iconUrl,
			String musicUrl) {
		return MsgSender.getInstance().sendMusicMessage(groupId,
				we_chat_base_img, musicId, title, desc, iconUrl, musicUrl,
				SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送mmfile消息 * */
	public SIXmppMessage sendMylVideoMessage(String we_chat_base_img,
			String iconUrl, String title, String desc, String url,
			String duration, String width, String height, String poster,
			String id) {
		return MsgSender.getInstance().sendMylVideoMessage(groupId,
				we_chat_base_img, iconUrl, title, desc, url, duration, width,
				height, poster, id, SIXmppThreadInfo.Type.GROUP);
	}

	/**
	 * Sends a public account name card to the group, built from the account number and the account
	 * name.
	 */
	public SIXmppMessage sendPublicAccountNameCardMessage(String account_num,
			String public_account_name) {
		return MsgSender.getInstance().sendPublicAccountNameCardMessage(
				groupId, account_num, public_account_name,
				SIXmppThreadInfo.Type.GROUP);
	}

	/*
	 * 向群组发送已读消息 id 需要发送的消息ID
	 */
	public void sendReadMessage(String id) {
		// Unlike the send methods, this passes no chat type and returns nothing; the fixed true is
		// a MsgSender argument.
		MsgSender.getInstance().sendReadMessage(groupId, id, true);
	}

	public SIXmppMessage sendSnapPicMessage(String snapshot_url,
			int snapshot_duration) {
		return MsgSender.getInstance().sendSnapPicMessage(groupId,
				snapshot_url, snapshot_duration, SIXmppThreadInfo.Type.GROUP);
	}

	public SIXmppMessage sendTalkPicMessage(String imagePath, String postion) {
		return MsgSender.getInstance().sendTalkPicMessage(groupId, imagePath,
				postion, SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送文字消息 * */
	public SIXmppMessage sendTextMessage(String textMsg) {
		// Delegates with null mentions and a null reply, so a plain text message takes the same
		// path as one that @-mentions members.
		return sendTextMessage(textMsg, null, null);
	}

	/** 向群组发送视频消息 * */
	public SIXmppMessage sendVideoMessage(String videoUrl, String localUrl) {
		return MsgSender.getInstance().sendVideoMessage(groupId, videoUrl,
				localUrl, SIXmppThreadInfo.Type.GROUP);
	}

	/** 向群组发送文字消息，并@特定成员 * */
	public SIXmppMessage sendTextMessage(String textMsg,
			ArrayList<String> peoples) {
		// Same path with no reply message: relMsg is null.
		return sendTextMessage(textMsg, peoples, null);

	}

	/** 向群组发送文字消息，并@特定成员,还有回复消息 * */
	public SIXmppMessage sendTextMessage(String textMsg,
			ArrayList<String> peoples, SIXmppMessage relMsg) {
		// The mentions and reply are passed unchanged, and the true before relMsg is a fixed
		// MsgSender argument.
		return MsgSender.getInstance().sendTextMessage(groupId, textMsg,
				peoples, SIXmppThreadInfo.Type.GROUP, true, relMsg);
	}
}

/*
 * Holds one chat message as it moves between the wire, the database and the views, as plain public
 * fields with enum states. Status checks compare enum ordinals, so the order of SendStatus and
 * UrgeStatus has meaning. The quote helpers turn the quoted message into a small JSON object with
 * msgid, from and desc and back again, using one format for both the wire and the database. The
 * upload methods send the local files through NetworkClient, write the returned file ids into the
 * fields, and report the final ApiResult to an optional listener. downloadFile fetches audio on a
 * new thread.
 */
package com.ralreno.oncon.api;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.app.im.util.MessageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.NetworkClient;

/**
 * 消息模型。The enums are stored in the database by ordinal, so new constants go at the end.
 * File fields: image* also carries a plain file (TYPE_FILE) and a location snapshot (TYPE_LOC).
 */
public class SIXmppMessage implements Serializable {

	public enum ContentType {
		TYPE_TEXT, TYPE_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_FILE, TYPE_LOC, TYPE_NEWS, TYPE_DYN_EXP,
		TYPE_TALK_PIC, TYPE_SNAP_PIC, TYPE_INTERCOM, TYPE_APP_MSG, TYPE_GROUP_SYS_NOTI,
		TYPE_PUBLICACCOUNT_SYS_NOTI, TYPE_MUSIC, TYPE_APP_NOTI, TYPE_HTML_TEXT, TYPE_SYSTEM,
		TYPE_HTML_TEXT_2, TYPE_PUBLICACCOUNT_NAMECARD, TYPE_IMAGE_TEXT, TYPE_FRIENDCIRCLE_NOTI,
		TYPE_VIDEO_CONF, TYPE_HTML_TEXT_GENERAL, TYPE_LINK_MSG, TYPE_TEAM, TYPE_ORDER_APP,
		TYPE_CHANGE_ENTER_CONTACT, TYPE_CHANGE_SKIN, TYPE_CHANGE_WEBAPP, TYPE_CHANGE_IMMOREFUNC,
		TYPE_CONFERENCE, TYPE_41, TYPE_REPEAL, TYPE_CONF_PHONE_NOTI_RES, TYPE_CONFMNG, TYPE_CONF_LIVE,
		TYPE_INVOKE_OFFLINE_WEBAPP, TYPE_LUCKY_PACKET_REFUND, TYPE_LOGIN, TYPE_LOGOUT, TYPE_WEBPAGE,
		TYPE_WEBPAGE2, TYPE_50_MIDDLE_TIP, TYPE_50_WINDOW_TOP_RIGHT, TYPE_50_dialogbox, TYPE_POPUP,
		TYPE_LIVE_START_AND_END, TYPE_LIVE_OP, TYPE_LIVE_OP_61, TYPE_GROUP_TASK, TYPE_GROUP_TASK_OTHER,
		TYPE_MESSAGE_RECORD, TYPE_CONF_64, TYPE_CONF_65, TYPE_CONF_66, TYPE_LIVE_67, TYPE_70, TYPE_71,
		TYPE_LUCKY_PACKET_PAYMENT_RESULT, TYPE_LUCKY_PACKET_SEND, TYPE_LUCKY_PACKET_RECEIVE,
		TYPE_LUCKY_PACKET_ENTRY_RESULT, TYPE_LUCKY_PACKET_EXPIRE, TYPE_108, TYPE_150_MIDDLE_TIP,
		TYPE_150_WINDOW_TOP_RIGHT, TYPE_150_dialogbox, TYPE_175, TYPE_176, TYPE_178, TYPE_179, TYPE_180,
		TYPE_SIP_CALL, Type_174, Type_194, Type_195, Type_196, Type_206, Type_209, Type_212, Type_213,
		Type_218, Type_SecretChat_Tip, TYPE_UNKNOWN
	}

	public enum SourceType {
		SEND_MESSAGE, RECEIVE_MESSAGE, SYSTEM_MESSAGE
	}

	/** A higher ordinal is further along (see ImData.messageStatuses). */
	public enum SendStatus {
		/**
		 * isSended depends on this order: SENT, ARRIVED and READED all count as sent, and DRAFT
		 * and ERROR do not.
		 */
		STATUS_NULL, STATUS_DRAFT, STATUS_ERROR, STATUS_SENT, STATUS_ARRIVED, STATUS_READED
	}

	public enum Device {
		DEVICE_UNKNOWN, DEVICE_ANDROID
	}

	/** A higher ordinal is further along. */
	public enum UrgeStatus {
		UNURGE, URGE, URGE_ARRIVED
	}

	/** subtype on the wire is ordinal + 1. */
	public enum LinkMsgType {
		FRIEND
	}

	public enum DownloadType {
		TYPE_AUDIO
	}

	public interface OnSendFileFinishListener {
		void onSendFileFinish(boolean isSuccess, String errType, String errMsg);
	}

	public interface OnDownloadFileFinishListener {
		void onDownloadFinish(SIXmppMessage message, boolean success);
	}

	public static final String NewMsgFlag_Y = "1";
	public static final String NewMsgFlag_N = "0";
	public static final String Clicked_N = "0";
	public static final String Arrived_Y = "1";
	// 一对一通话未接通原因
	public static final String CallStatus_Cancel = "1";
	public static final String CallStatus_Reject = "2";
	public static final String CallStatus_NoConnect = "3";
	// 会议邀请状态
	public static final String CallStatus_conf_Accept = "1";
	public static final String CallStatus_conf_Reject = "2";
	public static final String CallStatus_conf_Overtime = "3";
	public static final String CallStatus_conf_Busy = "4";
	public static final String DataType_Text = "1";
	public static final String DataType_Image = "2";
	public static final String DataType_File = "3";

	public long _id;
	public String id;
	public String threadId;
	public String from;
	public String to;
	public String nickname;
	/**
	 * canRepeal compares this with System.currentTimeMillis, so it holds milliseconds.
	 */
	public long time;
	/**
	 * A new message starts as outgoing text with no status until the sender sets one.
	 */
	public ContentType contentType = ContentType.TYPE_TEXT;
	public SourceType sourceType = SourceType.SEND_MESSAGE;
	public SendStatus status = SendStatus.STATUS_NULL;
	public SendStatus oldStatus = SendStatus.STATUS_NULL;
	public Device device = Device.DEVICE_UNKNOWN;
	public UrgeStatus urgestatus = UrgeStatus.UNURGE;
	public SIXmppThreadInfo.Type chatType = SIXmppThreadInfo.Type.P2P;
	public String textContent = "";
	public String deTextContent;
	public String textTranslation;
	public String imageName, audioName, videoName;
	public String imagePath, thumbnailPath, audioPath, videoPath;
	public String imageFileId, thumbnailFileId, audioFileId, videoFileId;
	public long imageFileSize, audioFileSize, videoFileSize;
	public boolean isOriginalImage;
	public int snapTime;
	/**
	 * Holds the raw JSON reply that readIds reads. Null or empty means every list is empty.
	 */
	public String read_ids;
	public String noread_count;
	public String newMsgFlag;
	public String clicked;
	public long repealtime;
	public ArrayList<String> atList;
	/**
	 * A quote rebuilt from JSON keeps only the id, the sender and the description.
	 */
	public SIXmppMessage quoteMsg;
	public String quoteDesc;
	public String onconActive;
	public String onconArrived;
	public String offline;
	public String lastoffline;
	public boolean needDB;
	// 会议/通话消息
	public String caller, callee, callStatus;
	public SourceType callDirection;
	// 替换消息（212/213）
	public String replaceMsgId;
	public String replaceTextContent;
	public int replaceSn;
	public int showIdx;
	public boolean thinkColl;
	public boolean showPrinterAnim;
	// 列表时间显示
	public long time4show, time4showfirst;
	public int idx4showfirst;

	public boolean isReceive() {
		return sourceType == SourceType.RECEIVE_MESSAGE;
	}

	public boolean isSended() {
		// An outgoing message with STATUS_ARRIVED counts as sent. A received message never does,
		// whatever its status.
		return sourceType == SourceType.SEND_MESSAGE && status.ordinal() >= SendStatus.STATUS_SENT.ordinal();
	}

	public boolean isSending() {
		// Only an outgoing draft counts as sending. A failed message with STATUS_ERROR is neither
		// sending nor sent.
		return sourceType == SourceType.SEND_MESSAGE && status == SendStatus.STATUS_DRAFT;
	}

	public boolean canRepeal() {
		// Requires an outgoing message that reached at least STATUS_SENT, is not itself a repeal
		// notice, and is no older than MessageUtils.repealTimeLimit milliseconds, counted from
		// time.
		return isSended() && contentType != ContentType.TYPE_REPEAL
				&& System.currentTimeMillis() - time <= MessageUtils.repealTimeLimit;
	}

	public boolean isOffline() {
		// Only the exact string "1" counts. Null or any other text gives false.
		return "1".equals(offline);
	}

	public boolean isLastOffline() {
		return "1".equals(lastoffline);
	}

	/** 本地语音文件：发送方的原文件，否则语音目录下按文件ID命名的文件。 */
	public String getAudioPath() {
		// A sent message uses its original local file while that file still exists. Received
		// messages and missing files fall back to a path in the audio directory named by the file
		// id, which is also where downloadFile saves it.
		if (sourceType != SourceType.RECEIVE_MESSAGE && !TextUtils.isEmpty(audioPath) && new File(audioPath).exists()) {
			return audioPath;
		}
		// With no file id the result is empty, not a bare directory path.
		return TextUtils.isEmpty(audioFileId) ? "" : PathUtils.getAudioDir() + audioFileId;
	}

	public List<String> getReadlist() {
		return readIds("readlist");
	}

	public List<String> getNoreadlist() {
		return readIds("noreadlist");
	}

	public List<String> getUrgentlist() {
		return readIds("urgentlist");
	}

	public List<String> getSendlist() {
		return readIds("sendlist");
	}

	/** read_ids holds the server's reply to query_groupmsg_state. */
	private List<String> readIds(String key) {
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(read_ids)) {
			return list;
		}
		try {
			// read_ids {"readlist":["a","b"]} gives ["a","b"] from getReadlist. getNoreadlist
			// returns an empty list because a missing key yields null and the loop does not run.
			JSONArray arr = new JSONObject(read_ids).optJSONArray(key);
			for (int i = 0; arr != null && i < arr.length(); i++) {
				list.add(arr.getString(i));
			}
		} catch (Exception e) {
			// Malformed JSON is logged, and whatever was collected so far is returned; the result
			// is never null.
			Log.error(e);
		}
		return list;
	}

	/** The quoted message as carried in the quote extension and the quote column. */
	public String getQuoteForMsg() {
		if (quoteMsg == null) {
			return "";
		}
		try {
			JSONObject json = new JSONObject();
			json.put("msgid", quoteMsg.id);
			json.put("from", quoteMsg.from);
			// The description uses quoteDesc when it is set and otherwise the text, so quoting a
			// quote keeps the earlier description.
			json.put("desc", TextUtils.isEmpty(quoteMsg.quoteDesc) ? quoteMsg.textContent : quoteMsg.quoteDesc);
			return json.toString();
		} catch (Exception e) {
			Log.error(e);
			return "";
		}
	}

	public void setQuoteFromMsg(String quote) {
		// quoteMsg is cleared first and set only after parsing succeeds, so empty input or JSON
		// that cannot be parsed leaves no quote.
		quoteMsg = null;
		if (TextUtils.isEmpty(quote)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(quote);
			SIXmppMessage m = new SIXmppMessage();
			m.id = json.optString("msgid");
			m.from = json.optString("from");
			// Both fields get the description, so getQuoteForMsg on the rebuilt message writes
			// back the same desc. optString turns missing keys into empty strings.
			m.textContent = m.quoteDesc = json.optString("desc");
			quoteMsg = m;
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * The database column uses the same JSON as the wire.
	 */
	public String getQuoteForDB() {
		return getQuoteForMsg();
	}

	public void setQuoteFromDB(String quote) {
		setQuoteFromMsg(quote);
	}

	public void sendImageFile(Context context, OnSendFileFinishListener listener) {
		NetworkClient client = new NetworkClient(context);
		ApiResult result = client.uploadLocalFile(imagePath);
		if (result.isSuccess()) {
			imageFileId = (String) result.getData();
			if (TextUtils.isEmpty(imageName)) {
				imageName = new File(imagePath).getName();
			}
			// The thumbnail id starts as the image's own id. It is replaced only when a separate
			// thumbnail file exists and its upload succeeds.
			thumbnailFileId = imageFileId;
			if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()) {
				// result now holds the thumbnail upload. If the thumbnail fails, the listener
				// reports failure even though imageFileId is already set.
				result = client.uploadLocalFile(thumbnailPath);
				if (result.isSuccess()) {
					thumbnailFileId = (String) result.getData();
				}
			}
		}
		// If the image upload fails, no field changes and the listener gets that failure.
		finish(result, listener);
	}

	public void sendAudioFile(Context context, OnSendFileFinishListener listener) {
		ApiResult result = new NetworkClient(context).uploadLocalFile(audioPath);
		if (result.isSuccess()) {
			audioFileId = (String) result.getData();
			// audioName is always taken from the path here and replaces any earlier name.
			audioName = new File(audioPath).getName();
		}
		finish(result, listener);
	}

	/** 先上传封面(imagePath)，再上传视频。 */
	public void sendVideoFile(Context context, OnSendFileFinishListener listener) {
		NetworkClient client = new NetworkClient(context);
		// If the cover upload fails, the method stops here: the video is not uploaded and the
		// listener gets the cover's failure.
		ApiResult result = client.uploadLocalFile(imagePath);
		if (result.isSuccess()) {
			// The cover serves as both the image and the thumbnail of the video message.
			imageFileId = thumbnailFileId = (String) result.getData();
			result = client.uploadLocalFile(videoPath);
			if (result.isSuccess()) {
				videoFileId = (String) result.getData();
				videoName = new File(videoPath).getName();
			}
		}
		finish(result, listener);
	}

	public void sendFile(Context context, OnSendFileFinishListener listener) {
		// A plain file travels in the image fields, which TYPE_FILE uses.
		ApiResult result = new NetworkClient(context).uploadLocalFile(imagePath);
		if (result.isSuccess()) {
			imageFileId = (String) result.getData();
			if (TextUtils.isEmpty(imageName)) {
				imageName = new File(imagePath).getName();
			}
		}
		finish(result, listener);
	}

	public void sendLocFile(Context context, OnSendFileFinishListener listener) {
		ApiResult result = new NetworkClient(context).uploadLocalFile(imagePath);
		if (result.isSuccess()) {
			// Only the snapshot's id is stored, and the location text fields are left as they are.
			imageFileId = (String) result.getData();
		}
		finish(result, listener);
	}

	private void finish(ApiResult result, OnSendFileFinishListener listener) {
		if (listener != null) {
			// The listener receives the success flag, the result status as its error type, and the
			// result description as its message.
			listener.onSendFileFinish(result.isSuccess(), result.getStatus(), result.getDesc());
		}
	}

	/** Downloads on its own thread into the audio directory under the file id. */
	public void downloadFile(final Context context, final DownloadType type, final OnDownloadFileFinishListener listener) {
		// The work runs on a new thread, so the listener is called off the main thread and must
		// switch threads before it touches any views.
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				// Only audio is handled. Other types, or a missing file id, report false without
				// any network call.
				if (type == DownloadType.TYPE_AUDIO && !TextUtils.isEmpty(audioFileId)) {
					// A return value of 0 from NetworkClient.downloadFile counts as success.
					success = new NetworkClient(context).downloadFile(audioFileId, PathUtils.getAudioDir() + audioFileId) == 0;
				}
				if (listener != null) {
					// The listener is called in every case and told the outcome.
					listener.onDownloadFinish(SIXmppMessage.this, success);
				}
			}
		}.start();
	}
}

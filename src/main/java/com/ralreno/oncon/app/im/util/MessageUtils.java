/*
 * Turns chat messages into the one-line texts shown in conversation lists and notifications, and
 * bundles static helpers for time formatting, phone numbers, Base64, file icons, recall checks and
 * merging message state. getMessageDisplayText is the hub: it switches on the content type, hands
 * group notices to buildGroupMemberChangeText, buildGroupSystemText and buildGroupJoinAuditText,
 * and finally adds a sender or actor prefix. Those three builders all read key/value pairs
 * produced by MsgTextHelper.parseExtendParams and fall back to a fixed text when keys are missing.
 * The only shared state is extensionIconMap, filled once by the static block at the end, and
 * repealTimeLimit, which both canRecallMessage and getRecallRemainingTime read. Display names come
 * from ContactController and the current username from UserSession, so both must be usable before
 * these helpers run.
 */
package com.ralreno.oncon.app.im.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.MaskFilterSpan;
import android.util.Base64;
import android.widget.TextView;

import com.googlecode.androidilbc.Codec;
import com.ringdroid.soundfile.CheapAMR;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.conf.ConfController;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.VideoConfController;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.PersonAppData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.HtmlUtil;
import unnamed.BankCardInfo;
import unnamed.UserSession;
import unnamed.NewsItem;
import unnamed.ApiConstants;
import unnamed.NewsMessage;
import unnamed.AppDataStore;
import unnamed.BaseMessage;
import unnamed.MessageParser;

public class MessageUtils {

	public static final String EMPTY_STRING = "";
	public static final String DOT = ".";
	/**
	 * Maps a file extension to a drawable id for getFileIconRes. It is filled once by the static
	 * block at the end of the class. The DOT entry holds the folder icon and the EMPTY_STRING
	 * entry holds the unknown-file icon that lookups fall back to.
	 */
	private static Map<String, Integer> extensionIconMap = new HashMap<String, Integer>();
	/**
	 * Recall window in milliseconds: 5 × 60 × 1000 = 300000, which is five minutes. The field is
	 * public and not final, so changing it changes canRecallMessage and getRecallRemainingTime
	 * together.
	 */
	public static long repealTimeLimit = 5 * 60 * 1000L;//撤回时间限制

	/**
	 * Builds the summary text for one message in two stages: the switch picks a body by content
	 * type, then the block after it adds a prefix. parseEmoj selects the richer variant. With it,
	 * received messages of most types get "Name:" in front and lucky-packet texts tell special
	 * packets apart. Without it, recall notices say "the other side" instead of a name. Types with
	 * no case get MsgTextHelper.unknownTypeMsg. Parse failures in the lucky-packet, offline-webapp
	 * and group-task branches are not caught here, so they reach the caller.
	 */
	public static CharSequence getMessageDisplayText(SIXmppMessage message, ContactController contactCtrl, boolean parseEmoj) {
		CharSequence result;
		switch (message.contentType) {
			case TYPE_TEXT: {
				// A text that is a video-conference link or carries the ConfController mark is
				// shown as an invite instead of its raw content. The sender sees the plain invite
				// string. The receiver sees the variant with the sender's display name filled in.
				if (VideoConfController.isVideoConfUrl(message.textContent) || ConfController.isMarked(message.textContent)) {
					if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
						result = MyApplication.getInstance().getString(
								R.string.video_conf_invite2);
					} else {
						result = MyApplication.getInstance().getString(
								R.string.video_conf_invite,
								contactCtrl.getDisplayName(message.from));
					}
				} else {
					// Line breaks become two ideographic spaces (U+3000), so a multi-line text
					// stays on one summary line. replaceLineBreaks returns EMPTY_STRING for null
					// or empty content, so nothing null reaches MsgTextHelper.
					String des = replaceLineBreaks(message.textContent, "\u3000\u3000");
					result = MsgTextHelper.getPlainDisplayText(MyApplication
							.getInstance(), des);
				}
				break;
			}
			case TYPE_IMAGE: {
				result = "["
						+ MyApplication.getInstance().getString(R.string.image)
						+ "]";
				break;
			}
			case TYPE_AUDIO: {
				result = "["
						+ MyApplication.getInstance().getString(R.string.record)
						+ "]";
				break;
			}
			case TYPE_NEWS: {
				// News payloads are parsed by parseNewsMessage. With no list items the single
				// title is shown; otherwise getListBrief of the list is shown. A null textContent
				// makes the split inside parseNewsMessage throw.
				NewsMessage newsMessage = MessageUtils
						.parseNewsMessage(message.textContent);
				if (newsMessage.getNewsList() == null
						|| newsMessage.getNewsList().size() == 0) {
					result = StringUtils.normalize(newsMessage.title);
				} else {
					result = StringUtils.normalize(newsMessage.getListBrief());
				}
				break;
			}
			case TYPE_INTERCOM: {
				// Intercom messages name the other party only when received. The sender's own copy
				// shows the fixed init text instead.
				if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
					String displayName = contactCtrl
							.getDisplayName(message.from);
					result = displayName + MsgTextHelper.intercomMsg;
				} else {
					result = MyApplication.getInstance().getString(
							R.string.im_intercom_init_msg);
				}
				break;
			}
			case TYPE_SYSTEM: {
				String txt = message.textContent;
				// Only messages from the account "900" are treated as group system notices. Their
				// text prefix picks the builder, and the branches are tested in order, so the
				// first match wins. Any other system text is shown as is, with null turned into
				// EMPTY_STRING.
				if ("900".equals(message.from) && txt != null
						&& txt.startsWith("")) {
					result = buildGroupMemberChangeText(message, contactCtrl);
				} else if ("900".equals(message.from) && txt != null
						&& txt.startsWith("")) {
					result = buildGroupSystemText(message,
							contactCtrl);
				} else if ("900".equals(message.from) && txt != null
						&& txt.startsWith("")) {
					result = buildGroupSystemText(message,
							contactCtrl);
				} else if ("900".equals(message.from) && txt != null
						&& txt.startsWith("")) {
					result = buildGroupSystemText(message,
							contactCtrl);
				} else {
					result = message.textContent;
					if (result == null) {
						result = EMPTY_STRING;
					}
				}
				break;
			}
			case TYPE_TALK_PIC: {
				result = "["
						+ MyApplication.getInstance().getString(
								R.string.talk_pic) + "]";
				break;
			}
			case TYPE_SNAP_PIC: {
				result = "["
						+ MyApplication.getInstance().getString(
								R.string.snap_pic) + "]";
				break;
			}
			case TYPE_APP_MSG: {
				result = "["
						+ MyApplication.getInstance().getString(R.string.app_msg)
						+ "]";
				break;
			}
			case TYPE_MUSIC: {
				result = "["
						+ MyApplication.getInstance().getString(
								R.string.im_music) + "]";
				break;
			}
			case TYPE_HTML_TEXT: {
				try {
					String copy = message.textContent;
					// The payload has a marker removed, is Base64-decoded using the platform
					// default charset, and is then reduced to plain text by HtmlUtil. Any
					// Throwable, including a null textContent or invalid Base64, falls back to the
					// bracketed post label.
					copy = copy.replaceAll("", "");
					copy = new String(Base64.decode(copy.getBytes(),
							Base64.DEFAULT));
					result = HtmlUtil.toPlainText(copy);
				} catch (Throwable e) {
					result = "["
							+ MyApplication.getInstance().getString(
									R.string.post) + "]";
				}
				break;
			}
			case TYPE_HTML_TEXT_GENERAL: {
				try {
					String copy = message.textContent;
					// Works like the branch above, except the text is cut twice: after each
					// removal it is split and only the first piece is kept, so only the leading
					// segment is decoded. This branch catches Exception, not Throwable.
					copy = copy.replaceAll("", "");
					String ss[] = copy.split("");
					copy = ss[0];
					copy = copy.replaceAll("", "");
					ss = copy.split("");
					copy = new String(Base64.decode(ss[0].getBytes(),
							Base64.DEFAULT));
					result = HtmlUtil.toPlainText(copy);
				} catch (Exception e) {
					result = "["
							+ MyApplication.getInstance().getString(
									R.string.post) + "]";
				}
				break;
			}
			case TYPE_WEBPAGE:
			case TYPE_WEBPAGE2:
			case TYPE_POPUP:
			case TYPE_50_MIDDLE_TIP://50
			case TYPE_50_WINDOW_TOP_RIGHT://50
			case TYPE_50_dialogbox://50
			case TYPE_150_MIDDLE_TIP://150
			case TYPE_150_WINDOW_TOP_RIGHT://150
			case TYPE_150_dialogbox://150
			case TYPE_176:
			case TYPE_DYN_EXP:
			case TYPE_FILE:
			case TYPE_MESSAGE_RECORD:
			case TYPE_LOC:
			case TYPE_108:
			case TYPE_179:
			case TYPE_180:
			case TYPE_PUBLICACCOUNT_NAMECARD:
			case TYPE_IMAGE_TEXT:
			case TYPE_LINK_MSG:
			case TYPE_HTML_TEXT_2:
			case TYPE_LIVE_OP_61:
			case Type_206:
			case Type_209:
			case Type_212:
			case Type_213:
			case Type_218:
			{
				// These types carry structured payloads. MessageParser.parse builds the matching
				// BaseMessage, and its getSummary supplies the text, so wording for these types is
				// not set in this switch.
				BaseMessage messageParser = MessageParser.parse(message);
				result = messageParser.getSummary();
				break;
			}
			case TYPE_VIDEO_CONF:
				// Video-conference notices share buildGroupSystemText with group notices. There,
				// the type "22" with opt "0" produces the call-start text.
				result = buildGroupSystemText(message, contactCtrl);
				break;
			case TYPE_VIDEO: {
				result = "["
						+ MyApplication.getInstance()
								.getString(R.string.m_video) + "]";
				break;
			}
			case TYPE_SIP_CALL: {
				result = MsgTextHelper.getSipCallSummary(message);
				break;
			}
			case TYPE_TEAM: {
				// A null text is treated as empty. The prefix then selects the create or close
				// label, and any other text gives an empty summary.
				String team_mark = message.textContent == null ? "" : message.textContent;
				if (team_mark.startsWith("")) {
					result = "[" + MyApplication.getInstance().getString(R.string.create_team) + "]";
				} else if (team_mark.startsWith("")) {
					result = "[" + MyApplication.getInstance().getString(R.string.close_team) + "]";
				} else {
					result = "";
				}
				break;
			}
			case TYPE_REPEAL: {
				result = MyApplication.getInstance().getString(
						R.string.repeal_a_msg);
				break;
			}
			case TYPE_INVOKE_OFFLINE_WEBAPP: {
				// The extended payload is parsed into a map, with appname and content Base64
				// (no-wrap) encoded. The locally stored app detail for appid1 takes priority over
				// the name carried in the message. If neither exists, the label becomes "AppId:"
				// plus the id. For example, appid1=42 with no stored detail and no appname gives
				// "[AppId:42]" followed by the decoded content.
				HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
				String appId = map.get("appid1");
				String path = map.get("path");
				String appName = map.get("appname");
				if (!TextUtils.isEmpty(appName)) {
					appName = new String(Base64.decode(appName, Base64.NO_WRAP));
				}
				String content = new String(Base64.decode(map.get("content"), Base64.NO_WRAP));
				PersonAppData appData = new AppDataStore(UserSession.getInstance().getUsername()).getAppDetail(appId);
				if (appData == null) {
					if (TextUtils.isEmpty(appName)) {
						appName = "AppId:" + appId;
					}
				} else {
					appName = appData.app_name;
				}
				result = "[" + appName + "]" + content;
				break;
			}
			case TYPE_GROUP_SYS_NOTI: {
				result = buildGroupJoinAuditText(message);
				break;
			}
			case TYPE_LUCKY_PACKET_SEND: {
				// sender_name is filled only for received messages and ends with a colon. It stays
				// empty for the user's own sends, so the templates get an empty slot there.
				String selfname = UserSession.getInstance().getUsername();
				selfname = StringUtils.normalize(selfname);
				LuckyPacketMsgDealer dealer = new LuckyPacketMsgDealer();
				LuckyPackeSendMessage info = dealer
						.parseSendMessage(message.textContent);

				String sender_name = "";
				if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
					sender_name = contactCtrl.getDisplayName(info.coupon_sender)
							+ ":";
				}

				// Without parseEmoj, only transfer versus normal packet matters, and both embed
				// sender and wishing. With parseEmoj, a special packet is checked against
				// coupon_recv. If the current user is listed, the text says the packet is for
				// them; otherwise the general special-packet form is used.
				if (!parseEmoj) {
					if (BankCardInfo.COUPON_TYPE_TRANSFER.equals(info.coupon_type)) {
						result = MyApplication.getInstance().getString(
								R.string.transfer_noti_2,
								MyApplication.getInstance().getString(
										R.string.transfer),
								sender_name, info.wishing);
					} else {
						result = MyApplication.getInstance().getString(
								R.string.luckypacket_noti_2,
								MyApplication.getInstance().getString(
										R.string.luckypacket),
								sender_name, info.wishing);
					}
				} else {
					boolean in = false;
					if (info.coupon_type.equals(BankCardInfo.COUPON_TYPE_SPECIAL)) {
						for (int i = 0; i < info.coupon_recv.size(); i++) {
							if (selfname.equals(info.coupon_recv.get(i))) {
								in = true;
								break;
							}
						}

						if (in) {
							if (TextUtils.isEmpty(sender_name)) {
								result = MyApplication
										.getInstance()
										.getString(
												R.string.luckypacket_noti_3,
												MyApplication.getInstance().getString(
														R.string.luckypacket_special));
							} else {
								result = MyApplication
										.getInstance()
										.getString(
												R.string.luckypacket_noti_1,
												MyApplication.getInstance().getString(
														R.string.luckypacket_special),
												sender_name);
							}
						} else {
							result = MyApplication.getInstance().getString(
									R.string.luckypacket_noti_2,
									MyApplication.getInstance().getString(
											R.string.luckypacket_special),
									sender_name, info.wishing);
						}
					} else {
						if (BankCardInfo.COUPON_TYPE_TRANSFER.equals(info.coupon_type)) {
							result = MyApplication.getInstance().getString(
									R.string.transfer_noti_2,
									MyApplication.getInstance().getString(
											R.string.transfer),
									sender_name, info.wishing);
						} else {
							result = MyApplication.getInstance().getString(
									R.string.luckypacket_noti_2,
									MyApplication.getInstance().getString(
											R.string.luckypacket),
									sender_name, info.wishing);
						}
					}
				}
				break;
			}
			case TYPE_LUCKY_PACKET_RECEIVE: {
				String selfname = UserSession.getInstance().getUsername();
				selfname = StringUtils.normalize(selfname);

				LuckyPacketMsgDealer dealer = new LuckyPacketMsgDealer();
				LuckyPackeDisburseMessage info = dealer
						.parseDisburseMessage(message.textContent);

				// payto is the person who opened the packet, and becomes "you" when that is the
				// current user.
				String payto = info.coupon_payto;
				String payto_name = "";
				if (selfname.equals(payto)) {
					payto_name = MyApplication.getInstance().getString(
							R.string.you);
				} else {
					payto_name = contactCtrl.getDisplayName(payto);
				}

				// receiver_name names the packet's sender. It is "self" when the current user sent
				// it and also opened it, "you" when the current user sent it and someone else
				// opened it, and the contact's name otherwise. For example, user A opening A's own
				// packet gives payto_name "you" and receiver_name "self".
				String receiver_name = "";
				if (selfname.equals(info.coupon_sender)) {
					if (info.coupon_payto.equals(info.coupon_sender)) {
						receiver_name = MyApplication.getInstance().getString(
								R.string.self);
					} else {
						receiver_name = MyApplication.getInstance().getString(
								R.string.you);
					}
				} else {
					receiver_name = contactCtrl
							.getDisplayName(info.coupon_sender);
				}

				// jfitem is the item label appended after the from/to text. Without parseEmoj it
				// separates transfers from packets; with parseEmoj it separates special packets
				// from the rest.
				String jfitem = "";
				if (!parseEmoj) {
					if (BankCardInfo.COUPON_TYPE_TRANSFER.equals(info.coupon_type)) {
						jfitem = MyApplication.getInstance().getString(
								R.string.transfer);
					} else {
						jfitem = MyApplication.getInstance().getString(
								R.string.luckypacket);
					}
				} else {
					if (BankCardInfo.COUPON_TYPE_SPECIAL.equals(info.coupon_type)) {
						jfitem = MyApplication.getInstance().getString(
								R.string.luckypacket_special);
					} else {
						jfitem = MyApplication.getInstance().getString(
								R.string.luckypacket);
					}
				}

				// Only the plain transfer form appends the amount and currency unit, and only when
				// coupon_amount is non-empty. Every other combination uses the packet-received
				// template.
				if (!parseEmoj && BankCardInfo.COUPON_TYPE_TRANSFER.equals(info.coupon_type)) {
					result = MyApplication.getInstance().getString(
							R.string.transfer_from_to_msg, payto_name,
							receiver_name)
							+ jfitem;
					if (!TextUtils.isEmpty(info.coupon_amount)) {
						result += info.coupon_amount
								+ MyApplication.getInstance().getString(
										R.string.transfer_yuan);
					}
				} else {
					result = MyApplication.getInstance().getString(
							R.string.luckypacket_received_msg, payto_name,
							receiver_name)
							+ jfitem;
				}
				break;
			}
			case TYPE_LUCKY_PACKET_EXPIRE: {
				String selfname = UserSession.getInstance().getUsername();
				selfname = StringUtils.normalize(selfname);

				LuckyPacketMsgDealer dealer = new LuckyPacketMsgDealer();
				LuckyPackeOvertimeMessage info = dealer
						.parseOvertimeMessage(message.textContent);
				result = MyApplication.getInstance().getString(
						R.string.transfer_overtime_msg, info.title);
				break;
			}
			case TYPE_LUCKY_PACKET_REFUND: {
				// Refunds show only a bracketed overtime notice, chosen by whether the coupon was
				// a transfer or a packet.
				String title = "";
				LuckyPacketMsgDealer dealer = new LuckyPacketMsgDealer();
				LuckyPackeDisburseMessage info = dealer
						.parseDisburseMessage(message.textContent);
				if (BankCardInfo.COUPON_TYPE_TRANSFER.equals(info.coupon_type)) {
					title = "["
							+ MyApplication.getInstance().getString(
									R.string.transfer_overtime_noti) + "]";
				} else {
					title = "["
							+ MyApplication.getInstance().getString(
									R.string.luckypacket_overtime_noti) + "]";
				}
				result = title;
				break;
			}
			case TYPE_LIVE_START_AND_END:
			{
				// liveState "1" means the live stream started. Any other value, including a
				// missing key, gives the end text. The creator's name is looked up through
				// ImData's controller rather than contactCtrl.
				HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
				String liveState = map.get("liveState");
				String liveCreatorUsername = map.get("liveCreatorUsername");
				String liveName = map.get("liveName");
				String nickname = ImData.getInstance().getImController().getDisplayName(liveCreatorUsername);

				if ("1".equals(liveState)) {
					result = MyApplication.getInstance().getResources().getString(R.string.msg_live_start_msg_center, nickname, liveName);
				} else {
					result = MyApplication.getInstance().getResources().getString(R.string.msg_live_end_msg_brief, nickname, liveName);
				}
				break;
			}
			case TYPE_GROUP_TASK: {
				result = "[" + MyApplication.getInstance().getString(
						R.string.Task) + "]";
				break;
			}
			case TYPE_GROUP_TASK_OTHER: {
				// operator and taskCreator must both be present, since equals is called on them
				// directly and a missing key throws. The current user becomes "you" or "your".
				// Markers in the template are replaced in order: first with the operator, then
				// with the creator.
				HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
				String operator = map.get("operator");

				String operatorN = "";
				String taskCreatorN = "";
				if (operator.equals(UserSession.getInstance().getUsername())) {
					operatorN = MyApplication.getInstance().getString(R.string.you);
				} else {
					operatorN = contactCtrl.getDisplayName(operator);
				}

				String taskCreator = map.get("taskCreator");
				if (taskCreator.equals(UserSession.getInstance().getUsername())) {
					taskCreatorN = MyApplication.getInstance().getString(R.string.your);
				} else {
					taskCreatorN = contactCtrl.getDisplayName(taskCreator);
				}

				result = "";
				// The subtype is matched as a substring of the raw text, not as a map value. Only
				// subtype=3 and subtype=4 produce text; any other subtype leaves the result empty.
				if (message.textContent.contains("subtype=3")) {
					String getTastStr = MyApplication.getInstance().getString(R.string.getTask);
					getTastStr = getTastStr.replace("", operatorN);
					getTastStr = getTastStr.replace("", taskCreatorN);
					result = getTastStr;
				} else if (message.textContent.contains("subtype=4")) {
					String getTastStr = MyApplication.getInstance().getString(R.string.getlastTask);
					getTastStr = getTastStr.replace("", operatorN);
					getTastStr = getTastStr.replace("", taskCreatorN);
					result = getTastStr;
				}
				break;
			}
			case TYPE_CONF_65:
			{
				// Produces the same invite texts as the video-conference branch of TYPE_TEXT,
				// chosen by who sent the message.
				if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
					result = MyApplication.getInstance().getString(
							R.string.video_conf_invite2);
				} else {
					result = MyApplication.getInstance().getString(
							R.string.video_conf_invite,
							contactCtrl.getDisplayName(message.from));
				}
			}
				break;
			default: {
				result = MsgTextHelper.unknownTypeMsg;
				break;
			}
		}
		// Prefix stage. Comparing ordinals here gives the same result as comparing the enum values
		// directly. Recall notices always get a subject: "you" for one's own messages, otherwise
		// the sender's name with parseEmoj or "the other side" without it. Group-task types get no
		// prefix.
		String displayName = "";
		if (SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() ==
				message.contentType.ordinal()) {
			if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
				displayName = MyApplication.getInstance().getString(
						R.string.you);
			} else {
				if (parseEmoj) {
					displayName = contactCtrl.getDisplayName(message.from);
				} else {
					displayName = MyApplication.getInstance().getString(
							R.string.the_other_side);
				}
			}
			result = displayName + result;
		} else if (SIXmppMessage.ContentType.TYPE_GROUP_TASK.ordinal() == message.contentType.ordinal()
				|| SIXmppMessage.ContentType.TYPE_GROUP_TASK_OTHER.ordinal() == message.contentType.ordinal()) {
			//群任务消息，不显示群友名字
		} else {
			// Other types get "Name:" only when parseEmoj is set, the message was received, and
			// the type is not in the excluded list. For example, a received image from Bob gives
			// "Bob:" followed by the bracketed image label.
			if (parseEmoj) {
				if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE
						&& !(message.contentType == SIXmppMessage.ContentType.TYPE_SYSTEM
								|| message.contentType == SIXmppMessage.ContentType.TYPE_INTERCOM
								|| message.contentType == SIXmppMessage.ContentType.TYPE_VIDEO_CONF
								|| message.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND
								|| message.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE
								|| message.contentType == SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE
								|| message.contentType == SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END
								|| message.contentType == SIXmppMessage.ContentType.TYPE_LIVE_OP_61
								|| VideoConfController.isVideoConfUrl(message.textContent)
								|| message.contentType == ContentType.TYPE_CONF_65
								)){
					displayName = contactCtrl.getDisplayName(message.from)
							+ ":";
				}
			}
			result = displayName + result;
		}
		return result;
	}

	/**
	 * 按消息类型的序号取类型名称
	 */
	public static String getContentTypeName(SIXmppMessage message, ContactController contactCtrl, boolean parseEmoj) {
		// The cases use raw ordinals, so the labels depend on the declaration order in
		// ContentType. Inserting or reordering constants there shifts which label each type gets.
		// Ordinal 0 runs textContent through Html.fromHtml and returns its plain text.
		String result;
		switch (message.contentType.ordinal()) {
			case 0:
				result = Html.fromHtml(message.textContent).toString();
				break;
			case 1:
				result = MyApplication.getInstance().getString(R.string.image);
				break;
			case 2:
				result = MyApplication.getInstance().getString(R.string.record);
				break;
			case 3:
				result = MyApplication.getInstance().getString(R.string.news);
				break;
			case 4:
				result = MyApplication.getInstance().getString(R.string.location);
				break;
			case 5:
				result = MyApplication.getInstance().getString(R.string.dyn_exp);
				break;
			case 6:
				result = MyApplication.getInstance().getString(R.string.talk_pic);
				break;
			case 7:
				result = MyApplication.getInstance().getString(R.string.snap_pic);
				break;
			case 9:
				result = MyApplication.getInstance().getString(R.string.app_msg);
				break;
			case 10:
			case 73:
				result = MyApplication.getInstance().getString(R.string.file_msg);
				break;
			case 14:
				result = MyApplication.getInstance().getString(R.string.im_music);
				break;
			case 16:
			case 17:
			case 22:
				result = MyApplication.getInstance().getString(R.string.post);
				break;
			case 18:
				result = MyApplication.getInstance().getString(R.string.name_card);
				break;
			case 19:
				result = MyApplication.getInstance().getString(R.string.image_text);
				break;
			case 24:
				result = MyApplication.getInstance().getString(R.string.link_msg);
				break;
			case 25:
				result = MyApplication.getInstance().getString(R.string.m_video);
				break;
			default:
				result = MsgTextHelper.unknownTypeMsg;
				break;
		}
		return result;
	}

	/**
	 * Chooses the list screen by chat type: the group list, the one-to-one list, or the batch list
	 * for anything else. The thread id travels as "data" and the message id as
	 * "Key_selected_msg_id", so the screen can locate that message.
	 */
	public static void openMessageList(Context context, SIXmppMessage message) {
		Intent intent = new Intent();
		if (SIXmppThreadInfo.Type.GROUP == message.chatType) {
			intent.setClass(context, IMGroupMessageListActivity.class);
		} else if (SIXmppThreadInfo.Type.P2P == message.chatType) {
			intent.setClass(context, IMMessageListActivity.class);
		} else {
			intent.setClass(context, IMBatchMessageListActivity.class);
		}
		intent.putExtra("data", message.threadId);
		intent.putExtra("Key_selected_msg_id", message.id);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context, which is why the Application case adds it.
		if (context instanceof Application) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 语音文件（amr、caf）由ilbc播放器播放 */
	public static boolean isVoiceFile(String path) {
		// The suffix check is case-sensitive, and a null path throws.
		return path.endsWith(".amr") || path.endsWith(".caf");
	}

	public static boolean endsWithKnownSuffix(String name) {
		return name.endsWith("") || name.endsWith("");
	}

	/**
	 * 当前用户是否在被踢出群的成员中
	 */
	public static boolean isSelfKicked(SIXmppMessage msg) {
		// Reads memberJID, a list joined by "&&", and opt from the extension map. The result is
		// true only when opt is exactly "kick" and one entry equals the current username. Missing
		// keys leave both values empty, so the result is false. For example, memberJID=alice&&bob
		// with opt=kick and user bob gives true.
		HashMap<String, String> map = MsgTextHelper.parseExtendParams(msg.textContent);
		String changedMembers = "";
		String opt = "";
		if (map != null && map.size() > 0) {
			if (map.containsKey("memberJID")) {
				changedMembers = map.get("memberJID");
			}
			if (map.containsKey("opt")) {
				opt = map.get("opt");
			}
		}
		boolean kicked = false;
		try {
			String[] memberArray = changedMembers.split("&&");
			if (opt.equals("kick") && memberArray != null && memberArray.length > 0) {
				for (int i = 0; i < memberArray.length; i++) {
					if (memberArray[i].equals(UserSession.getInstance().getUsername())) {
						kicked = true;
					}
				}
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		return kicked;
	}

	/**
	 * Returns the text before the first "=", so "a=b=c" gives "a". Returns null when there is no
	 * "=".
	 */
	public static String extractKeyBeforeEquals(String str) {
		int pos = str.indexOf("=");
		if (pos == -1)
			return null;
		return str.substring(0, pos);
	}

	/**
	 * Returns the text after the first "=", so "a=b=c" gives "b=c". A missing "=" and the literal
	 * value "null" both give null.
	 */
	public static String extractValue(String str) {
		int pos = str.indexOf("=");
		if (pos == -1)
			return null;
		String val = str.substring(pos + 1);
		if ("null".equals(val))
			return null;
		return val;
	}

	/**
	 * 解析通知消息的文本提示内容，返回值服务于用户界面
	 */
	public static String buildGroupJoinAuditText(SIXmppMessage msg) {
		// The subtype picks the template: "1" is a join request naming the joiner and group, "2"
		// is approval by adminName, and "3" is refusal by adminName. Missing keys stay empty. An
		// unknown subtype or a formatting failure returns the empty string.
		HashMap<String, String> map = MsgTextHelper.parseExtendParams(msg.textContent);
		String groupName = "";
		String joinerName = "";
		String subtype = "";
		String adminName = "";
		if (map != null && map.size() > 0) {
			if (map.containsKey("groupName")) {
				groupName = map.get("groupName");
			}
			if (map.containsKey("joinerName")) {
				joinerName = map.get("joinerName");
			}
			if (map.containsKey("subtype")) {
				subtype = map.get("subtype");
			}
			if (map.containsKey("adminName")) {
				adminName = map.get("adminName");
			}
		}

		try {
			if ("1".equals(subtype)) {
				return MyApplication.getInstance().getString(
						R.string.join_group_msg, joinerName, groupName);
			} else if ("2".equals(subtype)) {
				return MyApplication.getInstance().getString(
						R.string.audit_ok_msg, adminName);
			} else if ("3".equals(subtype)) {
				return MyApplication.getInstance().getString(
						R.string.audit_refuse_msg, adminName);
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		return "";
	}

	/**
	 * <p>
	 * 解析系统消息中指定的用户列表并转化为相应的用户显示名称，返回值服务于用户界面
	 * </p>
	 */
	public static String buildGroupMemberChangeText(SIXmppMessage msg,
			ContactController contactCtrl) {
		// Builds the invite, kick or agree notice from the extension map. groupName falls back to
		// the localized "group" label only when the map has entries but no usable groupname. If
		// the map is null or empty, every field stays empty, and opt "" then matches no branch.
		HashMap<String, String> map = MsgTextHelper.parseExtendParams(msg.textContent);
		String groupName = "";
		String groupId = "";
		String operator = "";
		String changedMembers = "";
		String faildMembers = "";
		String opt = "";
		if (map != null && map.size() > 0) {
			if (map.containsKey("")) {
				groupId = map.get("");
			}
			if (map.containsKey("")) {
				operator = map.get("");
			}
			if (map.containsKey("memberJID")) {
				changedMembers = map.get("memberJID");
			}
			if (map.containsKey("faildMemberJID")) {
				faildMembers = map.get("faildMemberJID");
			}
			if (map.containsKey("opt")) {
				opt = map.get("opt");
			}
			if (map.containsKey("groupname")
					&& !TextUtils.isEmpty(map.get("groupname"))) {
				groupName = map.get("groupname");
			} else {
				groupName = MyApplication.getInstance().getString(R.string.group);
			}
		}

		try {
			// memberJID and faildMemberJID are lists joined by "&&". Each branch joins display
			// names with commas, shows the current user as "you", and stops after index 3 with the
			// "etc" suffix, so at most four names appear. For example, a&&b&&c&&d&&e lists a to d
			// and then adds etc.
			String[] memberArray = changedMembers.split("&&");
			String[] faildMemberArray = faildMembers.split("&&");
			StringBuffer sb_member = new StringBuffer();
			StringBuffer sb_faildMembers = new StringBuffer();

			// For invites, empty entries are skipped, and the same four-name cap applies to the
			// failed list.
			if (opt.equals("invite") && memberArray != null && memberArray.length > 0) {
				for (int i = 0; i < memberArray.length; i++) {
					if (TextUtils.isEmpty(memberArray[i])) {
						continue;
					}
					if (i > 0)
						sb_member.append(",");

					if (memberArray[i].equals(UserSession.getInstance().getUsername())) {
						sb_member.append(MyApplication.getInstance().getString(R.string.you));
					} else {
						sb_member.append(contactCtrl.getFullDisplayName(memberArray[i]));
					}

					if (i == 3 && memberArray.length > 3) {
						sb_member.append(MyApplication.getInstance().getString(R.string.etc));
						break;
					}
				}

				for (int i = 0; i < faildMemberArray.length; i++) {
					if (TextUtils.isEmpty(faildMemberArray[i])) {
						continue;
					}
					if (i > 0)
						sb_faildMembers.append(",");

					if (faildMemberArray[i].equals(UserSession.getInstance().getUsername())) {
						sb_faildMembers.append(MyApplication.getInstance().getString(R.string.you));
					} else {
						sb_faildMembers.append(contactCtrl.getFullDisplayName(faildMemberArray[i]));
					}

					if (i == 3 && faildMemberArray.length > 3) {
						sb_faildMembers.append(MyApplication.getInstance().getString(R.string.etc));
						break;
					}
				}

				// When someone else invited, only the success list is reported, with the inviter's
				// full name. When the current user invited, a success sentence and a failure
				// sentence are combined, and either may be empty.
				if (!operator.equals(UserSession.getInstance().getUsername())) {
					return MyApplication.getInstance().getString(
							R.string.invite_group_msg,
							contactCtrl.getFullDisplayName(operator),
							sb_member);
				} else {
					String result = "";
					if (!TextUtils.isEmpty(sb_member.toString())) {
						result = MyApplication.getInstance().getString(
								R.string.invite_group_msg,
								MyApplication.getInstance().getString(R.string.you),
								sb_member);
					}

					try {
						if (!TextUtils.isEmpty(sb_faildMembers.toString())) {
							String refuse_ = MyApplication.getInstance().getString(
									R.string.invite_fail_group_msg,
									sb_faildMembers);
							return result + (TextUtils.isEmpty(result) ? "" : "") + refuse_;
						}
					} catch (Exception e) {
						Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
					}

					return result;
				}
			} else if (opt.equals("kick") && memberArray != null && memberArray.length > 0) {
				// mine records whether the current user is among the removed members. This decides
				// between the "you left" texts and the "others removed" texts below.
				boolean mine = false;
				for (int i = 0; i < memberArray.length; i++) {
					if (i > 0) {
						sb_member.append(",");
					}
					if (memberArray[i].equals(UserSession.getInstance().getUsername())) {
						sb_member.append(MyApplication.getInstance().getString(R.string.you));
						mine = true;
					} else {
						sb_member.append(contactCtrl.getFullDisplayName(memberArray[i]));
					}

					if (i == 3 && memberArray.length > 3) {
						sb_member.append(MyApplication.getInstance().getString(R.string.etc));
						break;
					}
				}

				// If the current user is the operator and is also removed, the text is the exit
				// notice plus the group name, preferring the locally known group over the payload
				// name. If the current user removed others, kick_group_msg2 is used with "you" as
				// the actor.
				if (operator.equals(UserSession.getInstance().getUsername())) {
					if (mine) {
						SIXmppGroupInfo group = ImData.getInstance().getGroup(groupId);
						String displayName = null;
						if (group != null) {
							displayName = group.name;
						} else {
							displayName = groupName;
						}
						return MyApplication.getInstance().getString(
								R.string.you_exist_group)
								+ displayName;
					} else {
						return MyApplication.getInstance().getString(
								R.string.kick_group_msg2,
								MyApplication.getInstance().getString(R.string.you),
								sb_member);
					}
				} else {
					if (mine) {
						SIXmppGroupInfo group = ImData.getInstance().getGroup(groupId);
						String displayName = null;
						if (group != null) {
							displayName = group.name;
						} else {
							displayName = groupName;
						}
						return MyApplication.getInstance().getString(
								R.string.kick_group_msg3,
								sb_member,
								contactCtrl.getFullDisplayName(operator),
								displayName);
					} else {
						// When the member list is exactly the operator's own id, the operator
						// removed themselves, and the destroy text is shown. Otherwise the kick
						// text names the members and the operator.
						if (operator.equals(changedMembers)) {
							return MyApplication.getInstance().getString(
									R.string.destroy_group_msg, sb_member);
						} else {
							return MyApplication.getInstance().getString(
									R.string.kick_group_msg, sb_member,
									contactCtrl.getFullDisplayName(operator));
						}
					}
				}
			} else if (opt.equalsIgnoreCase("agree")
					&& memberArray != null
					&& memberArray.length > 0) {
				// Unlike invite and kick, "agree" is matched ignoring case. It lists the members
				// who joined without an empty-entry check.
				for (int i = 0; i < memberArray.length; i++) {
					if (i > 0)
						sb_member.append(",");
					if (memberArray[i]
							.equals(UserSession.getInstance().getUsername())) {
						sb_member.append(MyApplication.getInstance().getString(R.string.you));
					} else {
						sb_member.append(contactCtrl.getFullDisplayName(memberArray[i]));
					}
					if (i == 3 && memberArray.length > 3) {
						sb_member.append(MyApplication.getInstance().getString(R.string.etc));
						break;
					}
				}
				return MyApplication.getInstance().getString(R.string.join_group_msg2, sb_member);
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		// Reached when opt matches none of the branches, or after a logged exception.
		return "";
	}

	/**
	 * 解析群系统消息和视频会议消息的提示文本
	 */
	public static String buildGroupSystemText(SIXmppMessage msg,
											      ContactController contactCtrl) {
		// Starts from the unknown-type text, so any type/subtype pair that is not handled shows
		// that text. Type "15" covers the group lifecycle: subtype 1 is create, 2 is dissolve, and
		// 3 is a role change. Type "22" with opt "0" is a video call start.
		String result = MyApplication.getInstance().getString(
				R.string.im_unknown_type_msg);

		HashMap<String, String> map = MsgTextHelper.parseExtendParams(msg.textContent);

		String type = "";
		String subtype = "";
		String destroyer = "";//解散群的人
		String setGroupOwner = "";//设置或撤销管理员的人
		String userjid = "";//被设置为管理员的用户
		String groupId = "";
		String groupName = "";
		String role = "";
		if (map != null && map.size() > 0) {
			if (map.containsKey("type")) {
				type = map.get("type");
			}
			if (map.containsKey("subtype")) {
				subtype = map.get("subtype");
			}
			if (map.containsKey("groupId")) {
				groupId = map.get("groupId");
			}
			if (map.containsKey("")) {
				destroyer = map.get("");
			}
			if (map.containsKey("")) {
				setGroupOwner = map.get("");
			}
			if (map.containsKey("userjid")) {
				userjid = map.get("userjid");
			}
			if (map.containsKey("role")) {
				role = map.get("role");
			}

			// As in buildGroupMemberChangeText, the localized "group" label replaces a missing or
			// empty groupname only when the map has entries.
			if (map.containsKey("groupname")
					&& !TextUtils.isEmpty(map.get("groupname"))) {
				groupName = map.get("groupname");
			} else {
				groupName = MyApplication.getInstance().getString(R.string.group);
			}
		}

		try {
			if ("15".equals(type)) {
				if ("1".equals(subtype)) {
					result = MyApplication.getInstance().getString(R.string.im_create_group_msg);
				} else if ("2".equals(subtype)) {
					String destroyerName = "";
					if (destroyer.equalsIgnoreCase(UserSession.getInstance().getUsername())) {
						destroyerName = MyApplication.getInstance().getString(R.string.you);
					} else {
						destroyerName = contactCtrl.getFullDisplayName(destroyer);
					}

					// The locally stored group's display name takes priority. The payload
					// groupname is used only when the group is not known on this device.
					ExtendedGroupInfo group = ImData.getInstance().getGroup(groupId);
					String groupnameTmp = "";
					if (group != null) {
						groupnameTmp = group.getDisplayName();
					} else {
						groupnameTmp = groupName;
					}
					result = MyApplication.getInstance().getString(
							R.string.im_destory_group_msg, destroyerName, groupnameTmp);
				} else if ("3".equals(subtype)) {
					// The actor and the target are each shown as "you" when they match the current
					// username, ignoring case.
					String setGroupOwnerName = "";
					if (setGroupOwner.equalsIgnoreCase(UserSession.getInstance().getUsername())) {
						setGroupOwnerName = MyApplication.getInstance().getString(R.string.you);
					} else {
						setGroupOwnerName = contactCtrl.getFullDisplayName(setGroupOwner);
					}
					String userName = "";
					if (setGroupOwner.equals(userjid)) { //userjid是被操作用户，如果setGroupOwner和userjid相等说明是自己设置自己
						userName = MyApplication.getInstance().getString(R.string.self);
					} else {
						if (userjid.equalsIgnoreCase(UserSession.getInstance().getUsername())) {
							userName = MyApplication.getInstance().getString(R.string.you);
						} else {
							userName = contactCtrl.getFullDisplayName(userjid);
						}
					}


					// role "owner" means the target was made an admin and "member" means that
					// status was revoked. Any other role leaves the unknown-type text.
					if ("owner".equalsIgnoreCase(role)) {
						result = MyApplication.getInstance().getString(R.string.im_set_owner, setGroupOwnerName, userName);
					} else if ("member".equalsIgnoreCase(role)) {
						result = MyApplication.getInstance().getString(R.string.im_cancel_owner, setGroupOwnerName, userName);
					}
				}
			}
			else if ("22".equals(type)) {
				// The map is non-null here because type was read from it. ConfInfo.applyData fills
				// the conference from the same map, and the first member's account is named as the
				// caller. With no members, the name slot stays empty.
				if ("0".equals(map.get("opt"))) {
					ConfInfo conf = new ConfInfo();
					conf.applyData(map);
					String creatorName = "";
					if (conf.members.size() > 0) {
						creatorName = contactCtrl.getFullDisplayName(conf.members.get(0).account);
					}
					result = MyApplication.getInstance().getString(R.string.im_video_start,
							creatorName);
				}
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		return result;
	}


	/**
	 * Every condition must hold. The message is non-null, of type TYPE_REPEAL, and sent by this
	 * side. Its text is non-empty, starts with none of the three markers, and is not a SIP call
	 * notice, video-conference link, conf-marked text or 000 message. repealtime must be at most
	 * repealTimeLimit ago: for example, 240000 ms ago qualifies, 360000 ms does not.
	 */
	public static boolean canRecallMessage(SIXmppMessage message) {
		return message != null && SIXmppMessage.ContentType.TYPE_REPEAL == message.contentType
				&& SIXmppMessage.SourceType.SEND_MESSAGE == message.sourceType && !TextUtils.isEmpty(message.textContent)
				&& !message.textContent.startsWith("")
				&& !message.textContent.startsWith("")
				&& !message.textContent.startsWith("")
				&& !MsgTextHelper.sipMsgInfo.equals(message.textContent)
				&& !MsgTextHelper.missedSipMsgInfo.equals(message.textContent)
				&& !VideoConfController.isVideoConfUrl(message.textContent)
				&& !ConfController.isMarked(message.textContent)
				&& System.currentTimeMillis() - message.repealtime <= repealTimeLimit
				&& !OnconIMMessage.is000Msg(message.textContent);
	}

	public static boolean isSpecialAccount(String jid) {
		// TextUtils.equals treats two nulls as equal, so a null jid matches when SPECIAL_ACCOUNT
		// is also null.
		if (TextUtils.equals(AppSettings.SPECIAL_ACCOUNT, jid)) {
			return true;
		}
		return false;
	}

	public static NewsMessage parseNewsMessage(String message) {
		// Splits the payload into key=value items. Keys are compared ignoring case, unknown keys
		// are skipped, and a repeated scalar key overwrites the earlier value. A null message
		// throws.
		String[] items = message.split("");
		NewsMessage newsMessage = new NewsMessage();
		List<NewsItem> lstNewsItem = new ArrayList<NewsItem>();
		for (String str : items) {
			if ("type".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.setType(extractValue(str));
			} else if ("".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.setExtra(extractValue(str));
			} else if ("name".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.setName(extractValue(str));
			} else if ("title".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.title = (extractValue(str));
			} else if ("brief".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.setBrief(extractValue(str));
			} else if ("image".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.setImage(extractValue(str));
			} else if ("url".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.setUrl(extractValue(str));
			} else if ("count".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				newsMessage.setCount(extractValue(str));
			} else if ("newslist".equalsIgnoreCase(extractKeyBeforeEquals(str))) {
				// The newslist value holds items separated by "**", each written as
				// title#image#url. For example, A#a.png#u1**B#b.png#u2 gives two items. An item
				// with fewer than three "#" parts throws ArrayIndexOutOfBoundsException. A value
				// of "null" makes extractValue return null and the split throw.
				String[] item = extractValue(str).split("\\*\\*");

				for (String part : item) {
					NewsItem newsItem = new NewsItem();
					// lstNewsItem is shared across the loop, so a second newslist key appends to
					// the same list instead of replacing it.
					String[] ss = part.split("#");
					newsItem.setTitle(ss[0]);
					newsItem.setImage(ss[1]);
					newsItem.setUrl(ss[2]);
					lstNewsItem.add(newsItem);
				}
				newsMessage.setNewsList(lstNewsItem);
			}
		}
		return newsMessage;
	}


	/**
	 * 根据当前设置的网络情况
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context, or no active network, gives false. Otherwise the result is
		// NetworkInfo.isAvailable of the active network, which does not mean the connection is
		// established.
		boolean result = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (null != ni) {
				result = ni.isAvailable();
			}
		}
		return result;
	}

	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks only at the Wi-Fi network's own state. The result is true only for CONNECTED, so
		// CONNECTING and other states give false.
		if (manager != null) {
			NetworkInfo networkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null) {
				NetworkInfo.State state = networkInfo.getState();
				if (NetworkInfo.State.CONNECTED == state) {
					return true;
				}
			}
		}
		return false;
	}

	public static float measureTextWidth(TextView tv) {
		// A fresh Paint copies only the text size. Typeface, letter spacing and spans of the
		// TextView are ignored, and the whole text is measured as one line.
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());
		String text = tv.getText().toString();
		return paint.measureText(text);
	}

	/**
	 * 聊天中简单化时间的格式
	 */
	public static String formatChatTime(long time) {
		// Zero means no time and returns the empty string. Exceptions are logged, and whatever
		// result held at that point is returned.
		String result = EMPTY_STRING;
		if (time == 0) {
			return result;
		}
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			Calendar now = Calendar.getInstance();
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			// startOfWeek moves the current instant to this week's Sunday and clears minutes,
			// seconds and milliseconds. Messages on or after it, but before yesterday, use the
			// week format.
			Calendar startOfWeek = Calendar.getInstance();
			startOfWeek.set(Calendar.HOUR, 0);
			startOfWeek.set(Calendar.MINUTE, 0);
			startOfWeek.set(Calendar.SECOND, 0);
			startOfWeek.set(Calendar.MILLISECOND, 0);
			startOfWeek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			// Buckets are checked in order: same day, then yesterday's month and day (shown as the
			// "yesterday" label plus the time), then this week, then the rest of the current year.
			// A message from another year uses a full date, with month first or year first
			// depending on the UI language.
			if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				if (cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
						&& cal.get(Calendar.DAY_OF_MONTH) == now
								.get(Calendar.DAY_OF_MONTH)) {
					SimpleDateFormat format = new SimpleDateFormat("");
					result = format.format(cal.getTime());
				} else if (cal.get(Calendar.MONTH) == yesterday
						.get(Calendar.MONTH)
						&& cal.get(Calendar.DAY_OF_MONTH) == yesterday
								.get(Calendar.DAY_OF_MONTH)) {
					SimpleDateFormat format = new SimpleDateFormat("");
					String yesterdayStr = MyApplication.getInstance().getString(
							R.string.yesterday);
					result = yesterdayStr + " " + format.format(cal.getTime());
				} else if (cal.getTimeInMillis() >= startOfWeek
						.getTimeInMillis()) {
					SimpleDateFormat format = new SimpleDateFormat("");
					result = format.format(cal.getTime());
				} else {
					SimpleDateFormat format = new SimpleDateFormat("");
					result = format.format(cal.getTime());
				}
			} else {
				// Because the year test comes first, a message from the last evening of the
				// previous year, viewed on the first day of a year, gets the full date rather than
				// the "yesterday" label.
				SimpleDateFormat format = null;
				String lang = BaseActivity.getLang();
				if (lang.endsWith("")) {
					format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				} else {
					format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				}
				result = format.format(cal.getTime());
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 格式化成"2011-10-24 13:57:35"格式的时间字符串
	 */
	public static String formatDateTime(long time) {
		String result = EMPTY_STRING;
		// Zero is treated as unset. A new SimpleDateFormat is built per call because instances of
		// that class are not thread-safe. Formatting uses the default time zone.
		if (time == 0) {
			return result;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String rs = format.format(new Date(time));
			if (rs != null) {
				result = rs;
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 格式化成"2011/10/24 13:57:35"格式的时间字符串
	 */
	public static String formatSlashDateTime(long time) {
		String result = EMPTY_STRING;
		if (time == 0) {
			return result;
		}
		try {
			// Same as formatDateTime, only with slashes between the date parts.
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String rs = format.format(new Date(time));
			if (rs != null) {
				result = rs;
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		return result;
	}


	/**
	 * 当前用户为中国区号时，去掉号码前的中国国家代码
	 */
	public static String stripChinaCountryCode(String telephoneNumber) {
		if (TextUtils.isEmpty(telephoneNumber)) {
			return EMPTY_STRING;
		}
		// Strips a prefix only when the session's country code is "+86" or "0086". "0086" is
		// tested before "+86". For example, "0086123" gives "123". Otherwise the number is
		// returned unchanged.
		if ("+86".equals(UserSession.getInstance().getCountryCode())
				|| "0086".equals(UserSession.getInstance().getCountryCode())) {
			if (telephoneNumber.startsWith("0086")) {
				return telephoneNumber.substring(4, telephoneNumber.length());
			} else if (telephoneNumber.startsWith("+86")) {
				return telephoneNumber.substring(3, telephoneNumber.length());
			} else {
				return telephoneNumber;
			}
		} else {
			return telephoneNumber;
		}
	}

	public static String stripLineBreaks(String content) {
		return replaceLineBreaks(content, EMPTY_STRING);
	}

	public static String replaceLineBreaks(String content, String replacement) {
		// Null or empty input returns EMPTY_STRING rather than null.
		if (TextUtils.isEmpty(content)) {
			return EMPTY_STRING;
		}
		// "\r\n" is replaced first so a Windows line break turns into one replacement, not two.
		// replaceAll treats "$" and "\\" in the replacement specially, so a caller's replacement
		// text must avoid or escape them.
		return content
				.replaceAll("\r\n", replacement)
				.replaceAll("\u2028", replacement)
				.replaceAll("\u2029", replacement)
				.replaceAll("\n", replacement)
				.replaceAll("\r", replacement)
				.replaceAll("\u0085", replacement);
	}

	/**
	 * Uses raw types. Any Throwable from the sort, such as a comparator contract violation, is
	 * logged instead of thrown.
	 */
	public static void sortSafely(List list, Comparator c) {
		try {
			Collections.sort(list, c);
		} catch (Throwable e) {
			Log.logWarning(e);
		}
	}

	public static void sortMessagesByTime(List<SIXmppMessage> list) {
		try {

			// Sorts in place with MessageTimeComparator. Exceptions are logged, but Errors still
			// propagate, unlike in sortSafely.
			Collections.sort(list, new MessageTimeComparator());
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Groups messages for timestamp display. A group's first message shows its own time and
	 * becomes the anchor (time4showfirst, idx4showfirst). Followers get time4show 0 and copy the
	 * anchor. The list is walked in its given order.
	 */
	public static void computeShowTimes(List<SIXmppMessage> list) {
		SIXmppMessage preMsg = null;
		int index = 0;
		for (SIXmppMessage m : list) {
			if (index == 0) {
				m.time4show = m.time4showfirst = m.time;
				m.idx4showfirst = index;
			} else {
				// A new group starts once a message is 5 minutes or more past the anchor, or 20 or
				// more positions after it. For example, at 0, 2, 4 and 6 minutes, 6 minutes gives
				// 360000 ≥ 300000 and becomes a new anchor. Likewise, 25 messages within one
				// minute start a new group at index 20.
				if (m.time - preMsg.time4showfirst < 5 * 60 * 1000
				&& index - preMsg.idx4showfirst < 20) {
				//计算每条消息的显示时间
				m.time4show = 0;
				m.time4showfirst = preMsg.time4showfirst;
				m.idx4showfirst = preMsg.idx4showfirst;
				}else{
					m.time4show = m.time4showfirst = m.time;
					m.idx4showfirst = index;

				}


			}
			index++;
			preMsg = m;
		}
	}

	public static String stripTrailingMarker(String text) {
		// When the text ends with the marker, the last four characters are dropped. Then three
		// characters are deleted at the last occurrence of the second marker. If that marker is
		// absent, the already truncated text is returned. A Throwable is logged, and the text as
		// it stood is returned.
		try {
			if (TextUtils.isEmpty(text)) {
				return EMPTY_STRING;
			}
			if (text.endsWith("")) {
				int end = text.length() - 4;
				text = text.substring(0, end);
				StringBuffer test = new StringBuffer(text);
				int pos = test.lastIndexOf("");
				if (pos > -1) {
					test.delete(pos, pos + 3);
					return test.toString();
				}
			}
		} catch (Throwable throwable) {
			Log.logError(throwable);
		}
		return text;
	}
	/**
	 * 把新消息的参数更新到旧消息
	 * @param oMsg 把新消息的参数更新到参数oMsg
	 */
	public static boolean updateMessageFields(SIXmppMessage oMsg, SIXmppMessage nMsg) {
		// Copies media ids, names, paths, sizes, textContent and deTextContent from nMsg wherever
		// they differ. Strings are compared with TextUtils.equals, so two nulls count as equal. No
		// other fields are touched; status is handled by updateSendStatus. Returns whether oMsg
		// was modified.
		boolean changed = false;

		if (!TextUtils.equals(oMsg.imageFileId, nMsg.imageFileId)) {
			oMsg.imageFileId = nMsg.imageFileId;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.thumbnailFileId, nMsg.thumbnailFileId)) {
			oMsg.thumbnailFileId = nMsg.thumbnailFileId;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.imageName, nMsg.imageName)) {
			oMsg.imageName = nMsg.imageName;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.imagePath, nMsg.imagePath)) {
			oMsg.imagePath = nMsg.imagePath;
			changed = true;
		}
		if (oMsg.imageFileSize != nMsg.imageFileSize) {
			oMsg.imageFileSize = nMsg.imageFileSize;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.audioFileId, nMsg.audioFileId)) {
			oMsg.audioFileId = nMsg.audioFileId;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.audioPath, nMsg.audioPath)) {
			oMsg.audioPath = nMsg.audioPath;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.audioName, nMsg.audioName)) {
			oMsg.audioName = nMsg.audioName;
			changed = true;
		}
		if (oMsg.audioFileSize != nMsg.audioFileSize) {
			oMsg.audioFileSize = nMsg.audioFileSize;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.videoFileId, nMsg.videoFileId)) {
			oMsg.videoFileId = nMsg.videoFileId;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.videoPath, nMsg.videoPath)) {
			oMsg.videoPath = nMsg.videoPath;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.videoName, nMsg.videoName)) {
			oMsg.videoName = nMsg.videoName;
			changed = true;
		}
		if (oMsg.videoFileSize != nMsg.videoFileSize) {
			oMsg.videoFileSize = nMsg.videoFileSize;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.textContent, nMsg.textContent)) {
			oMsg.textContent = nMsg.textContent;
			changed = true;
		}
		if (!TextUtils.equals(oMsg.deTextContent, nMsg.deTextContent)) {
			oMsg.deTextContent = nMsg.deTextContent;
			changed = true;
		}

		return changed;
	}
	/**
	 * 按发送状态的先后顺序更新oMsg的状态，返回oMsg的状态是否被修改
	 */
	public static boolean updateSendStatus(SIXmppMessage oMsg, SIXmppMessage.SendStatus ooMsgStatus) {
		// Status only moves forward along DRAFT → ERROR → SENT → ARRIVED → READED, and steps may
		// be skipped. For example, SENT plus ARRIVED becomes ARRIVED and returns true. ARRIVED
		// plus SENT stays unchanged and returns false, as does any status not named here.
		boolean changed = true;
		if (oMsg.status == SIXmppMessage.SendStatus.STATUS_DRAFT
				&& (ooMsgStatus == SIXmppMessage.SendStatus.STATUS_ERROR
				|| ooMsgStatus == SIXmppMessage.SendStatus.STATUS_SENT
				|| ooMsgStatus == SIXmppMessage.SendStatus.STATUS_ARRIVED
				|| ooMsgStatus == SIXmppMessage.SendStatus.STATUS_READED)) {
			oMsg.status = ooMsgStatus;
		} else if (oMsg.status == SIXmppMessage.SendStatus.STATUS_ERROR
				&& (ooMsgStatus == SIXmppMessage.SendStatus.STATUS_SENT
				|| ooMsgStatus == SIXmppMessage.SendStatus.STATUS_ARRIVED
				|| ooMsgStatus == SIXmppMessage.SendStatus.STATUS_READED)) {
			oMsg.status = ooMsgStatus;
		} else if (oMsg.status == SIXmppMessage.SendStatus.STATUS_SENT
				&& (ooMsgStatus == SIXmppMessage.SendStatus.STATUS_ARRIVED
				|| ooMsgStatus == SIXmppMessage.SendStatus.STATUS_READED)) {
			oMsg.status = ooMsgStatus;
		} else if (oMsg.status == SIXmppMessage.SendStatus.STATUS_ARRIVED
				&& ooMsgStatus == SIXmppMessage.SendStatus.STATUS_READED) {
			oMsg.status = ooMsgStatus;
		} else {
			changed = false;
		}
		return changed;
	}

	public static String base64Encode(String text) {
		try {
			// Encodes the platform-default-charset bytes without line breaks. On failure, for
			// example null text, it logs and returns the input unchanged, so the return value
			// alone does not show whether encoding happened.
			return new String(Base64.encode(text.getBytes(), Base64.NO_WRAP));
		} catch (Throwable e) {
			Log.logError(e);
		}
		return text;
	}

	public static boolean isSelfGroupMember(ExtendedGroupInfo groupInfo) {
		if (groupInfo == null) {
			return false;
		}
		// A null group gives false. Otherwise the result is whatever groupInfo.isOwner reports for
		// the logged-in username.
		return groupInfo.isOwner(UserSession.getInstance().getUsername());
	}

	public static String base64Decode(String text) {
		try {
			// Decodes no-wrap Base64 into a default-charset string. Invalid input, which throws
			// IllegalArgumentException, is logged and returned as is.
			return new String(Base64.decode(text, Base64.NO_WRAP));
		} catch (Throwable e) {
			Log.logError(e);
		}
		return text;
	}

	/**
	 * 给文本加上模糊效果
	 */
	public static void applyBlurEffect(TextView tv) {
		SpannableString spannableString = new SpannableString(tv.getText());
		// The blur radius is 10 and covers the whole current text. SPAN_INCLUSIVE_EXCLUSIVE means
		// text later inserted at the start takes the blur, while text appended at the end does
		// not.
		MaskFilterSpan span = new MaskFilterSpan(new BlurMaskFilter(10,BlurMaskFilter.Blur.NORMAL));
		spannableString.setSpan(span, 0, spannableString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString);
	}

	public static SIXmppMessage createSecretChatTip() {
		// Only contentType is set; every other field keeps the SIXmppMessage defaults.
		SIXmppMessage msg = new SIXmppMessage();
		msg.contentType = ContentType.Type_SecretChat_Tip;
		return msg;
	}

	public static boolean isShowableType(ContentType contentType) {
		// Each type listed here except Type_209 has its own branch in getMessageSummary. Type_209
		// gets the unknown label there.
		return contentType == ContentType.TYPE_AUDIO
				|| contentType == ContentType.TYPE_VIDEO
				|| contentType == ContentType.TYPE_TEXT
				|| contentType == ContentType.TYPE_DYN_EXP
				|| contentType == ContentType.TYPE_MESSAGE_RECORD
				|| contentType == ContentType.TYPE_IMAGE
				|| contentType == ContentType.TYPE_FILE
				|| contentType == ContentType.TYPE_108
				|| contentType == ContentType.TYPE_HTML_TEXT_2
				|| contentType == ContentType.TYPE_HTML_TEXT_GENERAL
				|| contentType == ContentType.TYPE_WEBPAGE
				|| contentType == ContentType.TYPE_WEBPAGE2
				|| contentType == ContentType.Type_209;
	}

	public static int getAudioDuration(String amrPath) {
		// Returns a duration, or 0 for an empty, invalid or missing path, an unmatched suffix, or
		// any exception.
		int duration = 0;
		try {
			if(!TextUtils.isEmpty(amrPath)
		    && FileUtils.isValidPath(amrPath)){
			    File file = new File(amrPath);
			    if (file.exists()) {
				if (amrPath.endsWith("")) {
				    try {
					// For the first suffix, CheapAMR counts frames and the count is divided by 200
					// with integer truncation. For example, 1000 frames gives 5 and 399 frames
					// gives 1.
					CheapAMR cheap = new CheapAMR();
					cheap.ReadFile(file);
					duration = cheap.getNumFrames()/ 200;
				    } catch (FileNotFoundException e) {
					Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
				    } catch (IOException e) {
					Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
				    }
				}else if (amrPath.endsWith("")){
				    // For the second suffix, a companion file is created and filled by Codec only
				    // when it does not yet exist; otherwise the existing file is reused. Its
				    // length minus 9, divided by 1900, is the result. For example, 19009 bytes
				    // gives 10.
				    String wavPath = amrPath+"";
				    File wavf = new File(wavPath);
				    if(!wavf.exists()){
					wavf.createNewFile();
					Codec.instance().parseCaffHeaderConfig(amrPath, wavPath);
				    }
				    duration = (int)((wavf.length()-9L)/1900L);
				}
			  }
		    }
		} catch (Exception e) {
			Log.logError(e);
		}
		return duration;
	}

	public static String getPathSuffix(String path) {
		// Returns the substring from the first PATH_MARK onward, inclusive. If the mark is absent,
		// indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		int pos = path.indexOf(ApiConstants.PATH_MARK);
		return path.substring(pos);
	}

	public static String buildLocalPath(String path) {
		// Joins the local base path and the PATH_MARK suffix, so it throws in the same case as
		// getPathSuffix.
		StringBuffer sb = new StringBuffer();
		sb.append(PathUtils
				.getBasePath())
				.append(getPathSuffix(path));
		return sb.toString();
	}

	public static String normalizePhoneNumber(String values) {
		// Spaces are removed, then a "+86" or "0086" prefix is stripped. Otherwise, unless the
		// session code is "0086", the session country code is prepended. For example, with code
		// "+1", "555 1234" gives "+15551234".
		String rs = values.replaceAll(" ", "");
		// +86 || 0086
		if (rs.startsWith("+86")) {
			rs = rs.substring(3, rs.length());
		} else if (rs.startsWith("0086")) {
			rs = rs.substring(4, rs.length());
		} else if (!"0086".equals(UserSession.getInstance().getCountryCode())) {
			rs = UserSession.getInstance().getCountryCode() + rs;
		}
		return rs;
	}

	public static String getFileName(String absPath) {
		// With no "/", lastIndexOf returns -1, so the +1 makes the whole string the name.
		return absPath
				.substring(absPath.lastIndexOf("/") + 1);
	}

	public static String abbreviateName(String name) {
		if (TextUtils.isEmpty(name)) {
			return EMPTY_STRING;
		}
		// Keeps the first three characters and appends the mask string once for each remaining
		// character. Names of three or fewer characters come back unchanged.
		int lenStd = 3;
		if (name.length() <= lenStd) {
			return name;
		}
		String result = name.substring(0, lenStd);
		for (int i = lenStd; i < name.length(); i++) {
			result += "";
		}
		return result;
	}

	public static String getFileNameFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		String name = null;
		ContentResolver resolver = MyApplication.getInstance()
				.getContentResolver();
		Cursor cursor = null;
		try {
			// No projection is passed, so column index 1 is whatever the provider puts second.
			// Query failures give null, and the cursor is closed in every case.
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(1);
			}
		} catch (Exception e) {
			name = null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return name;
	}

	public static long getRecallRemainingTime(SIXmppMessage msg) {
		// Computed as repealtime plus the window minus now, clamped at 0. For example, with
		// repealtime 100 s ago, 300000 − 100000 = 200000 ms remain.
		long remainingtime = msg.repealtime + repealTimeLimit - System.currentTimeMillis();
		if (remainingtime < 0) {
			remainingtime = 0;
		}
		return remainingtime;
	}

	public static int getFileIconRes(String extension) {
		if (extensionIconMap == null) {
			return 0;
		}
		// The lookup is exact. Any extension without its own entry gets the EMPTY_STRING icon, so
		// keys must match in case.
		if (extensionIconMap.containsKey(extension)) {
			return extensionIconMap.get(extension);
		}
		return extensionIconMap.get(EMPTY_STRING);
	}

	public static String formatFileSize(long bytes) {
		// Uses binary units with up to two decimals. For example, 1536 gives "1.5" plus the KB
		// unit text, and 3145728 gives "3" plus the MB unit text. Sizes of 1024 or less print the
		// float itself, so 512 gives "512.0" and exactly 1024 gives "1024.0".
		float K = 1024f;
		float M = 1024 * K;
		float fileSize = bytes;
		DecimalFormat df = new DecimalFormat("0.##");
		// The strict ">" means exactly 1 MiB is shown in the KB form, as 1024.
		if (fileSize > M) {
			return df.format(fileSize / K / K) + "";
		} else if (fileSize > K) {
			return df.format(fileSize / K) + "";
		}
		return fileSize + "";
	}

	/**
	 * Uses the same day buckets as formatChatTime, but yesterday shows only the label. There is no
	 * zero check or exception handling, so 0 is formatted like any instant and errors reach the
	 * caller.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatListTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Calendar startOfWeek = Calendar.getInstance();
		startOfWeek.set(Calendar.HOUR, 0);
		startOfWeek.set(Calendar.MINUTE, 0);
		startOfWeek.set(Calendar.SECOND, 0);
		startOfWeek.set(Calendar.MILLISECOND, 0);
		startOfWeek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String result = null;
		if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			if (cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& cal.get(Calendar.DAY_OF_MONTH) == now
							.get(Calendar.DAY_OF_MONTH)) {
				SimpleDateFormat format = new SimpleDateFormat("");
				result = format.format(cal.getTime());
			} else if (cal.get(Calendar.MONTH) == yesterday
					.get(Calendar.MONTH)
					&& cal.get(Calendar.DAY_OF_MONTH) == yesterday
							.get(Calendar.DAY_OF_MONTH)) {
				result = MyApplication.getInstance().getString(
						R.string.yesterday);
			} else if (cal.getTimeInMillis() >= startOfWeek.getTimeInMillis()) {
				SimpleDateFormat format = new SimpleDateFormat("");
				result = format.format(cal.getTime());
			} else {
				SimpleDateFormat format = new SimpleDateFormat("");
				result = format.format(cal.getTime());
			}
		} else {
			SimpleDateFormat format = null;
			String lang = BaseActivity.getLang();
			if (lang.endsWith("")) {
				format = new SimpleDateFormat("");
			} else {
				format = new SimpleDateFormat("");
			}
			result = format.format(cal.getTime());
		}
		// SimpleDateFormat.format never returns null, so this branch keeps the EMPTY_STRING
		// fallback only as a guard.
		if (result != null) {
			return result;
		} else {
			return EMPTY_STRING;
		}
	}

	public static String formatPhoneNumber(String tmpaccount1) {
		// If the session code is "0086", or the number starts with "00", the space-stripped number
		// is returned.
		String account1 = tmpaccount1.replaceAll(" ", "");
		if ("0086".equals(UserSession
				.getInstance().getCountryCode())
				|| tmpaccount1.startsWith("00")) {
			return account1;
		}
		// A number without a leading "+" gets "+86" prepended to the unstripped input, so "138
		// 000" becomes "+86138 000". Numbers starting with "+" return space-stripped.
		if (!tmpaccount1.startsWith("+")
				&& !tmpaccount1.startsWith("+86")
				&& !tmpaccount1.startsWith("0086")) {
			return "+86" + tmpaccount1;
		} else {
			return account1;
		}
	}

	/**
	 * 隐藏号码的第4到第8位
	 */
	public static String maskPhoneNumber(String number) {
		// Characters at indices 3 to 7 are replaced. For example, "12345678901" becomes
		// "123*****901". Shorter input masks only what exists, so "12345" becomes "123**".
		if (TextUtils.isEmpty(number)) {
			return EMPTY_STRING;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < number.length(); i++) {
			if (i >= 3 && i <= 7) {
				sb.append("*");
			} else {
				sb.append(number.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Plain summary without sender names. A null message and any unlisted type give the unknown
	 * label. For media, record and file types, textContent wins when present; otherwise the
	 * bracketed type label is used. Text that is a video-conference link becomes the videophone
	 * label.
	 */
	public static String getMessageSummary(SIXmppMessage message) {
		if (message == null) {
			return MyApplication.getInstance().getString(R.string.unkown_msg);
		}
		ContentType contentType = message.contentType;
		if (contentType == ContentType.TYPE_TEXT) {
			if (VideoConfController.isVideoConfUrl(message.textContent)) {
				return MyApplication.getInstance().getString(R.string.im_videophone_2);
			}
			return StringUtils.normalize(message.textContent);
		}
		if (contentType == ContentType.TYPE_AUDIO) {
			return TextUtils.isEmpty(message.textContent)
					? "[" + MyApplication.getInstance().getString(R.string.record) + "]" : message.textContent;
		}
		if (contentType == ContentType.TYPE_VIDEO) {
			return TextUtils.isEmpty(message.textContent)
					? "[" + MyApplication.getInstance().getString(R.string.m_video) + "]" : message.textContent;
		}
		if (contentType == ContentType.TYPE_MESSAGE_RECORD) {
			return TextUtils.isEmpty(message.textContent)
					? "[" + MyApplication.getInstance().getString(R.string.MessageRecord) + "]" : message.textContent;
		}
		if (contentType == ContentType.TYPE_IMAGE) {
			return TextUtils.isEmpty(message.textContent)
					? "[" + MyApplication.getInstance().getString(R.string.image) + "]" : message.textContent;
		}
		if (contentType == ContentType.TYPE_FILE || contentType == ContentType.TYPE_108) {
			return TextUtils.isEmpty(message.textContent)
					? "[" + MyApplication.getInstance().getString(R.string.file_msg) + "]" : message.textContent;
		}
		if (contentType == ContentType.TYPE_DYN_EXP
				|| contentType == ContentType.TYPE_HTML_TEXT_2
				|| contentType == ContentType.TYPE_HTML_TEXT_GENERAL
				|| contentType == ContentType.TYPE_WEBPAGE
				|| contentType == ContentType.TYPE_WEBPAGE2) {
			return StringUtils.normalize(message.textContent);
		}
		return MyApplication.getInstance().getString(R.string.unkown_msg);
	}

	public static String getDeviceAppKey() {
		return buildDeviceAppKey(MyApplication.getInstance());
	}

	/**
	 * The key is a fixed prefix plus the last six characters of the device id, then "_" and
	 * IMConfig's APPKEY. The config is loaded once when the cached key is empty. A device id
	 * shorter than six characters throws and is logged, which leaves only the app-key part.
	 * Failures in the second step are ignored.
	 */
	public static String buildDeviceAppKey(Context ctx) {
		String deviceAppKey = EMPTY_STRING;
		try {
			String deviceNumber = DeviceUtils.getDeviceId();
			deviceAppKey = "" + deviceNumber.substring(deviceNumber.length() - 6);
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		try {
			String spAppkey = IMConfig.getInstance().APPKEY;
			if(!TextUtils.isEmpty(spAppkey)){
				deviceAppKey += "_" + spAppkey;//如果缓存里面有直接用缓存
			}else{
				IMConfig.getInstance().loadConfig(MyApplication.getInstance());//如果没有就加载一次配置
				deviceAppKey +="_"+IMConfig.getInstance().APPKEY;
			}
		} catch (Exception e) {
		}
		return deviceAppKey;
	}

	/**
	 * Group chats use the given id as is. Other chats join the two usernames with "&",
	 * lexicographically smaller first, so both parties get the same id. For example, self "bob"
	 * with peer "alice" gives "alice&bob", and self "alice" with peer "bob" also gives
	 * "alice&bob".
	 */
	public static String buildSessionId(String fromOrTo, String chatType) {
		String sessionId = fromOrTo;
		if (!SIXmppThreadInfo.Type.GROUP.toString().equals(
				chatType)) {
			if (UserSession.getInstance().getUsername()
					.compareTo(fromOrTo) >= 0) {
				sessionId = fromOrTo + "&"
						+ UserSession.getInstance().getUsername();
			} else {
				sessionId = UserSession.getInstance().getUsername()
						+ "&" + fromOrTo;
			}
		}
		return sessionId;
	}

	static {
		// Runs once when the class loads. A repeated key replaces the earlier value; "ogg" is put
		// twice with the same icon. Image extensions such as "jpg" and "png" get the generic file
		// icon, and audio ones such as "wav" and "flac" share the video icon.
		extensionIconMap.put(DOT,
				R.drawable.app_im_file_select_file_item_folder);
		extensionIconMap.put(
				EMPTY_STRING,
				R.drawable.app_im_file_select_file_item_unknown);
		extensionIconMap.put(
				"doc",
				R.drawable.app_im_file_select_file_item_word);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_word);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_ppt);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_ppt);
		extensionIconMap.put(
				"pdf",
				R.drawable.app_im_file_select_file_item_pdf);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_zip);
		extensionIconMap.put(
				"zip",
				R.drawable.app_im_file_select_file_item_zip);
		extensionIconMap.put(
				"txt",
				R.drawable.app_im_file_select_file_item_file);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_excel);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_excel);
		extensionIconMap.put(
				"jpg",
				R.drawable.app_im_file_select_file_item_file);
		extensionIconMap.put(
				"jpeg",
				R.drawable.app_im_file_select_file_item_file);
		extensionIconMap.put(
				"gif",
				R.drawable.app_im_file_select_file_item_file);
		extensionIconMap.put(
				"png",
				R.drawable.app_im_file_select_file_item_file);
		extensionIconMap.put(
				"bmp",
				R.drawable.app_im_file_select_file_item_file);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_file);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"flac",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"mid",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"ogg",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"mkv",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"wav",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"ogg",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"pcm",
				R.drawable.app_im_file_select_file_item_video);
		extensionIconMap.put(
				"",
				R.drawable.app_im_file_select_file_item_video);
	}

}

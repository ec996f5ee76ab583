/*
 * Runs chat actions for the UI: do-not-disturb, pinning a chat, clearing history and unread
 * counts, forwarding a message, group lookup, notification settings, fetching message content and
 * uploading a local file. Each public method either starts a plain Thread or an AsyncTask. A
 * thread hides the progress dialog from its finally block through the UI-thread helpers, while an
 * AsyncTask shows and hides it in onPreExecute and onPostExecute. Results come back as an
 * ApiResult through a ResultCallback. A cancelled dialog reports code "1". initDatabase must run
 * before fetchMessageContent or saveLocalRecord, because both use the client it creates.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.FileInfo;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.ai.AiManager;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.BaseController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ChatOperationController extends BaseController {


	/**
	 * Network client created by initDatabase; it stays null until then and is shared by
	 * MessageContentFetchThread and saveLocalRecord.
	 */
	private NetworkClient chatDatabase;

	public ChatOperationController(Context context) {
		super(context);

	}

	/**
	 * Static entry point that rebuilds a message from an intent and opens its message list. A null
	 * intent, a missing or failed message, or an excluded content type leads to nothing being
	 * opened; each failure is only logged.
	 */
	public static void handleIntentMessage(Intent intent) {
		if (null != intent) {
			SIXmppMessage message = null;
			if (intent.hasExtra("msg")) {
				try {
					message = (SIXmppMessage) intent.getSerializableExtra("msg");
				} catch (Throwable e) {
					Log.logError(e);
				}
			}
			// Checked after "msg", so when both extras are present the message built from
			// "onconParams" replaces the deserialized one. The raw string is wrapped as
			// {"onconParams": value} before it is parsed.
			if (intent.hasExtra("onconParams")) {
				try {
					JSONObject jobj = new JSONObject();
					jobj.put("onconParams", intent.getStringExtra("onconParams"));
					message = OnconIMMessage.createMsgByThridPush(jobj.toString());
				} catch (Throwable e) {
					Log.logError(e);
				}
			}
			try{
				if (null != message) {
					// These content types never open the message list. For example, a TYPE_REPEAL
					// message is dropped here, while any type not named falls through to
					// openMessageList.
					if (SIXmppMessage.ContentType.TYPE_178 != message.contentType
							&& SIXmppMessage.ContentType.TYPE_WEBPAGE != message.contentType//网页
							&& SIXmppMessage.ContentType.TYPE_WEBPAGE2 != message.contentType//网页2
							&& SIXmppMessage.ContentType.TYPE_50_MIDDLE_TIP != message.contentType
							&& SIXmppMessage.ContentType.TYPE_50_WINDOW_TOP_RIGHT != message.contentType
							&& SIXmppMessage.ContentType.TYPE_50_dialogbox != message.contentType//弹窗
							&& SIXmppMessage.ContentType.TYPE_REPEAL != message.contentType//消息撤回
					) {
						MessageUtils.openMessageList(MyApplication.getInstance(), message);
					}
				}
			}catch (Throwable e) {
				Log.logError(e);
			}
		}
	}

	/**
	 * Builds a ChatNodisturb for the current user and runs it on a NoDisturbUpdateTask. Null start
	 * or end times become empty strings. The public setters choose the scope: ALL with an empty
	 * chat id, or GROUP and P2P with empty times.
	 */
	private void updateNoDisturb(String chatID,
	                             SIXmppThreadInfo.Type type,
	                             boolean nodisturb,
	                             String nodisturbStartTime,
	                             String nodisturbEndTime,
	                             ResultCallback callback) {

		final ChatNodisturb chatNodisturb = new ChatNodisturb();
		chatNodisturb.username = UserSession.getInstance().getUsername();
		chatNodisturb.setChat(chatID, type);
		chatNodisturb.setNodisturb(nodisturb);
		chatNodisturb.startTime = StringUtils.nullToEmpty(nodisturbStartTime);
		chatNodisturb.endTime = StringUtils.nullToEmpty(nodisturbEndTime);
		new NoDisturbUpdateTask(chatNodisturb, callback).execute();
	}

	@Override
	public void initDatabase() {
		// Must run before any method that uses chatDatabase.
		chatDatabase = new NetworkClient(mContext);
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Shows a cancellable wait dialog and fetches replacement content on a
	 * MessageContentFetchThread. method must be exactly "get" or "post". Cancelling only hides the
	 * dialog; the thread keeps running.
	 */
	public void fetchMessageContent(String threadId, final SIXmppMessage message, String url,
	                                String method,// get/post
	                                String body,
	                                MessageUpdateListener listener) {
		BaseController.showProgressDialog(mContext, R.string.wait,
				true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						ChatOperationController.this.hideProgressDialog();
					}
				});
		new MessageContentFetchThread(threadId, message, url, method, body, listener).start();
	}

	/**
	 * Clears the thread's stored messages on a background thread. The dialog is hidden and the
	 * "clear end" toast appears even if clearing throws, because both calls sit in finally.
	 */
	public void clearChatHistory(final String chatId) {
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				try {
					ImData.getInstance().clearThreadMessages(chatId);
					// For an AI session id, AiManager.createAi is also called with the chat id and
					// "1" once the messages are cleared.
					if (StringUtils.isAiSessionId(chatId)) {
						AiManager manager=new AiManager(MyApplication.getInstance());
						manager.createAi(chatId,"1",null);

					}
				} catch (Throwable e) {
					Log.logError(e);
				} finally {
					hideProgressDialogInUIThread();
					toastToMessageInUIThread(R.string.clear_end);
				}// end of try-catch-finally
			}
		}.start();

	}


	/**
	 * 加载设置信息
	 */
	public void loadSettings(ResultCallback callback) {
		// No progress dialog is shown here; LoadSettingsTask reports only through the callback and
		// a failure toast.
		new LoadSettingsTask(callback).execute();
	}

	/**
	 * Must be called on the main thread, since it shows the dialog directly. ClearUnreadThread
	 * does the work and hides the dialog.
	 */
	@MainThread
	public void clearUnreadCounts() {
		showProgressDialog(R.string.wait, true);
		new ClearUnreadThread().start();
	}

	/**
	 * A group already held by ImData is returned synchronously with code "0" and no dialog.
	 * Otherwise a GroupInfoThread queries the members, and the dialog's cancel listener can answer
	 * first.
	 */
	public void getGroupInfo(String groupid, ResultCallback callback) {
		ExtendedGroupInfo g = ImData.getInstance().getGroup(groupid);
		if (g == null) {
			final GroupInfoThread groupInfoThread = new GroupInfoThread(groupid, callback);
			BaseController.showProgressDialog(mContext, R.string.wait,
					true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							ChatOperationController.this.hideProgressDialog();
							// Cancel and the worker share delivered, so whichever sets it first
							// reports and the other is dropped. For example, a cancel after the
							// thread delivered code "0" sends nothing.
							if (null != callback && groupInfoThread.delivered.compareAndSet(false, true)) {
								ApiResult apiResult=new ApiResult();
								apiResult.setCode("1");
								callback.onResult(apiResult);
							}
						}
					});
			groupInfoThread.start();
		} else {
			ApiResult apiResult=new ApiResult();
			apiResult.setCode("0");
			apiResult.setGroup(g);
			callback.onResult(apiResult);
		}

	}


	public void setAllNoDisturb(boolean noDisturb,
	                            String nodisturbStartTime,
	                            String nodisturbEndTime,
	                            ResultCallback callback) {
		// An empty chat id with Type.ALL applies the quiet period to every chat; only this entry
		// point passes start and end times.
		updateNoDisturb("",SIXmppThreadInfo.Type.ALL, noDisturb,nodisturbStartTime,nodisturbEndTime,callback);

	}


	/**
	 * 提交设置信息
	 */
	public void updateSetting(int setting, ResultCallback callback) {
		// The value is sent to the server and stored locally only if the server reports success
		// (see SettingUpdateTask).
		new SettingUpdateTask(setting, callback).execute();
	}

	/**
	 * Pins or unpins a chat on a ChatTopThread, stamped with the current date-time. Cancelling
	 * hides the dialog and reports code "1" without stopping the thread, which reports its own
	 * result as well.
	 */
	public void setChatTop(String chatId, boolean istop, ResultCallback callback) {
		BaseController.showProgressDialog(mContext, R.string.wait,
				true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						ChatOperationController.this.hideProgressDialog();
						if (null != callback) {
							ApiResult apiResult=new ApiResult();
							apiResult.setCode("1");
							callback.onResult(apiResult);
						}
					}
				});
		ChatTop chatTop=new ChatTop();
		chatTop.optType= UserSession.getInstance().getUsername();
		chatTop.relChatId = chatId;
		chatTop.setTop(istop);
		chatTop.createTime=DateUtils.getCurrentDateTime("-", ":");
		new ChatTopThread(chatTop, callback).start();
	}

	public void setGroupNoDisturb(String chatId,boolean noDisturb,
	                             ResultCallback callback) {
		updateNoDisturb(chatId,SIXmppThreadInfo.Type.GROUP, noDisturb,"","",callback);

	}

	public void setP2pNoDisturb(String chatId,boolean noDisturb,
	                              ResultCallback callback) {
		updateNoDisturb(chatId,SIXmppThreadInfo.Type.P2P, noDisturb,"","",callback);
	}
	/**
	 * 转发消息
	 */
	public void forwardMessage(final String threadId,
	                           final String msgId,
	                           final String targetChatId,
	                           final ChatConversation.ChatType type) {
		showProgressDialog(R.string.wait, false);
		new Thread() {
			public void run() {
				try {
					SIXmppMessage msg = IMDataDB.getInstance().queryMessageOfThreadById(threadId, msgId);
					// Forwarding happens only when the type's ordinal equals the ordinal of
					// SIXmppThreadInfo.Type.P2P. For any other type nothing is sent, yet the
					// dialog is still hidden and the toast still shown.
					if (SIXmppThreadInfo.Type.P2P.ordinal() == type.ordinal()) {
						ImCoreManager.getInstance().getChatManager()
								.createChat(targetChatId)
								.forwardMessage(msg.textContent,targetChatId,msg.contentType);
					}
				} catch (Throwable e) {
					Log.logError(e);
				} finally {
					// Runs whether the lookup and forward succeeded or threw, so the toast does
					// not signal success.
					hideProgressDialogInUIThread();
					toastToMessageInUIThread(R.string.app_im_ai_refreshed);
				}// end of try-catch-finally
			}
		}.start();
	}

	/**
	 * Uploads the file at fileInfo.filePath on a new thread and reports through uploadListener. A
	 * thrown error is only logged.
	 */
	public void saveLocalRecord(FileInfo fileInfo, UploadListener uploadListener){
		new Thread(){
			public void run(){
				try {
					chatDatabase.uploadLocalFileWithListener(fileInfo.filePath, uploadListener);
				}catch (Throwable e) {
					Log.logError(e);
				}
			}
		}.start();

	}


	/**
	 * Called on the fetch thread, not the main thread, after the new content has been stored.
	 */
	public interface MessageUpdateListener {
		void onMessageUpdated(SIXmppMessage message);
	}




	/**
	 * Worker for fetchMessageContent. It requests the URL, parses the reply with chatDatabase, and
	 * on success with a non-empty "msgData" updates the in-memory message, the database row and
	 * the listener, in that order.
	 */
	class MessageContentFetchThread extends Thread {

		String threadId;
		SIXmppMessage message;
		String url;
		String method;
		String body;
		MessageUpdateListener listener;

		MessageContentFetchThread(String threadId, SIXmppMessage message, String url,
		                          String method,// get/post
		                          String body,
		                          MessageUpdateListener listener) {
			this.threadId = threadId;
			this.message = message;
			this.url = url;
			this.method = method;
			this.body = body;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				// The GET and POST branches differ only in the request; both parse the reply the
				// same way. Any other method string makes no request and only hides the dialog.
				if ("get".equals(method)) {
					String payload = new HttpGetClient().fetchText(url, 30000);
					Log.logDebug(url+":"+payload);
					ApiResult apiResult = chatDatabase.parseResponse(payload);
					if (apiResult.isSuccess()) {
						JSONObject data = (JSONObject) apiResult.getPayload();
						String msgData = data.optString("msgData");
						// An empty or missing "msgData" leaves the message untouched even on
						// success.
						if (!TextUtils.isEmpty(msgData)) {
							message.textContent=msgData;
							IMDataDB.getInstance().updateMessageContent(threadId, message.id, msgData);
							if (null != listener) {
								listener.onMessageUpdated(message);
							}
						}
					}
					// The server's message is shown whether or not the call succeeded.
					toastToMessageInUIThread(apiResult.getMessage());
				} else if ("post".equals(method)) {
					// The body is Base64-encoded from its platform-default-charset bytes before
					// posting as JSON with a 30000 timeout argument; a null body throws and is
					// logged.
					String payload = new HttpPostClient().postEncodedBody(url,
							Base64Utils.encode(body.getBytes()),
							30000,
							"application/json;charset=UTF-8");
					ApiResult apiResult = chatDatabase.parseResponse(payload);
					if (apiResult.isSuccess()) {
						JSONObject data = (JSONObject) apiResult.getPayload();
						String msgData = data.optString("msgData");
						if (!TextUtils.isEmpty(msgData)) {
							message.textContent=msgData;
							IMDataDB.getInstance().updateMessageContent(threadId, message.id, msgData);
							if (null != listener) {
								listener.onMessageUpdated(message);
							}
						}
					}
					toastToMessageInUIThread(apiResult.getMessage());
				}

			} catch (Exception e) {
				Log.logError(e);
			} finally {

				// Hides the dialog after success, failure or an exception.
				hideProgressDialogInUIThread();

			}
		}
	}

	/**
	 * Background update of do-not-disturb through ImData.setChatNodisturb2. The progress dialog
	 * belongs to this task: it is shown in onPreExecute and hidden in onPostExecute.
	 */
	class NoDisturbUpdateTask extends AsyncTask<String, Integer, ApiResult> {

		ChatNodisturb  chatNodisturb;
		ResultCallback callback;

		NoDisturbUpdateTask(ChatNodisturb  chatNodisturb,
		                    ResultCallback callback) {
			this.chatNodisturb = chatNodisturb;
			this.callback = callback;
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			ApiResult result = null;
			try {
				result = ImData.getInstance().setChatNodisturb2(this.chatNodisturb);
			} catch (Exception e) {
				Log.logError(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			hideProgressDialog();
			toastResult(mContext.getString(R.string.setting), result);
			if (null != callback) {
				callback.onResult(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseController.showProgressDialog(mContext, R.string.wait,
					true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Interrupts the background call, if it is running, and answers the
							// callback at once with code "1".
							NoDisturbUpdateTask.this.cancel(true);
							if (null != callback) {
								ApiResult apiResult=new ApiResult();
								apiResult.setCode("1");
								callback.onResult(apiResult);
							}
						}
					});
		}
	}


	/**
	 * Worker for setChatTop. It calls setChatTop2, reports the result and then asks ImData to
	 * notify that the chat changed. An exception becomes code "1" carrying the exception's
	 * message.
	 */
	class ChatTopThread extends Thread {

		ChatTop chatTop;
		ResultCallback callback;

		ChatTopThread(ChatTop chatTop,
		              ResultCallback callback) {
			this.chatTop = chatTop;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				ApiResult apiResult = ImData.getInstance().setChatTop2(chatTop);
				if (null != callback) {
					// The callback runs on this worker thread, not the main thread.
					callback.onResult(apiResult);
				}
				// Skipped if setChatTop2 or the callback throws; the catch then reports code "1"
				// too, after any result already delivered.
				ImData.getInstance().notifyThreadChanged(chatTop.relChatId);
			} catch (Exception e) {
				Log.logError(e);
				ApiResult apiResult=new ApiResult();
				apiResult.setCode("1");
				apiResult.setMessage(e.getMessage());
				if (null != this.callback) {
					this.callback.onResult(apiResult);
				}
			} finally {
				hideProgressDialogInUIThread();
			}

		}

	}

	/**
	 * Worker for getGroupInfo. It refreshes the group's members from the server, then reads the
	 * group back from ImData to decide the result.
	 */
	class GroupInfoThread extends Thread {
		String groupid = "";
		ResultCallback callback;
		/**
		 * Shared with the dialog's cancel listener, so the callback fires at most once between the
		 * two.
		 */
		final AtomicBoolean delivered = new AtomicBoolean(false);

		GroupInfoThread(String groupid, ResultCallback callback) {
			this.groupid = groupid;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				SIXmppGroupInfo group = new SIXmppGroupInfo();
				group.groupid = groupid;
				// Called for its effect on ImData; the group is looked up again afterwards rather
				// than read from this object.
				GroupManager.chatroom_members_query2(group);
				ExtendedGroupInfo g = ImData.getInstance().getGroup(groupid);
				ApiResult apiResult = new ApiResult();
				// Still missing after the query means code "1" with a "group not exists" message
				// that names the group id.
				if (null == g) {
					apiResult.setCode("1");
					apiResult.setMessage(mContext.getString(R.string.im_group_notexists, groupid));
				} else {
					apiResult.setCode("0");
					apiResult.setGroup(g);
				}
				if (null != callback && delivered.compareAndSet(false, true)) {
					callback.onResult(apiResult);
				}
			} catch (Exception e) {
				Log.logError(e);
				ApiResult apiResult = new ApiResult();
				apiResult.setCode("1");
				apiResult.setMessage(e.getMessage());
				if (null != callback && delivered.compareAndSet(false, true)) {
					callback.onResult(apiResult);
				}
			} finally {
				hideProgressDialogInUIThread();
			}

		}

	}

	/**
	 * Clears unread state for every conversation with a positive badge count, then hides the
	 * dialog that clearUnreadCounts opened.
	 */
	class ClearUnreadThread extends Thread {

		@Override
		public void run() {
			try {
				// Copies the thread map's values into a new list, so the loop walks a snapshot
				// taken at this point.
				List<ChatConversation> conversations = new ArrayList<ChatConversation>();
				conversations.addAll(ImData.getInstance().getThreads().values());
				for (ChatConversation conversation : conversations) {
					// Conversations with zero unread count are skipped. For each other one, the
					// four notifier calls run in this order: silence, unsilence, clear unread,
					// cancel notification.
					if (conversation.badgeCount.get() > 0) {
						MsgNotifier.getInstance().silenceChat(conversation.getSessionId());
						MsgNotifier.getInstance().unsilenceChat(conversation.getSessionId());
						MsgNotifier.getInstance().clearUnreadForChat(conversation);
						MsgNotifier.getInstance().cancelChatNotification(conversation);
					}
				}
			} catch (Throwable e) {
				Log.logError(e);
			} finally {
				hideProgressDialogInUIThread();
			}
		}
	}

	/**
	 * 更新服务器配置信息
	 * 更新本地配置信息
	 *
	 */
	class SettingUpdateTask extends AsyncTask<String, Integer, ApiResult> {

		/**
		 * Value sent to the server; it is stored locally as the cashier payment notification
		 * setting only after success.
		 */
		int                          settingValue;
		ResultCallback callback;

		SettingUpdateTask(int setting, ResultCallback callback) {
			this.settingValue = setting;
			this.callback = callback;
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			ApiResult result = null;
			try {
				ChatService chatService = new ChatService(mContext);
				result = chatService.updateSettingOnServer(UserSession.getInstance().getUsername(), settingValue);
			} catch (Exception e) {
				Log.logError(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ApiResult result) {

			hideProgressDialog();

			// The local setting changes only on a non-null successful result, so a failed server
			// call leaves the stored value as it was.
			if (result != null && result.isSuccess()) {
				try{
					MyApplication.getInstance().settings.setCashierPayNoti(settingValue);
				}catch(Throwable e) {
					Log.logError(e);
				}
			}
			toastResult(mContext.getString(R.string.setting), result);
			if(null!=callback) {
				callback.onResult(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseController.showProgressDialog(mContext, R.string.wait, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling skips onPostExecute, so the setting is not stored locally
							// and only code "1" is reported.
							SettingUpdateTask.this.cancel(true);
							if (null != callback) {
								ApiResult apiResult=new ApiResult();
								apiResult.setCode("1");
								callback.onResult(apiResult);
							}
						}
					});
		}

	}
	/**
	 * 加载服务器配置信息
	 * 更新本地配置信息
	 *
	 */
	class LoadSettingsTask extends AsyncTask<String, Integer, ApiResult> {

		ResultCallback callback;

		/**
		 * No cancel path or progress dialog; the callback always receives the result, which is
		 * null when the fetch threw.
		 */
		LoadSettingsTask(ResultCallback callback) {
			this.callback = callback;
		}

		@Override
		protected ApiResult doInBackground(String... params) {
			ApiResult result = null;
			try {
				ChatService        chatService = new ChatService(mContext);
				// Sends the currently stored local value along with the username.
				result = chatService.fetchSettingsFromServer(UserSession.getInstance().getUsername(), MyApplication.getInstance().settings.getCashierPayNoti());
			} catch (Exception e) {
				Log.logError(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			if (result != null && result.isSuccess()) {
				try{
					// Expects getData to hold an Integer; any other type throws here, is logged,
					// and the local value stays unchanged.
					MyApplication.getInstance().settings.setCashierPayNoti((Integer)result.getData());
				}catch(Throwable e) {
					Log.logError(e);
				}
			} else {
				// A null result also takes this branch, so a thrown fetch shows the failure toast.
				toastFail(mContext.getString(R.string.setting), result);
			}
			if(null!=callback) {
				callback.onResult(result);
			}
		}

	}
}

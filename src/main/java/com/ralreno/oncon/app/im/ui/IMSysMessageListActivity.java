/*
 * Shows the message history of one conversation as a list and keeps it current while open.
 * onCreate normalizes the chat id from the "data" extra and finds or creates a P2P
 * ChatConversation in ImData. It then sets the title, loads every stored message newest first, and
 * registers as both a received-message listener and a thread listener. onDestroy unregisters both.
 * New messages and thread clears change the shared messages list, then post REFRESH_MSG so
 * RefreshHandler sorts and redraws. onActivityResult updates one row after
 * IMSysMessageDetailActivity reports an audited msgId. onResume and onPause silence and unsilence
 * notifications for this chat.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.util.MessageComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;

public class IMSysMessageListActivity extends BaseActivity implements SIXmppReceiveMessageListener, ImData.ThreadListener {
	private static final int REFRESH_MSG = 300;
	private ListView listView = null;
	private MessageAdapter adapter;

	private String userId = "";
	private String title = "";
	private String entrance = "";
	private String contactName;
	private ChatConversation conversation;

	/**
	 * The adapter wraps this same list instance, so additions and clears appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private ArrayList<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
	float startX;
	float startY;
	int startPosition;
	int endPosition;
	private TitleView titleView;
	private IMSysMessageListActivity.RefreshHandler refreshHandler = new IMSysMessageListActivity.RefreshHandler();
	/**
	 * Static and created lazily in sortMessages, so one comparator is shared by every instance.
	 */
	static MessageComparator messageComparator;

	@SuppressLint("HandlerLeak")
	private class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Other what values are ignored, and a refresh is dropped while listView is unset.
			if ((msg.what != REFRESH_MSG) || (IMSysMessageListActivity.this.listView == null)) {
				return;
			}
			IMSysMessageListActivity.this.refreshList();
		}
	}

	private void exitPage() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		userId = extras.getString("data");
		// The normalized id is the key used for the threads map, message queries and the chatId
		// comparisons below.
		this.userId = MessageUtils.stripChinaCountryCode(this.userId);
		if (extras.containsKey("entrance")) {
			entrance = extras.getString("entrance");
		}
		if (extras.containsKey("key_contactinfo_name")) {
			contactName = extras.getString("key_contactinfo_name");
		}
		// 如果threads中最近联系人列表没有该点对点会话，则创建一个
		if (ImData.getInstance().getThreads().containsKey(userId)) {
			conversation = ImData.getInstance().getThreads().get(userId);
		} else {
			conversation = new ChatConversation(userId, title, new ArrayList(), ChatConversation.ChatType.P2P);
			ImData.getInstance().addThread(userId, conversation);
		}
		// Covers a threads map that holds null for this key. When the conversation is found, its
		// display name becomes the title.
		if (conversation == null) {
			conversation = new ChatConversation(userId, title, new ArrayList(), ChatConversation.ChatType.P2P);
			ImData.getInstance().addThread(userId, conversation);
		} else {
			title = conversation.getDisplayName();
		}
		// Falls back to the messageCenter_4 string when the display name is empty or is just the
		// raw id.
		if ((StringUtils.isEmpty(conversation.getDisplayName())) || (userId.equals(conversation.getDisplayName()))) {
			title = getString(R.string.messageCenter_4);
		}
		setContentView(R.layout.app_im_sys_message);
		listView = ((ListView)findViewById(R.id.im_sys_message__list));
		// 加载数据
		loadMessages();
		titleView = (TitleView)findViewById(R.id.title);
		titleView.setTitle(title);
		ImCoreManager.getInstance().getConnection().addReceivedMessageListener(this);
		// 添加ThreadListener监听类
		ImData.getInstance().addThreadListener(this);
	}

	private void loadMessages() {
		int start = 0;
		// end is the stored message count, so the whole history is fetched in one "desc" query,
		// then the list scrolls to position 0.
		int end = ImData.getInstance().getMessageCount(userId);
		messages.addAll(ImData.getInstance().getMessagesByLimit(userId, start, end, "desc"));
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);
		listView.smoothScrollToPosition(0);
	}

	@Override
	protected void onDestroy() {
		// Unread state is cleared before both listeners are removed.
		MsgNotifier.getInstance().clearUnreadForChat(conversation);
		ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(this);
		// 删除ThreadListener监听类
		ImData.getInstance().removeThreadListener(this);
		super.onDestroy();
		this.messages.clear();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		// Undoes the silenceChat from onResume, so notifications for this chat resume while the
		// screen is not in front.
		MsgNotifier.getInstance().unsilenceChat(userId);
		super.onPause();
	}

	protected void onResume() {
		MsgNotifier.getInstance().silenceChat(userId);
		MsgNotifier.getInstance().clearUnreadForChat(conversation);
		MsgNotifier.getInstance().cancelChatNotification(conversation);
		super.onResume();
	}

	public void receiveMessage(String chatId, SIXmppMessage msg) {

		// Drops null input and messages for other chats.
		if ((msg == null) || (chatId == null) || (!chatId.equals(userId))) { return; }
		MsgNotifier.getInstance().clearUnreadForChat(conversation);
		// Appended at the end; the sort in refreshList moves it into comparator order.
		messages.add(msg);
		refreshHandler.sendEmptyMessage(REFRESH_MSG);
	}

	private void sortMessages() {
		try {
			if (messageComparator == null) {
				messageComparator = new MessageComparator();
			}
			Collections.sort(messages, messageComparator);
		} catch (Exception e) {
			// A comparator failure is only logged, and the list keeps its current order.
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	private void refreshList() {
		if (messages != null) {
			sortMessages();
			// 刷新listView
			listView.requestLayout();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to request code 1001 with RESULT_OK, which is what the detail screen returns
		// after a successful audit.
		if ((requestCode == 1001) && (resultCode == RESULT_OK)) {
			try {
				String msgId = data.getStringExtra("msgId");
				MessageAdapter.ViewHolder viewHolder = adapter.viewHolders.get(msgId);
				for (int i = 0; i < this.messages.size(); i++) {
					SIXmppMessage message = this.messages.get(i);
					if (msgId.equals(message.id)) {
						// The stored copy is read under the "901" chat id, and its text replaces
						// the cached message's text.
						SIXmppMessage dbMessage = ImData.getInstance().getMessage("901", msgId);
						message.textContent = dbMessage.textContent;
					}
				}
				// operateType "1" shows the audit_pass label and "2" the audit_refuse label. Any
				// exception in this block, such as no holder cached for msgId, is swallowed and
				// the row stays as it was.
				if ("1".equals(data.getStringExtra("operateType"))) {
					viewHolder.statusView.setVisibility(View.VISIBLE);
					viewHolder.statusView.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.statusView.setText(R.string.audit_pass);
				} else if ("2".equals(data.getStringExtra("operateType"))) {
					viewHolder.statusView.setVisibility(View.VISIBLE);
					viewHolder.statusView.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.statusView.setText(R.string.audit_refuse);
				}
			} catch (Exception e) {
			}
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			exitPage();
		}
	}

	@Override
	public void onMessageDeleted(String chatId, String msgId) {
	}

	@Override
	public void onThreadCleared(String chatId) {
		// Only a clear of this chat empties the list, and it redraws through the same handler
		// path.
		if (chatId.equals(userId)) {
			messages.clear();
			refreshHandler.sendEmptyMessage(REFRESH_MSG);
		}
	}

	public void viewMessage(String chatId, ArrayList<SIXmppMessage> msgIds) {
	}

	public void receiveLastOfflineMessage() {
	}
}

package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageMsgPop;
import com.ralreno.oncon.app.im.ui.common.InputBarTouchListener;
import com.ralreno.oncon.app.im.ui.common.MessageListAdapter;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊页面。extras："data" 对方帐号（必需），"key_contactinfo_name" 显示名，"unreadMsgCount" 未读数，
 * "Key_selected_msg_id" 打开后定位的消息。消息的收发都先写入 ImData，这里收到通知后从库中重新加载最新一页。
 */
public class IMMessageListActivity extends BaseActivity implements SIXmppReceiveMessageListener,
        SIXmppSendMessageListener, OnPositionSelectListener, ChatActivityHost {

    private String onconId;
    private String name;
    private ChatConversation chatData;
    private final List<SIXmppMessage> messages = new ArrayList<>();
    private IMMessageInputBar inputBar;
    private IMMessageListView messageListView;
    private MessageListAdapter chatAdapter;
    private boolean multiSelectMode = false;

    /** 会话类型；群发页面为 BATCH */
    protected ChatConversation.ChatType chatType() {
        return ChatConversation.ChatType.P2P;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onconId = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(onconId)) {
            finish();
            return;
        }
        name = getIntent().getStringExtra("key_contactinfo_name");
        if (TextUtils.isEmpty(name)) {
            name = ImData.getInstance().getImController().getDisplayName(onconId);
        }
        chatData = ImData.getInstance().getThreads().get(onconId);
        if (chatData == null) {
            chatData = new ChatConversation(onconId, name, new ArrayList<SIXmppMessage>(), chatType());
            ImData.getInstance().addThread(onconId, chatData);
        }

        setContentView(R.layout.app_im_message);
        TitleView titleView = findViewById(R.id.title);
        titleView.setTitle(name);

        AudioCallView sipController = new AudioCallView(this);
        inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
        inputBar.setPublicAccountController(new PublicAccountController(this));
        inputBar.init(chatType(), onconId, name, messages, false);
        inputBar.setSIPController(sipController);

        messageListView = (IMMessageListView) findViewById(R.id.im_message__list);
        inputBar.setListView(messageListView);
        IMMessageMsgPop newMsgPop = (IMMessageMsgPop) findViewById(R.id.im_message_new_msg_pop);
        messageListView.setNewMsgPop(newMsgPop);
        messageListView.setUnreadMsgCount(getIntent().getIntExtra("unreadMsgCount", 0));
        messageListView.setData(onconId, messages);
        chatAdapter = new MessageListAdapter(this, sipController, onconId, name, messages, chatType());
        messageListView.setAdapter(chatAdapter);
        messageListView.setOnTouchListener(new InputBarTouchListener(inputBar, titleView));

        ImCoreManager.getInstance().getConnection().addReceivedMessageListener(this);
        ImCoreManager.getInstance().getConnection().addSendMessageListener(this);
        MsgNotifier.getInstance().clearUnreadForChat(chatData);

        if (getIntent().hasExtra("Key_selected_msg_id")) {
            messageListView.loadMessagesAround(getIntent().getStringExtra("Key_selected_msg_id"));
        }
    }

    /** 从库中重新加载最新一页并刷新（在主线程） */
    private void reload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageListView.setDataWithFlag(onconId, messages, true);
                messageListView.refreshList();
            }
        });
    }

    @Override
    public void receiveMessage(String from, SIXmppMessage message) {
        if (message == null || !TextUtils.equals(from, onconId)) {
            return;
        }
        messageListView.onNewMessage(from, message);
        MsgNotifier.getInstance().clearUnreadForChat(chatData);
        reload();
    }

    @Override
    public void receiveLastOfflineMessage() {
        reload();
    }

    @Override
    public void viewMessage(String jidFrom, ArrayList<SIXmppMessage> list) {
    }

    @Override
    public void statusChanged(String msgId, String resultId, long length) {
    }

    @Override
    public void statusChanged(String msgId, String to, SIXmppMessage.SendStatus sendStatus, long timeStamp) {
        if (TextUtils.equals(to, onconId)) {
            reload();
        }
    }

    @Override
    public void statusChanged(SIXmppMessage msg, String resultId, String describe) {
        if (msg != null && TextUtils.equals(msg.to, onconId)) {
            reload();
        }
    }

    @Override
    public void statusChanged(List<SIXmppMessage> msgs) {
        reload();
    }

    /** 长按菜单“多选” */
    @Override
    public void onPositionSelected(int position) {
        multiSelectMode = true;
        chatAdapter.setSelectMode(true, position);
    }

    @Override
    public void onMessageOption(String op, int position, SIXmppMessage msg) {
        if ("Quoted".equals(op)) {
            inputBar.setQuote(position, msg);
        } else if ("GotoOriginal".equals(op)) {
            messageListView.loadMessagesAround(msg.id);
        }
    }

    @Override
    public void onBackPressed() {
        if (multiSelectMode) {
            multiSelectMode = false;
            chatAdapter.setSelectMode(false, -1);
            return;
        }
        if (!inputBar.hidePanels()) {
            inputBar.hideKeyboard();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onconId == null) {
            return;
        }
        ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(this);
        ImCoreManager.getInstance().getConnection().removeSendMessageListener(this);
        if (messageListView != null) {
            messageListView.removeListener();
        }
        if (chatAdapter != null) {
            chatAdapter.hidePanels();
        }
    }
}

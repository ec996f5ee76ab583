/*
 * Shows one conversation and sends whatever the user composes or picks, while the message list is
 * refilled from ImData instead of from listener payloads. The same messages list instance is
 * handed to the input bar, the list view and the adapter, and reload() edits it in place on the UI
 * thread, so all three see every change. Receive, send-status, offline and sync callbacks all end
 * in reload(), whichever thread they arrive on. The resumed flag, set in onResume and cleared in
 * onPause, decides whether a reload also marks incoming messages read. The listeners registered in
 * onCreate are removed in onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.camera.CameraResultCache;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DialogListener;
import com.ralreno.core.util.DialogUtils;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.data.IMAudioPlayer;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MessageCache;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageMsgPop;
import com.ralreno.oncon.app.im.ui.common.InputBarTouchListener;
import com.ralreno.oncon.app.im.ui.common.MessageListAdapter;
import com.ralreno.oncon.app.im.util.ImageCache;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.MessageSyncListener;
import unnamed.SelectedImageCache;

/**
 * 单聊页面。extras："data" 对方帐号（必需），"key_contactinfo_name" 显示名，"unreadMsgCount" 未读数，
 * "Key_selected_msg_id" 打开后定位的消息，"mLaunchMode" 带入要发送的内容（10 转发 parseMsg，20 图片 parseMsg，
 * 23 分享的文件/图片/视频）。消息的收发都先写入 ImData，这里收到通知后从库中重新加载最新一页；
 * 页面在前台时收到的消息即为已读，向对方发已阅回执。选择图片、视频、文件等的结果在 onActivityResult 中发送，与群聊相同。
 */
public class IMMessageListActivity extends BaseActivity implements SIXmppReceiveMessageListener,
        SIXmppSendMessageListener, OnPositionSelectListener, ChatActivityHost, MessageSyncListener {

    /**
     * Peer account taken from "data"; when it is empty, onCreate finishes early and onDestroy
     * skips unregistering.
     */
    private String onconId;
    private String name;
    /**
     * The thread ImData holds for this peer; it is used to cancel and clear this chat's
     * notifications.
     */
    private ChatConversation chatData;
    private SIXmppChat chat;
    /**
     * One list shared by reference with the input bar, list view and adapter; it is changed only
     * on the UI thread.
     */
    private final List<SIXmppMessage> messages = new ArrayList<>();
    private TitleView titleView;
    private IMMessageInputBar inputBar;
    private IMMessageListView messageListView;
    private MessageListAdapter chatAdapter;
    private LinearLayout copyMoreLayout;
    /**
     * True while the forward/delete bar replaces the input bar; the back key and a 11223 result
     * leave this mode.
     */
    private boolean multiSelectMode = false;
    /**
     * True only between onResume and onPause, so messages that arrive in the background stay
     * unread.
     */
    private boolean resumed = false;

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
        // When ImData holds no thread for this peer yet, an empty one of this screen's type is
        // registered, so chatData is never null afterwards.
        chatData = ImData.getInstance().getThreads().get(onconId);
        if (chatData == null) {
            chatData = new ChatConversation(onconId, name, new ArrayList<SIXmppMessage>(), chatType());
            ImData.getInstance().addThread(onconId, chatData);
        }
        chat = ImCoreManager.getInstance().getChatManager().createChat(onconId);

        setContentView(R.layout.app_im_message);
        titleView = findViewById(R.id.title);
        titleView.setTitle(name);
        // Only one-to-one chats get the settings icon, which onClick opens as
        // IMP2PSettingActivity.
        if (chatType() == ChatConversation.ChatType.P2P) {
            titleView.setRight2Img(R.drawable.ic_more_setting);
        }
        copyMoreLayout = findViewById(R.id.copymorelayout);

        AudioCallView sipController = new AudioCallView(this);
        inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
        inputBar.setPublicAccountController(new PublicAccountController(this));
        inputBar.init(chatType(), onconId, name, messages, false);
        inputBar.setSIPController(sipController);

        messageListView = (IMMessageListView) findViewById(R.id.im_message__list);
        inputBar.setListView(messageListView);
        IMMessageMsgPop newMsgPop = (IMMessageMsgPop) findViewById(R.id.im_message_new_msg_pop);
        messageListView.setNewMsgPop(newMsgPop);
        // When the extra is absent the count is 0.
        messageListView.setUnreadMsgCount(getIntent().getIntExtra("unreadMsgCount", 0));
        messageListView.setData(onconId, messages);
        chatAdapter = new MessageListAdapter(this, sipController, onconId, name, messages, chatType());
        messageListView.setAdapter(chatAdapter);
        messageListView.setOnTouchListener(new InputBarTouchListener(inputBar, titleView));

        // Registered once here and removed in onDestroy; without the removal a finished screen
        // would keep receiving callbacks.
        ImCoreManager.getInstance().getConnection().addReceivedMessageListener(this);
        ImCoreManager.getInstance().getConnection().addSendMessageListener(this);
        com.ralreno.oncon.application.MyApplication.getInstance().addListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);

        // Saved state means the activity is being recreated, and the forwarded or shared content
        // must not be sent a second time.
        if (savedInstanceState == null) {
            sendLaunchContent(getIntent().getIntExtra("mLaunchMode", 0));
        }

        if (getIntent().hasExtra("Key_selected_msg_id")) {
            messageListView.loadMessagesAround(getIntent().getStringExtra("Key_selected_msg_id"));
        }
    }

    /** 其他页面带入的内容（转发、分享），与群聊的 launchMode 相同 */
    private void sendLaunchContent(int launchMode) {
        String parseMsg = getIntent().getStringExtra("parseMsg");
        // "contentType" is an ordinal into ContentType; when the extra is missing it is 0, the
        // first constant.
        if (launchMode == 10) {
            if (!StringUtils.isBlank(parseMsg)) {
                chat.forwardMessage(parseMsg, onconId,
                        SIXmppMessage.ContentType.values()[getIntent().getIntExtra("contentType", 0)]);
            } else {
                toastToMessage(R.string.message_transmit_fail);
            }
            // DataCenter is cleared whether or not the forward went out.
            DataCenter.getInstance().clearAll();
        } else if (launchMode == 20) {
            if (!StringUtils.isBlank(parseMsg)) {
                // A path to a file that does not exist is skipped without a toast; only a blank
                // path shows one.
                if (new File(parseMsg).exists()) {
                    chat.sendImageMessage(parseMsg, false);
                }
            } else {
                toastToMessage(R.string.message_transmit_fail);
            }
            DataCenter.getInstance().clearAll();
        } else if (launchMode == 23) {
            String mimeType = StringUtils.nullToEmpty(getIntent().getStringExtra("mimeType"));
            ArrayList<String> sharePics = (ArrayList<String>) getIntent().getSerializableExtra("sharePic");
            String videoPath = getIntent().getStringExtra("videoPath");
            String videoAlbum = getIntent().getStringExtra("videoAlbum");
            String filePath = getIntent().getStringExtra("filePath");
            // The branches are exclusive. For example, "image/png" with an empty sharePic list
            // fails the first test and is also excluded from the file branch, so the toast shows.
            // A missing mimeType becomes "" and falls to the file branch when filePath is set.
            if (mimeType.startsWith("image/") && sharePics != null && sharePics.size() > 0) {
                for (String pic : sharePics) {
                    chat.sendImageMessage(pic, getIntent().getBooleanExtra("original_isSelected", false));
                }
            } else if (mimeType.startsWith("video/") && !TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoAlbum)) {
                chat.sendVideoMessage(videoAlbum, videoPath);
            } else if (!mimeType.startsWith("image/") && !mimeType.startsWith("video/") && !StringUtils.isBlank(filePath)) {
                chat.sendFileMessage(filePath);
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        }
    }

    /** 从库中重新读最新一页，按 id 换下列表中已有的、加上新的，并刷新（在主线程）；页面在前台时收到的消息标为已读 */
    private void reload() {
        // Posting to the UI thread lets any listener thread call reload, and keeps every change to
        // messages on one thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reload posted after finish() would otherwise refresh views that are being torn
                // down.
                if (isFinishing()) {
                    return;
                }
                if (resumed) {
                    markRead();
                }
                // Reads the newest page of at most 20 messages in ascending order. For example,
                // with 35 messages the offset is 15 and messages 15 to 34 are read; with 5
                // messages the offset is max(0, -15) = 0 and all 5 are read.
                int count = ImData.getInstance().getMessageCount(onconId);
                for (SIXmppMessage m : ImData.getInstance().getMessagesByLimit(onconId, Math.max(0, count - 20), 20, "asc")) {
                    // A message already shown is replaced in place, which picks up status changes;
                    // a new one is appended. Older messages outside this page stay in the list.
                    int i = indexOf(m.id);
                    if (i < 0) {
                        messages.add(m);
                    } else {
                        messages.set(i, m);
                    }
                }
                messageListView.refreshList();
            }
        });
    }

    /**
     * Returns the position of the message whose id matches, or -1; a null id matches only a
     * message with a null id.
     */
    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).id, msgId)) {
                return i;
            }
        }
        return -1;
    }

    /** 收到的未读消息改为已读，并以其中最新一条向对方发已阅回执（对方把此前发出的都标为已阅） */
    private void markRead() {
        // A batch chat returns here, so it neither sends receipts nor clears unread counts.
        if (chatType() != ChatConversation.ChatType.P2P) {
            return;
        }
        SIXmppMessage latest = null;
        // Keeps the message with the greatest time; because of the >= test, a later message in the
        // list wins a tie.
        for (SIXmppMessage m : IMDataDB.getInstance().updateRecvMsgView(onconId)) {
            if (latest == null || m.time >= latest.time) {
                latest = m;
            }
        }
        // When no message is returned, no receipt is sent, but the unread count is still cleared.
        if (latest != null) {
            MsgSender.getInstance().sendReadMessage(onconId, latest.id, false);
        }
        MsgNotifier.getInstance().clearUnreadForChat(chatData);
    }

    @Override
    public void receiveMessage(String from, SIXmppMessage message) {
        // Only messages from this peer are handled; every other sender is ignored.
        if (message == null || !TextUtils.equals(from, onconId)) {
            return;
        }
        // Posted before reload posts its own task, so the list view handles the new message before
        // the list is refilled.
        runOnUiThread(() -> messageListView.onNewMessage(from, message));
        reload();
    }

    @Override
    public void receiveLastOfflineMessage() {
        // Reloads whatever peer the offline batch was for.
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
        // Matches on the recipient, so only statuses of messages sent to this peer cause a reload.
        if (TextUtils.equals(to, onconId)) {
            reload();
        }
    }

    @Override
    public void statusChanged(SIXmppMessage msg, String resultId, String describe) {
        if (msg != null && TextUtils.equals(msg.to, onconId)) {
            // A toast appears only for an error status that comes with a description; the reload
            // happens in either case.
            if (SIXmppMessage.SendStatus.STATUS_ERROR == msg.status && !TextUtils.isEmpty(describe)) {
                runOnUiThread(() -> toastToMessage(describe));
            }
            reload();
        }
    }

    @Override
    public void statusChanged(List<SIXmppMessage> msgs) {
        // The list form reloads unconditionally, without checking the peers.
        reload();
    }

    @Override
    public void onMessageSync() {
        // Clearing first rebuilds the list from the newest page alone, so any older pages loaded
        // earlier are dropped.
        runOnUiThread(() -> {
            messages.clear();
            reload();
        });
    }

    /** 长按菜单“多选”：输入栏换成转发、删除栏 */
    @Override
    public void onPositionSelected(int position) {
        // position is passed to the adapter, which is expected to start the selection with it.
        inputBar.setVisibility(View.GONE);
        copyMoreLayout.setVisibility(View.VISIBLE);
        multiSelectMode = true;
        chatAdapter.setSelectMode(true, position);
    }

    private void leaveSelectMode() {
        inputBar.setVisibility(View.VISIBLE);
        copyMoreLayout.setVisibility(View.GONE);
        multiSelectMode = false;
        chatAdapter.setSelectMode(false, -1);
    }

    @Override
    public void onMessageOption(String op, int position, SIXmppMessage msg) {
        // Any op other than these two strings is ignored.
        if ("Quoted".equals(op)) {
            inputBar.setQuote(position, msg);
        } else if ("GotoOriginal".equals(op)) {
            messageListView.loadMessagesAround(msg.id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes multi-select first, then any input panels, and closes the screen
        // only when hidePanels() returns false; it is consumed in all three cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (multiSelectMode) {
                leaveSelectMode();
            } else if (!inputBar.hidePanels()) {
                exitWithSave();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // This path closes the screen directly, without the multi-select and panel checks in
        // onKeyDown.
        exitWithSave();
    }

    /**
     * The draft itself is stored in onPause, which finish() leads to.
     */
    private void exitWithSave() {
        inputBar.hideKeyboard();
        finish();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the branches below, for every click.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            exitWithSave();
        } else if (id == R.id.common_title_TV_right2) {
            Intent intent = new Intent(this, IMP2PSettingActivity.class);
            intent.putExtra("onconid", onconId);
            startActivity(intent);
        } else if (id == R.id.txt_forward) {
            // Nothing selected shows a toast; pending messages need a confirmation first;
            // otherwise the forward starts at once.
            if (chatAdapter.getSelectedMessages().size() == 0) {
                Toast.makeText(this, getString(R.string.select_one_above), Toast.LENGTH_SHORT).show();
            } else if (chatAdapter.hasPendingMessages()) {
                DialogUtils.showDialog(this, R.string.special_msg_tip, R.string.dialog_bak, R.string.ok, false,
                        new DialogListener() {
                            @Override
                            public void onRightClick() {
                                forwardSelected();
                            }

                            @Override
                            public void onLeftClick() {
                            }
                        });
            } else {
                forwardSelected();
            }
        } else if (id == R.id.tex_del) {
            DialogUtils.showDialog(this, R.string.del_more_tip, R.string.dialog_bak, R.string.ok, false,
                    new DialogListener() {
                        @Override
                        public void onRightClick() {
                            // The ids are copied before leaving select mode, so the worker thread
                            // loops over a fixed list.
                            final List<String> ids = new ArrayList<>(chatAdapter.getSelectedMessages().keySet());
                            // Each deletion goes through ImData on a background thread.
                            new Thread(() -> {
                                for (String msgId : ids) {
                                    ImData.getInstance().deleteMessageAndRefresh(onconId, msgId);
                                }
                            }).start();
                            // The bar is restored at once, without waiting for the deletions to
                            // finish.
                            leaveSelectMode();
                        }

                        @Override
                        public void onLeftClick() {
                        }
                    });
        }
    }

    /** 多选转发：选中的消息交给联系人选择页，结果 11223 时退出多选 */
    private void forwardSelected() {
        Intent intent = new Intent(this, ContactMsgCenterActivity2.class);
        intent.putExtra("launch", 25);
        // The selection map is passed as a Serializable extra, so its runtime class has to be
        // serializable.
        intent.putExtra("SelectDataMap", (Serializable) chatAdapter.getSelectedMessages());
        intent.putExtra("fromWhere", AppSettings.CHAT_TYPE_P2P);
        startActivityForResult(intent, 11223);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 1002 carry a picked image in the intent; codes 1 and 1001 use the camera
        // file. The second block below passes the path on, to the filter screen for 1 and 2 or to
        // the speaking-image screen for 1001 and 1002.
        if (resultCode == RESULT_OK) {
            String photoPath = null;
            if ((requestCode == 2 || requestCode == 1002) && data != null) {
                photoPath = PhotoManager.saveUriToFile(this, data);
            } else if (requestCode == 1 || requestCode == 1001) {
                photoPath = ImageCache.createCameraFile();
                File file = new File(photoPath);
                if (file.exists()) {
                    ThumbnailUtils.createImageThumbnail(photoPath, photoPath, 1, false);
                } else {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            } else if (requestCode == 3) {
                // Result of the filter screen started for codes 1 and 2.
                chat.sendImageMessage(data.getStringExtra("imagepath"), false);
            } else if (requestCode == 10000 && data != null) {
                Bundle bundle = data.getExtras();
                // Result of the speaking-image screen started for codes 1001 and 1002.
                chat.sendTalkPicMessage(bundle.getString("imagepath"), bundle.getString("audiopath"));
            } else if (requestCode == 10010 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.getString("imagepath") != null) {
                    chat.sendSnapPicMessage(bundle.getString("imagepath"), bundle.getInt("snapTime"));
                }
            } else if (requestCode == 10020) {
                ImCoreManager.getInstance().sendIntentFiles(this, onconId, data, SIXmppThreadInfo.Type.P2P);
            } else if (requestCode == 10021) {
                if (data != null && data.hasExtra("oncon_file_path")) {
                    ImCoreManager.getInstance().sendZippedDirectory(this, onconId,
                            data.getStringExtra("oncon_file_path"), SIXmppThreadInfo.Type.P2P);
                }
            } else if (requestCode == 10090 && data != null) {
                Bundle bundle = data.getExtras();
                if (!StringUtils.isBlank(bundle.getString("songId"))) {
                    chat.sendMusicMessage(bundle.getString("songId"), bundle.getString("songName"),
                            bundle.getString("singer"), bundle.getString("songPath"), bundle.getString("bigImgPath"),
                            bundle.getString("smallImgPath"));
                }
            } else if (requestCode == 20102) {
                sendCaptured();
            } else if (requestCode == 11223 && multiSelectMode) {
                leaveSelectMode();
            } else if (requestCode == 20010) {
                sendSelectedImages();
            }

            if ((requestCode == 1 || requestCode == 2) && photoPath != null) {
                Intent intent = new Intent(this, ImageFilterActivity.class);
                intent.putExtra("imagepath", photoPath);
                startActivityForResult(intent, 3);
            } else if ((requestCode == 1001 || requestCode == 1002) && photoPath != null) {
                Intent intent = new Intent(this, SpeakImageActivity.class);
                intent.putExtra("filePath", photoPath);
                intent.putExtra("oncon_id", onconId);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 10000);
            }
        }
        // Outside the RESULT_OK block because this screen replies with its own result code.
        if (requestCode == IMGroupMessageListActivity.REQUEST_UPDATE_MSG
                && resultCode == IMGroupMessageListActivity.RESULT_UPDATE_MSG) {
            reload();
        }
        // 位置选择页的结果（10087），与群聊相同按 bd09ll 发出
        if (requestCode == 10086 && resultCode == 10087 && data != null) {
            chat.sendLocMessage("bd09ll", data.getStringExtra("longitude"), data.getStringExtra("latitude"),
                    data.getStringExtra("addr"), StringUtils.nullToEmpty(data.getStringExtra("address")),
                    StringUtils.nullToEmpty(data.getStringExtra("filePath")));
        }
    }

    /** 相机页拍下的第一张：带 Thumbnail 的为视频封面，发视频，否则发图片 */
    private void sendCaptured() {
        // CameraResultCache is a static hand-off; only the first path is used, and the cache is
        // set to null so the same capture cannot be sent twice.
        Set<String> photos = CameraResultCache.capturedPaths;
        if (photos == null || photos.isEmpty()) {
            return;
        }
        String fileName = photos.iterator().next();
        CameraResultCache.capturedPaths = null;
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // A video cover is sent together with its clip; for example, "x/Thumbnail7.jpg" pairs with
        // "x/Video7.mp4". replace changes every occurrence of each token.
        if (fileName.contains("Thumbnail") && fileName.contains(".jpg")) {
            chat.sendVideoMessage(fileName, fileName.replace("Thumbnail", "Video").replace(".jpg", ".mp4"));
        } else {
            chat.sendImageMessage(fileName, true);
        }
    }

    /** 图片选择页选中的图片和视频 */
    private void sendSelectedImages() {
        List<SelectImageItem> selectedItems = ImageSelectorManager.getSelectedItems();
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        for (SelectImageItem item : selectedItems) {
            if (item == null) {
                continue;
            }
            if (item.isVideo()) {
                // A missing cover is made from a frame of the video before sending.
                if (!new File(item.thumbnailPath).exists()) {
                    ImageMediaUtils.saveVideoFrame(item.videoPath, item.thumbnailPath);
                }
                chat.sendVideoMessage(item.thumbnailPath, item.videoPath);
            } else {
                chat.sendImageMessage(item.imagePath, item.isOriginal);
            }
        }
        // Both selection caches are cleared after sending, so the next pick starts empty.
        SelectedImageCache.images.clear();
        ImageSelectorManager.selectedItems.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Notifications for this chat stay silenced while the screen is in front; onPause lifts
        // this.
        MsgNotifier.getInstance().silenceChat(onconId);
        MsgNotifier.getInstance().cancelChatNotification(chatData);
        inputBar.restoreState();
        // The no-disturb icon is set again on each resume, so a change made on the settings screen
        // shows up here.
        if (ImData.getInstance().isP2pNoDisturb(onconId)) {
            MsgTextHelper.showNoDisturbIcon(titleView);
        } else {
            MsgTextHelper.hideNoDisturbIcon(titleView);
        }
        // Reloading after resumed is set also marks messages that arrived in the background as
        // read.
        reload();
    }

    /** 输入框的文字存为草稿；离开后本会话的通知恢复 */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        inputBar.removeTextWatcher();
        MsgNotifier.getInstance().unsilenceChat(onconId);
        // The draft is stored under the peer's account through MessageCache.putName.
        MessageCache.getInstance().putName(onconId, inputBar.getText());
        // Any voice message that is playing stops when the screen leaves the front.
        IMAudioPlayer.getInstance().stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onconId is empty, onCreate finished before registering anything, so there is
        // nothing to remove.
        if (TextUtils.isEmpty(onconId)) {
            return;
        }
        ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(this);
        ImCoreManager.getInstance().getConnection().removeSendMessageListener(this);
        com.ralreno.oncon.application.MyApplication.getInstance().removeListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
        if (messageListView != null) {
            messageListView.removeListener();
        }
        if (chatAdapter != null) {
            chatAdapter.hidePanels();
        }
        // inputBar is set whenever onconId is not empty, so it is safe to call here.
        inputBar.removeListeners();
    }
}

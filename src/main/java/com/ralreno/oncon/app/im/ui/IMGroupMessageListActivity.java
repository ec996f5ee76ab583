/*
 * Shows one group chat, sends what the user composes or picks, and keeps the on-screen list in
 * step with the IM layer. Listener callbacks can arrive on other threads. They put incoming or
 * newly sent messages into newMessages, update fields of messages already held, and call
 * markListDirty. A self-reposting refreshTask on uiHandler checks that flag about once per
 * refreshIntervalMs and posts MSG_REFRESH_LIST. MessageHandler then merges newMessages into
 * messages on the UI thread and redraws. onCreate sends any launch content picked by launchMode,
 * onActivityResult turns picker and camera results into groupChat sends, and onDestroy removes
 * what onCreate and setListeners registered.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralreno.camera.CameraResultCache;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DialogListener;
import com.ralreno.core.util.DialogUtils;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.fc.selectimage.SelectImageItem;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ChatConversation.ChatType;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.IMAudioPlayer;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MessageCache;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.group.announce.AnnouncePopView;
import com.ralreno.oncon.app.im.group.announce.GroupAnnounceManager;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageMsgPop;
import com.ralreno.oncon.app.im.ui.common.IMMessageVideoConfStatusBar;
import com.ralreno.oncon.app.im.ui.common.InputBarTouchListener;
import com.ralreno.oncon.app.im.ui.common.MessageListAdapter;
import com.ralreno.oncon.app.im.ui.common.RightMenuPopWindow;
import com.ralreno.oncon.app.im.util.ImageCache;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPopWindow;
import com.ralreno.oncon.app.luckypacket.PacketPoolPopView;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.ImageTextViewData;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiResult;
import unnamed.AuthCallback;
import unnamed.ChatOpener;
import unnamed.Constants;
import unnamed.LiveGroupListener;
import unnamed.LiveRoomManager;
import unnamed.MessageSyncListener;
import unnamed.ResultCallback;
import unnamed.SelectedImageCache;
import unnamed.ShareDataParser;
import unnamed.UserSafetyAuth;
import unnamed.UserSession;

/**
 * 群聊消息列表
 *
 */

public class IMGroupMessageListActivity extends BaseActivity implements SIXmppSendMessageListener,
        SIXmppReceiveMessageListener, HeadBitmapData.LoadHeadBitmapCallback, SIXmppGroupManagerListener,
        MessageSyncListener, SIXmppLuckyPacketListener, LiveGroupListener, LiveRoomManager.RoomListener,
        OnPositionSelectListener, ChatActivityHost {
    /**
     * Set to GROUP in onCreate before the input bar, the adapter and the new conversation record
     * receive it.
     */
    private ChatType chatType;
    private SIXmppGroupChat groupChat;
    /**
     * Null until setupMessageList creates it; refreshTask, multi-select handling and
     * onActivityResult all dereference it.
     */
    public MessageListAdapter chatAdapter;
    private IMMessageListView messageListView;
    private TitleView titleView;
    private IMMessageInputBar inputBar;
    private LinearLayout copyMoreLayout;
    private TextView forwardView;
    private IMMessageMsgPop newMsgPop;
    private TextView deleteView;
    private ContactController contactController;
    private AudioCallView sipController;
    private IMMessageVideoConfStatusBar videoConfStatusBar;
    private PacketPoolPopView packetPoolPopView;
    private AnnouncePopView announcePopView;
    /**
     * What codes handled by MessageHandler; every sender posts through mHandler, so the work runs
     * on the UI thread.
     */
    private static final int MSG_REFRESH_LIST = 301;
    private static final int MSG_TOAST = 302;
    /**
     * Static and not final; serves both as the period of refreshTask and as the minimum gap
     * between two list refreshes.
     */
    private static int refreshIntervalMs = 1000;
    private static final int MSG_UPDATE_TITLE = 204;
    private static final int MSG_LIVE_START = 208;
    private static final int MSG_LIVE_END = 209;
    private static final int MSG_MORE_APPS = 303;
    private static final int MSG_CLEAR_LIST = 299;
    private static final int MSG_NOTIFY_CHANGED = 300;
    /**
     * Request and result code checked together in onActivityResult, outside the RESULT_OK block;
     * only that pair copies status and unread count back into the list.
     */
    public static int REQUEST_UPDATE_MSG = 1001;
    public static int RESULT_UPDATE_MSG = 2001;
    /**
     * The same action string as the platform's time-zone broadcast; the receiver below only marks
     * the list dirty so message times are redrawn.
     */
    public static final String TIMEZONE_CHANGED_ACTION = "android.intent.action.TIMEZONE_CHANGED";
    /**
     * Created lazily by getBizFuncHelper; read it through that method so it is never null.
     */
    ChatOpener bizFuncHelper;
    View contentLayout;
    GroupAnnounceManager announceController;
    /**
     * Posts successful results to the handler as MSG_MORE_APPS; failed results are ignored, so the
     * title button and more-apps panel keep their previous state.
     */
    ResultCallback loadCallback;
    /**
     * Conversation record from ImData, created in onCreate when absent; onResume and onDestroy
     * read its badge count to clear unread state.
     */
    private ChatConversation groupChatData;
    private AuthCallback safetyAuthListener;


    /**
     * Double-checked creation under the static sLock, so concurrent callers on one activity end up
     * with the same helper.
     */
    private ChatOpener getBizFuncHelper() {
        if (bizFuncHelper == null) {
            synchronized (sLock) {
                if (bizFuncHelper == null) {
                    bizFuncHelper = new ChatOpener(this);
                }
            }
        }
        return bizFuncHelper;
    }

    /**
     * True while the forward/delete bar replaces the input bar; the delete confirmation, the
     * forward result (11223) and the back key reset it to false.
     */
    private boolean multiSelectMode = false;

    /**
     * Taken from the "mLaunchMode" extra only on a fresh start. Values 10, 13, 18, 20 and 23 make
     * onCreate send content; MSG_NOTIFY_CHANGED resets it to 0 for 10, 13, 16 or 18 so the share
     * dialog appears once.
     */
    private int launchMode = 0;
    private String shareContent = "";
    private String mimeType = "";
    private String groupId = "";
    private String parseMsg = "";
    private ExtendedGroupInfo groupInfo;
    /**
     * The displayed list. The same instance goes to the list view, the adapter and the input bar,
     * so it is only cleared and refilled, never reassigned; in this class only
     * mergeReceivedMessages and MSG_CLEAR_LIST change its contents.
     */
    private List<SIXmppMessage> messages = Collections.synchronizedList(new ArrayList<>(new HashSet<>()));
    /**
     * Staging list that callbacks and appendLocalMessage add to from any thread;
     * mergeReceivedMessages moves its contents into messages on the UI thread.
     */
    private List<SIXmppMessage> newMessages = Collections.synchronizedList(new ArrayList<>());
    private String groupName = "";
    /**
     * When true, onResume puts the cached draft back into the input bar. The @-member result
     * (10000/10001) sets it false, so onResume does not overwrite the text that addAtData has just
     * inserted.
     */
    private boolean restoreDraft = true;
    private String sharedFilePath;
    private String videoPath;
    private String videoAlbum;
    private ArrayList<String> sharePics;
    /**
     * Grows with every picked member; the whole list is handed to the input bar each time.
     */
    private ArrayList<AtData> atDataList = new ArrayList<>();
    /**
     * Holds only the entries whose position is "dialog-up-right"; its size decides both the title
     * icon and what a tap on it does.
     */
    private List<BizFuncData> bizFuncList = new ArrayList<BizFuncData>();


    /**
     * Registered in onCreate through registerTimeZoneReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TIMEZONE_CHANGED_ACTION.equals(intent.getAction())) {
                markListDirty();
            }
        }
    };

    /**
     * Built during field initialisation on the main thread, so its no-argument Handler binds to
     * the main looper and handleMessage runs on the UI thread.
     */
    public MessageHandler mHandler = new MessageHandler();
    /**
     * Set from any thread by markListDirty and cleared only by refreshTask when it posts a
     * refresh; several marks inside one interval collapse into one redraw.
     */
    private AtomicBoolean refreshPending = new AtomicBoolean(false);
    private long lastRefreshTime = System.currentTimeMillis();
    Handler uiHandler = new Handler();
    /**
     * Reposts itself before any check, so an early return or a caught exception still keeps the
     * loop going until onDestroy removes it. While the adapter shows a panel the pending flag is
     * left set, so the redraw happens on the first tick after the panel closes. Example with 1000
     * ms: a tick at t=0 finds nothing and stamps lastRefreshTime; markListDirty at t=300; the next
     * tick, about t=1000, refreshes once the stamped gap reaches 1000.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            try {
                uiHandler.postDelayed(this, refreshIntervalMs);
                if (chatAdapter.isPanelShowing()) {
                    return;
                }

                if (refreshPending.get()) {
                    long now = System.currentTimeMillis();

                    if (now - lastRefreshTime >= refreshIntervalMs) {
                        lastRefreshTime = now;
                        refreshPending.set(false);
                        mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    }
                } else {
                    // Restamping on idle ticks makes a refresh wait for a full interval measured
                    // from the latest idle tick or refresh.
                    lastRefreshTime = System.currentTimeMillis();
                }

            } catch (Exception e1) {
                Log.w(AppSettings.LOG_TAG, e1.getMessage(), e1);
            }
        }
    };

    /**
     * Called from the send-status callback, possibly off the UI thread. It locks on the activity,
     * as do mergeReceivedMessages and both list-updating callbacks. It searches newMessages first
     * and then messages for a case-insensitive id match, and updates only the first hit. A message
     * with no match is appended when it is addressed to this group and has needDB set.
     */
    private synchronized void updateLocalMessage(SIXmppMessage message) {
        try {
            boolean exist = false;
            // Iterates a snapshot so other threads can keep adding to the synchronized lists while
            // the loop runs.
            List<SIXmppMessage> msgs = new ArrayList<SIXmppMessage>();

            if (newMessages.size() > 0) {
                msgs.addAll(newMessages);
            }

            if (messages.size() > 0) {
                msgs.addAll(messages);
            }

            for (SIXmppMessage m : msgs) {
                if (message.id.equalsIgnoreCase(m.id)) {

                    // Time and repeal time are copied on every match but do not by themselves mark
                    // the list dirty; only the status, field, content-type and urge changes below
                    // do.
                    m.time = message.time;

                    m.repealtime = message.repealtime;
                    boolean needUpdate = MessageUtils.updateSendStatus(m, message.status);

                    needUpdate |= MessageUtils.updateMessageFields(m, message);

                    if (m.contentType != message.contentType) {
                        m.contentType = message.contentType;
                        needUpdate = true;
                    }
                    // Urge status only moves forward in enum order; an update with a lower ordinal
                    // is ignored.
                    if (m.urgestatus.ordinal() < message.urgestatus.ordinal()) {
                        m.urgestatus = message.urgestatus;
                        needUpdate = true;
                    }

                    if (needUpdate) {

                        markListDirty();
                    }

                    exist = true;
                    break;
                }
            }

            // No held copy found, so this is a message the list has not seen yet, such as one just
            // sent from this chat.
            if (!exist) {
                if (message.to.equals(groupId) && message.needDB) {

                    appendLocalMessage(message);
                }
            }

        } catch (Exception e1) {
            // A null id or field in either message ends up here; the update is logged and dropped.
            Log.w(AppSettings.LOG_TAG, e1.getMessage(), e1);
        }
    }

    /**
     * Needs contactController and groupInfo already set, so onCreate calls it after both;
     * onDestroy detaches the bar from ConferenceManager.
     */
    private void initVideoConfBar() {
        videoConfStatusBar = (IMMessageVideoConfStatusBar) findViewById(R.id.im_message_videoconf_layout);

        videoConfStatusBar.setContactController(contactController);
        videoConfStatusBar.setInfo(groupInfo);
    }

    /**
     * Only raises the flag; the merge and redraw happen later on the UI thread through refreshTask
     * and MSG_REFRESH_LIST.
     */
    private void markListDirty() {
        refreshPending.set(true);
    }

    /**
     * Runs the sends on a new thread and hides the progress dialog through runOnUiThread. The
     * image-text message goes first; the "share_text" extra follows as plain text only when
     * non-empty; DataCenter is cleared afterwards.
     */
    private void sendSharedImageText() {
        showProgressDialog(R.string.sending, false);
        new Thread() {
            public void run() {
                groupChat.sendImageTextMessage(getIntent().getStringExtra("title"),
                        getIntent().getStringExtra("brief"), getIntent().getStringExtra("image_url"),
                        getIntent().getStringExtra("detail_url"), getIntent().getStringExtra("pub_account"),
                        getIntent().getStringExtra("author"));

                if (!TextUtils.isEmpty(getIntent().getStringExtra("share_text"))) {
                    groupChat.sendTextMessage(getIntent().getStringExtra("share_text"), null);
                }

                DataCenter.getInstance().clearAll();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Same threading as sendSharedImageText but the order is reversed: the optional text goes
     * first, then the link, and DataCenter is left untouched.
     */
    private void sendSharedLink() {
        showProgressDialog(R.string.sending, false);
        new Thread() {
            public void run() {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("share_text"))) {
                    groupChat.sendTextMessage(getIntent().getStringExtra("share_text"), null);
                }

                groupChat.sendLinktMessage(SIXmppMessage.LinkMsgType.FRIEND,
                        getIntent().getStringExtra("title"), getIntent().getStringExtra("brief"),
                        getIntent().getStringExtra("detail_url"), getIntent().getStringExtra("image_url"), "", "",
                        getIntent().getStringExtra("pub_account"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Callers may be on a listener thread, so the scroll is posted to the UI thread. The message
     * is stored in ImData under the group and staged in newMessages for the next merge.
     */
    private void appendLocalMessage(SIXmppMessage m) {

        runOnUiThread(() -> messageListView.scrollToBottom());

        ImData.getInstance().addMessage(groupId, m);

        newMessages.add(m);
        markListDirty();
    }

    /**
     * Example: of three funcs, two have position "dialog-up-right", so bizFuncList has two
     * entries, the title shows the scan icon, and a tap opens a menu. With exactly one, its logo
     * is loaded; with none, the group-space icon shows only if the group has it enabled.
     */
    private void updateTitleRightButton(List<BizFuncData> funcs) {
        bizFuncList.clear();

        if (funcs != null && funcs.size() > 0) {
            for (BizFuncData data : funcs) {
                if ("dialog-up-right".equals(data.position)) {
                    bizFuncList.add(data);
                }
            }
        }

        // These branches must stay in step with onRightButtonClick, which picks its action from
        // the same size and flag.
        if (bizFuncList.size() == 0) {
            if (groupInfo.isMspaceEnabled()) {
                titleView.setRightImgVisible4IM(true);
                titleView.rightImage.setVisibility(View.VISIBLE);
                titleView.rightImage.setImageResource(R.drawable.app_im_group_subject);
            } else {
                titleView.setRightImgVisible4IM(false);
                titleView.rightImage.setVisibility(View.GONE);
            }
        } else {
            titleView.setRightImgVisible4IM(true);
            titleView.rightImage.setVisibility(View.VISIBLE);

            if (bizFuncList.size() == 1) {
                com.ralreno.oncon.glide.ImageLoader.load(bizFuncList.get(0).app_logo, "",
                        R.drawable.app_default, titleView.rightImage);
            } else {
                titleView.rightImage.setImageResource(R.drawable.ic_scan);
            }
        }
    }

    /**
     * The "contentType" extra is an ordinal into ContentType.values(); a missing extra gives the
     * first constant, and an out-of-range value throws ArrayIndexOutOfBoundsException in onCreate.
     */
    private SIXmppMessage forwardMessage(String msg, String target) {
        ContentType ct = ContentType.values()[getIntent().getIntExtra("contentType", 0)];


        SIXmppMessage m = groupChat.forwardMessage(msg, target, ct);

        return m;
    }

    /**
     * The member is added to the list before its name is inserted, so the input bar already knows
     * it when the text appears at the current cursor.
     */
    public void addAtData(AtData data) {
        atDataList.add(data);
        inputBar.setAtDataList(atDataList);

        int atCursor = inputBar.getTextSelection();
        inputBar.insertAtMember(atCursor, data.memberName);
    }


    /**
     * Chooses by mimeType prefix. "image/" sends every path in sharePics with the original-image
     * flag; "video/" needs both the video path and its album image; anything else, including a
     * null mimeType, sends sharedFilePath as a file. Example: mimeType "image/png" with an empty
     * sharePics only toasts. This runs on the calling thread, here the UI thread in onCreate.
     */
    private void sendShareContent() {

        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {

            if (sharePics != null && sharePics.size() > 0) {

                for (String picPath : sharePics) {
                    groupChat.sendImageMessage(picPath,
                            getIntent().getBooleanExtra("original_isSelected", false));
                }

            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        } else if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {

            if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoAlbum)) {
                groupChat.sendVideoMessage(videoAlbum, videoPath);
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        } else {
            if (!StringUtils.isBlank(sharedFilePath)) {
                groupChat.sendFileMessage(sharedFilePath);
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        }
    }

    /**
     * The left button closes the chat; the right button keeps it open and marks the list dirty.
     */
    private void showShareSuccessDialog() {
        DialogUtils.showDialog(this, R.string.share_success, R.string.dialog_bak, R.string.dialog_stay, true,
                new DialogListener() {

                    @Override
                    public void onRightClick() {

                        markListDirty();
                    }

                    @Override
                    public void onLeftClick() {

                        finish();
                    }
                });
    }

    /**
     * Posted to the UI thread because the lucky-packet callback can arrive elsewhere. The popup
     * drops down under the title; any Throwable while building or showing it is printed and the
     * popup is skipped.
     */
    private void showLuckyPacketPop(final LuckyPackeSendMessage message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    LuckyPacketPopWindow pop = new LuckyPacketPopWindow(IMGroupMessageListActivity.this);
                    pop.setPacket(message);
                    pop.setAnimationStyle(R.style.luckypacket_noti_special_anim_style);
                    pop.showAsDropDown(titleView);

                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread from MSG_REFRESH_LIST. It works on a snapshot of newMessages, so
     * messages added while it runs stay for the next round. A Type_206 or Type_212 message with
     * replaceMsgId edits the held message with that id and is not added itself; if no held message
     * matches, it is dropped. Example: messages [A,B] and newMessages [C, R] where R is Type_212
     * replacing B give [A, B with R's text, decrypted text and time, C].
     */
    private synchronized void mergeReceivedMessages() {
        System.out.println("IMGroupMessageListActivity RECEIVE_MESSAGE_OR_REFRESH_LIST2 addMsg start-----------");
        List<SIXmppMessage> tmpMsgs = new ArrayList<SIXmppMessage>();
        tmpMsgs.addAll(newMessages);
        Set<SIXmppMessage> tmpResult = new LinkedHashSet<>();
        // Collected into a LinkedHashSet, so a message equal to one already held collapses into it.
        // After the rebuild, messages keeps the existing order followed by the arrival order.
        tmpResult.addAll(messages);

        // Comparing ordinals matches enum identity, so this is the same as testing for Type_206.
        final int type2 = ContentType.Type_206.ordinal();

        for (SIXmppMessage m : tmpMsgs) {
            if (m.contentType.ordinal() == type2 && !TextUtils.isEmpty(m.replaceMsgId)) {

                // tmpResult already holds earlier messages of this batch, so a replacement can
                // target a message that arrived just before it in the same batch.
                for (SIXmppMessage h : tmpResult) {
                    if (TextUtils.equals(m.replaceMsgId, h.id)) {
                        h.textContent = m.textContent;
                        break;
                    }
                }

            } else if (m.contentType.ordinal() == ContentType.Type_212.ordinal() &&
                        !TextUtils.isEmpty(m.replaceMsgId)) {

                for (SIXmppMessage h : tmpResult) {
                    if (TextUtils.equals(m.replaceMsgId, h.id)) {
                        h.textContent = m.textContent;
                        h.deTextContent = m.deTextContent;
                        h.time = m.time;
                        break;
                    }
                }
            } else {
                tmpResult.add(m);
            }
        }

        // Cleared and refilled in place so the adapter and list view, which hold this same list,
        // see the merged contents.
        messages.clear();
        messages.addAll(tmpResult);

        // Removes only the snapshot, by equals, leaving anything added during the merge for the
        // next refresh.
        newMessages.removeAll(tmpMsgs);
        System.out.println("IMGroupMessageListActivity RECEIVE_MESSAGE_OR_REFRESH_LIST2 addMsg end----------");
    }

    /**
     * Ignored while ShareDataParser reports busy. With no funcs it opens group space; with one it
     * opens that func directly; otherwise it toggles the helper's menu at the tapped view. When
     * there are no funcs and group space is disabled, updateTitleRightButton hides the button.
     */
    private void onRightButtonClick(View v) {
        if (ShareDataParser.isBusy()) {
            return;
        }

        if (bizFuncList.size() == 0 && groupInfo.isMspaceEnabled()) {
            getBizFuncHelper().openGroupSpace(groupId);
        } else if (bizFuncList.size() == 1) {
            BizFuncData func = bizFuncList.get(0);

            getBizFuncHelper().openBizFunc(func, groupId, true);
        } else {
            RightMenuPopWindow menu = getBizFuncHelper().createBizFuncMenu(bizFuncList, groupId);
            if (menu.isShowing()) {
                menu.dismiss();
            } else {
                menu.showAt(v);
            }
        }
    }

    /**
     * Static, so it is shared by every instance of this activity; it guards only the lazy creation
     * of the helper.
     */
    private static final Object sLock = new Object();

    /**
     * 根据id查找消息
     *
     * @param id
     * @return
     */
    public SIXmppMessage findMessageById(String id) {
        // Linear scan of messages only, so a message still staged in newMessages is not found. The
        // id match is exact and case-sensitive, unlike updateLocalMessage. Returns the first
        // match, or null when there is none or when an exception is logged.
        SIXmppMessage rt = null;

        try {

            for (SIXmppMessage m : messages) {
                if (m.id.equals(id)) {
                    rt = m;
                    break;
                }
            }
        } catch (Throwable e1) {
            Log.logError(e1);
        }

        return rt;
    }

    /**
     * Gives the same messages instance to the list view and the adapter, then starts refreshTask.
     * It is called once from onCreate; each call posts another self-reposting copy of the task.
     */
    public void setupMessageList() {
        if (groupId != null) {
            messageListView.setData(groupId, messages);
            chatAdapter = new MessageListAdapter(this, sipController, groupId, groupName, messages, chatType);
            messageListView.setAdapter(chatAdapter);

            messageListView.setOnTouchListener(new InputBarTouchListener(inputBar, titleView));

            uiHandler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy.
     */
    public void registerTimeZoneReceiver() {
        IntentFilter filter = new IntentFilter(TIMEZONE_CHANGED_ACTION);
        registerReceiver(timeZoneReceiver, filter);
    }

    /**
     * Reads string keys from the parsed live payload. Under type "59", subType "1" or "2" starts
     * or ends live binding only when "groupId" matches this group; a missing key compares false.
     * Because && binds tighter than ||, the room conditions read as (empty subType and liveState
     * "0") or a specific subType. With an empty subType and liveState "0", both blocks run,
     * entering the room first and then leaving it.
     */
    @Override
    public void onLiveMessage(HashMap<String, String> data) {
        String msgType = data.get("type");

        if ("59".equals(msgType)) {

            String liveState = data.get("liveState");
            String opType = data.get("subType");

            if ("1".equals(opType)) {

                if (groupInfo.groupid.equals(data.get("groupId"))) {
                    mHandler.sendEmptyMessage(MSG_LIVE_START);
                }
            }

            if ("2".equals(opType)) {

                if (groupInfo.groupid.equals(data.get("groupId"))) {
                    mHandler.sendEmptyMessage(MSG_LIVE_END);
                }
            }

            // The room calls are posted to the UI thread and still check the live-room flag when
            // they run.
            if (TextUtils.isEmpty(opType) && "0".equals(liveState) ||
                    "5".equals(opType)) {

                runOnUiThread(() -> {
                    if (AppSettings.LIVE_ROOM_ENABLED) {
                        LiveRoomManager.getInstance().enterLiveRoom(this);
                    }
                });
            }

            if (TextUtils.isEmpty(opType) && "0".equals(liveState) ||
                    "6".equals(opType)) {

                runOnUiThread(() -> {
                    if (AppSettings.LIVE_ROOM_ENABLED) {
                        LiveRoomManager.getInstance().leaveLiveRoom(this);
                    }
                });
            }
        } else if ("60".equals(msgType)) {

            // This branch reads the operation from the "opType" key, not "subType".
            String opType = data.get("opType");

            if ("6".equals(opType)) {

                if (groupInfo.groupid.equals(data.get("groupId"))) {

                    mHandler.sendEmptyMessage(MSG_LIVE_END);
                }
            }
        }
    }

    /**
     * Compares the opType argument, not the groupId argument, with this group's id before binding
     * the live room.
     */
    @Override
    public void onLiveGroupChanged(String groupId, String opType) {
        if (AppSettings.LIVE_ROOM_ENABLED && !TextUtils.isEmpty(opType)) {
            if (opType.equals(groupInfo.groupid)) {

                LiveRoomManager.getInstance().bindActivity(this, groupInfo.groupid);
            }
        }
    }

    /**
     * Routed through the handler so the bind runs on the UI thread.
     */
    @Override
    public void onLiveStart() {
        if (AppSettings.LIVE_ROOM_ENABLED) {
            mHandler.sendEmptyMessage(MSG_LIVE_START);
        }
    }

    /**
     * 视图，界面等发生变化
     */
    public class MessageHandler extends Handler {
        public MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TITLE:
                    // the group as ImData now holds it (a rejoin notice replaces the object)
                    groupInfo = ImData.getInstance().getGroup(groupId) != null ? ImData.getInstance().getGroup(groupId) : groupInfo;
                    titleView.setTitle(groupInfo.getDisplayName());
                    inputBar.setName(groupInfo.getDisplayName());
                    break;
                case MSG_REFRESH_LIST:
                    // The merge must come first, or the redraw would show the list without the
                    // staged messages.
                    mergeReceivedMessages();
                    messageListView.refreshList();
                    break;
                case MSG_LIVE_START:
                    if (AppSettings.LIVE_ROOM_ENABLED) {
                        LiveRoomManager.getInstance().bindActivity(IMGroupMessageListActivity.this,
                                groupInfo.groupid);
                    }
                    break;
                case MSG_LIVE_END:
                    if (AppSettings.LIVE_ROOM_ENABLED) {
                        LiveRoomManager.getInstance().removeListener(IMGroupMessageListActivity.this);
                    }
                    break;
                case MSG_TOAST:
                    toastToMessage((String) msg.obj);
                    break;
                case MSG_MORE_APPS:
                    // Unchecked cast of the result data that loadCallback put in obj.
                    List<BizFuncData> funcs = (List<BizFuncData>) msg.obj;
                    inputBar.setGroupMsgMoreApps(funcs);
                    updateTitleRightButton(funcs);
                    break;
                case MSG_CLEAR_LIST://清空消息
                    messages.clear();
                    messageListView.setData(groupId, messages);
                    messageListView.refreshList();
                    break;
                case MSG_NOTIFY_CHANGED:
                    // Only these launch modes show the share dialog; launchMode is reset first so
                    // a later notify does not show it again.
                    if (launchMode == 10
                            || launchMode == 13
                            || launchMode == 16
                            || launchMode == 18) {

                        launchMode = 0;
                        showShareSuccessDialog();
                    }

                    messageListView.refreshList();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callbacks may come from any thread, so the clear is posted to the UI thread.
     */
    @Override
    public void onMessageSync() {
        mHandler.sendEmptyMessage(MSG_CLEAR_LIST);
    }

    /**
     * Same test as onLiveGroupChanged: opType must equal this group's id.
     */
    @Override
    public void onLiveGroupRefresh(String groupId, String opType) {
        if (AppSettings.LIVE_ROOM_ENABLED && !TextUtils.isEmpty(opType) && opType.equals(groupInfo.groupid)) {
            LiveRoomManager.getInstance().bindActivity(this, groupInfo.groupid);
        }
    }


    /**
     * Enters multi-select: the forward/delete bar replaces the input bar, and the tapped position
     * goes to the adapter with the new mode.
     */
    @Override
    public void onPositionSelected(int position) {

        inputBar.setVisibility(View.GONE);
        copyMoreLayout.setVisibility(View.VISIBLE);

        multiSelectMode = true;
        chatAdapter.setSelectMode(multiSelectMode, position);
    }

    /**
     * The input bar is relaid out after the configuration change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        inputBar.refreshLayout();
    }

    /**
     * Order matters here. groupInfo must exist before any view work, so a missing group toasts and
     * finishes before setContentView, leaving every view field null. Views are found before
     * setupMessageList, which needs the list view, input bar and title. Listeners are registered
     * before the launch switch, so any send-status callbacks for the content sent there reach
     * statusChanged.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chatType = ChatType.GROUP;
        contactController = ImData.getInstance().getImController();
        sipController = new AudioCallView(this);
        announceController = new GroupAnnounceManager(this);

        groupId = getIntent().getStringExtra("data");
        // A screen recreated (rotation, process restore) has sent its launch content already.
        launchMode = savedInstanceState == null ? getIntent().getIntExtra("mLaunchMode", 0) : 0;
        parseMsg = getIntent().getStringExtra("parseMsg");

        shareContent = getIntent().getStringExtra("shareContent");
        sharedFilePath = getIntent().getStringExtra("filePath");
        videoPath = getIntent().getStringExtra("videoPath");
        videoAlbum = getIntent().getStringExtra("videoAlbum");
        sharePics = (ArrayList<String>) getIntent().getSerializableExtra("sharePic");
        mimeType = getIntent().getStringExtra("mimeType");

        groupChatData = ImData.getInstance().getThreads().get(groupId);

        groupInfo = ImData.getInstance().getGroup(groupId);
        if (groupInfo == null) {
            toastToMessage(getString(R.string.im_group_notexists, groupId));
            finish();
            return;
        }
        groupName = StringUtils.cleanName(groupInfo.getDisplayName());

        // Creates and registers a conversation record when none exists, so onResume and onDestroy
        // always have a badge counter to read.
        if (groupChatData == null) {
            groupChatData = new ChatConversation(groupId, groupName, new ArrayList<SIXmppMessage>(),
                    chatType);
            ImData.getInstance().addThread(groupId, groupChatData);
        }

        setContentView(R.layout.app_im_message);

        contentLayout = findViewById(R.id.contentLayout);
        copyMoreLayout = (LinearLayout) findViewById(R.id.copymorelayout);
        forwardView = (TextView) findViewById(R.id.txt_forward);
        deleteView = (TextView) findViewById(R.id.tex_del);

        inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
        inputBar.init(chatType, groupId, groupName, messages, false);
        inputBar.setSIPController(sipController);
        inputBar.setFaceGroupLister(new GridViewFaceAdapter.FaceGroupListener() {
            @Override
            public void onFaceGroupChanged() {

            }
        });

        // onResult may run off the UI thread, so the data is handed to the handler.
        loadCallback = new ResultCallback() {

            @Override
            public void onResult(ApiResult result) {

                if (result.isSuccess()) {
                    mHandler.obtainMessage(MSG_MORE_APPS, result.getData()).sendToTarget();
                }
            }
        };

        titleView = findViewById(R.id.title);
        titleView.setTitle(groupName);
        titleView.setRight2Img(R.drawable.groupset);
        // The right title image stays hidden until the biz funcs load and updateTitleRightButton
        // decides.
        titleView.setRightImgVisible4IM(false);

        messageListView = (IMMessageListView) findViewById(R.id.im_message__list);
        inputBar.setListView(messageListView);
        newMsgPop = (IMMessageMsgPop) findViewById(R.id.im_message_new_msg_pop);
        messageListView.setNewMsgPop(newMsgPop);

        // Defaults to 0 when the extra is absent.
        int unreadMsgCount = getIntent().getIntExtra("unreadMsgCount", 0);
        messageListView.setUnreadMsgCount(unreadMsgCount);

        setupMessageList();
        setListeners();

        groupChat = ImCoreManager.getInstance().getGroupChatManager().createChat(groupId);

        ImCoreManager.getInstance().getConnection().addReceivedMessageListener(this);
        ImCoreManager.getInstance().getConnection().addSendMessageListener(this);
        ImCoreManager.getInstance().getGroupChatManager().addGroupManagerListener(this);
        ListenerManager.getInstance().addLuckyPacketListener(this);

        initVideoConfBar();
        registerTimeZoneReceiver();

        // Case 16 sends nothing here but still counts for the share dialog in MSG_NOTIFY_CHANGED;
        // cases 20 and 23 send without it. Any other mode sends nothing.
        switch (launchMode) {
            case 10:
                if (!StringUtils.isBlank(parseMsg))
                    forwardMessage(parseMsg, groupId);
                else
                    toastToMessage(R.string.message_transmit_fail);

                DataCenter.getInstance().clearAll();
                break;
            case 13:
                sendSharedImageText();

                break;
            case 23:
                sendShareContent();

                break;
            case 18:
                sendSharedLink();
                break;
            case 20:
                // In this mode parseMsg is a file path; a missing file is skipped without a toast,
                // and only a blank value toasts.
                if (!StringUtils.isBlank(parseMsg)) {
                    File file = new File(parseMsg);
                    if (file.exists()) {
                        groupChat.sendImageMessage(parseMsg, false);
                    }
                } else {
                    toastToMessage(R.string.message_transmit_fail);
                }

                DataCenter.getInstance().clearAll();
                break;
        }

        // Looked up after the launch sends; onResume uses both pop views.
        packetPoolPopView = (PacketPoolPopView) findViewById(R.id.im_message_packetpool_pop);

        announcePopView = (AnnouncePopView) findViewById(R.id.im_message_announce_pop);
        announcePopView.setController(announceController);

        if (AppSettings.LIVE_ROOM_ENABLED) {
            LiveRoomManager.getInstance().prepareRoom(groupInfo.groupid);
        }

        // Opening from a search or quote target loads the list around that message id.
        if (getIntent().hasExtra("Key_selected_msg_id")) {

            String msgId = getIntent().getStringExtra("Key_selected_msg_id");
            Log.debug("msgId:" + msgId);
            messageListView.loadMessagesAround(msgId);
        }

        // The result arrives through loadCallback as MSG_MORE_APPS; the title-center tap reloads
        // with the flag set to true.
        getBizFuncHelper().loadBizFuncs(groupId, false, loadCallback);
    }


    /**
     * Registers under string keys that onDestroy removes with the same keys. The safety-auth
     * callback marks the list dirty as soon as any received message in the list is from the user
     * whose data loaded; one match is enough.
     */
    public void setListeners() {
        MyApplication.getInstance().addListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP", this);

        if (AppSettings.LIVE_ROOM_ENABLED) {
            LiveRoomManager.registerListener(this);
        }

        forwardView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        safetyAuthListener = new AuthCallback() {

            @Override
            public void onUserSafetyAuth(UserSafetyAuth data) {

                if (data != null) {
                    try {

                        for (SIXmppMessage m : messages) {
                            if (m.isReceive() && TextUtils.equals(data.userId, m.from)) {
                                markListDirty();
                                break;
                            }
                        }

                    } catch (Throwable e1) {
                        Log.logError(e1);
                    }
                }
            }
        };

        MyApplication.getInstance().addListener("LISTENER_LoadUserSafetyAuth", safetyAuthListener);
    }

    /**
     * Dispatches by view id. The left title button sets restoreDraft to true before leaving.
     * Forward needs at least one selected message. When the adapter reports pending messages, the
     * user confirms first; both paths open the contact picker with launch 25 and request 11223,
     * whose result leaves multi-select mode in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            restoreDraft = true;
            exitWithSave();
        } else if (id == R.id.common_title_TV_right2) {

            Intent it = new Intent(this, IMGroupSettingActivity.class);
            it.putExtra("onconid", groupId);
            startActivity(it);
        } else if (id == R.id.txt_forward) {

            if (chatAdapter.getSelectedMessages().size() > 0) {

                if (chatAdapter.hasPendingMessages()) {
                    DialogUtils.showDialog(this, R.string.special_msg_tip,
                            R.string.dialog_bak, R.string.ok, false, new DialogListener() {

                                @Override
                                public void onRightClick() {
                                    Intent forward_intent = new Intent(IMGroupMessageListActivity.this,
                                            ContactMsgCenterActivity2.class);
                                    forward_intent.putExtra("launch", 25);
                                    forward_intent.putExtra("SelectDataMap",
                                            (Serializable) chatAdapter.getSelectedMessages());
                                    forward_intent.putExtra("fromWhere", AppSettings.FROM_GROUP_CHAT);
                                    startActivityForResult(forward_intent, 11223);
                                }

                                @Override
                                public void onLeftClick() {

                                }
                            });
                } else {
                    Intent forward_intent = new Intent(IMGroupMessageListActivity.this,
                            ContactMsgCenterActivity2.class);
                    forward_intent.putExtra("launch", 25);
                    forward_intent.putExtra("SelectDataMap",
                            (Serializable) chatAdapter.getSelectedMessages());
                    forward_intent.putExtra("fromWhere", AppSettings.FROM_GROUP_CHAT);
                    startActivityForResult(forward_intent, 11223);
                }

            } else {
                Toast.makeText(this, getString(R.string.select_one_above),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.tex_del) {

            DialogUtils.showDialog(this, R.string.del_more_tip, R.string.dialog_bak, R.string.ok, false,
                    new DialogListener() {

                        @Override
                        public void onRightClick() {
                            // Each selected key is deleted on a pool of at most five threads, so
                            // completion order is not kept. One failing deletion is printed and
                            // the others still run. The UI leaves select mode at once without
                            // waiting for the deletions, and the list is not redrawn here.
                            Iterator<Map.Entry<String, SIXmppMessage>> iter = chatAdapter.getSelectedMessages().entrySet().iterator();

                            final ExecutorService service = Executors.newFixedThreadPool(5);
                            while (iter.hasNext()) {
                                final Map.Entry<String, SIXmppMessage> entry = iter.next();

                                service.execute(() -> {
                                    try {

                                        ImData.getInstance().deleteMessageAndRefresh(groupId, entry.getKey());
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                });
                            }
                            // let the pool threads end once the queued deletions are done
                            service.shutdown();

                            inputBar.setVisibility(View.VISIBLE);
                            copyMoreLayout.setVisibility(View.GONE);

                            multiSelectMode = false;
                            chatAdapter.setSelectMode(multiSelectMode, -1);
                        }

                        @Override
                        public void onLeftClick() {

                        }
                    });

        } else if (id == R.id.common_title_right_iv) {
            onRightButtonClick(v);
        } else if (id == R.id.common_title_TV_center_linear) {
            getBizFuncHelper().loadBizFuncs(groupId, true, loadCallback);
        }
    }

    /**
     * Photo results first set photoPath: gallery codes 2 and 1002 save the returned uri to a file,
     * and camera codes 1 and 1001 use the camera file. The tail then routes 1 and 2 to the filter
     * screen (result 3 sends the image) and 1001 and 1002 to the speak-image screen (result 10000
     * sends image plus audio). Example: code 1, then camera file, then in-place thumbnail, then
     * filter screen, then code 3, then sendImageMessage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            String photoPath = null;
            if ((requestCode == 2 || requestCode == 1002) && data != null) {

                photoPath = PhotoManager.saveUriToFile(IMGroupMessageListActivity.this,
                        data);
            } else if (requestCode == 1 || requestCode == 1001) {

                photoPath = ImageCache.createCameraFile();
                File file = new File(photoPath);
                if (file.exists()) {

                    // The same path is both source and destination, so the captured file is
                    // replaced in place.
                    ThumbnailUtils.createImageThumbnail(photoPath, photoPath, 1,
                            false);
                }
                // A missing camera file toasts and returns, skipping every later check in this
                // method.
                if (!file.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            } else if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    groupChat.sendImageMessage(data.getStringExtra("imagepath"), false);
                }
            } else if (requestCode == 10000) {
                if (data != null) {

                    Bundle bundle = data.getExtras();
                    String imagepath = bundle.getString("imagepath");
                    String audioPath = bundle.getString("audiopath");

                    groupChat.sendTalkPicMessage(imagepath, audioPath);
                }

            } else if (requestCode == 10010) {
                if (data != null) {

                    Bundle bundle = data.getExtras();
                    String imagepath = bundle.getString("imagepath");
                    int snapTime = bundle.getInt("snapTime");

                    if (imagepath != null) {
                        groupChat.sendSnapPicMessage(imagepath, snapTime);
                    }

                }

            } else if (requestCode == 10100) {
                if (data != null) {

                    Bundle bundle = data.getExtras();
                    int secondtime = bundle.getInt("secondtime");
                    int pos = bundle.getInt("position");
                    // The position comes back from the snap screen; only a received message gets
                    // the new snap time, which is written to the database before the redraw.
                    SIXmppMessage message = (SIXmppMessage) chatAdapter.getItem(pos);
                    if (message.sourceType.ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal()) {

                        message.snapTime = secondtime;
                        IMDataDB.getInstance().updateMessage(groupId, message);

                        mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
                    }
                }

            } else if (10020 == requestCode) {

                ImCoreManager.getInstance().sendIntentFiles(this, groupId, data, SIXmppThreadInfo.Type.GROUP);

            } else if (10021 == requestCode) {

                if (data != null && data.hasExtra("oncon_file_path")) {
                    String path = data.getStringExtra("oncon_file_path");
                    ImCoreManager.getInstance().sendZippedDirectory(this, groupId, path, SIXmppThreadInfo.Type.GROUP);
                }

            } else if (10090 == requestCode) {
                if (data == null) return;
                Bundle bundle = data.getExtras();
                String songId = bundle.getString("songId");
                String songName = bundle.getString("songName");
                String songSinger = bundle.getString("singer");
                String songPath = bundle.getString("songPath");
                String songPicBPath = bundle.getString("bigImgPath");
                String songPicSPath = bundle.getString("smallImgPath");

                if (StringUtils.isBlank(songId)) {
                    return;
                }
                groupChat.sendMusicMessage(songId, songName, songSinger, songPath, songPicBPath, songPicSPath);

            } else if (20102 == requestCode) {

                List<ImageTextViewData> sip_photos = new ArrayList<ImageTextViewData>();

                // Static hand-off set from the camera; it is set to null after reading so the same
                // captures are not sent twice. Only the first path is used. Example: a path
                // "x/Thumbnail_1.jpg" becomes "x/Video_1.mp4" and is sent as a video with that
                // thumbnail; any other path is sent as an original image.
                Set<String> photos = CameraResultCache.capturedPaths;

                if (photos != null && photos.size() > 0) {
                    for (String photo : CameraResultCache.capturedPaths) {

                        ImageTextViewData data2 = new ImageTextViewData();

                        data2.image_localpath = photo;
                        data2.type = 1;
                        sip_photos.add(data2);
                    }

                    CameraResultCache.capturedPaths = null;
                }

                if (sip_photos.size() > 0) {
                    String fileName = sip_photos.get(0).image_localpath;

                    String fileName2 = "";

                    if (!StringUtils.isBlank(fileName) && fileName.indexOf("Thumbnail") != -1 && fileName.indexOf(".jpg") != -1) {

                        fileName2 = fileName.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                    }

                    if (!TextUtils.isEmpty(fileName)) {

                        if (TextUtils.isEmpty(fileName2)) {
                            groupChat.sendImageMessage(fileName, true);
                        } else {
                            groupChat.sendVideoMessage(fileName, fileName2);
                        }
                    }
                }
            } else if (requestCode == 11223) {
                // Runs only while the forward/delete bar is showing; it restores the input bar and
                // clears the selection after a forward.
                if (inputBar.getVisibility() == View.GONE
                        && copyMoreLayout.getVisibility() == View.VISIBLE) {

                    inputBar.setVisibility(View.VISIBLE);
                    copyMoreLayout.setVisibility(View.GONE);

                    multiSelectMode = false;
                    chatAdapter.setSelectMode(multiSelectMode, -1);
                    chatAdapter.getSelectedMessages().clear();
                }
            }

            // A separate check, still inside the RESULT_OK block. Each picked item is sent in
            // order, and a video whose thumbnail file is missing first gets one extracted from its
            // frames. Both selection caches are cleared afterwards so a repeated result sends
            // nothing.
            if (20010 == requestCode) {
                List<SelectImageItem> selectedItems = ImageSelectorManager.getSelectedItems();
                if (selectedItems != null && selectedItems.size() > 0) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        SelectImageItem curItem = selectedItems.get(i);
                        if (curItem != null) {
                            if (curItem.isVideo()) {
                                File file = new File(curItem.thumbnailPath);
                                if (!file.exists()) {

                                    ImageMediaUtils.saveVideoFrame(curItem.videoPath, curItem.thumbnailPath);
                                }
                                groupChat.sendVideoMessage(curItem.thumbnailPath, curItem.videoPath);
                            } else {
                                groupChat.sendImageMessage(curItem.imagePath, curItem.isOriginal);
                            }
                        }
                    }
                    SelectedImageCache.images.clear();
                    ImageSelectorManager.selectedItems.clear();
                }
            }

            if (requestCode == 1 || requestCode == 2) {
                if (photoPath != null
                        && (groupId != null && !groupId.equals(""))) {
                    Intent intent = new Intent(IMGroupMessageListActivity.this,
                            ImageFilterActivity.class);
                    intent.putExtra("image_path", photoPath);
                    intent.putExtra("data", groupId);
                    startActivityForResult(intent, 3);
                }
            } else if (requestCode == 1001 || requestCode == 1002) {

                Intent intent = new Intent(IMGroupMessageListActivity.this,
                        SpeakImageActivity.class);
                intent.putExtra("filePath", photoPath);
                intent.putExtra("oncon_id", groupId);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 10000);
            }
        }

        // Outside the RESULT_OK block. The first message in the list with the returned id takes
        // the new send status and unread count; data must be non-null here.
        if (requestCode == REQUEST_UPDATE_MSG && resultCode == RESULT_UPDATE_MSG) {
            SIXmppMessage m = (SIXmppMessage) data.getSerializableExtra("msg");
            for (SIXmppMessage n : messages) {
                if (n.id.equals(m.id)) {
                    n.status = m.status;
                    n.noread_count = m.noread_count;
                    break;
                }
            }
            mHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
        }

        // Optional "address" and "filePath" extras default to empty strings; the location is sent
        // through a chat object created for groupId.
        if (requestCode == 10086 && resultCode == 10087) {

            String longitude = data.getStringExtra("longitude");
            String latitude = data.getStringExtra("latitude");
            String addr = data.getStringExtra("addr");

            String name = "";
            if (data.hasExtra("address")) {
                name = data.getStringExtra("address");
            }

            String imgPath = "";
            if (data.hasExtra("filePath")) {
                imgPath = data.getStringExtra("filePath");
            }

            ImCoreManager.getInstance().getGroupChatManager().createChat(groupId).sendLocMessage(
                    "bd09ll", longitude, latitude, addr, name, imgPath);
        }

        // The member picker reuses request code 10000 with result 10001; restoreDraft is turned
        // off so onResume keeps the inserted mention.
        if (requestCode == 10000 && resultCode == 10001) {
            restoreDraft = false;
            if (data != null) {
                AtData afData = (AtData) data.getSerializableExtra("atData");
                if (afData != null) {
                    addAtData(afData);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithSave();
    }

    /**
     * Undoes the registrations made in onCreate and setListeners, stopping the refresh loop first.
     * Every step is in one try block, so an exception ends the remaining cleanup and is only
     * logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            uiHandler.removeCallbacks(refreshTask);

            // Clears this chat's unread badge when some remain, so messages that arrived while it
            // was open are not counted.
            if (groupChatData.badgeCount.get() > 0) {
                MsgNotifier.getInstance().clearUnreadForChat(groupChatData);
            }

            ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(this);
            ImCoreManager.getInstance().getConnection().removeSendMessageListener(this);
            ImCoreManager.getInstance().getGroupChatManager().removeGroupManagerListener(this);

            ConferenceManager.removeConfLiveListener(videoConfStatusBar);

            ListenerManager.getInstance().removeLuckyPacketListener(this);

            if (messageListView != null) {
                messageListView.removeListener();
            }

            if (timeZoneReceiver != null) {
                unregisterReceiver(timeZoneReceiver);
            }
            MyApplication.getInstance().removeListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
            MyApplication.getInstance().removeListener("LISTENER_IM_LIVE_OP", this);

            if (AppSettings.LIVE_ROOM_ENABLED) {
                if (LiveRoomManager.getInstance() != null) {
                    LiveRoomManager.getInstance().removeListener(this);
                }

                LiveRoomManager.unregisterListener(this);
            }

            if (packetPoolPopView != null) {
                packetPoolPopView.release();
            }

            if (announcePopView != null) {
                announcePopView.unregisterListener();
            }
            inputBar.removeListeners();

            if (chatAdapter != null) {

                chatAdapter.hidePanels();
            }

            announceController.onDestroy();

            if (safetyAuthListener != null) {
                MyApplication.getInstance().removeListener("LISTENER_LoadUserSafetyAuth", safetyAuthListener);
            }
        } catch (final Exception e1) {
            Log.logError(e1);
        }
    }

    /**
     * The back key is always consumed. In multi-select it only leaves select mode and clears the
     * selection; otherwise it first closes any open input panel, and the screen exits only when
     * hidePanels reports that none was open.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {

                if (inputBar.getVisibility() == View.GONE
                        && copyMoreLayout.getVisibility() == View.VISIBLE) {
                    inputBar.setVisibility(View.VISIBLE);
                    copyMoreLayout.setVisibility(View.GONE);

                    multiSelectMode = false;
                    chatAdapter.setSelectMode(multiSelectMode, -1);
                    chatAdapter.getSelectedMessages().clear();

                } else {

                    if (!inputBar.hidePanels()) {
                        exitWithSave();
                    }
                }

                return true;
            }

            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The text watcher is removed before the draft is saved under groupId; onResume restores that
     * draft. The chat is unsilenced so notifications resume while it is hidden, audio playback
     * stops, and the live room is unbound.
     */
    @Override
    protected void onPause() {
        super.onPause();
        inputBar.removeTextWatcher();

        MsgNotifier.getInstance().unsilenceChat(groupId);

        MessageCache.getInstance().putName(groupId, inputBar.getText());

        IMAudioPlayer.getInstance().stopPlayback();

        if (AppSettings.LIVE_ROOM_ENABLED) {
            try {
                LiveRoomManager rm = LiveRoomManager.getInstance();
                if (rm != null) {
                    rm.unbindActivity(this);
                }
            } catch (Throwable e1) {
                Log.logError(e1);
            }
        }
    }

    /**
     * Silences notifications for this chat while visible and clears its unread badge. The
     * notification is cancelled when either this chat or the total has unread messages. The draft
     * is restored before the text watcher is added back, so the restore does not fire the watcher,
     * and the cursor moves to the end even when no draft existed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MsgNotifier.getInstance().silenceChat(groupId);

        int unreadCount = groupChatData.badgeCount.get();
        int badgeCount = MsgNotifier.getInstance().getTotalUnread();

        if (unreadCount > 0) {

            MsgNotifier.getInstance().clearUnreadForChat(groupChatData);
        }

        if (unreadCount > 0 || badgeCount > 0) {

            MsgNotifier.getInstance().cancelChatNotification(groupChatData);
        }

        if (restoreDraft) {
            String name = MessageCache.getInstance().getName(groupId);

            if (!TextUtils.isEmpty(name)) {

                inputBar.setText(name);
                inputBar.showSendButton();
            }
            inputBar.setTextSelection(inputBar.getText().length());
        }

        inputBar.addTextWatcher();

        if (AppSettings.LIVE_ROOM_ENABLED) {
            try {
                LiveRoomManager rm = LiveRoomManager.getInstance();
                if (rm != null) {
                    rm.bindActivity(this, groupInfo.groupid);
                }
            } catch (Throwable e1) {
                Log.logError(e1);
            }
        }

        if (AppSettings.SHOW_PACKET_POOL) {
            packetPoolPopView.load(ChatType.GROUP, groupId);
        }

        if (AppSettings.SHOW_ANNOUNCEMENT) {
            announcePopView.setOnconId(groupId);
        }

        if (ImData.getInstance().isGroupNoDisturb(groupId)) {
            MsgTextHelper.showNoDisturbIcon(titleView);
        } else {
            MsgTextHelper.hideNoDisturbIcon(titleView);
        }
    }

    /**
     * The subject argument is not used; the handler rereads the group from ImData and sets the
     * title and input-bar name from it.
     */
    @Override
    public void updGroupName(final String groupId, String subject) {
        if (groupId != null && this.groupId.equals(groupId)) {
            mHandler.sendEmptyMessage(MSG_UPDATE_TITLE);
        }
    }


    /**
     * Hides the keyboard before finishing; the draft itself is saved by onPause.
     */
    public void exitWithSave() {
        inputBar.hideKeyboard();
        finish();
    }

    /**
     * The group-manager callbacks with empty bodies have no effect on this screen.
     */
    @Override
    public void joinNewGroup(SIXmppGroupInfo groupInfo) {
    }

    @Override
    public void removeMember(String id, String memberId) {
    }

    @Override
    public void joinMember(String id, ArrayList<String> memberId) {
    }

    @Override
    public void updRoleType(String id, String memberId, SIXmppGroupInfo.RoleType roleType) {
    }

    /**
     * Closes the screen only when the event is for this group.
     */
    @Override
    public void leaveGroup(final String groupId, String memberId) {
        if (groupId != null && this.groupId.equals(groupId)) {
            finish();
        }
    }

    /**
     * Marks the list dirty so the changed nickname is drawn.
     */
    @Override
    public void updMemberNickname(String id, String memberId, String nickname) {

        if (TextUtils.equals(id, groupId)) {
            markListDirty();
        }
    }

    /**
     * Shows the popup only for the default coupon type and only when the current username counts
     * as a receiver of the packet.
     */
    @Override
    public void luckyPacketMessageSend(LuckyPackeSendMessage msg) {

        if (Constants.COUPON_TYPE_DEFAULT.equals(msg.coupon_type)) {

            String userId = UserSession.getInstance().getUsername();

            if (LuckyPacketManager.isCouponReceivedBy(msg, userId)) {

                showLuckyPacketPop(msg);
            }
        }
    }

    @Override
    public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage msg) {
    }

    @Override
    public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage msg) {
    }

    @Override
    public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage msg) {
    }

    /**
     * Merges the new state into the list first. An error status with a non-empty reason is then
     * shown as a toast through the handler, since this callback may run off the UI thread.
     */
    @Override
    public void statusChanged(SIXmppMessage message, String msgId, String reason) {
        updateLocalMessage(message);

        try {

            if (SIXmppMessage.SendStatus.STATUS_ERROR == message.status && !TextUtils.isEmpty(reason)) {

                mHandler.obtainMessage(MSG_TOAST, reason).sendToTarget();
            }
        } catch (Throwable e1) {
            Log.logError(e1);
        }

    }

    /**
     * For each held message, under the activity lock, every list entry with a matching id copies
     * its time and send status; staged newMessages are not touched. The list is marked dirty even
     * when nothing matched.
     */
    @Override
    public void statusChanged(List<SIXmppMessage> list) {
        try {

            synchronized (this) {
                for (SIXmppMessage m : new ArrayList<>(messages)) {
                    for (SIXmppMessage m2 : list) {

                        if (m2.id.equalsIgnoreCase(m.id)) {

                            m.time = m2.time;

                            MessageUtils.updateSendStatus(m, m2.status);
                        }
                    }
                }
            }

            markListDirty();
        } catch (Exception e1) {
            Log.w(AppSettings.LOG_TAG, e1.getMessage(), e1);
        }
    }

    @Override
    public void queryMember(String groupId) {
    }

    @Override
    public void queryAllGroups() {
    }

    @Override
    public void statusChanged(final String groupId, final String messageId, final SIXmppMessage.SendStatus sendStatus, long time) {

    }

    /**
     * Drops messages for other chats or with a null argument. A repeal message has the same id as
     * the message it repeals, so it edits that held message's time and content type in place and
     * is not added. A live start/end message is added only when its parsed payload is a start or
     * end event. Every added message notifies the list view and clears the unread badge, since the
     * chat is on screen.
     */
    @Override
    public void receiveMessage(String jId, SIXmppMessage m) {

        if (m == null || jId == null || !jId.equals(groupId)) {
            return;
        }

        ContentType ct = m.contentType;
        if (ct == ContentType.TYPE_REPEAL) {
            synchronized (this) {
                for (SIXmppMessage msg : new ArrayList<>(messages)) {
                    if (m.id.equalsIgnoreCase(msg.id)) {

                        msg.time = m.time;
                        if (msg.contentType != m.contentType) {
                            msg.contentType = m.contentType;
                        }
                        break;
                    }
                }
            }
            markListDirty();
            return;
        }

        if (ContentType.TYPE_LIVE_START_AND_END == ct) {

            HashMap<String, String> data = OnconIMMessage.parseExtMsg(m.textContent);

            if (LiveRoomManager.isLiveStartMsg(data) || LiveRoomManager.isLiveEndMsg(data)) {

                messageListView.onNewMessage(jId, m);
                MsgNotifier.getInstance().clearUnreadForChat(groupChatData);

                newMessages.add(m);
                markListDirty();
            }
        } else {

            messageListView.onNewMessage(jId, m);
            MsgNotifier.getInstance().clearUnreadForChat(groupChatData);

            newMessages.add(m);
            markListDirty();
        }
    }

    @Override
    public void receiveLastOfflineMessage() {
    }

    @Override
    public void viewMessage(String jidFrom, ArrayList<SIXmppMessage> messages) {
    }

    @Override
    public void statusChanged(String msgId, String resultId, long length) {
    }

    /**
     * A newly loaded avatar marks the list dirty so rows using it are redrawn; a null bitmap
     * changes nothing.
     */
    @Override
    public void headBitmapLoaded(String headId, Bitmap bitmap) {
        if (bitmap != null) {
            markListDirty();

        }
    }

    /**
     * "Quoted" attaches the message as a quote in the input bar, and "GotoOriginal" loads the list
     * around that message's id; any other option is ignored.
     */
    @Override
    public void onMessageOption(String op, int position, SIXmppMessage msg) {

        if ("Quoted".equals(op)) {

            inputBar.setQuote(position, msg);
        } else if ("GotoOriginal".equals(op)) {

            String msgId = msg.id;
            Log.debug("msgId:" + msgId);
            messageListView.loadMessagesAround(msgId);
        }
    }
}

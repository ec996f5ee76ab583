/*
 * Keeps the in-memory state of the instant-messaging layer in one lazily created singleton. That
 * state covers conversations keyed by thread id, cached groups and contacts, do-not-disturb and
 * pinned settings, read-up-to times and send statuses that arrive early. The constructor fills
 * these from the local store, then registers listeners with the IM connection, the group manager,
 * the intercom and lucky-packet sources and the conference manager. Each incoming message is
 * routed by content type to storage in a conversation, a system notification, another manager or a
 * dialog on the top activity. Changes reach the UI through DataListener callbacks and the local
 * "ONCON_IM_RECVNEWMSG" broadcast, and clearAll unregisters the listeners and drops the instance
 * so the next getInstance builds a fresh one.
 */
package com.ralreno.oncon.app.im.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.analytics.LogSource;
import com.ralreno.analytics.UploadCallback;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.CacheWriter;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.TimePeriodUtils;
import com.ralreno.core.util.WebViewHelper;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AccountIllegalActivity;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.friendcircle.CircleBlog;
import com.ralreno.oncon.activity.friendcircle.FriendCircleNotifier;
import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ChatSettingManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.api.util.TimeUtils;
import com.ralreno.oncon.app.conf.ConfEventAdapter;
import com.ralreno.oncon.app.conf.ConfEventListener;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ChatConversation.ChatType;
import com.ralreno.oncon.app.im.group.RoomTypeInfo;
import com.ralreno.oncon.app.im.group.announce.GroupAnnounce;
import com.ralreno.oncon.app.im.group.announce.GroupAnnounceManager;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.app.im.ui.MsgTextHelper;
import com.ralreno.oncon.app.im.util.AudioPlayer;
import com.ralreno.oncon.app.im.util.MessageComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.app.personappcenter.AppCenterCacheSync;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.app.team.NoEnterStatus;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.TextCheckUtils;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.AppDataSync;
import com.ralreno.oncon.controller.AppListSyncHelper;
import com.ralreno.oncon.controller.ConfigRefreshHelper;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.DepartmentHideSync;
import com.ralreno.oncon.controller.HomepageShowSync;
import com.ralreno.oncon.controller.PersonAppSyncHelper;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.controller.SkinUpdateHelper;
import com.ralreno.oncon.data.AccountIllegalData;
import com.ralreno.oncon.data.LoginDevInfo;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.QueryLoginStateData;
import com.ralreno.oncon.data.ResponseMessage;
import com.ralreno.oncon.data.SMSTemplateData;
import com.ralreno.oncon.data.TlvBean;
import com.ralreno.oncon.widget.ConfirmDialog;
import com.ralreno.core.util.NoticeDialog;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.busi.LogDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.preferences.PreferencesMan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.linphone.core.Call;

import unnamed.AiTextMessage;
import unnamed.UserSession;
import unnamed.AccountIllegalMessage;
import unnamed.BaseMessage;
import unnamed.CloudProductSync;
import unnamed.CommonListener;
import unnamed.MeetingMessage;
import unnamed.ImInitializer;
import unnamed.JsonUtils;
import unnamed.LiveRoomManager;
import unnamed.LoginNetHelper;
import unnamed.LuckyPacketInfo;
import unnamed.MessageParser;
import unnamed.ApiResult;
import unnamed.PopupMessage;
import unnamed.PublicAccountSynListener;
import unnamed.RoomTypeDataSource;
import unnamed.SmsNetHelper;
import unnamed.SyncEnterContactsListener;
import unnamed.TtsMessage;
import unnamed.WebViewCallback;

/**
 * IM数据结构类
 * 1、匹配接口层的回调，保存各种数据
 * 2、通知相关的listener
 */
public class ImData {
    /**
     * Written once under lock by getInstance and set back to null by clearAll; it is volatile so
     * that the unlocked null check in getInstance sees a fully built object.
     */
    private static volatile ImData instance;
    /**
     * Monitor for the double-checked creation of the singleton and of the helpers built on first
     * use, such as the SIP view, the controllers, the group data source and the listener lists.
     */
    private static final Object lock = new Object();//锁
    /**
     * Package-visible lock that ensureThread holds, so two callers cannot both create a
     * conversation for the same id between the containsKey check and the put.
     */
    static final Object threadLock = new Object();

    /**
     * 监听器列表-数据
     */
    private List<DataListener> dataListeners;

    /**
     * 监听器列表-会话
     */
    private List<ThreadListener> threadListeners;

    /**
     * 监听器列表-消息
     */
    private List<MessageListener> messageListeners;

    /**
     * 监听器列表-联系人
     */
    private List<ContactListener> contactListeners;

    /**
     * Created on first use by getMessageHandlers; dispatchRecvMessage iterates a copy, so a
     * handler may remove itself while it is being called.
     */
    private List<MessageHandler> messageHandlers;

    /**
     * Built on first use by getSipUi and used only to show or cancel the ongoing-intercom
     * notification with id 1002.
     */
    private AudioCallView sipUi;

    /**
     * Both controllers are built on first use under lock; the notice controller saves circle posts
     * and broadcast notices and looks up notice titles by id.
     */
    private PublicAccountController publicAccountController;
    private AppController noticeController;

    /**
     * Built on first use by getLuckyPacketManager; it receives the overtime and disbursement
     * events from the lucky-packet listener.
     */
    private LuckyPacketManager luckyPacketManager;

    /**
     * Set by dealTlvMessages from a tag "2222" bean whose value is not one of the two values
     * handled there. It keeps its value across calls, so a later broadcast without such a bean
     * reuses the earlier id for the notice title.
     */
    private String noticeId;
    /**
     * Text kept by handleAppNotice and saved with the notice id in dealTlvMessages, which runs
     * later on a worker thread and reads this field at that point.
     */
    private String broadcastContent;
    /**
     * Second line of the broadcast notification; handleAppNotice sets a default string and
     * replaces it with the "text" parameter when one is present.
     */
    private String broadcastText;

    /**
     * Created on the first repealMessage call; a Handler built without a Looper argument binds to
     * the calling thread's Looper, so that first call must come from a thread that has one.
     */
    Handler repealHandler;

    /**
     * Live conversation map keyed by thread id, which is a peer username or a group id; getThreads
     * hands out this same map, so callers read and change the shared state directly.
     */
    private ConcurrentHashMap<String, ChatConversation> threads = null;

    /**
     * Bound to the session's username when the singleton is built, so a different user needs
     * clearAll and a new instance.
     */
    private SIXmppHistoryManager historyManager = null; //本地历史管理类

    /**
     * Cache of group data; getGroup loads a missing entry from the history store, and
     * deleteGroupThreads treats a group conversation whose id is absent here as gone.
     */
    public ConcurrentHashMap<String, ExtendedGroupInfo> groups = null; //群组列表

    /**
     * Keys come from ChatNodisturb.genKey4Map(id, type), so a P2P entry and a group entry for the
     * same id stay apart; the global setting sits under the key built for type ALL.
     */
    private ConcurrentHashMap<String, ChatNodisturb> nodisturbChats = null;//免打扰

    /**
     * Keyed by relChatId; isTop tests only whether a key is present.
     */
    private ConcurrentHashMap<String, ChatTop> topChats = null;//置顶

    /**
     * Kept in fields so that clearAll can remove the very same listener objects it registered.
     */
    private SIXmppReceiveMessageListener receiveListener = null;
    private SIXmppSendMessageListener sendListener = null;
    private SIXmppLuckyPacketListener luckyPacketListener = null;
    private SIXmppGroupManagerListener groupManagerListener = null;
    private SIXmppIntercomManageListener intercomListener = null;

    /**
     * Registered under "LISTENER_SYNC_ENTER_CONTACTS" and unregistered in clearAll; each callback
     * reloads members through imController.
     */
    private SyncEnterContactsListener enterContactsListener = null;

    private ConfirmDialog confirmDialog = null;

    /**
     * Keyed by RoomTypeInfo.id; filled once in loadLocalData and replaced as a whole by
     * setContacts.
     */
    public ConcurrentHashMap<String, RoomTypeInfo> contacts = null;

    /**
     * Per thread, the highest time reported through send-listener status id "23"; updateRecvTime
     * only raises it. An incoming message at or before this time that still has the new flag is
     * marked viewed instead of being notified.
     */
    public ConcurrentHashMap<String, Long> lastRecvTimes = null;//最后接收到消息时间

    /**
     * Per thread, the highest time reported through status id "25"; an own message at or before it
     * whose status is ARRIVED or SENT is promoted to READED when it comes through the receive
     * path.
     */
    public ConcurrentHashMap<String, Long> lastSendTimes = null;//最后一次发送的消息时间

    /**
     * Set when a team message arrives offline; syncAfterOffline clears it with compareAndSet(true,
     * false), so several deferred requests lead to a single refreshAllData.
     */
    public AtomicBoolean pendingRefresh = new AtomicBoolean(false);//刷新

    /**
     * Send statuses keyed by message id, which may arrive before the message itself;
     * updateSendStatus stores only upgrades, and the receive path copies a higher status onto the
     * message.
     */
    public ConcurrentHashMap<String, SendStatus> messageStatuses = null;//消息状态

    /**
     * Built on first use; its queryAll fills contacts at load time and its sync runs when the
     * group manager reports queryAllGroups.
     */
    private RoomTypeDataSource groupDataSource = null;

    /**
     * Cleared by the completion listener of soundPlayer when playback ends.
     */
    private AtomicBoolean soundPlaying = new AtomicBoolean(false);

    /**
     * Set in the constructor; getImController rebuilds it under lock if it is null.
     */
    private ContactController imController;

    private AudioPlayer soundPlayer;

    /**
     * Exists only if sound text was enabled when the singleton was built; addSoundText checks for
     * null, and clearAll shuts it down.
     */
    SoundPlayThread soundTextPlayer;//文字朗读

    /**
     * Queue of outgoing messages; the thread, message and time based deletes below also remove
     * matching queued entries.
     */
    SendMessageQueue threadCache;//消息发送队列

    /**
     * Kept in a field so clearAll can remove it from ConferenceManager.
     */
    private ConfEventListener confListener;//会议通知

    /**
     * Private, so it runs only through getInstance under lock. The maps must exist before
     * loadLocalData because it writes into them, and since the listeners are registered only after
     * loading, their first callbacks already see the loaded conversations.
     */
    private ImData() {
        Log.info("ImData", "ImData() start");
        // Obtained before anything else; the registrations at the end of the constructor go
        // through its connection and its group chat manager.
        ImCoreManager.getInstance();
        imController = ContactController.getInstance(MyApplication.getInstance());
        ImInitializer.init();

        threads = new ConcurrentHashMap<String, ChatConversation>();

        historyManager = new SIXmppHistoryManager(MyApplication.getInstance().getApplicationContext(),
                UserSession.getInstance().getUsername());

        groups = new ConcurrentHashMap<String, ExtendedGroupInfo>();
        contacts = new ConcurrentHashMap<String, RoomTypeInfo>();
        nodisturbChats = new ConcurrentHashMap<String, ChatNodisturb>();
        topChats = new ConcurrentHashMap<String, ChatTop>();
        lastRecvTimes = new ConcurrentHashMap<String, Long>();
        lastSendTimes = new ConcurrentHashMap<String, Long>();
        messageStatuses = new ConcurrentHashMap<String, SendStatus>();

        // Runs synchronously, apart from a worker thread it starts to merge the latest stored
        // message into each conversation.
        loadLocalData();

        soundPlayer = new AudioPlayer();
        soundPlayer.completionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                soundPlaying.set(false);
            }
        };

        // Decided once here; turning the setting on later does not create the reading thread.
        if (AppSettings.enableSoundText) {
            soundTextPlayer = new SoundPlayThread();
            soundTextPlayer.start();
        }

        // Creates the shared audio player up front; clearAll releases it through
        // IMAudioPlayer.releaseAll.
        IMAudioPlayer.getInstance();

        // Created after loading; the delete methods below remove queued messages from it along
        // with stored ones.
        threadCache = new SendMessageQueue();

        // Routes each received message down a single if-else chain, so the first matching test
        // wins. The own-message test comes before the friend-circle, team, sync, repeal,
        // conference and login tests, so a message sent by the current user with one of those
        // types is stored as a chat message instead of being handled by its type.
        receiveListener = new SIXmppReceiveMessageListener() {

            @Override
            public void receiveMessage(String threadId, SIXmppMessage msg) {
                // Stays null when the text is empty; the type-15 branches below test for null
                // before reading it.
                HashMap<String, String> extmap = null;
                if (!TextUtils.isEmpty(msg.textContent)) {
                    extmap = OnconIMMessage.parseExtMsg(msg.textContent);
                }
                if (ContentType.TYPE_SYSTEM == msg.contentType) {
                    // System text with this prefix: a message saying the current user was kicked
                    // only posts an event text, and any other one is stored unless its text
                    // contains "opt=kick" for a group missing from groups. Example: an "opt=kick"
                    // message for a cached group is stored, and one for an unknown group is
                    // dropped.
                    if (msg.textContent.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
                        if (MessageUtils.isSelfKicked(msg)) {
                            MsgNotifier.getInstance().postEvent(MessageUtils.buildGroupMemberChangeText(msg, imController));
                        } else if (msg.textContent.indexOf("opt=kick") <= -1 || groups.containsKey(threadId)) {
                            addMessage(threadId, msg);
                        }
                    } else if (extmap != null && "15".equals(extmap.get("type")) && "1".equals(extmap.get("subtype"))) {
                        // Extension type "15" with subtype "1", like subtype "3" below, is stored
                        // without raising a notification.
                        addMessage(threadId, msg);
                    } else if (extmap != null && "15".equals(extmap.get("type")) && "2".equals(extmap.get("subtype"))) {
                        // Subtype "2" is not stored; it only posts an event text built from the
                        // message.
                        MsgNotifier.getInstance().postEvent(MessageUtils.buildGroupSystemText(msg, imController));
                    } else if (extmap != null && "15".equals(extmap.get("type")) && "3".equals(extmap.get("subtype"))) {
                        addMessage(threadId, msg);
                    } else {
                        // Any other system message is stored and then notified, in that order so
                        // that the badge update in notifyNewMessage finds the conversation
                        // addMessage just created.
                        addMessage(threadId, msg);
                        notifyNewMessage(threadId, msg);
                    }
                } else if (ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI == msg.contentType) {
                    // 公众号
                    handlePublicAccountNotice(msg);
                } else if (ContentType.TYPE_APP_NOTI == msg.contentType) {
                    // 广播推送
                    handleAppNotice(threadId, msg);
                } else if (ContentType.TYPE_APP_MSG == msg.contentType) {
                    // 不处理
                } else if (MyApplication.getInstance().getString(R.string.sip_msg_info).equals(msg.textContent)) {
                    // A message whose whole text equals the sip_msg_info resource string is stored
                    // without a notification.
                    addMessage(threadId, msg);
                } else if (ContentType.TYPE_LIVE_START_AND_END == msg.contentType) {
                    // Every live start or end message goes to reportMap; only subType "1" or "2"
                    // (the key has a capital T) also becomes a stored and notified chat message.
                    reportMap(extmap);
                    if ("1".equals(extmap.get("subType")) || "2".equals(extmap.get("subType"))) {
                        //开始直播和结束直播的接收提示
                        addMessage(threadId, msg);
                        notifyNewMessage(threadId, msg);
                    }
                } else if (ContentType.TYPE_LIVE_OP == msg.contentType || ContentType.TYPE_LIVE_67 == msg.contentType) {
                    // Live operation messages are passed only to reportMap and are not stored.
                    reportMap(extmap);
                } else if (msg.from.equals(UserSession.getInstance().getUsername())) { // 自己的消息
                    if (!TextUtils.isEmpty(msg.threadId)) {
                        // 已读时间不早于该消息时间时，把已送达或已发送的消息标为已读
                        if (lastSendTimes.containsKey(msg.threadId)) {
                            // Example: lastSendTimes holds 1000 for the thread, the message time
                            // is 900 and its status is SENT, so it becomes READED and the store
                            // marks the sent messages up to 1000 as read; the messages the store
                            // returns are announced through MsgManager.
                            long sendTime = lastSendTimes.get(msg.threadId).longValue();
                            if (sendTime >= msg.time) {
                                if (SendStatus.STATUS_ARRIVED == msg.status || SendStatus.STATUS_SENT == msg.status) {
                                    msg.status = SendStatus.STATUS_READED;
                                    List<SIXmppMessage> msgs = IMDataDB.getInstance()
                                            .updateSendMsgReaded(msg.threadId, String.valueOf(sendTime));
                                    if (msgs.size() > 0)
                                        MsgManager.notifyStatusChanged(msgs);
                                }
                            }
                        }
                    }

                    //修改消息状态 start
                    if (!TextUtils.isEmpty(msg.id) && messageStatuses.containsKey(msg.id)) {
                        // Applies a status that arrived before this message, but only when the
                        // stored status has a larger ordinal than the message's own. Only READED,
                        // ARRIVED and SENT are written to the store; any other higher status
                        // changes the in-memory message alone.
                        SendStatus status = messageStatuses.get(msg.id);
                        if (status.ordinal() > msg.status.ordinal()) {
                            msg.status = status;
                            if (status == SendStatus.STATUS_READED) {
                                IMDataDB.getInstance().updateMessageStatusReaded(msg.threadId, msg.id);
                            } else if (status == SendStatus.STATUS_ARRIVED) {
                                IMDataDB.getInstance().updateMessageStatusArrived(msg.threadId, msg.id);
                            } else if (status == SendStatus.STATUS_SENT) {
                                IMDataDB.getInstance().updateMessageStatusSended(msg.threadId, msg.id);
                            }
                        }
                    }
                    //修改消息状态 end

                    boolean isSave = true;//下面判断执行后，存储是true还是false
                    // Conference call messages always go to ConferenceManager, but one whose call
                    // status equals the accept value is not stored.
                    if (ContentType.TYPE_179 == msg.contentType) {
                        MeetingMessage confMessage = (MeetingMessage) MessageParser.parse(msg);
                        isSave = !SIXmppMessage.CallStatus_conf_Accept.equals(confMessage.callStatus);
                        ConferenceManager.getInstance().handleCallMessage(msg);
                    }
                    if (isSave) {
                        addMessage(threadId, msg);
                    }
                } else if (ContentType.TYPE_FRIENDCIRCLE_NOTI == msg.contentType) {
                    // 新消息通知
                    if (!TextCheckUtils.isEmpty(msg.textContent)) { // 非空
                        // 缓存发帖通知
                        CircleBlog circleBlog = buildPostNotice(msg);
                        // 发通知
                        FriendCircleNotifier.notifyNewPost(circleBlog);
                    }
                } else if (ContentType.TYPE_TEAM == msg.contentType) {
                    // Only team messages whose extension type is "32" have any effect; the
                    // extension map parsed above is passed along.
                    handleTeamMessage(msg, extmap);
                } else if (ContentType.TYPE_ORDER_APP == msg.contentType) {
                    // 刷新APP列表
                    AppDataSync.startSync();
                    // Both the app list and the app-center cache are resynced; this branch and the
                    // following sync branches store nothing.
                    AppCenterCacheSync.startSync();
                } else if (ContentType.TYPE_CHANGE_ENTER_CONTACT == msg.contentType) {
                    // 刷新公司关系
                    DepartmentHideSync.startSyncThread();
                } else if (ContentType.TYPE_CHANGE_SKIN == msg.contentType) {
                    // 刷新皮肤
                    SkinUpdateHelper.startSkinUpdate(true);
                } else if (ContentType.TYPE_CHANGE_WEBAPP == msg.contentType) {
                    // 刷新WEB APP
                    PersonAppSyncHelper.refresh(true);
                } else if (ContentType.TYPE_CHANGE_IMMOREFUNC == msg.contentType) {
                    // 刷新IM更多功能
                    AppListSyncHelper.syncAll(true);
                } else if (ContentType.TYPE_CONFERENCE == msg.contentType) {
                    // 新的会议
                } else if (ContentType.TYPE_CONFMNG == msg.contentType) {
                    // 新的会议
                } else if (ContentType.TYPE_REPEAL == msg.contentType) {
                    // 撤回
                    handleRepealMessage(threadId, msg);
                } else if (ContentType.TYPE_CONF_LIVE == msg.contentType) {
                    //会议直播
                    ConferenceManager.getInstance().handleConfLive(msg.id, extmap);
                } else if (ContentType.TYPE_CONF_66 == msg.contentType) {
                    // For these conference types the parsed extension map is handed over whole and
                    // nothing is stored.
                    ConferenceManager.getInstance().handleConf66(extmap);
                } else if (ContentType.TYPE_LOGIN == msg.contentType) {
                    // Login and logout notices end in dialog checks and are never stored as chat
                    // messages.
                    handleLoginNotice(extmap);
                } else if (SIXmppMessage.ContentType.TYPE_LOGOUT == msg.contentType) {
                    handleOtherLogin(extmap);
                } else if (SIXmppMessage.ContentType.TYPE_VIDEO_CONF == msg.contentType) {
                    // Only opt "0" video-conference messages are stored, and they notify only when
                    // newMsgFlag is "1"; every one of them is still passed to ConferenceManager.
                    if ("0".equals(extmap.get("opt"))) {
                        addMessage(threadId, msg);
                        if ("1".equals(msg.newMsgFlag)) {
                            notifyNewMessage(threadId, msg);
                        }
                    }
                    ConferenceManager.getInstance().handleVideoConf(extmap);

                } else if (ContentType.TYPE_CONF_64 == msg.contentType) {
                    ConferenceManager.getInstance().handleConf64(extmap);

                } else if (ContentType.TYPE_70 == msg.contentType) {
                    // rType "1" reports the map, "2" writes it to the log, and any other value is
                    // ignored.
                    String rType = extmap.get("rType");
                    if ("1".equals(rType)) {
                        // 上报
                        AnalyticsAgent.report(extmap);
                    } else if ("2".equals(rType)) {
                        //打印日志
                        AnalyticsAgent.printLog(MyApplication.getInstance(), extmap);
                    }
                } else if (ContentType.TYPE_71 == msg.contentType) {
                    ConferenceManager.getInstance().handleType71(extmap);
                } else if (ContentType.TYPE_175 == msg.contentType) {
                    // This handler takes the decoded text instead of the extension map.
                    ConferenceManager.getInstance().handleAnsweredMembers(msg.deTextContent);
                } else if (ContentType.TYPE_178 == msg.contentType) {
                    ConferenceManager.getInstance().handleGroupCall(MessageParser.parse(msg));
                } else if (ContentType.TYPE_41 == msg.contentType) {
                    handleChangePwdNotice(extmap);
                } else if (ContentType.Type_174 == msg.contentType) {
                    //账户违规
                    AccountIllegalMessage accountIllegalMessage = (AccountIllegalMessage) MessageParser.parse(msg);
                    // handleAccountIllegal does nothing for a null message or one without data.
                    handleAccountIllegal(accountIllegalMessage);
                } else {
                    // Fallback branch for ordinary chat messages: the message is parsed once, a
                    // popup message shows its popup, and the flags below decide whether it is
                    // stored and whether it raises a notification.
                    BaseMessage baseMessage = MessageParser.parse(msg);
                    if (ContentType.TYPE_POPUP == msg.contentType) {
                        ((PopupMessage) baseMessage).show();
                    }
                    boolean isSave = true;//执行逻辑后，是否存储，true为存储，false为不存储
                    boolean isNewMessage;//执行逻辑后，是否发通知，true发通知，false不发通知
                    // Same accept rule as in the own-message branch: an accepted conference call
                    // is neither stored nor notified, while any other call state is stored and
                    // notified.
                    if (ContentType.TYPE_179 == msg.contentType) {
                        MeetingMessage confMessage = (MeetingMessage) baseMessage;
                        if (SIXmppMessage.CallStatus_conf_Accept.equals(confMessage.callStatus)) {
                            isSave = false;
                            isNewMessage = false;
                        } else {
                            isNewMessage = true;
                        }
                        ConferenceManager.getInstance().handleCallMessage(msg);
                    } else if (ContentType.TYPE_SIP_CALL == msg.contentType && "0".equals(msg.newMsgFlag)
                            || ContentType.TYPE_180 == msg.contentType
                            && SIXmppMessage.NewMsgFlag_N.equals(msg.newMsgFlag)
                            || ContentType.Type_206 == msg.contentType && !TextUtils.isEmpty(msg.replaceMsgId)) {
                        //标记为已读的不再提示
                        isNewMessage = false;
                    } else if (ContentType.Type_213 == msg.contentType) {
                        // The AI text message is notified unless its new flag is N.
                        AiTextMessage aiMessage = (AiTextMessage) baseMessage;
                        isNewMessage = !TextUtils.equals(msg.newMsgFlag, SIXmppMessage.NewMsgFlag_N);
                    } else if (baseMessage instanceof TtsMessage) {
                        // A speakable text-to-speech message is queued for reading aloud; every
                        // TtsMessage is notified either way.
                        TtsMessage ttsMessage = (TtsMessage) baseMessage;
                        if (ttsMessage.isSpeakable()) {
                            ImData.getInstance().addSoundText(baseMessage);
                        }
                        isNewMessage = true;
                    } else if (TextUtils.equals(SIXmppMessage.Arrived_Y, msg.onconArrived)) {
                        // A message whose onconArrived equals Arrived_Y is stored without a
                        // notification.
                        isNewMessage = false;
                    } else {
                        isNewMessage = true;
                    }
                    // If the thread was read up to a time at or after this message and the message
                    // is still flagged new, it is marked viewed in memory and in the store, and
                    // the badge is reset from the stored unread count. Example: lastRecvTimes
                    // holds 2000 and the message time is 1500 with flag Y, so the badge is
                    // recomputed and no notification is raised.
                    if (!TextUtils.isEmpty(msg.threadId) && lastRecvTimes.containsKey(msg.threadId)) {
                        long lastRecvTime = lastRecvTimes.get(msg.threadId);
                        if (lastRecvTime >= msg.time && SIXmppMessage.NewMsgFlag_Y.equals(msg.newMsgFlag)) {
                            msg.newMsgFlag = SIXmppMessage.NewMsgFlag_N;
                            IMDataDB.getInstance().updateRecvMsgView(msg.threadId, String.valueOf(lastRecvTime));
                            // 更新未读数
                            int msgNewCount = IMDataDB.getInstance().updNewMsgCount(msg.threadId);
                            ChatConversation data = threads.get(msg.threadId);
                            if (data != null) {
                                data.badgeCount.set(msgNewCount);
                            }
                            //不需要发新消息通知
                            isNewMessage = false;
                        }
                    }
                    // Storing comes before notifying because notifyNewMessage raises the badge
                    // only for a conversation that already exists, and addMessage is what creates
                    // it.
                    if (isSave) {
                        addMessage(threadId, msg);
                    }
                    if (isNewMessage) {
                        notifyNewMessage(threadId, msg);
                    }
                }
            }

            @Override
            public void viewMessage(String threadId, ArrayList<SIXmppMessage> msgs) {
                // The list of viewed messages is not used; the thread's notification is cleared,
                // the list reloads and an open chat screen is told to reload.
                MsgNotifier.getInstance().clearNotification(threadId);
                notifyDataChanged();
                /** 聊天界面 */
                Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
                AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);
            }

            @Override
            public void receiveLastOfflineMessage() {
                // The catch-up work runs synchronously inside this callback.
                syncAfterOffline();
            }

        };
        ImCoreManager.getInstance().getConnection().addReceivedMessageListener(receiveListener);

        sendListener = new SIXmppSendMessageListener() {

            @Override
            public void statusChanged(String conference, String id, long interval) {
                // Status id "23" advances the receive read-up-to time and "25" the send one; any
                // other id is ignored.
                if ("23".equals(id)) {
                    updateRecvTime(conference, interval);
                } else if ("25".equals(id)) {
                    updateSendTime(conference, interval);
                }
            }

            @Override
            public void statusChanged(String username, String id, SendStatus status, long threadActiveTime) {
                // Only records the status; the message it belongs to picks it up when it passes
                // through the receive path. The username and the active time are not used.
                updateSendStatus(id, status);
            }

            @Override
            public void statusChanged(SIXmppMessage msg, String username, String id) {
                // A sent message belongs to the conversation named by its recipient. A repeal is
                // handled separately; otherwise the first in-memory message with the same id is
                // replaced by the new object, and no listener is told.
                String msgThreadId = msg.to;
                if (SIXmppMessage.ContentType.TYPE_REPEAL == msg.contentType) {
                    handleRepealSent(msg);
                } else if (threads.containsKey(msgThreadId)) {
                    List<SIXmppMessage> thrMsgs = threads.get(msgThreadId).getMessages();
                    for (int i = 0; i < thrMsgs.size(); i++) {
                        SIXmppMessage msg1 = thrMsgs.get(i);
                        if (msg1 != null) {
                            String id1 = msg1.id;
                            if (id1 != null && id1.equals(msg.id)) {
                                thrMsgs.set(i, msg);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void statusChanged(List<SIXmppMessage> lastMsgs) {
                // Null or empty lists are ignored, and only the last element is compared with the
                // last in-memory message of its conversation.
                if (lastMsgs == null || lastMsgs.size() <= 0) {
                    return;
                }
                SIXmppMessage newLastMsg = lastMsgs.get(lastMsgs.size() - 1);
                String threadId = newLastMsg.to;
                if (threads.containsKey(threadId)) {
                    List<SIXmppMessage> thrMsgs = threads.get(threadId).getMessages();
                    if (thrMsgs != null && thrMsgs.size() > 0) {
                        SIXmppMessage oldLastMsg = thrMsgs.get(thrMsgs.size() - 1);
                        if (newLastMsg.id.equals(oldLastMsg.id)) {
                            // Only a last message still in DRAFT or ERROR is updated: a DRAFT
                            // message now reported with another status takes that status and the
                            // list refreshes, while a last message in any other state is left as
                            // it is.
                            if (oldLastMsg.status.ordinal() == SendStatus.STATUS_DRAFT.ordinal()
                                    || oldLastMsg.status.ordinal() == SendStatus.STATUS_ERROR.ordinal()) {
                                if (newLastMsg.status.ordinal() != oldLastMsg.status.ordinal()) {
                                    oldLastMsg.status = newLastMsg.status;
                                    notifyDataChanged();
                                }
                            }
                        }
                    }
                }
            }
        };
        ImCoreManager.getInstance().getConnection().addSendMessageListener(sendListener);

        groupManagerListener = new SIXmppGroupManagerListener() {

            @Override
            public void updRoleType(String groupid, String username, SIXmppGroupInfo.RoleType rType) {
                // Roles are compared by ordinal: promotion to owner adds the user to the owners
                // and drops them from the plain member list, demotion does the reverse, and other
                // role types change nothing. A group unknown to both the cache and the store is
                // ignored.
                ExtendedGroupInfo data = getGroup(groupid);
                if (data != null) {
                    if (SIXmppGroupInfo.RoleType.TYPE_OWNER.ordinal() == rType.ordinal()) {
                        if (!data.isOwner(username)) {
                            data.addOwner(username);
                        }
                        data.removeMemberOnly(username);
                    } else if (SIXmppGroupInfo.RoleType.TYPE_MEMBER.ordinal() == rType.ordinal()) {
                        if (!data.members.contains(username)) {
                            data.addMemberOnly(username);
                        }
                        data.removeOwner(username);
                    }
                }
            }

            @Override
            public void updMemberNickname(String groupid, String username, String nickname) {
                // Acts only when the group is in the history store and is also returned by
                // getGroup; the nickname is set on the member object under the group's monitor.
                SIXmppGroupInfo group = historyManager.getGroupById(groupid);
                if (group != null) {
                    ExtendedGroupInfo data = getGroup(groupid);
                    if (data != null) {
                        synchronized (data) {
                            data.getMembers(username).memberNickname = nickname;
                        }
                    }
                }
            }

            @Override
            public void updGroupName(String groupId, String groupName) {
                ExtendedGroupInfo data = getGroup(groupId);
                if (data != null) {
                    data.name = groupName;
                }
            }

            @Override
            public void removeMember(String groupId, String member) {
                ExtendedGroupInfo data = getGroup(groupId);
                if (data != null) {
                    data.removeMember(member);
                }
            }

            @Override
            public void queryMember(String groupId) {
                // Copies the stored group into the cached object field by field instead of
                // replacing it, so references held elsewhere see the new members and settings;
                // holding the group's monitor keeps readers that lock it from seeing a half-copied
                // state.
                SIXmppGroupInfo group = historyManager.getGroupById(groupId);
                if (group != null) {
                    ExtendedGroupInfo data = getGroup(groupId);
                    if (data != null) {
                        synchronized (data) {
                            data.owners.clear();
                            data.owners.addAll(group.owners);
                            data.ownersO.clear();
                            data.ownersO.addAll(group.ownersO);
                            data.members.clear();
                            data.members.addAll(group.members);
                            data.membersO.clear();
                            data.membersO.addAll(group.membersO);
                            data.thdappid = group.thdappid;
                            data.thdroomid = group.thdroomid;
                            data.dep_id = group.dep_id;
                            data.wspace_url = group.wspace_url;
                            data.mspace_url = group.mspace_url;
                            data.wspaceUrl = group.wspaceUrl;
                            data.mspaceUrl = group.mspaceUrl;
                            data.name = group.name;
                            data.roomtype = group.roomtype;
                            data.biztype = group.biztype;
                            data.bizcode = group.bizcode;
                            data.enterCode = group.enterCode;
                        }
                    }
                }
            }

            @Override
            public void queryAllGroups() {
                // The data source syncs first; then deleteGroupThreads drops group conversations
                // whose id is no longer in groups.
                getGroupDataSource().sync();
                // 删除未存在的群
                deleteGroupThreads();
            }

            @Override
            public void leaveGroup(String groupId, String member) {
                Log.debug("leaveGroup:" + groupId + ";" + member);
                // Removes the group entry, its notification, the conversation with its stored
                // messages, and the stored group that getContactGroups lists, in that order.
                removeGroup(groupId);
                MsgNotifier.getInstance().clearNotification(groupId);
                deleteThread(groupId);
                IMDataDB.getInstance().group_deleteGroup(groupId);
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo group) {
                // Stores the group, then switches an existing conversation with the same id from
                // P2P to GROUP; a conversation of any other type is left alone.
                saveGroup(new ExtendedGroupInfo(group));
                setThreadType(group.groupid, ChatType.P2P, ChatType.GROUP);
            }

            @Override
            public void joinMember(String groupId, ArrayList<String> members) {
                // A null or empty member list changes nothing; getGroup may load the group from
                // the store first.
                SIXmppGroupInfo data = getGroup(groupId);
                if (data != null) {
                    if (members != null && members.size() > 0) {
                        for (String member : members) {
                            data.addMember(member);
                        }
                    }
                }
            }
        };
        ImCoreManager.getInstance().getGroupChatManager().addGroupManagerListener(groupManagerListener);

        intercomListener = new SIXmppIntercomManageListener() {
            @Override
            public void newIntercom(SIXmppThreadInfo thread, SIXmppMessage msg) {
                // addMessage creates the conversation unless the message replaces another one. The
                // name, intercom count and members are then refreshed. During a SIP call whose
                // remote username starts with "1*" and contains this thread's id, the ongoing-call
                // notification is shown; in every other case a normal message notification is
                // raised.
                addMessage(thread.username, msg);
                ChatConversation data = threads.get(thread.username);
                if (ChatType.P2P == data.getChatType()) {
                    data.setDisplayName(imController.getDisplayName(thread.username));
                } else {
                    data.setDisplayName(getGroup(data.getSessionId()) != null
                            ? getGroup(data.getSessionId()).getDisplayName() : "");
                }
                data.setIntercomCount(thread.intercomCount);
                data.getIntercomMembers().clear();
                data.getIntercomMembers().addAll(thread.intercomMembers);
                // 当前通话是对讲的通话
                if (SipCallManager.getCore().getCurrentCall() != null) {
                    String useName;
                    // The remote username comes from the caller for an incoming call and from the
                    // callee otherwise; the directions are compared through their string form.
                    if (Call.Dir.Incoming.toString().equals(
                            SipCallManager.getCore().getCurrentCall().getCallLog().getDir().toString())) {
                        useName = SipCallManager.getCore().getCurrentCall().getCallLog().getFromAddress().getUsername();
                    } else {
                        useName = SipCallManager.getCore().getCurrentCall().getCallLog().getToAddress().getUsername();
                    }
                    if (useName.startsWith("1*")) {
                        if (useName.indexOf(thread.username) >= 0) {
                            Intent intent = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
                            intent.putExtra("number", data.getSessionId());
                            intent.putExtra("name", data.getDisplayName());
                            intent.putExtra("type", "INTERCOM");
                            intent.putExtra("numType", data.getChatType().toString());
                            // Notification id 1002 is shared with updIntercomMems and cancelled by
                            // destoryIntercom, so at most one ongoing-intercom notification is
                            // shown.
                            getSipUi().showNotification(
                                    data.getDisplayName(),
                                    MyApplication.getInstance().getString(R.string.im_intercom_incall,
                                            "" + data.getIntercomCount()), 1002, intent);
                        } else { // 对讲发送通知
                            MsgNotifier.getInstance().notifyNewMessage(data.getSessionId(), msg,
                                    isGroupThread(data.getSessionId()));
                        }
                    } else { // 对讲发送通知
                        MsgNotifier.getInstance().notifyNewMessage(data.getSessionId(), msg,
                                isGroupThread(data.getSessionId()));
                    }
                } else { // 对讲发送通知
                    MsgNotifier.getInstance().notifyNewMessage(data.getSessionId(), msg,
                            isGroupThread(data.getSessionId()));
                }
            }

            @Override
            public void initIntercom(List<SIXmppThreadInfo> threads1) {
                for (SIXmppThreadInfo thread : threads1) {
                    // Creates a conversation for each intercom thread not yet in memory, typed P2P
                    // or GROUP from the thread type, through addThread, which notifies listeners
                    // and skips the user's own ids; the name, count and members are then
                    // refreshed.
                    ChatConversation data = threads.get(thread.username);
                    if (data == null) {
                        data = new ChatConversation(thread.username, thread.nickname,
                                new ArrayList<SIXmppMessage>(),
                                thread.type == SIXmppThreadInfo.Type.P2P ? ChatType.P2P : ChatType.GROUP);

                        addThread(thread.username, data);
                    }
                    if (ChatType.P2P == data.getChatType()) {
                        data.setDisplayName(imController.getDisplayName(thread.username));
                    } else {
                        data.setDisplayName(getGroup(data.getSessionId()) != null
                                ? getGroup(data.getSessionId()).getDisplayName() : "");
                    }
                    data.setIntercomCount(thread.intercomCount);
                    data.getIntercomMembers().clear();
                    data.getIntercomMembers().addAll(thread.intercomMembers);
                }
            }

            @Override
            public void updIntercomMems(SIXmppThreadInfo thread) {
                // Same update as initIntercom for a single thread, but the 1002 notification is
                // shown only for a matching intercom call, and no message notification is raised
                // otherwise.
                ChatConversation data = threads.get(thread.username);
                if (data == null) {
                    data = new ChatConversation(thread.username, thread.nickname,
                            new ArrayList<SIXmppMessage>(),
                            thread.type == SIXmppThreadInfo.Type.P2P ? ChatType.P2P : ChatType.GROUP);

                    addThread(thread.username, data);
                }
                if (ChatType.P2P == data.getChatType()) {
                    data.setDisplayName(imController.getDisplayName(thread.username));
                } else {
                    data.setDisplayName(getGroup(data.getSessionId()) != null
                            ? getGroup(data.getSessionId()).getDisplayName() : "");
                }
                data.setIntercomCount(thread.intercomCount);
                data.getIntercomMembers().clear();
                data.getIntercomMembers().addAll(thread.intercomMembers);

                // 当前通话是对讲的通话
                if (SipCallManager.getCore().getCurrentCall() != null) {
                    String useName;
                    if (Call.Dir.Incoming.toString().equals(
                            SipCallManager.getCore().getCurrentCall().getCallLog().getDir().toString())) {
                        useName = SipCallManager.getCore().getCurrentCall().getCallLog().getFromAddress().getUsername();
                    } else {
                        useName = SipCallManager.getCore().getCurrentCall().getCallLog().getToAddress().getUsername();
                    }
                    if (useName.startsWith("1*")) {
                        if (useName.indexOf(thread.username) >= 0) {
                            Intent intent = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
                            intent.putExtra("number", data.getSessionId());
                            intent.putExtra("name", data.getDisplayName());
                            intent.putExtra("type", "INTERCOM");
                            intent.putExtra("numType", data.getChatType().toString());
                            getSipUi().showNotification(
                                    data.getDisplayName(),
                                    MyApplication.getInstance().getString(R.string.im_intercom_incall,
                                            "" + data.getIntercomCount()), 1002, intent);
                        }
                    }
                }
            }

            @Override
            public void destoryIntercom(SIXmppThreadInfo thread) {
                // Finds the conversation by case-insensitive id over a copy of the keys, resets
                // its intercom count and members and cancels notification 1002; only the first
                // match is handled, and any exception is swallowed.
                try {
                    List<String> keys = new ArrayList<String>();
                    keys.addAll(threads.keySet());
                    ChatConversation data;
                    for (int i = 0; i < keys.size(); i++) {
                        String name = keys.get(i);

                        if (name.equalsIgnoreCase(thread.username)) {
                            data = threads.get(name);

                            data.setIntercomCount(0);
                            data.getIntercomMembers().clear();
                            // 不在通话了
                            getSipUi().cancelNotification(1002);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        ImCoreManager.getInstance().getConnection().addIntercomManageListener(intercomListener);

        luckyPacketListener = new SIXmppLuckyPacketListener() {

            // Send and enter-account events are ignored here.
            @Override
            public void luckyPacketMessageSend(LuckyPackeSendMessage message) {
            }

            @Override
            public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage msg) {
                // Acts only once the current time is past the packet's expiry time; an earlier
                // overtime message is ignored.
                if (System.currentTimeMillis() > TimeUtils.getTimeMillis(msg.expire_time)) {
                    LuckyPacketInfo vo = new LuckyPacketInfo();
                    vo.couponId = msg.couponid;
                    vo.sender = msg.coupon_sender;
                    vo.type = msg.coupon_type;

                    getLuckyPacketManager().onOvertime(vo);
                }
            }

            @Override
            public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage msg) {
            }

            @Override
            public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage msg) {
                // Acts only for payouts to the current user; a missing username compares as the
                // empty string.
                if (StringUtils.nullToEmpty(UserSession.getInstance().getUsername())
                        .equals(msg.coupon_payto)) {
                    LuckyPacketInfo vo = new LuckyPacketInfo();
                    vo.couponId = msg.couponid;
                    vo.sender = msg.coupon_sender;
                    vo.type = msg.coupon_type;

                    getLuckyPacketManager().onDisburse(vo);
                }
            }
        };
        // Registered with ListenerManager, not with the connection; clearAll removes it only while
        // the IM core is still initialized.
        ListenerManager.getInstance().addLuckyPacketListener(luckyPacketListener);

        enterContactsListener = new SyncEnterContactsListener() {

            @Override
            public void syncEnterContacts(boolean isUserAction) {
                Log.info("ImData", "synEnterContactsListener.syncEnterContacts");
                // The isUserAction flag is not used; every sync reloads the members.
                imController.refreshMembers();
            }
        };
        MyApplication.getInstance().registerListener("LISTENER_SYNC_ENTER_CONTACTS",
                enterContactsListener);
        // Started once per singleton and stopped in clearAll.
        CloudProductSync.start();
        //会议通知
        confListener = new ConfEventAdapter() {
            @Override
            public void onConfListChanged(List<ConfInfo> confs) {
                // For each conference tied to a group, a group conversation is created if none
                // exists and the group is known, so the conference has a conversation in the list;
                // conferences without a group id are skipped.
                if (confs != null) {
                    for (ConfInfo conf : confs) {
                        if (!TextUtils.isEmpty(conf.groupId)) {
                            String threadId = conf.groupId;
                            ChatConversation thread = getThreads().get(threadId);
                            if (thread == null) {
                                ExtendedGroupInfo group = ImData.getInstance().getGroup(threadId);
                                if (group != null) {
                                    String groupName = StringUtils.nullToEmpty(group.getDisplayName());
                                    thread = new ChatConversation(threadId, groupName,
                                            new ArrayList<SIXmppMessage>(),
                                            ChatType.GROUP);
                                    ImData.getInstance().addThread(threadId, thread);
                                }
                            }
                        }
                    }
                }
            }
        };
        // clearAll removes this listener from ConferenceManager again.
        ConferenceManager.addConfLiveListener(confListener);
        Log.info("ImData", "ImData() end");

    }

    /**
     * Handles a broadcast push: the text after its first 48 characters becomes broadcastContent,
     * the "text" parameter replaces the default notification line, and the "codeid" parameter is
     * parsed into a command. Only command "0003" does any work, handing the TLV list to
     * dealTlvMessages on a new thread; a text shorter than 48 characters throws and is logged by
     * the outer catch.
     */
    private void handleAppNotice(String threadId, SIXmppMessage msg) {
        try {
            HashMap<String, String> extmap = MsgTextHelper.parseExtendParams(msg.textContent);

            String content = msg.textContent.substring(48);
            broadcastContent = content;
            Log.info(AppSettings.ONLOC_LOG_TAG, "收到易位发送的广播信息--" + content);

            // Set before the empty check, so even a discarded broadcast resets the line to the
            // default.
            broadcastText = "您有一条新的通知消息";

            // 返回数据解析失败
            if (StringUtil.isNull(content)) {
                return;
            }
            broadcastText = extmap.containsKey("text") ? extmap.get("text") : broadcastText;

            String codeId = extmap.containsKey("codeid") ? extmap.get("codeid") : "";
            final ResponseMessage response = new ResponseMessage(codeId);

            if ("9001".equals(response.commandId)) {

            } else if ("9002".equals(response.commandId)) {

            } else if ("0003".equals(response.commandId)) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dealTlvMessages(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.w(AppSettings.ONLOC_LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Live messages are forwarded only when live features are enabled.
     */
    private void reportMap(HashMap<String, String> map) {
        if (AppSettings.enableLive) {
            LiveRoomManager.getInstance().handleLiveMessage(
                    map);
        }
    }

    /**
     * Shows a confirm dialog whose button logs out, for a login notice that passes these checks in
     * order: a session exists, the username matches, the device UUID is not this device's, devGID
     * is not "2", optime parses, and optime is not before the local login. Example: with a local
     * login at 10:00, an optime of 09:59 is ignored and 10:01 shows the dialog.
     */
    private void handleLoginNotice(HashMap<String, String> map) {
        if (TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
            return;
        }
        if (!UserSession.getInstance().getUsername().equals(map.get("username"))) {
            return;
        }
        String devId = DeviceUtils.getDeviceUUID();
        if (!TextUtils.isEmpty(devId) && devId.equals(map
                .get("devUUID"))) {
            return;
        }
        if ("2".equals(map.get("devGID"))) {
            return;
        }

        Date opDate = DateUtils.parseDate(map.get("optime"), "-", ":");
        // optime and the local login time are parsed with the same DateUtils format using "-" and
        // ":" separators.
        if (opDate == null) {
            return;
        }
        String localLogin = UserSession.getInstance().getLastLoginTime();
        Date localDate = TextUtils.isEmpty(localLogin) ? null : DateUtils.parseDate(localLogin, "-", ":");
        // With no stored local login time this check passes, so the dialog is shown.
        if (localDate != null && opDate.before(localDate)) {
            return;
        }
        try {
            // A missing top activity throws here and the error is logged instead of a dialog being
            // shown.
            final Activity activity = MyApplication
                    .getInstance().activityStack.getTopActivity();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ConfirmDialog confirmDialog = new ConfirmDialog(
                            activity);
                    confirmDialog.show(R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppUtil.logout(activity, false);
                                }

                            });
                }
            });
        } catch (Exception e) {
            Log.error(e);
        }
    }

    private void notifyNewMessage(String threadId, SIXmppMessage msg) {
        // Counts the unread message as the store does, raises the system notification and tells
        // the conversation list and an open chat screen to reload.
        ChatConversation data = threads.get(threadId);
        if (data != null && SIXmppMessage.NewMsgFlag_Y.equals(msg.newMsgFlag)) {
            data.badgeCount.incrementAndGet();
        }
        // isGroupThread reads the in-memory conversation type, so a message for a thread not in
        // memory is notified as P2P.
        MsgNotifier.getInstance().notifyNewMessage(threadId,
                msg, isGroupThread(threadId));
        /** 聊天界面 */
        Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
        AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);
    }

    /**
     * "用户在其他手机上登录，收到推送通知"
     *
     * @param map
     */
    private void handleOtherLogin(HashMap<String, String> map) {
        // 只接收最新的
        Date opDate = DateUtils.parseDate(map.get("loginTime"), "-", ":");
        // A notice without a parseable loginTime is ignored. An empty local login time also ends
        // the method, while an exception in the comparison is printed and the checks below still
        // run.
        if (opDate == null) {
            return;
        }
        try {
            String localLogin = UserSession.getInstance().getLastLoginTime();
            Log.debug("本地登录时间:" + localLogin);
            if (TextUtils.isEmpty(localLogin)) {
                return;
            }
            Date localDate = DateUtils.parseDate(localLogin, "-", ":");
            if (opDate.before(localDate)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The notice is ignored when its res equals this device's app key, and it is acted on only
        // when both the target package and the target device key name this client; the dialog then
        // shows the remote login time, IP and device type.
        if (MessageUtils.buildDeviceAppKey(MyApplication.getInstance()).equals(map.get("res"))) {
            return;
        }

        if (!MyApplication.getInstance().getPackageName()
                .equals(map.get("acceptAppId"))) {
            return;
        }
        if (!MessageUtils.buildDeviceAppKey(MyApplication.getInstance()).equals(map.get("acceptRes"))) {
            return;
        }
        Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
        QueryLoginStateData data = new QueryLoginStateData();
        data.loginTime = map.get("loginTime");
        data.ip = map.get("ip");
        data.dtype = map.get("dtype");
        AppUtil.showLoginStateDialog(activity, data,
                false);
    }

    /**
     * Follow ("1") and unfollow ("2") notices for a public account; other subtypes do nothing.
     * Follow adds and refreshes the account, and unfollow removes it with its notifications,
     * conversation and stored messages. In both cases the "LISTENER_PUBLIC_ACCOUNT_SYN" listeners
     * are called from a copy, and one that throws does not stop the others.
     */
    private void handlePublicAccountNotice(SIXmppMessage msg) {
        HashMap<String, String> extmap = MsgTextHelper.parseExtendParams(msg.textContent);
        PublicAccountData publicAccountData = new PublicAccountData();
        publicAccountData.id = extmap.get("pubaccount");
        publicAccountData.name = extmap.get("pubaccountName");

        if ("1".equals(extmap.get("subtype"))) {
            // 关注
            getPublicAccountController().addPublicAccount(publicAccountData, 0);
            getPublicAccountController().refreshPublicAccount(publicAccountData, false, false);
            List synPublicAccountListeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
            if (synPublicAccountListeners != null && synPublicAccountListeners.size() > 0) {
                List<PublicAccountSynListener> tempList = new ArrayList<>();
                tempList.addAll(synPublicAccountListeners);
                for (int j = 0; j < tempList.size(); j++) {
                    try {
                        tempList.get(j).onFollow(publicAccountData);
                    } catch (Exception e) {
                    }
                }
            }
        } else if ("2".equals(extmap.get("subtype"))) {
            // 取消关注
            getPublicAccountController().removePublicAccount(publicAccountData);
            MsgNotifier.getInstance().clearNotification(publicAccountData.id);
            MsgNotifier.getInstance().removeNotice(publicAccountData.id);
            deleteThread(publicAccountData.id);
            List synPublicAccountListeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
            if (synPublicAccountListeners != null && synPublicAccountListeners.size() > 0) {
                List<PublicAccountSynListener> tempList = new ArrayList<>();
                tempList.addAll(synPublicAccountListeners);
                for (int j = 0; j < tempList.size(); j++) {
                    try {
                        tempList.get(j).onUnfollow(
                                publicAccountData.id);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Double-checked creation on first use, the same pattern as the getters below; each builds its
     * object once under lock.
     */
    private AudioCallView getSipUi() {
        if (sipUi == null) {
            synchronized (lock) {
                if (sipUi == null) {
                    sipUi = new AudioCallView(MyApplication.getInstance());
                }
            }
        }
        return sipUi;
    }

    private PublicAccountController getPublicAccountController() {
        if (publicAccountController == null) {
            synchronized (lock) {
                if (publicAccountController == null) {
                    publicAccountController = new PublicAccountController(MyApplication.getInstance());

                }
            }
        }

        return publicAccountController;
    }

    /**
     * Created under lock on first use; add and remove both go through this getter, so the list
     * always exists when they touch it.
     */
    private List<MessageListener> getMessageListeners() {
        if (messageListeners == null) {
            synchronized (lock) {
                if (messageListeners == null) {
                    messageListeners = new ArrayList<>();
                }
            }
        }
        return messageListeners;
    }

    private List<ContactListener> getContactListeners() {
        if (contactListeners == null) {
            synchronized (lock) {
                if (contactListeners == null) {
                    contactListeners = new ArrayList<>();
                }
            }
        }
        return contactListeners;
    }

    private RoomTypeDataSource getGroupDataSource() {
        if (groupDataSource == null) {
            synchronized (lock) {
                if (groupDataSource == null) {
                    groupDataSource = new RoomTypeDataSource(MyApplication.getInstance());
                }
            }
        }
        return groupDataSource;
    }

    /**
     * Only group announcements (type 176) do anything: the parsed announcement is attached to the
     * conversation and the message is passed to the registered handlers. addMessage calls this for
     * every stored message, so on that path dispatchRecvMessage reaches handlers only for this
     * type.
     */
    private void handleAnnounce(String threadId, SIXmppMessage msg) {
        if (ContentType.TYPE_176 == msg.contentType) {
            // 群公告
            GroupAnnounce announce = GroupAnnounceManager
                    .parse(threadId, msg);
            if (announce != null) {
                ChatConversation data = getThreads().get(threadId);
                if (data != null) {
                    data.announcement = announce;
                }
            }
            dispatchRecvMessage(threadId, msg);
        }
    }

    /**
     * The violation data is left in AppSettings for the activity started next; nothing happens
     * when the check is disabled or the message carries no data.
     */
    private void handleAccountIllegal(AccountIllegalMessage accountIllegalMessage) {
        if (accountIllegalMessage != null) {
            AccountIllegalData data = accountIllegalMessage.data;
            if (data != null && AppSettings.enableAccountIllegalCheck) {
                AppSettings.illegalAccountData = data;
                DeviceUtils.startActivity(MyApplication.getInstance(), AccountIllegalActivity.class);
            }
        }
    }

    /**
     * Only extension type "32" is handled. Subtype "1" shows a notice dialog and refreshes, "2"
     * refreshes, restarts web views and clears the cache, and "3" runs a comma-separated action
     * list, where "1,2" refreshes and then restarts web views.
     */
    private void handleTeamMessage(SIXmppMessage msg, HashMap<String, String> extmap) {
        if (extmap != null && "32".equals(extmap.get("type"))) {
            if (msg.isOffline() || msg.isLastOffline()) {
                // An offline or last-offline message only sets the flag, so one refresh runs after
                // catch-up instead of one per message.
                pendingRefresh.compareAndSet(false, true);
                return;
            }
            try {
                if ("1".equals(extmap.get("subtype"))) {
                    showNoticeDialog(msg);
                    refreshAllData();
                } else if ("2".equals(extmap.get("subtype"))) {
                    refreshAllData();
                    // restartWebViews sleeps about 8 seconds on the calling thread before its
                    // restart pass, so this call blocks for that long.
                    restartWebViews();
                    CacheWriter.clearCache(MyApplication.getInstance());
                } else if ("3".equals(extmap.get("subtype"))) {
                    if (!TextUtils.isEmpty(extmap.get("action"))) {
                        String[] actions = extmap.get("action")
                                .split(",");
                        if (actions != null && actions.length > 0) {
                            String action;
                            for (int i = 0, len = actions.length; i < len; i++) {
                                action = actions[i];
                                if ("1".equals(action)) {
                                    refreshAllData();
                                } else if ("2".equals(action)) {
                                    restartWebViews();
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    /**
     * optime is in epoch milliseconds; a missing or non-digit value makes the method do nothing. A
     * time before the local login is ignored, a parse failure is printed and the checks go on, and
     * a notice whose res is this device's app key is skipped; otherwise the password-change dialog
     * is shown.
     */
    private void handleChangePwdNotice(HashMap<String, String> extmap) {
        String optime = extmap.get("optime");
        if (!TextUtils.isEmpty(optime) && TextUtils.isDigitsOnly(optime)) {
            try {
                Date opDate = new Date();
                opDate.setTime(Long.parseLong(optime));
                Date localDate = DateUtils.parseDate(UserSession.getInstance().getLastLoginTime(), "-", ":");
                Log.debug("本地登录时间:" + localDate);
                if (opDate.before(localDate)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (MessageUtils.buildDeviceAppKey(MyApplication.getInstance()).equals(extmap.get("res"))) {
                return;
            }
            Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
            QueryLoginStateData data = new QueryLoginStateData();
            data.type = QueryLoginStateData.Type.change_pwd_on_other_terminal;
            AppUtil.showLoginStateDialog(activity, data,
                    false);
        }
    }

    /**
     * Only the in-memory latest message is switched to the repeal type, and only when its id
     * matches. The list then refreshes, the thread's notification is cleared and an open chat
     * screen reloads.
     */
    private void handleRepealMessage(String threadId, SIXmppMessage msg) {
        ChatConversation thr = getThreads().get(threadId);
        if (thr != null && thr.getLatestMessage() != null && thr.getLatestMessage().id.equals(msg.id)) {
            thr.getLatestMessage().contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
        }
        notifyDataChanged();
        MsgNotifier.getInstance().clearNotification(threadId);
        /** 聊天界面 */
        Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
        AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);
    }

    /**
     * Hides the progress dialog that repealMessage showed as soon as the repeal is sent, without
     * waiting for its 15-second timer, then marks the latest message of the recipient's
     * conversation as repealed when the id matches.
     */
    private void handleRepealSent(SIXmppMessage msg) {
        Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
                    ((BaseActivity) activity).hideProgressDialog();
                }
            });
        }

        String msgThreadId = msg.to;
        ChatConversation thr = getThreads().get(msgThreadId);
        if (thr.getLatestMessage().id.equals(msg.id)) {
            thr.getLatestMessage().contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
        }
        notifyDataChanged();
    }

    private void showNoticeDialog(SIXmppMessage msg) {
        if (!StringUtils.isEmpty(msg.textContent)) {
            HashMap<String, String> extmap = MsgTextHelper.parseExtendParams(msg
                    .textContent);
            String content = extmap.get("content");
            // The content parameter is Base64 JSON; wrapping it as the value of "response" lets
            // one parse handle both an object and a literal null, and a null payload skips the
            // dialog.
            JSONObject json = JsonUtils
                    .parse("{\"response\":"
                            .concat(new String(Base64.decode(content,
                                    Base64.NO_WRAP))).concat("}"));
            try {
                if (!json.isNull("response") && !"null".equalsIgnoreCase(json.getString("response"))) {
                    JSONObject response = JsonUtils.getJSONObject(json,
                            "response");
                    // Absent fields become empty strings; the dialog is not cancellable, so the
                    // back key does not dismiss it.
                    final String imgUrlFinal = response.isNull("img_url") ? "" : response.getString("img_url");
                    final String titleFinal = response.isNull("title") ? "" : response.getString("title");
                    final String bodyFinal = response.isNull("content") ? "" : response.getString("content");
                    final String detailTitleFinal = response.isNull("detail_button_title") ? ""
                            : response.getString("detail_button_title");
                    final String detailUrlFinal = response.isNull("detail_button_url") ? ""
                            : response.getString("detail_button_url");
                    final String closeTitleFinal = response.isNull("close_button_title") ? ""
                            : response.getString("close_button_title");
                    final Activity activity = MyApplication
                            .getInstance().activityStack.getTopActivity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog dialog = new NoticeDialog(activity, R.style.CircleSpaceDialog, imgUrlFinal,
                                    titleFinal, bodyFinal, detailTitleFinal, detailUrlFinal, closeTitleFinal);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.error(e);
            }
        }
    }

    /**
     * 先加载群组、免打扰、置顶设置，再加载会话列表和联系人列表
     */
    private synchronized void loadLocalData() {

        //填充群组列表
        ArrayList<SIXmppGroupInfo> groupList = IMDataDB.getInstance().group_queryAll();
        // Each stored group is wrapped in ExtendedGroupInfo and keyed by its group id.
        if (groupList != null) {
            for (SIXmppGroupInfo g : groupList) {
                ExtendedGroupInfo ng = new ExtendedGroupInfo(g);
                groups.put(ng.getGroupId(), ng);
            }
        }

        //加载免打扰的chat
        nodisturbChats.clear();
        // Both settings maps are cleared before loading, so afterwards they hold exactly the
        // stored entries.
        nodisturbChats
                .putAll(ChatSettingManager.getInstance().findChatNodisturb());
        //加载置顶
        topChats.clear();
        topChats.putAll(ChatSettingManager.getInstance().findChatTop());

        //填充会话列表
        ArrayList<SIXmppThreadInfo> threadlist = IMDataDB.getInstance()
                .queryAllThreads();
        if (threadlist == null) {
            // With no stored threads the method returns here, so the contacts below are not loaded
            // and the worker thread is not started.
            return;
        }
        // Threads with the user's own id are skipped. Others take their type (P2P, BATCH,
        // otherwise GROUP), stored unread count and at flag, which only atStatus 1 sets; an
        // existing conversation keeps its object and only takes the stored name.
        for (SIXmppThreadInfo t : threadlist) {
            if (TextUtils.equals(t.username, UserSession.getInstance().getUsername())) {
                continue;
            }

            ChatType type = t.type == SIXmppThreadInfo.Type.P2P
                    ? ChatType.P2P : (t.type == SIXmppThreadInfo.Type.BATCH ? ChatType.BATCH : ChatType.GROUP);

            ChatConversation data = threads.get(t.username);

            if (data == null) {
                data = new ChatConversation(t.username, t.nickname, new ArrayList<SIXmppMessage>(),
                        type);
                threads.put(t.username, data);
            } else {
                data.setDisplayName(t.nickname);
            }

            data.badgeCount.set(t.newmsgcount);
            if (t.atStatus == 1) {
                data.atFlag.set(true);
            } else {
                data.atFlag.set(false);
            }
        }

        //填充联系人列表
        for (RoomTypeInfo room : getGroupDataSource().queryAll()) {
            contacts.put(room.id, room);
        }

        // Latest messages are read on a worker thread from a snapshot of the map. A latest message
        // still in DRAFT is switched to ERROR in memory and in the store before it is merged, then
        // the list and any open chat screen reload.
        new Thread() {
            @Override
            public void run() {
                //填充会话列表
                HashMap<String, ChatConversation> mapNew = new HashMap<String, ChatConversation>();
                mapNew.putAll(threads);
                Iterator<Map.Entry<String, ChatConversation>> it = mapNew.entrySet().iterator();
                while (it.hasNext()) {
                    ChatConversation data = it.next().getValue();
                    if (data == null) {
                        continue;
                    }
                    String threadId = data.getSessionId();
                    SIXmppMessage latestMsg = historyManager.getLatestMsgById(threadId);
                    if (latestMsg == null) {
                        continue;
                    } else if (latestMsg.status == SendStatus.STATUS_DRAFT) {
                        latestMsg.status = SendStatus.STATUS_ERROR;
                        IMDataDB.getInstance().updateMessageStatusError(threadId, latestMsg.id);
                    }
                    data.mergeMessage(latestMsg);
                }
                notifyDataChanged();
                Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
                AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);
            }
        }.start();

    }


    /**
     * 刷新配置、应用及首页数据
     */
    private void refreshAllData() {
        // Runs the refresh steps in order on a new thread; a Throwable from any step ends the
        // steps after it.
        new Thread() {
            @Override
            public void run() {
                try {
                    ConfigRefreshHelper.refreshConfig(true);

                    AppDataSync.syncAll();

                    AppUtil.refreshAppIcons(false, false);

                    AppUtil.refreshAppList();

                    NoEnterStatus.refreshStatus();

                    HomepageShowSync.checkAndSync(true);
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();
    }

    /**
     * Creates a missing conversation as P2P, or as GROUP with an empty name when the type is GROUP
     * or the id is a cached group. Listeners are not told here because addMessage notifies after
     * merging; putThread may still refuse the user's own ids, which is why addMessage checks the
     * map again.
     */
    private void ensureThread(String threadId, String nickname, SIXmppThreadInfo.Type type) {
        if (!threads.containsKey(threadId)) {
            synchronized (threadLock) {
                if (!threads.containsKey(threadId)) {
                    ChatConversation data = new ChatConversation(threadId, StringUtils.nullToEmpty(nickname),
                            new ArrayList<SIXmppMessage>(), ChatType.P2P);
                    if (type.ordinal() == SIXmppThreadInfo.Type.GROUP.ordinal() || groups.containsKey(threadId)) {
                        data.setChatType(ChatType.GROUP);
                        data.setDisplayName("");
                    }
                    putThread(threadId, data, false);
                }
            }
        }
    }

    /**
     * 停止网页循环，等待后重新启动
     */
    private void restartWebViews() {
        // Resets the web views, asks each "LISTENER_WEBVIEW" listener to stop, waits 8 seconds and
        // asks them to restart; a failing listener is logged without stopping the rest. For one
        // specific package name the web-app parameter is cleared and the restart pass returns at
        // the first non-null listener, so no loop is restarted.
        try {
            WebViewHelper.reset(MyApplication.getInstance());
            if (MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
                AppSettings.webAppParam = "";
            }
            List listeners = new ArrayList<>();
            listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_WEBVIEW"));
            for (WebViewCallback l : (List<WebViewCallback>) listeners) {
                if (l != null) {
                    try {
                        l.onStopLoop();
                    } catch (Exception e) {
                        Log.error(e);
                    }
                }
            }
            try {
                // Sleeps on the caller's thread; an interrupt is logged and the restart pass still
                // runs.
                Thread.sleep(8000L);
            } catch (Exception e) {
                Log.error(e);
            }
            for (WebViewCallback l : (List<WebViewCallback>) listeners) {
                if (l != null) {
                    try {
                        if (MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
                            return;
                        }
                        l.onRestartLoop();
                    } catch (Exception e) {
                        Log.error(e);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * Catch-up after the last offline message: group info, a sync thread started with 0, the
     * no-disturb and pinned settings, and a full refresh only if a team message asked for one
     * while offline.
     */
    private void syncAfterOffline() {
        try {
            ImCoreManager.getInstance().initGroupInfos();
            ImCoreManager.getInstance().startSyncThread(0L);
            refreshNoDisturb();
            refreshChatTop();

            if (pendingRefresh.compareAndSet(true, false)) {
                refreshAllData();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Lets callers check for the singleton without building it, since getInstance would run the
     * whole constructor.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * The whole loop sits in one try, so a listener that throws stops the ones after it.
     */
    public static void dispatchAiTopicResult(ApiResult result) {
        try {
            List tempList = new ArrayList<>();
            List listeners = MyApplication.getInstance().getListeners("LISTENER_aiTopicSendListener");

            if (listeners != null && listeners.size() > 0) {
                tempList.addAll(listeners);
                for (CommonListener listener : (List<CommonListener>) tempList) {
                    listener.onResult(result);
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Passes an empty thread id, which tells listeners the whole list changed; they are called
     * from a copy, and their exceptions are dropped.
     */
    private void notifyDataChanged() {
        ArrayList<DataListener> temp = new ArrayList<>();
        if (dataListeners != null && dataListeners.size() > 0) {
            temp.addAll(dataListeners);
            for (DataListener l : temp) {
                Log.verbose("notifyDataChanged:" + l);
                if (l != null) {
                    try {
                        l.onDataChanged("");
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Removes group conversations whose group id is missing from groups, together with their
     * stored messages, their notification when they had unread messages, and their queued sends.
     * Listeners are told once at the end, and only if something was removed.
     */
    private synchronized void deleteGroupThreads() {
        try {
            StringBuffer sb = new StringBuffer("ImData.deleteThreadsAfterGroupSync.");

            boolean isChanged = false;
            List<ChatConversation> allThreads = new ArrayList<ChatConversation>();
            allThreads.addAll(threads.values());
            for (ChatConversation item : allThreads) {
                if (item.getChatType() == ChatType.GROUP) {
                    if (!groups.containsKey(item.getSessionId())) {
                        sb.append(item.getSessionId() + ",");
                        threads.remove(item.getSessionId());
                        historyManager.deleteAllMessageByUsername(item.getSessionId());

                        if (item.badgeCount.get() > 0)
                            MsgNotifier.getInstance().cancelChatNotification(item);

                        if (threadCache != null) {
                            threadCache.removeThread(item.getSessionId());
                        }
                        isChanged = true;
                    }
                }
            }
            if (isChanged) {
                notifyChanged();
            }
            Log.debug(sb.toString());
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Calls each "LISTENER_Disturb_All" listener with a null result; every error is swallowed.
     */
    private void notifyDisturbAll() {
        try {
            List synDisturbAllListeners = MyApplication.getInstance().getListeners("LISTENER_Disturb_All");
            if (synDisturbAllListeners != null && synDisturbAllListeners.size() > 0) {
                List<CommonListener> tempList = new ArrayList<>();
                tempList.addAll(synDisturbAllListeners);
                for (int j = 0; j < tempList.size(); j++) {
                    try {
                        tempList.get(j).onResult(null);
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    private AppController getNoticeController() {
        if (noticeController == null) {
            synchronized (lock) {
                if (noticeController == null)
                    noticeController = new AppController(MyApplication.getInstance());
            }
        }
        return noticeController;
    }

    /**
     * Fills the post from the extension parameters. With content, the Base64 text is decoded and
     * parsed, then the post is saved and cached under its post id; without content it is only
     * saved.
     */
    private CircleBlog buildPostNotice(SIXmppMessage msg) {
        CircleBlog circleBlog = new CircleBlog();
        HashMap<String, String> extmap = OnconIMMessage.parseExtMsg(msg.textContent);
        String blogcontent = extmap.get("post_content");
        circleBlog.subtype = extmap.get("subtype"); // 有无内容
        circleBlog.postId = extmap.get("post_id"); // 帖子ID
        circleBlog.operator = extmap.get("operator"); // 发帖人Code
        circleBlog.optime = extmap.get("optime"); // 发帖时间
        if (!TextUtils.isEmpty(blogcontent)) {
            // 解码
            circleBlog.parseContent(new String(Base64.decode(blogcontent,
                    Base64.NO_WRAP)));
            getNoticeController().saveBlog(circleBlog);

            // 写缓存
            circleBlog.cacheKey = circleBlog.postId;
            CacheWriter.writeCache(circleBlog, circleBlog.cacheKey, MyApplication.getInstance());
        } else {
            getNoticeController().saveBlog(circleBlog);
        }
        return circleBlog;
    }

    private List<MessageHandler> getMessageHandlers() {
        if (messageHandlers == null) {
            synchronized (lock) {
                if (messageHandlers == null) {
                    messageHandlers = new ArrayList<>();
                }
            }
        }

        return messageHandlers;
    }

    /**
     * Double-checked locking on the volatile field; the first call runs the full constructor,
     * which reads the local store and registers listeners.
     */
    public static ImData getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new ImData();
            }
        }

        return instance;
    }

    /**
     * Runs the login-state query synchronously and does nothing when the check is disabled or
     * there is no session. The dialog is skipped when the latest login is from this device's app
     * key or when the local login is strictly after the remote one. Example: local 10:05 against
     * remote 10:00 is ignored, while equal times still show the dialog.
     */
    public static void checkRemoteLogin() {
        if (AppSettings.disableRemoteLoginCheck) {
            return;
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().getSessionId())) {
            // 检测异地登陆
            ApiResult detect = new LoginNetHelper(
                    MyApplication.getInstance()).queryLoginState();

            if (detect != null && detect.isSuccess() && detect.getData() instanceof QueryLoginStateData) {
                QueryLoginStateData data = (QueryLoginStateData) detect.getData();
                // 如果是本地，或者本地是最后一台登录设备，不处理
                try {
                    if (MessageUtils.buildDeviceAppKey(MyApplication.getInstance()).equals(data.res)) {
                        return;
                    }

                    String localLoginTime = UserSession.getInstance().getLastLoginTime();
                    if (!TextUtils.isEmpty(localLoginTime)
                            && !TextUtils.isEmpty(data.loginTime)) {
                        Date localTime = DateUtils.parseDate(localLoginTime, "-", ":");
                        Log.debug("本地登录时间:" + localTime);
                        Date remoteTime = DateUtils.parseDate(data.loginTime, "-", ":");
                        if (localTime != null && remoteTime != null && localTime.after(remoteTime)) {
                            return;
                        }
                    }

                    AppUtil.showLoginStateDialog(MyApplication.getInstance().activityStack.getTopActivity(), data,
                            false);
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }
    }

    private LuckyPacketManager getLuckyPacketManager() {
        if (luckyPacketManager == null) {
            synchronized (lock) {
                if (luckyPacketManager == null)
                    luckyPacketManager = new LuckyPacketManager(MyApplication.getInstance());
            }
        }

        return luckyPacketManager;
    }

    /**
     * Writes to the history store only; the groups cache is not touched.
     */
    public void saveGroupInfo(ExtendedGroupInfo group) {
        if (group != null) {
            historyManager.insertGroupInfo(group);
        }
    }

    /**
     * 获取近7天群会话中@的消息
     *
     * @param srcType 消息来源类型
     * @return
     */
    public List<SIXmppMessage> getRecentAtMessages(SourceType srcType) {
        // The window starts at local midnight seven days back, so on a Wednesday at 15:30 it
        // starts at 00:00 of the previous Wednesday. Only group conversations whose in-memory
        // latest message falls inside the window are queried, and the combined list is sorted with
        // MessageComparator(2).
        List<SIXmppMessage> list = new ArrayList<>();

        List<ChatConversation> allThreads = new ArrayList<ChatConversation>();
        allThreads.addAll(threads.values());

        String username = UserSession.getInstance().getUsername();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        long lastDay = calendar.getTimeInMillis();

        for (ChatConversation thread : allThreads) {
            if (ChatType.GROUP == thread.getChatType()) {
                SIXmppMessage lastMsg = thread.getLatestMessage();
                if (lastMsg != null && lastMsg.time >= lastDay) {
                    List<SIXmppMessage> tmpList = IMDataDB.getInstance()
                            .queryAtMsgOfThread(thread.getSessionId(), username, lastDay, srcType);
                    if (tmpList != null && tmpList.size() > 0) {
                        list.addAll(tmpList);
                    }
                }
            }
        }

        if (list.size() > 0) {
            Collections.sort(list, new MessageComparator(2));
        }

        return list;
    }


    /**
     * Null arguments are ignored. A replacement message (replaceMsgId set) does not create a
     * conversation, so it is merged only into one that exists; announcements are handled next and
     * listeners get the thread id.
     */
    public void addMessage(String threadId, SIXmppMessage msg) {
        if (threadId == null || msg == null) {
            return;
        }
        //替换消息的不需要新建会话
        if (TextUtils.isEmpty(msg.replaceMsgId)) {
            ensureThread(threadId, msg.nickname, msg.chatType);
        }
        if (threads.containsKey(threadId)) {
            ChatConversation data = threads.get(threadId);
            data.mergeMessage(msg);
        }
        handleAnnounce(threadId, msg);

        notifyThreadChanged(threadId);
    }

    /**
     * Case-insensitive substring match on the group name; an empty search string matches every
     * named group, and unnamed groups never match.
     */
    public ArrayList<ExtendedGroupInfo> searchGroups(String searchStr) {
        ArrayList<ExtendedGroupInfo> list = new ArrayList<ExtendedGroupInfo>();
        for (ExtendedGroupInfo s : groups.values()) {
            if (!TextUtils.isEmpty(s.name) && s.name.toLowerCase().indexOf(searchStr.toLowerCase()) >= 0) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * 在列表中添加一条或多条消息，修改对应会话的最后一条信息
     *
     * @param msgs 聊天消息
     */
    public synchronized void addMessages(HashMap<String, SIXmppMessage> msgs) {
        // The map holds one message per thread id. An empty key or a null message returns from the
        // whole method, so later entries are skipped and no listener is told. Unlike ensureThread,
        // group detection here uses getGroup, which may load the group from the store.
        for (String threadId : msgs.keySet()) {
            if (TextUtils.isEmpty(threadId)) {
                return;
            }
            SIXmppMessage msg = msgs.get(threadId);
            if (msg == null) {
                return;
            }
            ChatConversation data = threads.get(threadId);
            if (data == null) {
                data = new ChatConversation(threadId, StringUtils.nullToEmpty(msg.nickname),
                        new ArrayList<SIXmppMessage>(),
                        ChatType.P2P);
                if (getGroup(threadId) != null) {
                    data.setChatType(ChatType.GROUP);
                    data.setDisplayName("");
                }
                putThread(threadId, data, false);
            }
            data.mergeMessage(msg);
        }

        notifyDataChanged();
    }

    /**
     * 添加或修改会话免打扰
     *
     * @param nodisturb ChatNodisturb
     * @return 设置结果
     */
    public ApiResult setChatNodisturb2(ChatNodisturb nodisturb) {
        // The server call comes first; the local map changes only when it succeeds, adding an
        // entry that is now do-not-disturb or removing one that was cleared.
        ApiResult result = ChatSettingManager.getInstance().
                setChatNodisturb(nodisturb, AppSettings.enableChatNodisturb);

        if (result.isSuccess()) {
            if (nodisturb.isNodisturb()) {
                nodisturbChats.put(nodisturb.getKey4Map(), nodisturb);
            } else {
                nodisturbChats.remove(nodisturb.getKey4Map());
            }
        }

        return result;
    }

    /**
     * 添加或修改会话置顶
     *
     * @param chatTop ChatTop
     * @return 设置结果
     */
    public ApiResult setChatTop2(ChatTop chatTop) {
        // Same pattern as setChatNodisturb2, keyed by relChatId.
        ApiResult result = ChatSettingManager.getInstance().
                setChatTop(chatTop, AppSettings.enableChatTop);

        if (result.isSuccess()) {
            if (chatTop.isTop()) {
                topChats.put(chatTop.relChatId, chatTop);
            } else {
                topChats.remove(chatTop.relChatId);
            }
        }

        return result;
    }

    /**
     * Copy-on-write list, so notifying while listeners are added or removed does not fail; a
     * listener added twice is called twice.
     */
    public void addDataListener(DataListener l) {
        if (dataListeners == null) {
            dataListeners = new CopyOnWriteArrayList<DataListener>();
        }
        dataListeners.add(l);
    }

    public boolean setGroupAttributes(String username, String key,
                                      String value) {
        return IMDataDB.getInstance().groupSetMoreAttributes(username, key,
                value);
    }

    /**
     * A plain list that clearThreadMessages and deleteMessageAndRefresh iterate directly.
     */
    public void addThreadListener(ThreadListener l) {
        if (threadListeners == null) {
            threadListeners = new ArrayList<>();
        }
        threadListeners.add(l);
    }

    public boolean setP2pAttributes(String username, String key,
                                    String value) {
        return IMDataDB.getInstance().p2p_setAttributes(username, key,
                value);
    }

    public void addContactListener(ContactListener l) {
        getContactListeners().add(l);
    }

    /**
     * Builds entries from three parallel resource arrays by index; the label array sets the count,
     * so the other two must be at least as long.
     */
    public synchronized List<MsgCategory> getMsgCategories() {
        List<MsgCategory> list = new ArrayList<MsgCategory>();
        String[] labels = MyApplication.getInstance().getResources()
                .getStringArray(R.array.app_im_msg_category_label);
        String[] values = MyApplication.getInstance().getResources()
                .getStringArray(R.array.app_im_msg_category_value);
        String[] emptys = MyApplication.getInstance().getResources()
                .getStringArray(R.array.app_im_msg_category_empty_desc);
        for (int i = 0; i < labels.length; i++) {
            MsgCategory data = new MsgCategory();
            data.label = labels[i];
            data.value = values[i];
            data.emptyDesc = emptys[i];
            list.add(data);
        }

        return list;
    }

    public void addMessageListener(MessageListener l) {
        getMessageListeners().add(l);
    }

    /**
     * Queues only when sound text is enabled, the reading thread exists and the message is a
     * speakable TtsMessage.
     */
    public void addSoundText(BaseMessage msg) {
        if (AppSettings.enableSoundText) {
            if (soundTextPlayer != null) {
                Log.debug("addSoundText2Play.1");
                if (msg instanceof TtsMessage) {
                    Log.debug("addSoundText2Play.2");
                    TtsMessage ttsMsg = (TtsMessage) msg;
                    if (ttsMsg.isSpeakable()) {
                        Log.debug("addSoundText2Play.3");
                        soundTextPlayer.enqueue(msg);
                    }
                }
            }
        }
    }

    /**
     * Same as notifyDataChanged, but callable from outside.
     */
    public void notifyChanged() {
        notifyDataChanged();
    }

    /**
     * 更新线程的消息内容
     */
    public void updateMessageContent2(String threadId, SIXmppMessage msg) {
        // Writes only to the store; the in-memory copy in the conversation keeps its old text.
        IMDataDB.getInstance().updateMessageContent(threadId, msg.id, msg.textContent);
    }

    /**
     * 不会触发UI变化，只是更新会话中的数据
     *
     * @param key
     * @param text
     */
    public void updateThreadText(String key, String text) {
        // A missing conversation is skipped, and any error is logged.
        try {
            ImData imData = ImData.getInstance();
            ChatConversation data = imData.getThreads().get(key);
            if (data != null) {
                data.setText(text);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * True only when a global do-not-disturb entry exists and the current time lies in its period.
     */
    public boolean isNoDisturbNow() {
        ChatNodisturb noDisturb = getInstance().getGlobalNoDisturb();
        if (noDisturb != null && TimePeriodUtils.isNowInPeriod(noDisturb.startTime, noDisturb.endTime)) {
            return true;
        }

        return false;
    }

    /**
     * 替换内存中的消息，会话不存在时添加该消息
     *
     * @param threadId 会话id
     * @param msg      消息
     */
    public synchronized void replaceMessage(String threadId, SIXmppMessage msg) {
        // Null arguments are ignored. With no conversation the message is added like a new one,
        // which creates it and notifies; otherwise the first in-memory message with the same id is
        // replaced silently, and when nothing matches the list is left unchanged.
        if (threadId == null || msg == null)
            return;

        if (!threads.containsKey(threadId)) {
            addMessage(threadId, msg);
            return;
        }

        List<SIXmppMessage> thrMsgs = threads.get(threadId).getMessages();
        //刷新内存
        for (int i = 0; i < thrMsgs.size(); i++) {
            SIXmppMessage msg1 = thrMsgs.get(i);
            String id = msg1.id;
            if (id != null && id.equals(msg.id)) {
                thrMsgs.set(i, msg);
                return;
            }
        }

    }

    /**
     * Adds the conversation and notifies listeners; putThread lists the cases that are refused.
     */
    public void addThread(String threadId, ChatConversation data) {
        putThread(threadId, data, true);
    }

    /**
     * 根据会话ID和类型查询是否免打扰
     *
     * @param channelId 会话ID或群ID
     * @param type
     * @return
     */
    public boolean isNoDisturb(String channelId, SIXmppThreadInfo.Type type) {
        // The key is built the same way as in setChatNodisturb2, so both the id and the type must
        // match.
        String key = ChatNodisturb.genKey4Map(channelId, type);
        return nodisturbChats.containsKey(key);
    }

    /**
     * 更新消息的缩略图路径
     */
    public synchronized void updateThumbnailPath(String threadId, String localThumbnail, String msgid) {
        historyManager.updateMessageThumbnailPath(threadId, localThumbnail, msgid);
    }

    public void putThread(String threadId, ChatConversation data, boolean needRefresh) {
        // Refuses a null or empty id, null data, an id already present (the existing conversation
        // is kept, not replaced), and the user's own username or device app key.
        if (threadId == null || threadId.equals("") || data == null) {
            Log.debug("addThreadData is empty " + threadId + ";" + data);
            return;
        }
        if (threads.containsKey(threadId)) {
            Log.debug("addThreadData mDatas containsKey " + threadId);
            return;
        }
        if (TextUtils.equals(threadId, UserSession.getInstance().getUsername())
                || TextUtils.equals(threadId, MessageUtils.buildDeviceAppKey(MyApplication.getInstance()))) {
            Log.debug("addThreadData is me " + threadId);
            return;
        }

        Log.debug("addThreadData " + threadId);

        threads.put(threadId, data);
        if (needRefresh) {
            notifyThreadChanged(threadId);
        }
    }

    /**
     * 根据会话ID和会话类型查询是否免打扰
     *
     * @param key  会话ID或群ID
     * @param type
     * @return
     */
    public boolean isNoDisturbThread(String key, ChatType type) {
        // Every type other than GROUP, BATCH included, is checked as P2P.
        SIXmppThreadInfo.Type chatType = (type == ChatType.GROUP ? SIXmppThreadInfo.Type.GROUP
                : SIXmppThreadInfo.Type.P2P);
        return isNoDisturb(key, chatType);
    }

    /**
     * 更新会话的AT状态
     *
     * @param threadId
     * @param status
     */
    public synchronized void updateAtStatus(String threadId, int status) {
        // Null ids and negative statuses are ignored; only the stored status changes and a
        // notification follows, while the in-memory atFlag is left as it is.
        if (threadId == null || status < 0)
            return;

        historyManager.updateAtStatus(threadId, status);
        notifyThreadChanged(threadId);
    }

    /**
     * 查询会话是否置顶
     *
     * @param relChatId 会话ID或群ID
     * @return
     */
    public boolean isTop(String relChatId) {
        return topChats.containsKey(relChatId);
    }

    /**
     * 会话类型为type2C时改为type2P
     *
     * @param threadId
     * @param type2C
     * @param type2P
     */
    public synchronized void setThreadType(String threadId, ChatType type2C, ChatType type2P) {
        // Changes the type only when it currently equals type2C; joinNewGroup uses this to turn a
        // P2P conversation into a group one.
        if (threads == null)
            return;

        if (TextUtils.isEmpty(threadId)) {
            return;
        }
        ChatConversation data = threads.get(threadId);
        if (data != null) {
            if (type2C == data.getChatType()) {
                data.setChatType(type2P);
                notifyThreadChanged(threadId);
            }
        }
    }

    /**
     * Tears the singleton down: conversations, groups, the send queue, the reading thread and
     * audio are released, and the listeners are removed, the connection ones only while the core
     * is initialized. Clearing instance makes the next getInstance build a new object; the
     * settings and contacts maps go with the dropped one.
     */
    public synchronized void clearAll() {
        if (threads != null) {
            threads.clear();
        }
        if (groups != null) {
            groups.clear();
        }
        if (threadCache != null) {
            threadCache.release();
        }
        if (soundTextPlayer != null) {
            soundTextPlayer.shutdown();
        }

        if (IMAudioPlayer.hasInstance()) {
            IMAudioPlayer.releaseAll();
        }
        if (ImCoreManager.isInitialized()) {
            ImCoreManager.getInstance().getConnection().removeReceivedMessageListener(receiveListener);
            ImCoreManager.getInstance().getConnection().removeSendMessageListener(sendListener);
            ImCoreManager.getInstance().getConnection().removeIntercomManageListener(this.intercomListener);
            ImCoreManager.getInstance().getGroupChatManager().removeGroupManagerListener(this.groupManagerListener);
            ListenerManager.getInstance().removeLuckyPacketListener(luckyPacketListener);
        }
        MyApplication.getInstance().unregisterListener("LISTENER_SYNC_ENTER_CONTACTS",
                enterContactsListener);
        ConferenceManager.removeConfLiveListener(confListener);
        imController.onDestroy();
        CloudProductSync.stop();
        instance = null;
    }

    /**
     * 只能判断本地有没有，不一定准确
     *
     * @param groupId
     * @return 判断该群id群组是否存在
     */
    public boolean isGroupExists(String groupId) {
        // Checks the history store, not the groups cache.
        SIXmppGroupInfo g = historyManager.getGroupById(groupId);
        if (g != null && !TextUtils.isEmpty(g.groupid)) {
            return true;
        }
        return false;
    }


    /**
     * 只能判断本地有没有，不一定准确
     *
     * @param groupId 群id
     * @param userId  用户账号
     * @return 判断该成员是否在该群中
     */
    public boolean isGroupMember(String groupId, String userId) {
        boolean result = false;
        // Scans every member from the store; an empty group id or user id gives false.
        SIXmppGroupInfo g = historyManager.getGroupById(groupId);
        if (g != null && !TextUtils.isEmpty(g.groupid) && !TextUtils.isEmpty(userId)) {
            ArrayList<String> allM = g.getAllMembers();
            if (allM != null) {
                for (int i = 0; i < allM.size(); i++) {
                    if (userId.equals(allM.get(i))) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 判断群会话是否免打扰
     *
     * @param name
     * @return
     */
    public boolean isGroupNoDisturb(String name) {
        return isNoDisturb(name, SIXmppThreadInfo.Type.GROUP);
    }

    /**
     * 处理广播推送中的TLV指令，返回提示文字
     */
    public String dealTlvMessages(ResponseMessage response) throws Exception {
        // Handles each TLV bean in order. Tag "2222" fetches logs for "7001", uploads logs for
        // "7002", and saves any other value as a notice id with the broadcast content. Other tags
        // run a BusiDealService step and set the tip text, so the last tag that sets it wins: for
        // tags 1009 then 1003 the tip ends empty and no notification appears.
        List<TlvBean> list = response.list;
        BusiDealService service = new BusiDealService(MyApplication.getInstance());
        Iterator<TlvBean> iterator = list.iterator();
        String tipText = "";
        while (iterator.hasNext()) {
            TlvBean bean = iterator.next();
            String tag = bean.tag;
            if ("2222".equals(tag)) {
                if ("7001".equals(bean.value)) {
                    new LogDealService(MyApplication.getInstance()).getLogFetchRecord();
                } else if ("7002".equals(bean.value)) {
                    Log.info(AppSettings.ONLOC_LOG_TAG,
                            "\u4e0a\u4f20\u6613\u4f4d\u72b6\u6001\u65e5\u5fd7\u63d0\u9192\u63a5\u6536");
                    AnalyticsAgent.uploadLogs(MyApplication.getInstance(), LogSource.ONLOC,
                            new UploadCallback() {
                                @Override
                                public void afterUpload(int status, List<String> files) {
                                    Log.info(AppSettings.ONLOC_LOG_TAG,
                                            "\u6613\u4fe1\u65e5\u5fd7\u6846\u67b6\u4e0a\u4f20\u65e5\u5fd7\uff0c\u8fd4\u56de\u72b6\u6001\uff1a"
                                                    + status + ";\u4e0a\u4f20\u65e5\u5fd7\u5217\u8868\uff1a" + files);
                                }
                            });
                } else {
                    // The value is kept in noticeId and saved with the broadcastContent set by
                    // handleAppNotice.
                    noticeId = bean.value;
                    getNoticeController().saveNotice(bean.value, broadcastContent);
                }
            }
            // This chain is separate from the "2222" check above, so a "2222" bean passes through
            // it without matching.
            if ("1001".equals(tag)) {
                NetInterfaceStatusDataStruct struct = service.dealLocRule();
                // Steps that return a status struct count as successful only with status "1"; the
                // tip text then reports either the new data or the failure.
                tipText = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                        ? MyApplication.getInstance().getString(R.string.rec_new_loc_rule)
                        : MyApplication.getInstance().getString(R.string.loc_rule_rec_fail);
            } else if ("1002".equals(tag)) {
                tipText = MyApplication.getInstance().getString(R.string.cancel_loc_by_admin);
                service.dealLocCancel();
            } else if ("1003".equals(tag)) {
                service.dealLocImmediate();
                tipText = "";
            } else if ("1004".equals(tag)) {
                tipText = service.dealCustTemplate()
                        ? MyApplication.getInstance().getString(R.string.rec_new_customer_template)
                        : MyApplication.getInstance().getString(R.string.customer_template_rec_fail);
            } else if ("1025".equals(tag)) {
                NetInterfaceStatusDataStruct struct = service.dealInfoCollTemplate();
                tipText = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                        ? MyApplication.getInstance().getString(R.string.rec_new_info_coll_template)
                        : MyApplication.getInstance().getString(R.string.info_coll_template_rec_fail);
                PreferencesMan.getInstance(MyApplication.getInstance()).addInfoCollectRemindNum();
            } else if ("1005".equals(tag)) {
                NetInterfaceStatusDataStruct struct = service.dealCustomerInfoValidate();
                tipText = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                        ? MyApplication.getInstance().getString(R.string.rec_customer_verified_info)
                        : MyApplication.getInstance().getString(R.string.customer_verify_info_rec_fail);
                PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
            } else if ("1010".equals(tag)) {
                // Tag 1010 runs the same validation step as 1005 and differs only in its tip text.
                NetInterfaceStatusDataStruct struct = service.dealCustomerInfoValidate();
                tipText = struct != null && "1".equalsIgnoreCase(struct.getStatus())
                        ? MyApplication.getInstance().getString(R.string.rec_new_customer_info_changed)
                        : MyApplication.getInstance().getString(R.string.customer_info_change_rec_fail);
                PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
            } else if ("1007".equals(tag)) {
                tipText = MyApplication.getInstance().getString(R.string.have_new_task_info);
                PreferencesMan.getInstance(MyApplication.getInstance()).addTaskRemindNum();
            } else if ("1008".equals(tag)) {
                tipText = MyApplication.getInstance().getString(R.string.task_completed);
            } else if ("1012".equals(tag)) {
                PreferencesMan.getInstance(MyApplication.getInstance()).addActiveRemindNum();
                tipText = MyApplication.getInstance().getString(R.string.rec_new_customer_visite_verity_info);
            } else if ("1009".equals(tag)) {
                tipText = MyApplication.getInstance().getString(R.string.have_new_announce_info);
                PreferencesMan.getInstance(MyApplication.getInstance()).addNoticeRemindNum();
                service.dealNoticeGet();
            } else if ("1011".equals(tag)) {
                service.dealMobileLogPost();
            } else if ("1013".equals(tag)) {
                tipText = MyApplication.getInstance().getString(R.string.rec_feedback_info_changed);
            } else if ("1024".equals(tag)) {
                tipText = service.dealNewAttendance()
                        ? MyApplication.getInstance().getString(R.string.rec_new_attendance_rule)
                        : MyApplication.getInstance().getString(R.string.attendance_rule_rec_fail);
                PreferencesMan.getInstance(MyApplication.getInstance()).addAttendanceRemindNum();
            } else if ("1023".equals(tag)) {
                service.uploadMobileStatus();
            } else if ("1026".equals(tag)) {
                tipText = service.dealproductGroupGet()
                        ? MyApplication.getInstance().getString(R.string.rec_new_products_catalog)
                        : MyApplication.getInstance().getString(R.string.product_catalog_rec_fail);
            } else if ("1027".equals(tag)) {
                tipText = service.dealProductDirectorTemplate()
                        ? MyApplication.getInstance().getString(R.string.rec_new_products_template)
                        : MyApplication.getInstance().getString(R.string.products_template);
            } else if ("1028".equals(tag)) {
                tipText = MyApplication.getInstance().getString(R.string.rec_new_attendance_rule);
            }
        }
        String noticeTitle = !TextUtils.isEmpty(noticeId) ? getNoticeController().getNoticeTitle(noticeId) : "";
        // A notification is raised only for a non-empty tip; its second line and notice id come
        // from the fields set by the last handleAppNotice.
        if (!TextUtils.isEmpty(tipText)) {
            MsgNotifier.getInstance().showNotice(tipText, broadcastText, noticeTitle, noticeId, null);
        }
        return tipText;
    }

    public boolean isGroupThread(String userId) {
        // Answered from memory only; an id with no conversation counts as not a group.
        ChatConversation data = threads.get(userId);
        if (data != null) {
            if (data.getChatType() == ChatType.GROUP) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clearThreadList() {
        // Drops every conversation from memory and the stored thread list while keeping stored
        // messages; listeners are notified twice, as notifyChanged also calls notifyDataChanged.
        threads.clear();
        historyManager.deleteAllThreadsExceptMsgs();
        notifyChanged();
        notifyDataChanged();
    }

    public boolean checkThreadFlag(String threadId, String flag) {
        // Any error while reading the flag is logged and gives false.
        ChatConversation data;
        try {
            ImData imData = ImData.getInstance();
            data = imData.getThreads().get(threadId);
            if (data != null) {
                return data.hasFlag(flag);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * 删除指定时间前的消息和会话
     *
     * @param msgTime
     */
    public void deleteThreadsByTime(String msgTime) {
        // The store deletes the old messages and returns the thread ids it removed; those leave
        // memory, and queued sends older than the time are removed too.
        ArrayList<String> threadIds = historyManager.deleteAllThreadsMessageByTime(msgTime);
        for (int i = 0; i < threadIds.size(); i++) {
            threads.remove(threadIds.get(i));
        }

        //根据时间删除未发送成功的消息
        if (threadCache != null) {
            threadCache.removeByTime(msgTime);
        }
        notifyChanged();
    }

    /**
     * 删除指定消息
     *
     * @param threadId  会话id
     * @param messageId 消息id
     */
    public void deleteMessage(String threadId, String messageId) {
        // Deletes from the store only; the in-memory list is not changed, and listeners get the
        // thread id.
        historyManager.deleteMessageById(threadId, messageId);
        notifyThreadChanged(threadId);
    }

    /**
     * 判断单聊会话是否免打扰
     *
     * @param key
     * @return
     */
    public boolean isP2pNoDisturb(String key) {
        return isNoDisturb(key, SIXmppThreadInfo.Type.P2P);
    }

    /**
     * Empties one conversation but keeps it in the list: store, memory list and queue are cleared,
     * then the thread listeners are told, where one that throws stops the rest, and a full refresh
     * follows.
     */
    public synchronized void clearThreadMessages(String threadId) {
        if (threadId == null)
            return;

        if (!threads.containsKey(threadId)) {
            return;
        }
        historyManager.deleteAllMessageByUsername(threadId);
        threads.get(threadId).getMessages().clear();
        //清除还在队列里面的会话
        if (threadCache != null) {
            threadCache.removeMessages(threadId);
        }
        notifyThreadChanged(threadId);

        try {
            if (threadListeners != null && threadListeners.size() > 0) {
                for (ThreadListener l : threadListeners) {
                    l.onThreadCleared(threadId);
                }
            }
        } catch (Exception e) {
        }

        notifyChanged();
    }

    public void markUnread(String threadId) {
        ChatConversation data = getThreads().get(threadId);
        // Sets the latest message's new flag to "1" and stores it as unread; the thread type is
        // taken by ordinal from ChatType, so both enums must keep the same order. The notification
        // is raised again and an open chat screen reloads.
        data.getLatestMessage().newMsgFlag = "1";
        IMDataDB.getInstance().updateMessageStatusUnReaded(data.getSessionId(), data.getLatestMessage(),
                SIXmppThreadInfo.Type.values()[data.getChatType().ordinal()]);
        MsgNotifier.getInstance().notifyNewMessage(threadId,
                data.getLatestMessage(), isGroupThread(threadId));
        /** 聊天界面 */
        Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
        AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);
    }

    /**
     * 删除指定消息，并刷新界面
     *
     * @param threadId  会话id
     * @param messageId 消息id
     */
    public synchronized void deleteMessageAndRefresh(String threadId, String messageId) {
        // After the delete, the in-memory list is cut down to the new latest message from the
        // store, or left empty if none remains; queued copies of the deleted id are removed and
        // listeners are told.
        if (threadId == null)
            return;

        if (!threads.containsKey(threadId)) {
            return;
        }

        historyManager.deleteMessageById(threadId, messageId);

        threads.get(threadId).getMessages().clear();
        SIXmppMessage lastMsg = getLatestMessage(threadId);
        if (lastMsg != null) {
            threads.get(threadId).getMessages().add(lastMsg);
        }
        //清除还在队列里面的消息
        if (threadCache != null) {
            threadCache.removeMessages(messageId);
        }
        notifyThreadChanged(threadId);

        try {
            if (threadListeners != null && threadListeners.size() > 0) {
                for (ThreadListener l : threadListeners) {
                    l.onMessageDeleted(threadId, messageId);
                }
            }
        } catch (Exception e) {
        }

        notifyChanged();
    }

    /**
     * 删除会话
     *
     * @param threadId 会话id
     */
    public synchronized void deleteThread(String threadId) {
        // Removes the conversation from memory and the store along with its queued sends; an
        // unknown or null id does nothing.
        Log.debug("deleteThreadData " + threadId);
        if (threadId == null) {
            return;
        }
        if (!threads.containsKey(threadId)) {
            return;
        }
        threads.remove(threadId);
        historyManager.deleteAllMessageByUsername(threadId);
        //清除还在队列里面的会话
        if (threadCache != null) {
            threadCache.removeThread(threadId);
        }
        notifyChanged();
    }

    /**
     * 清空所有消息，置空列表
     */
    public synchronized void clearAllMessages() {
        // Clears every conversation, all stored messages and the whole send queue.
        threads.clear();
        historyManager.deleteAllMessage();
        if (threadCache != null) {
            threadCache.removeAll();
        }
        notifyChanged();
        notifyDataChanged();
    }

    public void notifyThreadChanged(String threadId) {
        // Passes the thread id; each listener runs from a copy, and a failure is logged so the
        // others still run.
        ArrayList<DataListener> temp = new ArrayList<>();
        if (dataListeners != null && dataListeners.size() > 0) {
            temp.addAll(dataListeners);
            for (DataListener l : temp) {
                Log.debug("notifyDataChanged:" + l);
                if (l != null) {
                    try {
                        l.onDataChanged(threadId);
                    } catch (Exception e) {
                        Log.warn(e);
                    }
                }
            }
        }
    }

    /**
     * 获取全局会话免打扰
     *
     * @return ChatNodisturb
     */
    public ChatNodisturb getGlobalNoDisturb() {
        // The global entry uses an empty id with type ALL; returns null when none is set.
        String key = ChatNodisturb.genKey4Map("",
                SIXmppThreadInfo.Type.ALL);

        return nodisturbChats.get(key);
    }

    public void dispatchRecvMessage(String username, SIXmppMessage msg) {
        // Handlers run from a copy; a throwing one is logged and the rest still run.
        List<MessageHandler> tempList = new ArrayList<>();
        tempList.addAll(getMessageHandlers());
        for (MessageHandler l : tempList) {
            try {
                l.handle(username, msg);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    public void validateDevice(String devid) {
        if (devid.startsWith("3_android")) {
            String[] s = devid.split("_");
            if (s.length == 4) {
                if (s[2].equals(DeviceUtils.getDeviceId().substring(
                        DeviceUtils.getDeviceId().length() - 6))
                        && s[3].equals(IMConfig.getInstance().APPKEY)) {
                    return;
                }
            } else {
                if (s[2].equals(DeviceUtils.getDeviceId().substring(
                        DeviceUtils.getDeviceId().length() - 6))) {
                    return;
                }
            }
        }
    }

    public ArrayList<SIXmppThreadInfo> getGroupThreads() {
        // Reads the stored threads with getUsernames(0, -1) and keeps the GROUP ones; the local
        // list hides the groups field inside this method.
        ArrayList<SIXmppThreadInfo> usernames = historyManager.getUsernames(0, -1);
        ArrayList<SIXmppThreadInfo> groups = new ArrayList<SIXmppThreadInfo>();
        if (usernames != null && usernames.size() > 0) {
            for (int i = 0; i < usernames.size(); i++) {
                if (usernames.get(i).type == SIXmppThreadInfo.Type.GROUP) {
                    groups.add(usernames.get(i));
                }
            }
        }

        return groups;
    }

    public void notifyContactsChanged(Map<String, RoomTypeInfo> contacts) {
        // Each listener gets the same map object; a failure in one is logged.
        List<ContactListener> temp = new ArrayList<>();
        temp.addAll(getContactListeners());
        for (ContactListener l : temp) {
            try {
                l.onContactsChanged(contacts);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    public ArrayList<SIXmppGroupInfo> getAllGroups() {
        return historyManager.getAllGroupInfos();
    }

    public void dispatchSingleMessage(SIXmppMessage msg) {
        // Message listeners run from a copy, and each failure is logged.
        List<MessageListener> tempList = new ArrayList<>();
        tempList.addAll(getMessageListeners());
        for (MessageListener l : tempList) {
            try {
                l.onMessage(msg);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    public synchronized void updateRecvTime(String conference, long interval) {
        // Keeps the highest time per thread: with 500 stored, 400 is ignored and 600 replaces it.
        // Synchronized so the check and the put cannot interleave with another update.
        if (lastRecvTimes.containsKey(conference)) {
            if (interval > lastRecvTimes.get(conference)) {
                lastRecvTimes.put(conference, interval);
            }
        } else {
            lastRecvTimes.put(conference, interval);
        }
    }

    public ContactController getImController() {
        // Rebuilds the controller under lock if the field is null.
        if (imController == null) {
            synchronized (lock) {
                if (imController == null) {
                    imController = ContactController.getInstance(MyApplication.getInstance());
                }
            }
        }
        return imController;
    }

    public synchronized void updateSendTime(String conference, long interval) {
        // Same rule as updateRecvTime, for the send side.
        if (lastSendTimes.containsKey(conference)) {
            if (interval > lastSendTimes.get(conference)) {
                lastSendTimes.put(conference, interval);
            }
        } else {
            lastSendTimes.put(conference, interval);
        }
    }

    public ArrayList<SIXmppGroupInfo> getContactGroups() {
        return historyManager.getContactGroup();
    }

    public synchronized void updateSendStatus(String packetId, SendStatus status) {
        // Keeps the highest status by enum ordinal for each packet id: a larger ordinal replaces
        // the stored status, a smaller or equal one is ignored, and the log line records which
        // case happened.
        StringBuffer logStr = new StringBuffer();
        logStr.append("packetId[" + packetId + "] 原始消息未处理，先收到状态消息sendStatus[" + status + "]，");
        if (messageStatuses.containsKey(packetId)) {
            SendStatus ls = messageStatuses.get(packetId);
            logStr.append("内存中存在状态[" + ls + "]");
            if (status.ordinal() > ls.ordinal()) {
                logStr.append("较老，已替换");
                messageStatuses.put(packetId, status);
            } else {
                logStr.append("无需替换");
            }
        } else {
            logStr.append("内存中不存在，已放入");
            messageStatuses.put(packetId, status);
        }
        Log.debug(logStr.toString());
    }

    public String getPrinterText(SIXmppMessage msg) {
        // Only type 213 AI messages can give text. The chunk index comes from showIdx, and the
        // display content is returned for a non-stream message, or for an unfinished one when the
        // printer animation is on; every other case and any parse error return the empty string.
        if (msg == null) {
            return "";
        }
        try {
            if (ContentType.Type_213 == msg.contentType) {
                AiTextMessage aiMessage = (AiTextMessage) MessageParser.parse(msg);
                aiMessage.chunkIndex = msg.showIdx;
                // 非流式消息，或要求动画且未完成时直接展示
                if (!aiMessage.isStream() || msg.showPrinterAnim && !aiMessage.isFinished()) {
                    return aiMessage.getDisplayContent();
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return "";
    }

    public void fetchSmsTemplate() {
        // Refetches at most once per 24 hours (86,400,000 ms), or whenever no time is stored. The
        // time is saved only after a successful fetch, so a failed one is retried on the next
        // call. Example: a last fetch 23 hours ago is skipped, one 25 hours ago fetches again.
        long lastTime = MyApplication.getInstance().settings.getSmsInviteTemplateTime();
        if (lastTime <= 0 || System.currentTimeMillis() - lastTime >= 24 * 60 * 60 * 1000) {
            ApiResult result = new SmsNetHelper(MyApplication.getInstance()).querySmsTemplate(
                    MyApplication.getInstance().settings.getAccount(), 1);

            if (result != null && result.isSuccess() && result.getData() instanceof SMSTemplateData) {
                SMSTemplateData data = (SMSTemplateData) result.getData();
                String shareContent = data.text + " " + data.href;
                MyApplication.getInstance().settings.setSmsInviteTemplate(shareContent);
                MyApplication.getInstance().settings.setSmsInviteTemplateTime(System.currentTimeMillis());
            }
        }
    }

    public Map<String, ChatConversation> getThreads() {
        // Returns the live map, not a copy.
        return threads;
    }

    public ArrayList<SIXmppMessage> getImageMessages(String threadId) {
        return historyManager.queryAllImageMsgOfThread(threadId);
    }

    public ArrayList<SIXmppMessage> getAllMessages(String threadId) {
        // Passes 100000 as the row limit.
        return IMDataDB.getInstance().queryAllMessageOfThread(threadId, 100000);
    }

    public ExtendedGroupInfo getGroup(String groupId) {
        // On a cache miss, a stored group with a non-empty id is copied into a new
        // ExtendedGroupInfo that shares its member and owner lists, then cached; a group missing
        // from the store returns null and is looked up again on the next call.
        ExtendedGroupInfo gg = groups.get(groupId);
        if (gg == null) {
            SIXmppGroupInfo data = historyManager.getGroupById(groupId);
            if (data != null && !TextUtils.isEmpty(data.groupid)) {
                gg = new ExtendedGroupInfo();
                gg.groupid = data.groupid;
                gg.members = data.members;
                gg.membersO = data.membersO;
                gg.name = data.name;
                gg.owners = data.owners;
                gg.ownersO = data.ownersO;
                gg.save = data.save;
                gg.thdappid = data.thdappid;
                gg.thdroomid = data.thdroomid;
                gg.roomtype = data.roomtype;
                gg.enterCode = data.enterCode;
                gg.biztype = data.biztype;
                gg.bizcode = data.bizcode;

                groups.put(groupId, gg);
            }
        }

        return gg;
    }

    public int getTotalMsgCount() {
        // Sums the stored message count of each in-memory conversation; on an error the sum
        // reached so far is returned.
        int count = 0;

        try {
            List<ChatConversation> allThreads = new ArrayList<ChatConversation>();
            allThreads.addAll(getThreads().values());
            for (ChatConversation thread : allThreads) {
                count += historyManager.getMsgCount(thread.getSessionId());
            }
        } catch (Throwable e) {
            Log.error(e);
        }

        return count;
    }

    public ArrayList<SIXmppMessage> getUnreadLuckyPackets(String threadId) {
        return historyManager.queryAllUnreadLuckyPacketMsgOfThread(threadId);
    }

    /**
     * 同步最新的会话免打扰设置
     */
    public synchronized void refreshNoDisturb() {
        // Queries the server, then compares the saved settings with memory by key. A new or
        // removed key counts as a change, and for a key in both only the global entry is compared,
        // by start and end time. On any change the map is replaced and listeners told, and the
        // global listeners are told only when the global key was involved; a new P2P entry, for
        // example, refreshes the list alone.
        if (!AppSettings.enableChatNodisturb) {
            return;
        }

        //查询会话免打扰
        ChatSettingManager.getInstance().queryChatNodisturb(UserSession.getInstance().getUsername(), "");
        boolean isChanged = false;
        boolean isAllChanged = false;

        //先查询最新的
        Map<String, ChatNodisturb> nodisturbChatsLatest = ChatSettingManager.getInstance()
                .findChatNodisturb();

        String allUserKey = ChatNodisturb.genKey4Map(
                "all", SIXmppThreadInfo.Type.ALL);

        //获取到的数据与内存中的数据比较，看看是否有变化
        for (Iterator iter = nodisturbChatsLatest.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            if (nodisturbChats.containsKey(key)) {
                if (allUserKey.equalsIgnoreCase(key)) {
                    ChatNodisturb old = nodisturbChats.get(key);
                    ChatNodisturb latest = nodisturbChatsLatest.get(key);
                    if (!TextUtils.equals(old.startTime, latest.startTime)
                            || !TextUtils.equals(old.endTime, latest.endTime)) {
                        isChanged = true;
                        isAllChanged = true;
                        break;
                    }
                }
            } else {
                isChanged = true;
                if (allUserKey.equalsIgnoreCase(key)) {
                    isAllChanged = true;
                }
                break;
            }
        }

        //内存中的数据与获取到的数据比较，看看是否有变化
        if (!isChanged) {
            for (Iterator iter = nodisturbChats.keySet().iterator();
                 iter.hasNext(); ) {
                String key = (String) iter.next();
                if (nodisturbChatsLatest.containsKey(key)) {
                    continue;
                }
                isChanged = true;
                if (allUserKey.equalsIgnoreCase(key)) {
                    isAllChanged = true;
                }
                break;
            }
        }

        if (isChanged) {
            nodisturbChats.clear();
            nodisturbChats.putAll(nodisturbChatsLatest);
            notifyDataChanged();
            if (isAllChanged) {
                notifyDisturbAll();
            }
        }
    }

    public SIXmppMessage getLatestMessage(String threadId) {
        // Read from the history store, not from memory.
        return historyManager.getLatestMsgById(threadId);
    }

    /**
     * 同步最新的会话置顶设置
     */
    public synchronized void refreshChatTop() {
        // Like refreshNoDisturb, but only the key sets are compared, so a changed value under an
        // unchanged key does not refresh memory.
        if (!AppSettings.enableChatTop) {
            return;
        }

        String username = UserSession.getInstance().getUsername();
        //查询会话置顶
        ChatSettingManager.getInstance().queryChatTop(username);
        boolean isChanged = false;

        //先查询最新的
        Map<String, ChatTop> topChatsLatest = ChatSettingManager.getInstance()
                .findChatTop();

        //获取到的数据与内存中的数据比较，看看是否有变化
        for (Iterator iter = topChatsLatest.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            if (!topChats.containsKey(key)) {
                isChanged = true;
                break;
            }
        }

        //内存中的数据与获取到的数据比较，看看是否有变化
        if (!isChanged) {
            for (Iterator iter = topChats.keySet().iterator(); iter.hasNext(); ) {
                String key = (String) iter.next();
                if (topChatsLatest.containsKey(key)) {
                    continue;
                }
                isChanged = true;
                break;
            }
        }

        if (isChanged) {
            topChats.clear();
            topChats.putAll(topChatsLatest);
            notifyDataChanged();
        }
    }

    public SIXmppMessage getMessage(String threadId, String messageId) {
        return historyManager.getMessageById(threadId, messageId);
    }

    /**
     * 主动检测最新的登录设备.
     */
    public void checkLoginDevice() {
        // Fetches the latest login device synchronously and runs the result through
        // handleLoginNotice, which does not read the appId entry.
        if (AppSettings.disableLoginDeviceCheck) {
            return;
        }

        //主动检测最新的登录设备
        ApiResult result = new LoginNetHelper(
                MyApplication.getInstance()).queryLoginDevice();

        if (result != null && result.isSuccess() && result.getData() instanceof LoginDevInfo) {
            LoginDevInfo dev = (LoginDevInfo) result.getData();
            HashMap<String, String> map = new HashMap<>();
            map.put("username", dev.username);
            map.put("res", dev.res);
            map.put("devUUID", dev.devUUID);
            map.put("devGID", dev.devGID);
            map.put("appId", dev.appId);
            map.put("optime", dev.optime);

            handleLoginNotice(map);
        }
    }

    public ArrayList<SIXmppMessage> getMessagesByLimit(String threadId, int page, int offset, String latestMsgId) {
        return historyManager.getMsgByLimit(threadId, page, offset, latestMsgId);
    }

    /**
     * 查询指定会话的消息数
     *
     * @param threadId 会话id
     * @return
     */
    public int getMessageCount(String threadId) {
        return historyManager.getMsgCount(threadId);
    }

    public synchronized void setContacts(List<RoomTypeInfo> roomList) {
        // Replaces every contact and passes the live map to the contact listeners.
        contacts.clear();
        for (RoomTypeInfo room : roomList) {
            contacts.put(room.id, room);
        }
        notifyContactsChanged(contacts);
    }

    public List<DataListener> getDataListeners() {
        // Creates the copy-on-write list on the first call, so callers always get a list they can
        // add to.
        if (dataListeners == null) {
            dataListeners = new CopyOnWriteArrayList<DataListener>();
        }
        return dataListeners;
    }

    /**
     * 将本地列表中没有且数据库中存在的会话读到本地
     */
    public synchronized void reloadThreads() {
        //填充会话列表
        ArrayList<SIXmppThreadInfo> threadlist = IMDataDB.getInstance()
                .queryAllThreads();
        if (threadlist == null) {
            return;
        }
        for (SIXmppThreadInfo t : threadlist) {
            if (TextUtils.equals(t.username, UserSession.getInstance().getUsername())) {
                continue;
            }

            ChatType type = t.type == SIXmppThreadInfo.Type.P2P
                    ? ChatType.P2P : (t.type == SIXmppThreadInfo.Type.BATCH ? ChatType.BATCH : ChatType.GROUP);

            ChatConversation data = threads.get(t.username);

            if (data == null) {
                data = new ChatConversation(t.username, t.nickname, new ArrayList<SIXmppMessage>(),
                        type);
                threads.put(t.username, data);
            } else {
                data.setDisplayName(t.nickname);
            }

            data.badgeCount.set(t.newmsgcount);
            if (t.atStatus == 1) {
                data.atFlag.set(true);
            } else {
                data.atFlag.set(false);
            }

        }

        new Thread() {
            @Override
            public void run() {
                //填充会话列表
                HashMap<String, ChatConversation> mapNew = new HashMap<String, ChatConversation>();
                mapNew.putAll(threads);
                Iterator<Map.Entry<String, ChatConversation>> it = mapNew.entrySet().iterator();
                while (it.hasNext()) {
                    ChatConversation data = it.next().getValue();
                    if (data == null) {
                        continue;
                    }
                    String threadId = data.getSessionId();
                    SIXmppMessage latestMsg = historyManager.getLatestMsgById(threadId);
                    if (latestMsg == null) {
                        continue;
                    } else if (latestMsg.status == SendStatus.STATUS_DRAFT) {
                        latestMsg.status = SendStatus.STATUS_ERROR;
                        IMDataDB.getInstance().updateMessageStatusError(threadId, latestMsg.id);
                    }
                    data.mergeMessage(latestMsg);
                }
                notifyDataChanged();
                Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
                AppUtil.sendLocalBroadcast(MyApplication.getInstance(), intent);
            }
        }.start();
    }

    public void clearGroups() {
        // Empties the cache; getGroup reloads entries from the store when asked.
        groups.clear();
    }

    public void removeMessageHandler(MessageHandler l) {
        getMessageHandlers().remove(l);
    }

    public void removeGroup(String groupId) {
        groups.remove(groupId);
    }

    public void removeDataListener(DataListener l) {
        // Creates the list if needed, so removal works before any listener was added.
        if (dataListeners == null) {
            dataListeners = new CopyOnWriteArrayList<DataListener>();
        }
        dataListeners.remove(l);
    }

    public void removeThreadListener(ThreadListener l) {
        if (threadListeners == null) {
            threadListeners = new ArrayList<>();
        }
        threadListeners.remove(l);
    }

    public ConfInfo getConfRoom(String groupId) {
        // An empty group id returns null without asking ConferenceManager.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return ConferenceManager.getInstance().getConfByGroupId(groupId);
    }

    public void removeContactListener(ContactListener l) {
        getContactListeners().remove(l);
    }

    public void removeMessageListener(MessageListener l) {
        getMessageListeners().remove(l);
    }

    public void addMessageHandler(MessageHandler l) {
        getMessageHandlers().add(l);
    }

    /**
     * 撤回消息，显示进度框，15秒后关闭
     */
    public void repealMessage(String threadId, String messageId, boolean isGroupChat) {
        ((BaseActivity) MyApplication.getInstance().activityStack.getTopActivity())
                .showProgressDialog(R.string.repeal_msg_ing, true);
        // The top activity must be a BaseActivity for the progress dialog. The dialog is hidden
        // after 15 seconds whether or not a reply came, and handleRepealSent hides it earlier once
        // the repeal is sent.
        ImCoreManager.getInstance().getConnection().repealMessage(threadId, messageId, isGroupChat);
        if (repealHandler == null) {
            repealHandler = new Handler();
        }
        repealHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) MyApplication.getInstance().activityStack.getTopActivity())
                                    .hideProgressDialog();
                        }
                    });
                }
            }
        }, 15000L);
    }

    public void saveGroup(ExtendedGroupInfo group) {
        // An incoming group with no name keeps the cached name; the new object always replaces the
        // cached one.
        if (TextUtils.isEmpty(group.getGroupName()) && groups.containsKey(group.getGroupId())) {
            ExtendedGroupInfo old = groups.get(group.getGroupId());
            if (old != null) {
                group.name = old.getGroupName();
            }
        }
        groups.put(group.getGroupId(), group);
    }

    public int getDataVersion() {
        return 2;
    }

    /**
     * Receives messages from dispatchRecvMessage, which handleAnnounce calls for group
     * announcements.
     */
    public interface MessageHandler {
        void handle(String threadid, SIXmppMessage msg);
    }

    /**
     * Receives the live contacts map from notifyContactsChanged.
     */
    public interface ContactListener {
        void onContactsChanged(Map<String, RoomTypeInfo> contacts);
    }

    /**
     * Called by dispatchSingleMessage for each registered listener.
     */
    public interface MessageListener {
        void onMessage(SIXmppMessage msg);
    }

    /**
     * Told about single-message deletes and full clears of a conversation.
     */
    public interface ThreadListener {
        void onMessageDeleted(String threadId, String msgId);

        void onThreadCleared(String threadId);
    }

    /**
     * An empty thread id means the whole list changed; otherwise only that conversation did.
     */
    public interface DataListener {
        void onDataChanged(String threadId);
    }
}

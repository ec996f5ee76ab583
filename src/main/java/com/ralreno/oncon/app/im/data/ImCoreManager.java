/*
 * Acts as the process-wide entry point to the IM layer: it owns one XMPP connection and account,
 * reacts to login status changes, and sends files, text and synthetic messages into chats. A
 * single instance is built lazily by getInstance and dropped by release, and its constructor wires
 * the connection listeners that start the post-login work. Connect and disconnect requests are
 * turned into ConnectTask objects and handed to one ConnectionRequestThread through a queue that
 * holds only the newest task. The logOut flag is shared by logout and wakeupHeartbeat, and
 * groupInitRunning keeps group initialisation from running twice at once.
 */
package com.ralreno.oncon.app.im.data;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.analytics.AnalyticsSession;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.FileInfo;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.ZipUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppConnection;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppGroupChatManager;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.UploadManager;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseMessage;
import unnamed.DataSyncManager;
import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkUtil;
import unnamed.MessageParser;
import unnamed.ImStartupHelper;
import unnamed.GroupSyncThread;
import unnamed.MessageSyncListener;
import unnamed.ResultCallback;
import unnamed.MeetingMessage;
import unnamed.Ext49Message;
import unnamed.UserSession;
import unnamed.VideoFileHelper;

public class ImCoreManager {
    private SIXmppConnection connection;
    private SIXmppAccout account;
    /**
     * Set by the first successful logout call and checked by wakeupHeartbeat; in this class it is
     * reset only when logout's cleanup throws, so after a completed logout the instance ignores
     * heartbeat wakeups until release lets getInstance build a fresh one.
     */
    private AtomicBoolean logOut = new AtomicBoolean(false);
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ImCoreManager instance;
    /**
     * Guards both singleton creation in getInstance and creation of the sync thread in
     * startSyncThread.
     */
    private static final Object LOCK = new Object();

    private static final String LOG_TAG = "ImCore";

    private GroupSyncThread syncThread;
    private ConnectionRequestThread connectionThread;

    /**
     * Shared with the ConnectionRequestThread; enqueueTask clears it before each add, so at most
     * the latest connect or disconnect request is pending.
     */
    private BlockingQueue<ConnectTask> messageQueue;

    /**
     * Public flag that lets initGroupInfos skip a call while another thread is already
     * initialising groups.
     */
    public AtomicBoolean groupInitRunning = new AtomicBoolean(false);

    /**
     * Analytics session that records the login event and is reported and finished when a status 0
     * or status 1 login change arrives.
     */
    private AnalyticsSession analytics = new AnalyticsSession("http");

    /**
     * Clears registered listeners before creating the connection, so a new instance after release
     * starts from an empty listener set; the account is prepared last so it holds the current
     * session credentials.
     */
    private ImCoreManager() {
        this.messageQueue = new LinkedBlockingDeque<>();
        ListenerManager.getInstance().clear();
        connection = new SIXmppConnection(MyApplication.getInstance().getApplicationContext());
        connection.addConnectionListener(new SIXmppConnectionListener() {
            @Override
            public void loginStatusChanged(int status, String errorInfo) {
                // Status 2 only records an analytics event; the other two branches also report and
                // finish the analytics session.
                if (2 == status) {
                    analytics.recordEvent("im_connlogin", "", "");
                } else if (1 == status) {
                    com.ralreno.analytics.AnalyticsAgent.onErrorCode(MyApplication.getInstance()
                            , AnalyticsEvent.EVENT_IM_LOGIN, errorInfo);
                    analytics.setStatus("", errorInfo);
                    com.ralreno.analytics.AnalyticsAgent.reportSession(analytics);
                    analytics.finish();
                    // On a ping failure the old connection is torn down first, so the reconnect
                    // request below replaces it; because enqueueTask keeps only the newest task,
                    // the disconnect may be superseded by the connect if the thread has not taken
                    // it yet.
                    if ("ping_failed".equals(errorInfo)) {
                        Log.print("ImCore.loginStatusChanged.FAILED " + errorInfo + " 调用XMPPConnection连接管理线程断开连接");
                        ImCoreManager.getInstance().requestDisconnect(false, false, true);
                    }
                    // Reconnects after any status 1 change, not only a ping failure, as long as
                    // the app may be used.
                    if (AppSettings.canUseApp()) {
                        Log.print("ImCore.loginStatusChanged.FAILED 调用XMPPConnection连接管理线程连接");
                        ImCoreManager.getInstance().requestConnect(true, true);
                    }
                } else if (0 == status) {
                    com.ralreno.analytics.AnalyticsAgent.onErrorCode(MyApplication.getInstance()
                            , AnalyticsEvent.EVENT_IM_LOGIN, null);
                    analytics.setStatus("", "");
                    com.ralreno.analytics.AnalyticsAgent.reportSession(analytics);
                    analytics.finish();
                    try {
                        // Notifications are cleared only when both the sync check and third-party
                        // push are enabled; any error here is logged so that runPostLoginTasks
                        // still runs.
                        if (AppSettings.needsSyncCheck()) {
                            if (ThirdIMCore.enableThridPush(MyApplication.getInstance())) {
                                NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.cancelAll();
                            }
                        }
                    } catch (Throwable ex) {
                        Log.error(ex);
                    }
                    runPostLoginTasks();
                }
            }
        });
        connection
                .addRosterHeadUpdateListener(new SIXmppRosterHeadUpdateListener() {
                    // A head version change reloads that user's avatar; the version value itself
                    // is not used.
                    public void rosterHeadUpdate(String uid, String version) {
                        HeadBitmapData data = HeadBitmapData.getInstance();
                        data.loadHeadBitmap(uid, true, null);
                    }
                });

        account = new SIXmppAccout();
        prepareAccount();
    }

    /**
     * Fills both placeholder styles in the search URL: the chat id replaces ${onconId} and {0},
     * and the type becomes "0" for a group thread and "1" for any other type, in ${type} and {1};
     * for example a group id g1 turns "...?id={0}&t={1}" into "...?id=g1&t=0".
     */
    public static void openSearchMessages(Context context, String srcId, SIXmppThreadInfo.Type type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String url = getSearchUrl().replace("${onconId}", srcId)
                .replace("{0}", srcId)
                .replace("${type}", type == SIXmppThreadInfo.Type.GROUP ? "0" : "1")
                .replace("{1}", type == SIXmppThreadInfo.Type.GROUP ? "0" : "1");
        intent.putExtra("url", url);
        intent.putExtra("title", context.getString(R.string.search_msgs));
        context.startActivity(intent);
    }

    /**
     * Reloads credentials from the user session and marks the account for authentication; it runs
     * at construction and again before every login, so a changed session is picked up.
     */
    private void prepareAccount() {
        setAccountInfo();
        account.auth = true;
    }

    /**
     * Opens the contact message screen only when genMsgBody accepts the message; the content type
     * is passed as its enum ordinal.
     */
    public static void openContactMessage(Context context, SIXmppMessage message) {
        if (OnconIMMessage.genMsgBody(message)) {
            Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
            intent.putExtra("launch", 10);
            intent.putExtra("contentType", message.contentType.ordinal());
            intent.putExtra("content", message.textContent);
            context.startActivity(intent);
        }
    }

    public static boolean hasSearchUrl() {
        return !TextUtils.isEmpty(getSearchUrl());
    }

    /**
     * Runs the post-login steps one after another on a new thread so the connection callback
     * returns at once; if a step throws, the remaining steps are skipped and the error is only
     * logged.
     */
    private void runPostLoginTasks() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataSyncManager.getInstance().startSync(false, true);
                        // 检查会话
                        ImData.getInstance().checkLoginDevice();
                        initGroupInfos();
                        // 检查免打擾
                        ImData.getInstance().refreshNoDisturb();
                        // 檢查置頂
                        ImData.getInstance().refreshChatTop();

                        ImStartupHelper.init();

                        // Starts group sync without delay; startSyncThread does nothing if a sync
                        // thread is already alive.
                        startSyncThread(0);

                        com.ralreno.oncon.application.AppUtil.stopNvService();

                        //登陆后刷新下会议列表
                        if (AppSettings.syncEnabled)
                            ConferenceManager.getInstance().refreshConfList(false);

                        ImData.getInstance().fetchSmsTemplate();
                    } catch (Throwable ex) {
                        Log.error(ex);
                    }

                }
            }).start();
        } catch (Throwable ex) {
            Log.error(ex);
        }

    }

    /**
     * Quits the upload manager and forgets the instance; the next getInstance call builds a new
     * manager with a new connection and cleared listeners.
     */
    public static synchronized void release() {
        Log.debug(LOG_TAG, "clearImCore");

        OnconIMCore.getInstance().getUploadManager().quit();

        instance = null;
    }

    /**
     * Prefers the configured "msg_export" value and falls back to the default search URL when it
     * is null or empty.
     */
    public static String getSearchUrl() {
        String url = com.ralreno.oncon.controller.ConfigController.getInstance(MyApplication.getInstance()).getValue("msg_export");
        return TextUtils.isEmpty(url) ? AppSettings.defaultSearchUrl : url;
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronising on every call, and the
     * second check inside LOCK makes sure only one thread constructs the instance.
     */
    public static ImCoreManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ImCoreManager();
                }
            }
        }

        return instance;
    }

    /**
     * Registers the push listener only for a logged-in user in the main process; the existing
     * listener list is cleared first, so repeated calls leave one listener from this method.
     */
    public static void registerThirdPushListener() {
        if (com.ralreno.oncon.application.AppUtil.isLoggedIn()) {
            if (com.ralreno.oncon.application.AppUtil.isMainProcess(MyApplication.getInstance())) {
                ThirdPushListener thirdPushListener = new ThirdPushListener() {
                    @Override
                    public void onThirdPushArrived(SIXmppMessage message) {
                        // Conditions are checked again on arrival because login state or process
                        // may differ from the time of registration.
                        if (com.ralreno.oncon.application.AppUtil.isLoggedIn()) {
                            if (com.ralreno.oncon.application.AppUtil.isMainProcess(MyApplication.getInstance())) {
                                // With the sync check enabled, a push wakes the IM connection and
                                // queues the message for a sound alert; without it the push
                                // service is started instead.
                                if (AppSettings.needsSyncCheck()) {
                                    if (AppSettings.canUseApp()) {
                                        Log.print("ImCore.onThirdPushArrived.is main process wakeup im." + (message == null ? "message is null" : "textContent:" + message.textContent));
                                        try {
                                            Log.print("ImCore.onThirdPushArrived 调用XMPPConnection连接管理线程连接");
                                            ImCoreManager.getInstance().requestConnect(false, false);
                                            BaseMessage msg = MessageParser.parse(message);
                                            ImData.getInstance().addSoundText(msg);
                                        } catch (Exception ie) {
                                            Log.error(ie);
                                        }
                                    } else {
                                        Log.print("ImCore.onThirdPushArrived.is main process cant wakeup im.");
                                    }
                                } else {
                                    Log.print("ImCore.onThirdPushArrived.is main process start push");
                                    com.ralreno.oncon.application.AppUtil.startPush();
                                }
                            } else {
                                Log.print("ImCore.onThirdPushArrived.not main process");
                            }
                        } else {
                            Log.print("ImCore.onThirdPushArrived.not login");
                        }
                    }

                    @Override
                    public void onThirdPushClicked(SIXmppMessage message) {
                        try {
                            // The target activity class is resolved by name from a string
                            // resource, so a wrong name ends in the catch block and nothing is
                            // opened.
                            Intent loadIntent = new Intent(MyApplication.getInstance(), Class.forName(MyApplication.getInstance().getString(R.string.loading_class_name)));
                            loadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (message != null) {
                                BaseMessage msg = MessageParser.parse(message);
                                // Extras depend on the parsed type: an Ext49Message is passed only
                                // when its content is non-empty, a MeetingMessage is split into
                                // its individual fields, and any other message is passed as the
                                // original message; a null message opens the loading screen with
                                // no extras.
                                if (msg instanceof Ext49Message) {
                                    Ext49Message ext49Msg = (Ext49Message) msg;
                                    if (!TextUtils.isEmpty(ext49Msg.getContent())) {
                                        loadIntent.putExtra("ext49Msg", ext49Msg);
                                    }
                                } else if (msg instanceof MeetingMessage) {
                                    MeetingMessage meetingMessage = (MeetingMessage) msg;
                                    loadIntent.putExtra("SIXmppMessageId", meetingMessage.message.id);
                                    loadIntent.putExtra("caller", meetingMessage.caller);
                                    loadIntent.putExtra("confId", meetingMessage.confId);
                                    loadIntent.putExtra("optime", meetingMessage.optime);
                                    loadIntent.putExtra("meetingId", meetingMessage.meetingId);
                                    loadIntent.putExtra("bizId", meetingMessage.bizId);
                                } else {
                                    loadIntent.putExtra("msg", message);
                                }
                            }
                            MyApplication.getInstance().startActivity(loadIntent);
                        } catch (Throwable e) {
                            Log.error(e);
                        }
                    }
                };

                ThirdIMCore.mThirdPushListeners.clear();
                ThirdIMCore.addThirdPushListener(thirdPushListener);
            }
        }
    }

    private boolean matchesMimePattern(String mimeType, String[] mimePatterns) {
        try {
            if (mimePatterns != null && mimePatterns.length > 0) {
                String[] parts = mimeType.split("/");

                for (String mimePattern : mimePatterns) {
                    String[] patternParts = mimePattern.split("/");
                    if (TextUtils.equals(patternParts[0], "*")) return true;
                    if (TextUtils.equals(patternParts[0], parts[0])) {
                        if (TextUtils.equals(patternParts[1], "*")) return true;
                        if (TextUtils.equals(patternParts[1], parts[1])) return true;
                    }
                }
            }

            return false;
        } catch (Throwable ex) {
            Log.error(ex);
        }

        return false;
    }

    /**
     * Compares only the part before "?" when the search URL has a query. Example: search URL
     * "abc/search?k=1" and url "abc/search?k=2" both reduce to "abc/search" and match, while url
     * "abc/search" without "?" does not; a search URL without "?" must equal url exactly.
     */
    public static boolean isSearchPage(String url) {
        String searchUrl = ImCoreManager.getSearchUrl();
        if (TextUtils.isEmpty(searchUrl)) {
            return false;
        }
        int searchUrl_qeustionMarkIdx = searchUrl.indexOf("?");
        if (searchUrl_qeustionMarkIdx < 0) {
            return TextUtils.equals(searchUrl, url);
        } else {
            searchUrl = searchUrl.substring(0, searchUrl_qeustionMarkIdx);
            int url_qeustionMarkIdx = url.indexOf("?");
            if (url_qeustionMarkIdx < 0) {
                return false;
            }
            url = url.substring(0, url_qeustionMarkIdx);
            return TextUtils.equals(searchUrl, url);
        }
    }

    //过滤不展示的
    public static boolean isIgnoredNumber(String appId) {
        boolean result = false;

        if (TextUtils.isEmpty(appId)) return result;

        String[] ignoreNumbers = MyApplication.getInstance().getResources().getStringArray(R.array.im_ignore_number);

        if (ignoreNumbers != null && ignoreNumbers.length > 0) {
            for (String ignoreNumber : ignoreNumbers) {
                if (ignoreNumber.equals(appId)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * True from the first getInstance call until release, without creating an instance.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Account details are refreshed before each login so the connection always logs in with the
     * current session token.
     */
    public void login(IMLoginListener listener) {
        prepareAccount();
        connection.login(account, listener);
    }

    public void logout(boolean needUnregister, boolean off_Line) {
        // compareAndSet lets only the first of several concurrent logout calls do the work; later
        // calls return at once.
        if (logOut.compareAndSet(false, true)) {
            try {
                // Pending connection tasks are dropped and the connection thread is told to quit
                // before the session is torn down, so no queued reconnect runs during logout.
                if (messageQueue != null) {
                    messageQueue.clear();
                }
                if (connectionThread != null) {
                    connectionThread.quit();
                }
            } catch (Throwable e) {
                Log.error(e);
            }

            try {
                MsgNotifier.getInstance().release();
                ImData.getInstance().clearAll();
                MessageCache.getInstance().clearNames();
                MessageCache.getInstance().clearLists();

                // The last flag is always passed as false here; the other two come from the
                // caller.
                connection.logout(needUnregister, off_Line, false);

            } catch (Throwable e) {
                // Resetting the flag after a failed cleanup allows a later logout call to try
                // again.
                logOut.set(false);
                Log.error(e);
            }
        }
    }

    /**
     * Runs the member query on a new thread; failures are only logged and nothing is returned to
     * the caller.
     */
    public void queryChatroomMembers(final String chatroomId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    GroupManager.chatroom_members_query2(ImData.getInstance().getGroup(chatroomId));
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }.start();
    }

    /**
     * Returns before showing the dialog when there are no items; otherwise the items are filtered
     * by MIME pattern and copied to the temp directory on a worker thread, and the callback
     * receives code "0" with the resulting FileInfo list.
     */
    public void sendClipDataFiles(final Context context, final ClipData clipData
            , final String[] mimePatterns, final ResultCallback resultCallback) {
        if (clipData == null || clipData.getItemCount() == 0) return;

        if (context instanceof BaseActivity)
            ((BaseActivity) context).showProgressDialog(R.string.wait, true);

        new Thread() {
            public void run() {
                try {
                    if (clipData != null && clipData.getItemCount() > 0) {
                        List<Uri> list = new ArrayList<>();
                        for (int index = 0; index < clipData.getItemCount(); index++) {
                            ClipData.Item item = clipData.getItemAt(index);
                            Uri uri = item.getUri();
                            // Items without a URI are skipped, and with null or empty patterns no
                            // URI matches, so the callback then receives the result of converting
                            // an empty list.
                            if (uri != null) {
                                String mimeType = context.getContentResolver().getType(uri);
                                if (matchesMimePattern(mimeType, mimePatterns)) {
                                    list.add(uri);
                                }
                            }
                        }
                        List<FileInfo> fileInfos = FileUtils.uriListToFiles(context, list, PathUtils.getTempDir());
                        ApiResult apiResult = new ApiResult();
                        apiResult.setCode("0");
                        apiResult.setData(fileInfos);
                        resultCallback.onResult(apiResult);
                    }
                } catch (Throwable ex) {
                    Log.error(ex);
                } finally {
                    // The dialog is hidden on the UI thread in finally, so it closes even when
                    // conversion or the callback throws.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) context).hideProgressDialog();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Sends one file to a thread and returns the created message, or null when a group or P2P chat
     * cannot be created. Video and image are detected from the lowercase MIME prefix; a missing
     * MIME type sends a plain file.
     */
    public SIXmppMessage sendFileToThread(String threadId, FileInfo fileInfo, SIXmppThreadInfo.Type type) {
        SIXmppMessage msg = null;

        boolean isVideo = false;
        boolean isImage = false;
        String videoCoverPath = "";

        if (!TextUtils.isEmpty(fileInfo.mimeType)) {
            if (fileInfo.mimeType.toLowerCase().startsWith("video/")) {
                isVideo = true;
                // For a video a frame is saved to a new cover path first, because the video send
                // below needs that cover file.
                videoCoverPath = VideoFileHelper.getVideoPath();
                ImageMediaUtils.saveVideoFrame(fileInfo.path, videoCoverPath);
            } else if (fileInfo.mimeType.toLowerCase().startsWith("image/")) {
                isImage = true;
            }
        }

        // Batch threads always go through the core sendFileMessage, whatever the media kind.
        if (SIXmppThreadInfo.Type.BATCH == type) {
            msg = OnconIMCore.getInstance().sendFileMessage(threadId, fileInfo.path, SIXmppThreadInfo.Type.BATCH);
        } else if (SIXmppThreadInfo.Type.GROUP == type) {
            SIXmppGroupChat chat = ImCoreManager.getInstance().getGroupChatManager().createChat(threadId);
            if (chat == null) return null;
            if (isVideo) {
                msg = chat.sendVideoMessage(videoCoverPath, fileInfo.path);
            } else {
                if (isImage) {
                    msg = chat.sendImageMessage(fileInfo.path, true);
                } else {
                    msg = chat.sendFileMessage(fileInfo.path);
                }
            }
        } else {
            SIXmppChat chat = ImCoreManager.getInstance().getChatManager().createChat(threadId);
            if (chat == null) return null;
            if (isVideo) {
                msg = chat.sendVideoMessage(videoCoverPath, fileInfo.path);
            } else {
                if (isImage) {
                    msg = chat.sendImageMessage(fileInfo.path, true);
                } else {
                    msg = chat.sendFileMessage(fileInfo.path);
                }
            }
        }

        return msg;
    }


    public void sendIntentFiles(final Context context, final String threadId, final Intent intent, final SIXmppThreadInfo.Type type) {
        sendIntentFilesWithCallback(context, threadId, intent, type, null);
    }

    /**
     * File sources are tried in a fixed order: a single "oncon_file_path" path, then a serialized
     * "fileBeans" list, then the URIs the intent carries. Without a callback each file is sent to
     * the thread; with a callback the files are only handed over with code "0" and nothing is sent
     * here.
     */
    public void sendIntentFilesWithCallback(final Context context, final String threadId, final Intent intent, final SIXmppThreadInfo.Type type, final ResultCallback resultCallback) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).showProgressDialog(R.string.wait, true);
        new Thread() {
            public void run() {
                try {
                    // Gives the progress dialog time to appear before the heavy work starts; an
                    // interrupted sleep is logged and the work continues.
                    Thread.sleep(1000);//等待UI展现
                } catch (Throwable ex) {
                    Log.error(ex);
                }
                try {
                    if (intent != null) {
                        List<FileInfo> fileInfos;
                        if (intent.hasExtra("oncon_file_path")) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = intent.getStringExtra("oncon_file_path");
                            // Only a path is known for this source, so the rest of the file
                            // metadata is filled from it.
                            fileInfo.resolveMeta();
                            fileInfos = new ArrayList<FileInfo>();
                            fileInfos.add(fileInfo);
                        } else if (intent.hasExtra("fileBeans")) {
                            fileInfos = (List<FileInfo>) intent.getSerializableExtra("fileBeans");
                        } else {
                            List<Uri> uris = FileUtils.getUrisFromIntent(intent);
                            fileInfos = FileUtils.uriListToFiles(context, uris, PathUtils.getTempDir());
                        }

                        if (resultCallback == null) {
                            for (FileInfo fileInfo : fileInfos) {
                                // Files are sent one by one in list order; a failure stops the
                                // remaining sends and is logged.
                                sendFileToThread(threadId, fileInfo, type);
                            }
                        } else {
                            ApiResult apiResult = new ApiResult();
                            apiResult.setCode("0");
                            apiResult.setData(fileInfos);
                            resultCallback.onResult(apiResult);
                        }
                    }
                } catch (Throwable ex) {
                    Log.error(ex);
                } finally {
                    // Hides the dialog on the UI thread whether or not sending succeeded.
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) context).hideProgressDialog();
                            }
                        });
                }
            }
        }.start();
    }

    //增加直播会话推送的消息
    public SIXmppMessage sendLiveShareMessage2(String threadId, String xmlContent) {
        //群组会话
        if (ImData.getInstance().getThreads().get(threadId) == null) {
            // Creates an empty group conversation keyed by the thread id when none exists, so the
            // sent message has a thread to be added to.
            ChatConversation conversation = new ChatConversation(threadId, threadId, new ArrayList<SIXmppMessage>(), ChatConversation.ChatType.GROUP);
            ImData.getInstance().addThread(threadId, conversation);
        }
        SIXmppMessage message = ImCoreManager.getInstance().getGroupChatManager().createChat(threadId).sendLiveShareMessage(xmlContent);
        ImData.getInstance().addMessage(threadId, message);

        return message;
    }

    public SIXmppMessage sendTextMessage2(String threadId, String chatContent) {
        // Always sends through the group chat manager with no extra argument, so the thread id is
        // treated as a group id.
        return ImCoreManager.getInstance().getGroupChatManager().createChat(threadId).sendTextMessage(chatContent, null);
    }

    public void sendZippedDirectory(final Context context, final String threadId, final String dirPath, final SIXmppThreadInfo.Type type) {
        sendZippedDirectoryWithCallback(context, threadId, dirPath, type, null);
    }

    /**
     * Zips the directory into the zip folder and sends the archive to the thread on a worker
     * thread; the callback is then called with null whether or not zipping and sending succeeded.
     */
    public void sendZippedDirectoryWithCallback(final Context context, final String threadId, final String dirPath, final SIXmppThreadInfo.Type type, final ResultCallback resultCallback) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).showProgressDialog(R.string.wait, true);

        new Thread() {
            public void run() {
                try {
                    String zipDir = PathUtils.getZipDir();
                    FileUtils.ensureDir(zipDir);

                    FileInfo fileInfo = new FileInfo();
                    // The archive name is the base name, the current time in milliseconds and
                    // ".zip", for example "logs.1234.zip" for base name "logs" at time 1234, so
                    // repeated zips of one directory get distinct names.
                    fileInfo.name = FileUtils.getFileBaseName(dirPath) + "." + System.currentTimeMillis() + ".zip";
                    // The name is appended to zipDir with no separator inserted.
                    fileInfo.path = zipDir + fileInfo.name;

                    ZipUtil.zip(dirPath, fileInfo.path);

                    sendFileToThread(threadId, fileInfo, type);
                } catch (Throwable ex) {
                    Log.error(ex);
                } finally {
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).hideProgressDialog();
                }

                try {
                    if (resultCallback != null) resultCallback.onResult(null);
                } catch (Throwable ex) {
                    Log.error(ex);
                }
            }
        }.start();
    }

    public void checkFlag() {
        boolean t = AppSettings.checkEnabled;
    }

    /**
     * Sets the shared domain values on the account class, then the username, session token and
     * device app key for this instance's account.
     */
    public void setAccountInfo() {
        SIXmppAccout.domain = ApiConstants.imDomain;
        SIXmppAccout.conferenceDomain = ApiConstants.conferenceDomain;

        Log.print("setAccoutInfo:" + UserSession.getInstance().getUsername());
        account.setAccoutInfo(UserSession.getInstance().getUsername(), UserSession.getInstance().getSessionToken()
                , com.ralreno.oncon.app.im.util.MessageUtils.buildDeviceAppKey(MyApplication.getInstance()));

        checkFlag();
    }

    /**
     * Refreshes group information at most once at a time; the flag is cleared in finally only by
     * the call that set it, so a skipped call cannot release another thread's run.
     */
    public void initGroupInfos() {
        boolean started = false;
        try {
            started = groupInitRunning.compareAndSet(false, true);
            if (started) {
                // A stored time of 0 always leads to a full refresh.
                long time = OnconIMCore.getInstance().getFreshAllGroupMembersTime();
                boolean fresh = true;
                // 移动网络超过3天刷，网络连接超过1天刷
                if (time != 0
                        && (!new NetworkUtil(MyApplication.getInstance()).isMobileConnected()
                        || System.currentTimeMillis() - time < 1000 * 60 * 60 * 24 * 3)
                        && (!NetworkUtil.isNetworkConnected(MyApplication.getInstance())
                        || new NetworkUtil(MyApplication.getInstance()).isMobileConnected()
                        || System.currentTimeMillis() - time < 1000 * 60 * 60 * 24)) {
                    fresh = false;
                }
                GroupManager.getInstance().initGroupInfosFromServer(false, fresh);
            }
        } catch (Throwable ex) {
            Log.error(ex);
        } finally {
            if (started) {
                groupInitRunning.set(false);
            }
        }
    }

    /**
     * Forwards to the connection with this account unless logout has already run on this instance.
     */
    public void wakeupHeartbeat(boolean force, boolean firstWakeup) {
        if (logOut.get()) {
            Log.print("ImCore.wakeupHeartBeat.isLogOut:true");
        } else {
            ImCoreManager.getInstance()
                    .getConnection()
                    .wakeupHeartBeat(
                            ImCoreManager.getInstance().getAccount(), force,
                            firstWakeup);
        }
    }

    /**
     * Synchronised so queue changes and thread creation do not interleave. The queue is cleared
     * first, so an unprocessed older request is replaced by the new one. A thread is started when
     * none exists or the existing one has terminated; when the existing thread has quitRequested
     * set, no thread is started and the task stays queued.
     */
    public synchronized void enqueueTask(ConnectTask task) {
        try {
            messageQueue.clear();
            messageQueue.add(task);
            if (connectionThread == null) {
                Log.debug("IMDebugger", "XMPPConnection连接管理线程无，创建");
                connectionThread = new ConnectionRequestThread(messageQueue);
                connectionThread.start();
            } else {
                if (connectionThread.quitRequested) {
                    Log.debug("IMDebugger", "XMPPConnection连接管理线程逻辑退出");
                } else {
                    if (connectionThread.getState() == Thread.State.TERMINATED) {
                        Log.debug("IMDebugger", "XMPPConnection连接管理线程逻辑结束，创建");
                        connectionThread = new ConnectionRequestThread(messageQueue);
                        connectionThread.start();
                    } else {
                        Log.debug("IMDebugger", "XMPPConnection连接管理线程状态：" + connectionThread.getState());
                    }
                }
            }
        } catch (Throwable ex) {
            Log.error(ex);
        }
    }

    /**
     * Stores the message with new-message flag "1".
     */
    public void saveMessage(String from,
                                    String content, SIXmppMessage.SourceType sourceType,
                                    long time, SIXmppMessage.ContentType contentType) {
        saveCallMessage(from, content, sourceType, time, contentType, "1");
    }

    /**
     * Builds an arrived, inbound P2P message from the caller's fields with a fresh random id,
     * stores it in history under the sender, and passes it to every receive listener registered on
     * the connection.
     */
    public void saveCallMessage(String from, String content, SIXmppMessage.SourceType sourceType,
                            long time, SIXmppMessage.ContentType contentType, String newMsgFlag) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.device = SIXmppMessage.Device.DEVICE_ANDROID;
        msg.to = UserSession.getInstance().getUsername();
        msg.id = UUID.randomUUID().toString();
        msg.sourceType = sourceType;
        msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        msg.time = time;
        msg.from = from;

        msg.contentType = contentType;
        msg.textContent = content;

        // The new-message flag is set only when the sender is not silenced; otherwise it keeps the
        // message's default value.
        if (!MsgNotifier.getInstance().isSilenced(from)) {
            msg.newMsgFlag = newMsgFlag;
        }

        SIXmppHistoryManager mgr = new SIXmppHistoryManager(MyApplication.getInstance().getApplicationContext(), UserSession.getInstance().getUsername());
        String chatWith = from;
        mgr.addMessage(chatWith, chatWith, msg, SIXmppThreadInfo.Type.P2P);
        List<SIXmppReceiveMessageListener> receiveMessageListener = ImCoreManager.getInstance().getConnection().
                getReceiveMessageListener();
        if (receiveMessageListener != null && receiveMessageListener.size() > 0) {
            for (SIXmppReceiveMessageListener listener : receiveMessageListener) {
                listener.receiveMessage(chatWith, msg);
            }
        }
    }

    //投放RE_CONNECT事件
    public void requestConnect(boolean keepSession, boolean manualRequest) {
        ConnectTask task = new ConnectTask();
        task.action = ConnectTask.ACTION_CONNECT;
        task.keepSession = keepSession;
        task.silent = manualRequest;

        enqueueTask(task);
    }

    //投放KILL_CONNECT事件
    public void requestDisconnect(boolean ignoreSwitch, boolean forced, boolean manualRequest) {
        ConnectTask task = new ConnectTask();
        task.action = ConnectTask.ACTION_DISCONNECT;
        task.clearSession = ignoreSwitch;
        task.sendLogout = forced;
        task.forceClose = manualRequest;

        enqueueTask(task);
    }

    /**
     * Asks a live sync thread to stop and interrupts it to wake any wait; the field is cleared in
     * finally so a later startSyncThread creates a new thread.
     */
    public void stopSyncThread() {
        if (null != syncThread && syncThread.getState() != Thread.State.TERMINATED) {
            try {
                syncThread.requestStop(true);
                syncThread.interrupt();
            } catch (Throwable e) {
                Log.error(e);
            } finally {
                syncThread = null;
            }
        }
    }

    /**
     * Creates and starts a sync thread only when none exists or the last one has terminated,
     * checked again under LOCK so two callers cannot start two threads; syncCallback is passed as
     * it is at this moment.
     */
    public void startSyncThread(long wait) {
        if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
            synchronized (LOCK) {
                if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                    syncThread = new GroupSyncThread(syncCallback, wait);
                    syncThread.start();
                    Log.print(syncThread.toString());
                }
            }
        }
    }

    /**
     * Stores a local welcome card from the AI info as an inbound P2P message from the AI account
     * and tells listeners that messages changed. It is given time 0 and new-message flag N.
     */
    public void saveAiMessage(com.ralreno.oncon.app.ai.AiInfo aiInfo) {
        SIXmppMessage message = new SIXmppMessage();
        message.device = SIXmppMessage.Device.DEVICE_ANDROID;
        message.to = UserSession.getInstance().getUsername();
        message.id = UUID.randomUUID().toString();
        message.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        message.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        message.time = 0;
        message.from = aiInfo.imAccount;

        message.contentType = SIXmppMessage.ContentType.Type_212;


        // A JSON error is logged and the partly filled body is still stored.
        JSONObject contentBody = new JSONObject();
        try {
            contentBody.put("type", "212");
            contentBody.put("position", "dialogbox");//气泡对话框=dialogbox
            contentBody.put("expire", 0);
            contentBody.put("display", new JSONObject());
            contentBody.put("label", "");
            {
                contentBody.put("titleLeftImage", aiInfo.welcomeTitleLeftImage);
                contentBody.put("title", aiInfo.welcomeTitle);
                contentBody.put("content", aiInfo.welcomeContent);

                JSONArray topicsArray = new JSONArray();
                // Each topic string becomes an object with one "topicName" field, in the order of
                // the topics list.
                for (String topicText : aiInfo.topics) {
                    JSONObject topicJson = new JSONObject();
                    topicJson.put("topicName", topicText);
                    topicsArray.put(topicJson);
                }
                contentBody.put("topics", topicsArray);

                contentBody.put("footLeftImage", "");
                contentBody.put("footText", "由" + aiInfo.modelTypeName + "提供大模型服务");
            }
        } catch (Throwable ignore) {
            Log.error(ignore);
        }

        // The JSON body is encoded with en000MsgBody before being stored as the text content.
        message.textContent = OnconIMMessage.en000MsgBody(contentBody.toString());
        message.newMsgFlag = SIXmppMessage.NewMsgFlag_N;

        SIXmppHistoryManager mgr = new SIXmppHistoryManager(MyApplication.getInstance().getApplicationContext(), UserSession.getInstance().getUsername());
        String chatWith = aiInfo.imAccount;
        mgr.addMessage(chatWith, chatWith, message, SIXmppThreadInfo.Type.P2P);

        final List listeners = MyApplication.getInstance().getListeners("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG");
        if (null != listeners && listeners.size() > 0) {
            // Listeners are called on a copy, so a listener that registers or removes listeners
            // during onMessageSync does not change this loop.
            List listenersCopy = new ArrayList();
            listenersCopy.addAll(listeners);
            for (int index = 0; index < listenersCopy.size(); index++) {
                try {
                    ((MessageSyncListener) listenersCopy.get(index)).onMessageSync();
                } catch (Exception e) {
                }
            }
        }
    }

    public SIXmppAccout getAccount() {
        return account;
    }

    public SIXmppChatManager getChatManager() {
        return connection.getChatManager();
    }

    public SIXmppConnection getConnection() {
        return connection;
    }

    public SIXmppGroupChatManager getGroupChatManager() {
        return connection.getGroupChatManager();
    }

    public UploadManager getUploadManager2() {
        return OnconIMCore.getInstance().getUploadManager();
    }

    /**
     * Callback handed to each new sync thread; it must be set before startSyncThread runs, which
     * for the post-login path means before login completes.
     */
    public GroupSyncThread.Callback syncCallback;
}

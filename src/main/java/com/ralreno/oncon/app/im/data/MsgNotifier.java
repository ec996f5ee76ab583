/*
 * A process-wide singleton that posts, replaces and cancels the app's message notifications. Each
 * notification is keyed by a tag plus the hash of a string id. Posting again for the same
 * conversation or notice replaces the earlier one, and cancelling uses the same key. The silenced
 * set lives in memory, its methods are synchronized on the instance, and it is written back to
 * preferences on every change. release cancels everything and drops the singleton, so the next
 * getInstance builds a new one that rereads preferences.
 */
package com.ralreno.oncon.app.im.data;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.conf.ConfController;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.NotificationHelper;
import com.ralreno.oncon.controller.VideoConfController;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息通知：one system notification per conversation (tagged with its id), notices and events in
 * their own tag. Silenced conversations raise none (the silenced ids are kept in preferences), nor do
 * chats with no-disturb set, or any chat within the period of the no-disturb setting for all chats.
 */
public class MsgNotifier {

    /** Media messages waiting to be shown in a popup. */
    public static int mediaMsgCount = 0;

    /**
     * The tags keep chat and notice notifications apart, so the same id hash in both never
     * collides.
     */
    private static final String TAG_CHAT = "im_chat";
    private static final String TAG_NOTICE = "im_notice";
    private static final String PREFS = "oncon_im_silence";
    private static final String KEY_SILENCED = "silenced";

    /**
     * Guarded by the class lock, which getInstance and release share.
     */
    private static MsgNotifier instance;

    private final Context context;
    private final NotificationManager manager;
    private final Set<String> silenced;

    public static synchronized MsgNotifier getInstance() {
        if (instance == null) {
            instance = new MsgNotifier(MyApplication.getInstance());
        }
        return instance;
    }

    private MsgNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Copied because the set returned by SharedPreferences must not be modified.
        silenced = new HashSet<String>(prefs().getStringSet(KEY_SILENCED, new HashSet<String>()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Opens the app (its launcher screen) with the conversation id. */
    private PendingIntent launch(String threadId) {
        // When there is no launcher intent, an empty Intent is used; the conversation id is added
        // either way.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("threadId", threadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the id's hash as the request code gives each conversation its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras for that code. A null id uses code 0.
        return PendingIntent.getActivity(context, threadId == null ? 0 : threadId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void show(String tag, String id, String title, String text, PendingIntent contentIntent) {
        try {
            NotificationCompat.Builder builder = NotificationHelper.createMessageBuilder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            // Failures while building or posting are logged and swallowed, so callers see no
            // exception from here.
            manager.notify(tag, id == null ? 0 : id.hashCode(), builder.build());
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /** 新消息通知，标题为会话名称 */
    public void notifyNewMessage(String threadId, SIXmppMessage msg, boolean isGroup) {
        // Nothing is shown for an empty id, a silenced chat, the global no-disturb period, or
        // per-chat no-disturb for the matching group or P2P type.
        if (TextUtils.isEmpty(threadId) || isSilenced(threadId) || ImData.getInstance().isNoDisturbNow()
                || ImData.getInstance().isNoDisturb(threadId, isGroup ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P)) {
            return;
        }
        ChatConversation conversation = ImData.getInstance().getThreads().get(threadId);
        ExtendedGroupInfo group = isGroup ? ImData.getInstance().getGroup(threadId) : null;
        // The title is chosen in order: the group's display name; else the conversation's name if
        // it is non-empty and not just the id; else the group-chat string for groups, or the
        // controller's name for the id.
        String title = group != null ? group.getDisplayName() : conversation != null && !TextUtils.isEmpty(conversation.getDisplayName())
                && !threadId.equals(conversation.getDisplayName()) ? conversation.getDisplayName()
                : isGroup ? context.getString(R.string.groupchat) : ImData.getInstance().getImController().getDisplayName(threadId);
        String text = msg == null ? MessageUtils.getMessageSummary(msg) : MessageUtils.getMessageDisplayText(msg,
                com.ralreno.oncon.controller.ContactController.getInstance(context), false).toString();
        // a group's text names its sender as the messages tab does (other kinds name him themselves)
        if (isGroup && msg != null && msg.contentType == SIXmppMessage.ContentType.TYPE_TEXT
                && !VideoConfController.isVideoConfUrl(msg.textContent) && !ConfController.isMarked(msg.textContent)) {
            text = ImData.getInstance().getImController().getDisplayName(msg.from) + ": " + text;
        }
        // Posted under the thread id, replacing this chat's previous notification.
        show(TAG_CHAT, threadId, title, text, launch(threadId));
    }

    public void clearNotification(String threadId) {
        manager.cancel(TAG_CHAT, threadId == null ? 0 : threadId.hashCode());
    }

    public void cancelChatNotification(ChatConversation conversation) {
        clearNotification(conversation.getSessionId());
    }

    /** 会话标为已读 */
    public void clearUnreadForChat(ChatConversation conversation) {
        // The in-memory badge, the unread count and the stored count are reset together so they
        // stay in step.
        conversation.badgeCount.set(0);
        conversation.setUnreadCount(0);
        IMDataDB.getInstance().updNewMsgCount(conversation.getSessionId(), 0);
    }

    public int getTotalUnread() {
        int total = 0;
        for (ChatConversation conversation : ImData.getInstance().getThreads().values()) {
            if (!isSilenced(conversation.getSessionId())) {
                // Silenced chats are left out; for example, badges of 3 and 5 with the second chat
                // silenced give 3.
                total += conversation.badgeCount.get();
            }
        }
        return total;
    }

    public synchronized boolean isSilenced(String threadId) {
        return silenced.contains(threadId);
    }

    /** 消息免打扰 */
    public synchronized void silenceChat(String threadId) {
        silenced.add(threadId);
        // A copy is saved so preferences never hold the live set, and apply writes it in the
        // background.
        prefs().edit().putStringSet(KEY_SILENCED, new HashSet<String>(silenced)).apply();
    }

    public synchronized void unsilenceChat(String threadId) {
        silenced.remove(threadId);
        prefs().edit().putStringSet(KEY_SILENCED, new HashSet<String>(silenced)).apply();
    }

    /** 公告、提醒；a null intent opens the app. */
    public void showNotice(String tipText, String text, String title, String noticeId, Intent intent) {
        // A null intent falls back to launch, which puts noticeId in the "threadId" extra.
        PendingIntent contentIntent = intent == null ? launch(noticeId)
                : PendingIntent.getActivity(context, noticeId == null ? 0 : noticeId.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An empty title and an empty text each fall back to tipText.
        show(TAG_NOTICE, noticeId, TextUtils.isEmpty(title) ? tipText : title,
                TextUtils.isEmpty(text) ? tipText : text, contentIntent);
    }

    public void removeNotice(String noticeId) {
        manager.cancel(TAG_NOTICE, noticeId == null ? 0 : noticeId.hashCode());
    }

    /** 群事件（入群、退群等）的提示文字 */
    public void postEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            // The event text also serves as the id, so an identical event replaces the earlier
            // one. The title is the app label.
            show(TAG_NOTICE, event, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                    event, launch(null));
        }
    }

    /** Cancels the notices and events. */
    public void cancelSystemNotification() {
        try {
            // Only TAG_NOTICE entries are cancelled; chat notifications stay.
            for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
                if (TAG_NOTICE.equals(n.getTag())) {
                    manager.cancel(n.getTag(), n.getId());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /** 退出登录：cancels everything and drops the instance. */
    public void release() {
        // Cancels every notification of the app, chats and notices alike.
        manager.cancelAll();
        synchronized (MsgNotifier.class) {
            instance = null;
        }
    }
}

/*
 * Fans instant-messaging events out to the listeners held by ListenerManager, and keeps stored
 * message state in step with receipts and server queries. Each static notify method copies the
 * current listener list, skips null entries and calls one callback on every listener. The instance
 * methods read and write messages through IMDataDB and then call those notifiers. They handle
 * delivery and read receipts, group read lists, urgent notices, polling for status when unread
 * messages exist, multi-device sync and fetching quoted messages. Instance methods use the context
 * and network interface inherited from BaseManager.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReadMessageListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ApiResultListener;

/**
 * 消息管理
 */
public class MsgManager extends BaseManager {

    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile MsgManager instance;

    /**
     * Only getInstance synchronizes on this object.
     */
    private static final Object lock = new Object();

    /**
     * Lazy singleton: the instance is created once under the lock, and later calls return that
     * same object.
     */
    public static MsgManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same as the three-argument overload with result code "0" and an empty description.
     * arrivedSuccess, readed and urgent_notify use it when a single local message is known.
     */
    public static void notifyStatusChanged(SIXmppMessage message) {
        ArrayList<SIXmppSendMessageListener> msgSendListeners = ListenerManager.getInstance().getmSendMessageListeners();
        if (msgSendListeners == null) {
            return;
        }
        try {
            // The loop walks a snapshot, so a listener that registers or unregisters during its
            // callback changes the shared list and not the one being iterated. The outer catch
            // also covers failures while copying.
            ArrayList<SIXmppSendMessageListener> copy = new ArrayList<SIXmppSendMessageListener>();
            copy.addAll(msgSendListeners);

            for (SIXmppSendMessageListener msgSendListener : copy) {
                // Null entries are skipped. Each callback has its own catch, so one listener that
                // throws is logged and the rest still get the event.
                if (msgSendListener == null)
                    continue;
                try {
                    msgSendListener.statusChanged(message, "0", "");
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Batch form: each listener receives the whole list in one call instead of one call per
     * message.
     */
    public static void notifyStatusChanged(List<SIXmppMessage> messages) {
        ArrayList<SIXmppSendMessageListener> msgSendListeners = ListenerManager.getInstance().getmSendMessageListeners();
        if (msgSendListeners == null) {
            return;
        }
        try {
            ArrayList<SIXmppSendMessageListener> copy = new ArrayList<SIXmppSendMessageListener>();
            copy.addAll(msgSendListeners);

            for (SIXmppSendMessageListener msgSendListener : copy) {
                if (msgSendListener == null)
                    continue;
                try {
                    msgSendListener.statusChanged(messages);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Used when no local message object was found, so listeners get only the thread, stanza id,
     * new status and receipt time.
     */
    public static void notifyStatusChanged(String threadid, String stanzaId,
                                           SIXmppMessage.SendStatus status, long messageTime) {
        ArrayList<SIXmppSendMessageListener> msgSendListeners = ListenerManager.getInstance().getmSendMessageListeners();
        if (msgSendListeners == null) {
            return;
        }
        try {
            ArrayList<SIXmppSendMessageListener> copy = new ArrayList<SIXmppSendMessageListener>();
            copy.addAll(msgSendListeners);

            for (SIXmppSendMessageListener msgSendListener : copy) {
                if (msgSendListener == null)
                    continue;
                try {
                    msgSendListener.statusChanged(threadid, stanzaId, status, messageTime);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Same fan-out as the status form above, but only the thread, stanza id and time are passed.
     */
    public static void notifyStatusChanged(String threadid, String stanzaId, long messageTime) {
        ArrayList<SIXmppSendMessageListener> msgSendListeners = ListenerManager.getInstance().getmSendMessageListeners();
        if (msgSendListeners == null) {
            return;
        }
        try {
            ArrayList<SIXmppSendMessageListener> copy = new ArrayList<SIXmppSendMessageListener>();
            copy.addAll(msgSendListeners);

            for (SIXmppSendMessageListener msgSendListener : copy) {
                if (msgSendListener == null)
                    continue;
                try {
                    msgSendListener.statusChanged(threadid, stanzaId, messageTime);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * 通知状态变化
     */
    public static void notifyStatusChanged(SIXmppMessage message, String resultCode, String resultDesc) {
        ArrayList<SIXmppSendMessageListener> msgSendListeners = ListenerManager.getInstance().getmSendMessageListeners();
        if (msgSendListeners == null) {
            return;
        }
        try {
            ArrayList<SIXmppSendMessageListener> copy = new ArrayList<SIXmppSendMessageListener>();
            copy.addAll(msgSendListeners);

            for (SIXmppSendMessageListener msgSendListener : copy) {
                if (msgSendListener == null)
                    continue;
                try {
                    msgSendListener.statusChanged(message, resultCode, resultDesc);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * 通知消息查看
     */
    public static void notifyViewMessage(String sender, ArrayList<SIXmppMessage> messages) {
        // Receive listeners get the sender and the list of messages to view. The same snapshot and
        // per-listener catch pattern applies here.
        ArrayList<SIXmppReceiveMessageListener> msgReceiveListeners = ListenerManager.getInstance().getmReceiveMessageListeners();
        if (msgReceiveListeners == null) {
            return;
        }

        try {
            ArrayList<SIXmppReceiveMessageListener> copy = new ArrayList<SIXmppReceiveMessageListener>();
            copy.addAll(msgReceiveListeners);

            for (SIXmppReceiveMessageListener msgReceiveListener : copy) {
                if (msgReceiveListener == null)
                    continue;
                try {
                    msgReceiveListener.viewMessage(sender, messages);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * 通知接收到消息
     */
    public static void notifyReceiveMessage(String threadid, SIXmppMessage message) {
        ArrayList<SIXmppReceiveMessageListener> msgReceiveListeners = ListenerManager.getInstance().getmReceiveMessageListeners();
        if (msgReceiveListeners == null) {
            return;
        }

        try {
            ArrayList<SIXmppReceiveMessageListener> copy = new ArrayList<SIXmppReceiveMessageListener>();
            copy.addAll(msgReceiveListeners);

            for (SIXmppReceiveMessageListener msgReceiveListener : copy) {
                try {
                    // The debug line runs before the null check, so a null entry is still logged
                    // before it is skipped.
                    Log.d("MsgManager", "notifyReceiveMessage:" + message.id + ";" + msgReceiveListener);
                    if (msgReceiveListener == null)
                        continue;
                    msgReceiveListener.receiveMessage(threadid, message);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Tells every receive listener, with no arguments, through receiveLastOfflineMessage.
     */
    public static void notifyReceiveLastOfflineMessage() {
        ArrayList<SIXmppReceiveMessageListener> msgReceiveListeners = ListenerManager.getInstance().getmReceiveMessageListeners();
        if (msgReceiveListeners == null) {
            return;
        }

        try {
            ArrayList<SIXmppReceiveMessageListener> copy = new ArrayList<SIXmppReceiveMessageListener>();
            copy.addAll(msgReceiveListeners);

            for (SIXmppReceiveMessageListener msgReceiveListener : copy) {
                try {
                    Log.d("MsgManager", "notifyReceiveLastOfflineMessage");
                    if (msgReceiveListener == null)
                        continue;
                    msgReceiveListener.receiveLastOfflineMessage();
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }

    }


    /**
     * 送达到达的消息体更新消息状态 + 通知送到状态
     */
    public void arrivedSuccess(String username, org.jivesoftware.smack.packet.Message msg) {
        // Handles a delivery receipt: username is the peer's thread, and the receipt's stanza id
        // names the message it acknowledges.
        try {
            String mUsername = ConnectionManager.getInstance().getUsername();// 当前用户

            // P2P
            SIXmppMessage sendMsg = new SIXmppHistoryManager(mContext, mUsername).getMessageById(username, msg.getStanzaId());
            // A message already marked READED is not moved back to ARRIVED. It is still passed to
            // the notifications below with its READED status.
            if (sendMsg != null && sendMsg.status.ordinal() != SIXmppMessage.SendStatus.STATUS_READED.ordinal()) {
                sendMsg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
                IMDataDB.getInstance().updateMessageStatusArrived(username,
                        msg.getStanzaId());
            }

            // The send time carried by the receipt goes to the database as a string. Any messages
            // returned are reported together with the one found by id.
            long time = OnconIMMessage.getMessageSendTime(msg);
            List<SIXmppMessage> listMessages = IMDataDB.getInstance().updateSendMsgArrived(username, String.valueOf(time));
            // Choice of notification: if the update returns 2 messages and sendMsg was found, one
            // batch of 3 goes out. If it returns none but sendMsg exists, the single-message form
            // with code "0" is used. If neither, only the id, ARRIVED and the time are sent.
            if (listMessages.size() > 0) {
                if (sendMsg != null) {
                    listMessages.add(sendMsg);
                }
                notifyStatusChanged(listMessages);
            } else if (sendMsg != null) {
                notifyStatusChanged(sendMsg);
            } else {
                notifyStatusChanged(username, msg.getStanzaId(), SIXmppMessage.SendStatus.STATUS_ARRIVED, time);
            }


        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * 已读的消息体更新消息状态 + 通知已读状态
     */
    public void readed(String username, org.jivesoftware.smack.packet.Message msg) {
        // Same flow as arrivedSuccess for read receipts. The differences are that no status is
        // checked before moving to READED, and the read-specific database updates are used.
        try {

            String mUsername = ConnectionManager.getInstance().getUsername();// 当前用户

            // P2P
            SIXmppMessage sendMsg = new SIXmppHistoryManager(mContext, mUsername).getMessageById(username, msg.getStanzaId());
            if (sendMsg != null) {
                sendMsg.status = SIXmppMessage.SendStatus.STATUS_READED;
                IMDataDB.getInstance().updateMessageStatusReaded(username,
                        msg.getStanzaId());
            }

            long time = OnconIMMessage.getMessageSendTime(msg);
            List<SIXmppMessage> listMessages = IMDataDB.getInstance().updateSendMsgReaded(username, String.valueOf(time));
            if (listMessages.size() > 0) {
                if (sendMsg != null) {
                    listMessages.add(sendMsg);
                }
                notifyStatusChanged(listMessages);
            } else if (sendMsg != null) {
                notifyStatusChanged(sendMsg);
            } else {
                notifyStatusChanged(username, msg.getStanzaId(), SIXmppMessage.SendStatus.STATUS_READED, time);
            }


        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * 获取该群消息的已读，未读成员明细。
     */
    public void getMessageReadids(final String groupid, final SIXmppMessage message,
                                  final SIXmppReadMessageListener readMessageListener) {

        // Runs on OnconIMCore's background executor, so readMessageListener is called off the
        // caller's thread.
        OnconIMCore.getInstance().execBThread(new Thread() {
            @Override
            public void run() {
                NetInterface netif = new NetInterface();
                String readidsStr = netif.query_groupmsg_state(groupid, message);

                // If the query returns null or an empty string, nothing is changed or stored and
                // the listener is never called.
                if (!TextUtils.isEmpty(readidsStr)) {
                    // The raw JSON is kept on the message and saved as is, even if parsing below
                    // fails.
                    message.read_ids = readidsStr;
                    try {
                        JSONObject json = new JSONObject(readidsStr);
                        // The unread count is the length of "noreadlist" as a string; for example,
                        // a list of two ids gives "2". An empty list means every member has read
                        // it, so the message becomes READED.
                        if (json.has("noreadlist") && !json.isNull("noreadlist")) {
                            message.noread_count = json.getJSONArray("noreadlist").length() + "";
                            if (json.getJSONArray("noreadlist").length() == 0) {
                                /** 都已阅读 */
                                message.status = SIXmppMessage.SendStatus.STATUS_READED;
                            }
                        }
                    } catch (Exception e) {

                    }
                    // A parse failure is swallowed, so this save and the listener call still
                    // happen with the raw string.
                    IMDataDB.getInstance().updateMessageReadids(groupid, message.id, readidsStr);
                    if (readMessageListener != null) {
                        readMessageListener.readMessage(groupid, message);
                    }
                }
            }
        });
    }

    public void urgent_notify(final String appid, final String msgId, final String content, final String notificationType,
                              final String fromMobile, final String toMobile, final String entercode, final boolean isGroup, final ApiResultListener listener) {
        // Each call starts its own thread; the listener is called on that thread.
        new Thread() {
            @Override
            public void run() {
                NetInterface netInterface = new NetInterface();
                // The last argument encodes the chat type: "2" for a group, "1" for one-to-one.
                ApiResult result = netInterface.urgent_notify(appid, msgId, content, notificationType, fromMobile, toMobile, entercode,
                        isGroup ? "2" : "1");
                // Only a successful one-to-one notice updates local state. The message is looked
                // up in the recipient's thread, marked URGE, saved and announced. Group notices
                // leave local messages unchanged.
                if ("0".equals(result.getCode()) && !isGroup) {
                    String mUsername = ConnectionManager.getInstance().getUsername();// 当前用户
                    SIXmppMessage messageById = new SIXmppHistoryManager(mContext, mUsername).getMessageById(toMobile, msgId);
                    if (messageById != null) {
                        messageById.urgestatus = SIXmppMessage.UrgeStatus.URGE;
                        IMDataDB.getInstance().updateMessageUrgeStatus(toMobile, msgId, messageById.urgestatus);
                        notifyStatusChanged(messageById);
                    }
                }
                // The listener receives the result whether it succeeded or not.
                if (listener != null)
                    listener.finish(result);
            }
        }.start();
    }

    /**
     * Returns an empty string until a time has been stored with the setter below.
     */
    public String getMsgStatusLastQryTime() {
        SharedPreferences preferences = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
        return preferences.getString("oncon_im_getmsgstatus_qrytime", "");
    }

    public void setMsgStatusLastQryTime(String str) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE).edit();
        editor.putString("oncon_im_getmsgstatus_qrytime", str);
        // commit writes synchronously and blocks until the preference file is written; its boolean
        // result is ignored.
        editor.commit();
    }

    /**
     * Asks the server for message status only when at least one thread has unread messages. With
     * no threads stored, it returns at once.
     */
    public void getMsgStatus() {
        /** 是否有未读消息 */
        ArrayList<SIXmppThreadInfo> allThreads = IMDataDB.getInstance().queryAllThreads();
        if (allThreads == null || allThreads.size() == 0) {
            return;
        }

        int unreadCount = 0;
        // Only whether any unread messages exist matters, so the sum stops growing at the first
        // positive total. For counts 0, 0, 3, 2 it stops at the third thread with 3.
        for (int i = 0; i < allThreads.size(); i++) {
            unreadCount += allThreads.get(i).newmsgcount;
            if (unreadCount > 0) {
                break;
            }
        }

        if (unreadCount == 0) {
            return;
        }

        // Each returned entry is parsed into a key/value map and handed to ExtMsgDealer one at a
        // time, in list order.
        ArrayList<String> extMsgList = mNetInterface.get_msg_status();
        if (extMsgList.size() > 0) {
            for (int i = 0; i < extMsgList.size(); i++) {
                HashMap<String, String> msg = OnconIMMessage.parseExtMsg(extMsgList.get(i));
                ExtMsgDealer.dealExtMsg23(msg);
            }
        }
    }

    /**
     * 同步多端消息
     *
     * @param message
     * @param chattype 会话类型
     * @param send     if true message.to not message.from
     */
    public void syncMsg(SIXmppMessage message, SIXmppThreadInfo.Type chattype, boolean send) {
        // Inserts or updates a message from another device of the same account under the thread it
        // belongs to.
        IMDataDB imDataDB = IMDataDB.getInstance();
        String threadid = "";
        // An outgoing copy is filed under the recipient. Otherwise the direction in sourceType
        // decides: a received message from "alice" goes to thread "alice". Any other sourceType
        // leaves the thread id as an empty string.
        if (send) {
            threadid = message.to;
        } else {
            if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                /*** Send Message */
                threadid = message.to;
            } else if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                /*** Receive Message */
                threadid = message.from;
            }
        }

        // Upsert by message id within the thread: the message is inserted if the id is new, and
        // updated in place otherwise.
        SIXmppMessage oldMessage = imDataDB.queryMessageOfThreadById(threadid, message.id);
        if (oldMessage == null) {
            imDataDB.insertMessage(threadid, threadid, message, chattype);
        } else {
            imDataDB.updateMessage(threadid, message);
        }
    }

    /**
     * 获取引用消息的内容
     *
     * @param message 要获取的引用
     */
    @Deprecated
    public void getQuoteMessageFromIF(SIXmppMessage message) {
        // Runs the network request on the caller's thread.
        NetInterface netInterface = new NetInterface(mContext);
        String mUsername = ConnectionManager.getInstance().getUsername();// 当前用户

        ApiResult apiResult;
        if (SIXmppThreadInfo.Type.GROUP == message.chatType) {
            apiResult = netInterface.get_group_msg(mUsername, message);
        } else {
            apiResult = netInterface.get_p2p_msg(mUsername, message);
        }
        // On failure nothing is parsed or stored and the message is left unchanged.
        if (apiResult.isSuccess()) {
            try {
                // The message body sits at data.body in the response. parseMsgBody fills the
                // passed message object in place.
                JSONObject responseJson = ((JSONObject) apiResult.getData()).getJSONObject("data");
                OnconIMMessage.parseMsgBody(message, responseJson.getString("body"));
                String threadid;
                // A message sent by the current user is marked as sent and filed under its
                // recipient. A message from anyone else is filed under its sender, with sourceType
                // and status left as they were.
                if (message.from.equals(mUsername)) {
                    message.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
                    message.status = SIXmppMessage.SendStatus.STATUS_SENT;
                    threadid = message.to;
                } else {
                    threadid = message.from;
                }
                IMDataDB.getInstance().insertMessage(threadid, threadid, message, message.chatType);
            } catch (Throwable e) {
                // Errors in parsing or storing are printed and dropped, so the caller cannot tell
                // whether the message was stored.
                Log.printThrowable(e);
            }
        }
    }
}

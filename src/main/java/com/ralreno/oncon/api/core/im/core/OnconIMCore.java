/*
 * Serves as the single entry point of the IM core. init stores the context, loads IMConfig and
 * initialises the managers, a block-state receiver and an upload manager. login and startHeartBeat
 * open the per-user IMDataDB and hand off to ConnectionManager, and the send methods delegate to
 * MsgSender. Two executors run background work and are rebuilt on demand after logout shuts them
 * down. Group refresh timestamps are kept in a private SharedPreferences file, keyed per logged-in
 * user, and need the context that init stores.
 */
package com.ralreno.oncon.api.core.im.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MD5;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.manager.ChatSettingManager;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.IntercomManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.api.core.im.manager.UploadManager;
import com.ralreno.oncon.api.core.im.receiver.AppBlockStateChangedReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class OnconIMCore {

    private OnconIMCore() {
    }

    private static final Object lock = new Object();
    private static volatile OnconIMCore instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the second check under the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static OnconIMCore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OnconIMCore();
                }
            }
        }
        return instance;
    }


    //线程池容量
    private static final int POOL_CAPACITY = 10;
    //业务线程池
    private ExecutorService threadPoolB = Executors.newFixedThreadPool(POOL_CAPACITY);
    //功能线程池
    private ExecutorService threadPoolF = Executors.newCachedThreadPool();
    /**
     * Maps a message id to its pending timeout thread. It is synchronized because
     * execSendErrThread, termSendErrThread and removeSendErrThread may run on different threads.
     */
    private Map<String, Thread> sendErrThreads = Collections.synchronizedMap(new HashMap<String, Thread>());

    private UploadManager uploadManager;

    private Context mContext = null;

    private boolean hasInit = false;

    /**
     * Only drops the context; pools, managers and the receiver stay as they are. The timestamp
     * getters return 0 until init stores a context again.
     */
    public void clear() {
        mContext = null;
    }

    /**
     * logout calls shutdownNow on this pool, after which submit throws RejectedExecutionException.
     * The catch replaces the pool with a fresh fixed pool of POOL_CAPACITY threads and resubmits,
     * so callers keep working after a logout. synchronized keeps two callers from both replacing
     * the pool at once.
     */
    public synchronized void execBThread(Runnable r) {
        try {
            threadPoolB.submit(r);
        } catch (RejectedExecutionException e) {
            threadPoolB.shutdownNow();
            threadPoolB = Executors.newFixedThreadPool(POOL_CAPACITY);
            threadPoolB.submit(r);
        }
    }

    /**
     * Same recovery as execBThread, but the replacement is an unbounded cached pool.
     */
    public synchronized void execFThread(Runnable r) {
        try {
            threadPoolF.submit(r);
        } catch (RejectedExecutionException e) {
            threadPoolF.shutdownNow();
            threadPoolF = Executors.newCachedThreadPool();
            threadPoolF.submit(r);
        }
    }

    /**
     * The thread is registered before it starts, so termSendErrThread can find it by id as soon as
     * it runs; any exception from start is only printed.
     */
    public void execSendErrThread(String id, Thread t) {
        try {
            sendErrThreads.put(id, t);
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return mContext;
    }

    //获取所有群成员上次刷新时间
    public long getFreshAllGroupMembersTime() {
        if (mContext != null && ConnectionManager.hasInit() && !TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
            // Both the preferences file name and the key are MD5 hex strings. The key mixes in the
            // username, so each account on the device keeps its own timestamp.
            String file = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
            String key = MD5.bytes2hex(MD5.md5(("FreshAllGroupMembersTime_" + ConnectionManager.getInstance().getUsername()).getBytes()));
            return sharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    //设置所有群成员刷新时间
    public void setFreshAllGroupMembersTime() {
        try {
            if (mContext != null && ConnectionManager.hasInit() && !TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
                String file = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
                String key = MD5.bytes2hex(MD5.md5(("FreshAllGroupMembersTime_" + ConnectionManager.getInstance().getUsername()).getBytes()));
                sharedPreferences.edit().putLong(key, System.currentTimeMillis()).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //获取所有群上次刷新时间
    public long getFreshAllGroupTime() {
        if (mContext != null && ConnectionManager.hasInit() && !TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
            String file = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
            String key = MD5.bytes2hex(MD5.md5(("FreshAllGroupTime_" + ConnectionManager.getInstance().getUsername()).getBytes()));
            return sharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    //设置所有群刷新时间
    public void setFreshAllGroupTime(long time) {
        try {
            if (mContext != null && ConnectionManager.hasInit() && !TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
                String file = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
                String key = MD5.bytes2hex(MD5.md5(("FreshAllGroupTime_" + ConnectionManager.getInstance().getUsername()).getBytes()));
                sharedPreferences.edit().putLong(key, time).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //获取群详情上次刷新时间
    public long getFreshGroupTime(String groupId) {
        if (mContext != null && ConnectionManager.hasInit() && !TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
            String file = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
            // The key includes both the group id and the username: group "g1" and user "u1" hash
            // the text "FreshGroupTime_g1_u1", so each group has its own timestamp per account.
            String key = MD5.bytes2hex(MD5.md5(("FreshGroupTime_" + groupId + "_" + ConnectionManager.getInstance().getUsername()).getBytes()));
            return sharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    //设置群详情刷新时间
    public void setFreshGroupTime(String groupId,long time) {
        try {
            if (mContext != null && ConnectionManager.hasInit() && !TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
                String file = MD5.bytes2hex(MD5.md5("oncon_im_core".getBytes()));
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
                String key = MD5.bytes2hex(MD5.md5(("FreshGroupTime_" + groupId + "_" + ConnectionManager.getInstance().getUsername()).getBytes()));
                sharedPreferences.edit().putLong(key, time).apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public boolean hasInit() {
        return hasInit;
    }

    /**
     * Any Throwable, including the RuntimeException from IMConfig.loadConfig, is logged and stops
     * the sequence at that step. hasInit becomes true only after every step succeeds, though
     * mContext is already set by then.
     */
    @SuppressLint("SuspiciousIndentation")
    public void init(final Context context) {
        try {
            // Stored first so that login, the timestamp methods and getContext see this context
            // even if a later step fails.
            mContext = context;
            IMConfig.getInstance().loadConfig(context);

            Constants.LOG_TAG = context.getPackageName();
            ConnectionManager.getInstance().init(context);

            MsgManager.getInstance().init(context);
            MsgSender.getInstance().init(context);
            GroupManager.getInstance().init(context);
            IntercomManager.getInstance().init(context);
            UserNetInfo.getInstance().init(context);
            ChatSettingManager.getInstance().init(context);


            // Kept in a field so logout can unregister the same receiver object.
            appBlockStateChangedReceiver = new AppBlockStateChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.app.action.APP_BLOCK_STATE_CHANGED");
            context.registerReceiver(appBlockStateChangedReceiver, filter);

            // A new one is created on each init call; getUploadManager returns null before the
            // first successful reach of this step.
            uploadManager = new UploadManager();
            uploadManager.init(context);
            uploadManager.start();

            hasInit = true;

        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Set to null after logout unregisters it, which stops a second logout from unregistering it
     * again.
     */
    AppBlockStateChangedReceiver appBlockStateChangedReceiver;

    /**
     * The database is opened for s's username before connecting and uses mContext, so init must
     * have run first; a null s throws here.
     */
    public void login(SIXmppAccout s, IMLoginListener reciver) {

        IMDataDB.getInstance().init(mContext, s.getUsername());
        ConnectionManager.getInstance().login(s, reciver);
    }


    /**
     * Opens the same per-user database as login, then lets ConnectionManager take over the already
     * logged-in session.
     */
    public void startHeartBeat(SIXmppAccout s, boolean switchNetwork, boolean onlydealpushmsg) {

        IMDataDB.getInstance().init(mContext, s.getUsername());

        //已登录，监听连接状态
        ConnectionManager.getInstance().startHeartBeat(s, switchNetwork, onlydealpushmsg);
    }


    /*
     * 退出登陆
     */
    public void logout(boolean withThirdIm, boolean logoutThirdIm, boolean withMq, IMLogoutListener reciver) {
        // Derives isRecycleSession as the opposite of withMq: withMq true passes false.
        logout(!withMq, withThirdIm, logoutThirdIm, withMq, reciver);
    }

    /**
     * Both pools are stopped with shutdownNow, which interrupts running tasks and drops queued
     * ones; later execBThread or execFThread calls rebuild them. Errors in this first block are
     * ignored, so the connection logout still runs.
     */
    public void logout(boolean isRecycleSession, boolean withThirdIm, boolean logoutThirdIm, boolean withMq, IMLogoutListener reciver) {
        try {
            threadPoolB.shutdownNow();
            threadPoolF.shutdownNow();
            // With withMq true, the listeners and the block-state receiver are kept; only a logout
            // with withMq false clears them.
            if (!withMq) {
                ListenerManager.getInstance().clear();
            }
        } catch (Exception e) {
        }
        ConnectionManager.getInstance().logout(isRecycleSession, reciver);

        if (withThirdIm) {
            ThirdIMCore.clear(mContext, logoutThirdIm);
        }

        if (!withMq) {
            // The null checks cover a logout before init, after clear, or a second logout.
            if (appBlockStateChangedReceiver != null && mContext != null) {
                mContext.unregisterReceiver(appBlockStateChangedReceiver);
                appBlockStateChangedReceiver = null;
            }
        }
    }

    public void syncMsg(SIXmppMessage msg, SIXmppThreadInfo.Type chatType, boolean islogin) {
        MsgManager.getInstance().syncMsg(msg, chatType, islogin);
    }

    /**
     * The two text senders differ only in the boolean passed to MsgSender: true here, false in
     * sendTextMessageNoDB.
     */
    public SIXmppMessage sendTextMessage(String to, String text, SIXmppThreadInfo.Type type, SIXmppMessage repliesMsg) {

        return MsgSender.getInstance().sendTextMessage(to, text, type, true, repliesMsg);
    }

    public SIXmppMessage sendTextMessageNoDB(String to, String text, SIXmppThreadInfo.Type type, SIXmppMessage repliesMsg) {

        return MsgSender.getInstance().sendTextMessage(to, text, type, false, repliesMsg);
    }


    public SIXmppMessage sendImageMessage(String to, String path, boolean sendOriginal, SIXmppThreadInfo.Type type) {

        return MsgSender.getInstance().sendImageMessage(to, path, sendOriginal, type);
    }

    public SIXmppMessage sendAudioMessage(String to, String path, SIXmppThreadInfo.Type type) {

        return MsgSender.getInstance().sendAudioMessage(to, path, type);
    }

    public SIXmppMessage sendVideoMessage(String to, String path, String thumbnailPath, SIXmppThreadInfo.Type type) {

        return MsgSender.getInstance().sendVideoMessage(to, path, thumbnailPath, type);
    }

    public SIXmppMessage sendLocMessage(String to, String lon, String lat, String localName, String localAddress,
                                        String path, String thumbnailPath, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendLocMessage(to, lon, lat,
                localName, localAddress, path, thumbnailPath, type);
    }

    public SIXmppMessage sendLocMessageNoDB(String to, String lon, String lat, String localName, String localAddress, SIXmppThreadInfo.Type type) {
        return MsgSender.getInstance().sendLocMessageNoDB(to, lon, lat,
                localName, localAddress, type);
    }

    public SIXmppMessage sendTalkPicMessage(String to, String path, String compressPath, SIXmppThreadInfo.Type chatType) {

        return MsgSender.getInstance().sendTalkPicMessage(to, path, compressPath, chatType);
    }

    public SIXmppMessage sendSnapPicMessage(String to, String path, int secs, SIXmppThreadInfo.Type chatType) {

        return MsgSender.getInstance().sendSnapPicMessage(to, path, secs, chatType);
    }

    public SIXmppMessage sendFileMessage(String to, String filePath, SIXmppThreadInfo.Type chatType) {

        return MsgSender.getInstance().sendFileMessage(to, filePath, chatType);
    }

    public SIXmppMessage sendDynExpMessage(String to, String expName, String imageUrl, SIXmppThreadInfo.Type chatType) {

        // MsgSender takes chatType before imageUrl, the reverse of this method's parameter order.
        return MsgSender.getInstance().sendDynExpMessage(to, expName, chatType, imageUrl);
    }

    public SIXmppMessage sendPublicAccountNameCardMessage(String to, String name, String fname, SIXmppThreadInfo.Type chatType) {

        return MsgSender.getInstance().sendPublicAccountNameCardMessage(to, name, fname, chatType);
    }

    public SIXmppMessage sendMusicMessage(String to, String name, String singer, String songsourl, String songhqurl, String songlowurl, String toVibrate, SIXmppThreadInfo.Type chatType) {

        return MsgSender.getInstance().sendMusicMessage(to, name, singer, songsourl, songhqurl, songlowurl, toVibrate, chatType);
    }

    public SIXmppMessage sendImageTextMessage(String to, String name, String singer, String songsourl, String songhqurl, String songlowurl, String toVibrate, SIXmppThreadInfo.Type chatType) {

        return MsgSender.getInstance().sendImageTextMessage(to, name, singer, songsourl, songhqurl, songlowurl, toVibrate, chatType);
    }

    /**
     * 发送links 消息
     *
     * @param to:       接收方
     * @param linktype: 按钮style
     * @param name:     name标题
     * @param singer:   描述
     * @param songsourl:点击url
     * @param songhqurl
     * @param songlowurl
     * @param toVibrate
     * @param extend1:  扩展
     * @param chatType
     * @return
     */
    public SIXmppMessage sendLinkMessage(String to, SIXmppMessage.LinkMsgType linktype, String name, String singer, String songsourl, String songhqurl, String songlowurl, String toVibrate, String extend1, SIXmppThreadInfo.Type chatType) {

        return MsgSender.getInstance().sendLinkMessage(to, linktype, name, singer, songsourl, songhqurl, songlowurl, toVibrate, extend1, chatType);
    }

    /**
     * Interrupts and unregisters the thread for id if it exists and is not already interrupted,
     * then returns its messageTo. Otherwise, or on any exception, it returns "". The cast expects
     * every stored thread to be a MsgSender.MsgSendTimeoutThread.
     */
    public String termSendErrThread(String id, SIXmppMessage.SendStatus sendStatus) {
        try {

            Thread t = sendErrThreads.get(id);
            System.out.println(id + "  send err thread interrupted 1 status:" + sendStatus);
            if (t != null && !t.isInterrupted()) {
                System.out.println(id + "  send err thread interrupted 2 status:" + sendStatus);
                t.interrupt();
                removeSendErrThread(id);
                return ((MsgSender.MsgSendTimeoutThread) t).messageTo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void removeSendErrThread(String id) {
        sendErrThreads.remove(id);
    }
}

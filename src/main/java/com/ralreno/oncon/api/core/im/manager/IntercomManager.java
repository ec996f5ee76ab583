/*
 * Keeps a cached list of intercom thread infos in step with the server and passes intercom events
 * to the listeners held by ListenerManager. synIntercoms starts a background thread that runs
 * initIntercomInfosFromServer, which queries the server, replaces the cache when the usernames
 * differ and then calls notifyInitIntercom. The static notify methods copy ListenerManager's
 * shared intercom listener list and call its non-null entries in order. The cache and the retry
 * counter are used only inside synchronized methods, so they share this instance's monitor.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IntercomManager extends BaseManager {

    private static IntercomManager instance;

    /**
     * Maximum number of extra attempts after a failed query, so a run with retryOnFailure makes at
     * most four queries in all.
     */
    private static final int RETRY_TIMES = 3;
    /**
     * Counts retries in the current failing run; it is reset to 0 on a successful query and when
     * the retries run out, so the next run gets all of them.
     */
    private int initIntercomInfosFromServerTimes = 0;

    /**
     * Last intercom thread list accepted from the server; only initIntercomInfosFromServer reads
     * or writes it.
     */
    private ArrayList<SIXmppThreadInfo> intercomThreadInfos = new ArrayList<>();
    private static final Object lock = new Object();

    /**
     * Created lazily on first use; lock guards creation.
     */
    public static IntercomManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a second
        // thread that waited on the lock from building another one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IntercomManager();
                }
            }
        }
        return instance;
    }

    /**
     * 回调：删除对讲组
     *
     * @param threadInfo
     */
    public static void notifyDestoryIntercom(SIXmppThreadInfo threadInfo) {
        // This is the live list shared through ListenerManager, where the field is public and
        // non-final, so it can be null; in that case no listener is called.
        ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = ListenerManager.getInstance().getIntercomManageListeners();
        if (mIntercomManageListeners != null) {
            // Any exception outside a single listener call ends delivery and is dropped without a
            // log.
            try {
                // Listeners are called from a copy, so a listener that registers or unregisters
                // during its callback does not change the list being iterated. An exception from
                // any listener is logged and delivery goes on to the rest.
                ArrayList<SIXmppIntercomManageListener> tmpList = new ArrayList<>();
                tmpList.addAll(mIntercomManageListeners);
                Iterator<SIXmppIntercomManageListener> iter = tmpList.iterator();
                SIXmppIntercomManageListener mIntercomManageListener;
                while (iter.hasNext()) {
                    mIntercomManageListener = iter.next();
                    if (mIntercomManageListener != null) {
                        try {
                            mIntercomManageListener.destoryIntercom(threadInfo);
                        } catch (Exception e) {
                            Log.w(Constants.LOG_TAG, e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 回调：初始化对讲组
     *
     * @param threadInfos
     */
    public static void notifyInitIntercom(List<SIXmppThreadInfo> threadInfos) {
        // Delivery works as in notifyDestoryIntercom: a copy is iterated, and a listener's
        // exception is logged before moving to the next listener. Each listener gets the full
        // server list, not just what changed.
        ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = ListenerManager.getInstance().getIntercomManageListeners();
        if (mIntercomManageListeners != null) {
            try {
                ArrayList<SIXmppIntercomManageListener> tmpList = new ArrayList<>();
                tmpList.addAll(mIntercomManageListeners);
                Iterator<SIXmppIntercomManageListener> iter = tmpList.iterator();
                SIXmppIntercomManageListener mIntercomManageListener;
                while (iter.hasNext()) {
                    mIntercomManageListener = iter.next();
                    if (mIntercomManageListener != null) {
                        try {
                            mIntercomManageListener.initIntercom(threadInfos);
                        } catch (Exception e) {
                            Log.w(Constants.LOG_TAG, e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Listeners are called from a copy, as in notifyDestoryIntercom; an exception from any
     * listener ends delivery to the rest and is dropped.
     */
    public static void notifyNewIntercom(SIXmppThreadInfo threadInfo, SIXmppMessage message) {
        ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = ListenerManager.getInstance().getIntercomManageListeners();
        if (mIntercomManageListeners != null) {
            try {
                ArrayList<SIXmppIntercomManageListener> tmpList = new ArrayList<>();
                tmpList.addAll(mIntercomManageListeners);
                Iterator<SIXmppIntercomManageListener> iter = tmpList.iterator();
                SIXmppIntercomManageListener mIntercomManageListener;
                while (iter.hasNext()) {
                    mIntercomManageListener = iter.next();
                    if (mIntercomManageListener != null) {
                        // There is no inner try here, so the first listener that throws sends
                        // control to the outer catch and later listeners are not called.
                        mIntercomManageListener.newIntercom(threadInfo, message);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Delivers a member change for one intercom thread the way notifyNewIntercom does: a copy is
     * iterated, and an exception from any listener stops delivery to the rest and is dropped.
     */
    public static void notifyUpdIntercomMems(SIXmppThreadInfo threadInfo) {
        ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = ListenerManager.getInstance().getIntercomManageListeners();
        if (mIntercomManageListeners != null) {
            try {
                ArrayList<SIXmppIntercomManageListener> tmpList = new ArrayList<>();
                tmpList.addAll(mIntercomManageListeners);
                Iterator<SIXmppIntercomManageListener> iter = tmpList.iterator();
                SIXmppIntercomManageListener mIntercomManageListener;
                while (iter.hasNext()) {
                    mIntercomManageListener = iter.next();
                    if (mIntercomManageListener != null) {
                        mIntercomManageListener.updIntercomMems(threadInfo);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 初始化对讲信息
     *
     * @param retryOnFailure 失败是否重试
     */
    public synchronized void initIntercomInfosFromServer(boolean retryOnFailure) {
        try {
            boolean isUpd = false;
            ArrayList<SIXmppThreadInfo> serverThreadInfos = new ArrayList<SIXmppThreadInfo>();
            // talk_query fills serverThreadInfos for the logged-in username and returns a status;
            // any status other than SUCCESS goes to the retry branch.
            if (mNetInterface.talk_query(ConnectionManager.getInstance().getUsername(), serverThreadInfos) == NetInterface.STATUS.SUCCESS) {
                initIntercomInfosFromServerTimes = 0;
                isUpd = false;
                // A size change alone is enough to replace the cache; for example, cache [A, B]
                // and server [A, B, C] take this branch.
                if (intercomThreadInfos.size() != serverThreadInfos.size()) {
                    intercomThreadInfos.clear();
                    intercomThreadInfos.addAll(serverThreadInfos);
                    isUpd = true;
                } else {
                    // With equal sizes the lists are compared by username only, in both
                    // directions. Cache [A, B] with server [A, C] fails at B and replaces the
                    // cache; [A, B] with [B, A] passes both checks and triggers nothing. Other
                    // fields are not compared, so an entry whose username is unchanged keeps its
                    // cached object.
                    if (intercomThreadInfos.size() > 0) {
                        Iterator<SIXmppThreadInfo> iter = intercomThreadInfos.iterator();
                        SIXmppThreadInfo temp;
                        Iterator<SIXmppThreadInfo> iterX;
                        SIXmppThreadInfo tempX;
                        boolean isfind;
                        isUpd = false;
                        while (iter.hasNext()) {
                            isfind = false;
                            temp = iter.next();
                            iterX = serverThreadInfos.iterator();
                            while (iterX.hasNext()) {
                                tempX = iterX.next();
                                if (temp.username.equals(tempX.username)) {
                                    isfind = true;
                                }
                            }
                            if (!isfind) {
                                intercomThreadInfos.clear();
                                intercomThreadInfos.addAll(serverThreadInfos);
                                isUpd = true;
                                break;
                            }
                        }
                    }
                    // This runs when the first pass found every cached username on the server, or
                    // when both lists are empty; in the empty case the loop has nothing to walk
                    // and nothing is notified.
                    if (isUpd == false) {
                        Iterator<SIXmppThreadInfo> iter = serverThreadInfos.iterator();
                        SIXmppThreadInfo temp;
                        Iterator<SIXmppThreadInfo> iterX;
                        SIXmppThreadInfo tempX;
                        boolean isfind;
                        while (iter.hasNext()) {
                            isfind = false;
                            temp = iter.next();
                            iterX = intercomThreadInfos.iterator();
                            while (iterX.hasNext()) {
                                tempX = iterX.next();
                                if (tempX.username.equals(temp.username)) {
                                    isfind = true;
                                    break;
                                }
                            }
                            if (!isfind) {
                                intercomThreadInfos.clear();
                                intercomThreadInfos.addAll(serverThreadInfos);
                                isUpd = true;
                                break;
                            }
                        }
                    }
                }
                // Listeners hear only about a changed username set; they get serverThreadInfos,
                // which holds the same entries as the new cache but is a separate list.
                if (isUpd) {
                    // 通知
                    notifyInitIntercom(serverThreadInfos);
                }
            } else {
                if (retryOnFailure) {
                    // The sleep keeps this instance's monitor, so synIntercoms waits until it
                    // ends, and the recursive call re-enters that monitor. With RETRY_TIMES 3,
                    // failures at counter 0, 1 and 2 each recurse, and the fourth failure finds 3
                    // and resets it to 0. That gives four queries and four 5-second sleeps.
                    Thread.sleep(1000 * 5);
                    if (initIntercomInfosFromServerTimes < RETRY_TIMES) {
                        initIntercomInfosFromServerTimes++;
                        initIntercomInfosFromServer(retryOnFailure);
                    } else {
                        initIntercomInfosFromServerTimes = 0;
                    }
                }
            }
        } catch (Exception e) {
            // Errors, including an interrupted sleep, are logged and not rethrown; after an
            // interrupt the counter keeps its current value.
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    public synchronized void synIntercoms() {
        try {
            // A new thread is made when none exists or the last one has finished, since a Thread
            // object cannot be started a second time.
            if (initThread == null || initThread.getState() == Thread.State.TERMINATED) {
                initThread = new Thread() {
                    public void run() {
                        // Passing false means a failed background query is not retried.
                        initIntercomInfosFromServer(false);
                    }
                };
                initThread.start();
            } else {
                // A sync that is already running absorbs this request; nothing is queued.
                if (initThread.isAlive()) {
                } else {
                    initThread.start();
                }
            }
        } catch (Exception e) {
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Last background sync thread, read and replaced only in synIntercoms under this instance's
     * monitor.
     */
    private Thread initThread = null;
}

/*
 * Coordinates AI assistant data and actions for the chat screens. It keeps a lazily created
 * AiCache for the user who is logged in, runs AiApi calls on background threads, and reports
 * outcomes through ResultCallback, usually after showing and then hiding a wait dialog. Detail
 * lookups answer from the cache first when they can, then fetch from the server, save the result
 * and broadcast it to listeners registered under the detail listener key. syncAi compares the
 * server's session tags with the cached copy and calls back only on a change. Two atomic flags
 * stop a second createAi or openChat from starting while one is still running.
 */
package com.ralreno.oncon.app.ai;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.DateUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.controller.ConfigController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiResult;
import unnamed.ResultCallback;
import unnamed.UserSession;

public class AiManager extends BaseController {
    /**
     * Codes checked in syncAi. A deleted reply still carries an AiInfo and goes through the tag
     * comparison, while a pending reply is passed straight to the caller.
     */
    public static final String STATUS_PENDING = "2";
    public static final String STATUS_DELETED = "3";

    /**
     * Guards the one-time creation of aiCache. It is static, so every AiManager instance shares
     * it.
     */
    private static final Object LOCK = new Object();
    private AiApi apiClient;
    /**
     * True while openChat is looking up or creating a session; openChat calls made in that time
     * are ignored.
     */
    private AtomicBoolean openingSession;
    /**
     * True while a createAi request is running.
     */
    private AtomicBoolean submitting;
    /**
     * Built on first use by getAiCache. It is volatile so that the unlocked check in the
     * double-checked lock sees a fully built object.
     */
    private volatile AiCache aiCache;


    /**
     * Both flags start false, so the first createAi and the first openChat go through.
     */
    public AiManager(Context context) {
        super(context);
        apiClient = new AiApi(context);
        openingSession = new AtomicBoolean(false);
        submitting = new AtomicBoolean(false);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Walks a copy of the registered listeners, so changes to the registry made during a callback
     * do not affect this loop. An exception from one listener is logged and skips the listeners
     * after it.
     */
    private void notifyDetailListeners(ApiResult result) {
        try {
            List<ResultCallback> list = new ArrayList<>();
            List tmpList = MyApplication.getInstance().getListeners("LISTENER_queryAiAidDetailByImAccount");
            if (tmpList != null && tmpList.size() > 0) {
                list.addAll(tmpList);
                for (ResultCallback rc : list) {
                    rc.onResult(result);
                }
            }
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }


    /**
     * Uses double-checked locking: the outer check keeps later calls free of the lock, and the
     * inner check stops two threads from both building a cache. The cache takes the username seen
     * on first use and keeps it for the life of this manager.
     */
    private AiCache getAiCache() {
        if (aiCache == null) {
            synchronized (LOCK) {
                if (aiCache == null) {
                    aiCache = new AiCache(UserSession.getInstance().getUsername());
                }
            }
        }

        return aiCache;
    }

    @Override
    public void initDatabase() {
    }

    /**
     * Opens the URL configured under aiaid_appstore in WebViewActivity with request code 1004.
     * Nothing starts unless mContext is an Activity, because startActivityForResult needs one.
     */
    public void openAppStore() {
        Intent appIntent = new Intent(mContext, WebViewActivity.class);
        appIntent.putExtra("url", ConfigController.getInstance(MyApplication.getInstance()).getValue(
                "aiaid_appstore"));
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(appIntent, 1004);
        }
    }

    /**
     * Works like openAppStore, using the aiaid_create URL and request code 1005.
     */
    public void openCreateAi() {
        Intent appIntent = new Intent(mContext, WebViewActivity.class);
        appIntent.putExtra("url", ConfigController.getInstance(MyApplication.getInstance()).getValue(
                "aiaid_create"));
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(appIntent, 1005);
        }
    }

    public void openMyAis() {
        Intent intent = new Intent(mContext, MyAIsActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Can call back twice: once at once with the cached AiInfo, looked up by aiId as an IM
     * account, and again with the server copy if the fetch succeeds. The wait dialog appears only
     * on a cache miss, so a cached view refreshes without it. A failed fetch never reaches the
     * callback.
     */
    public void loadAiDetail(final String aiId, final ResultCallback callback) {
        try {
            AiInfo aiInfo = getAiCache().getByImAccount(aiId);
            if (aiInfo != null) {
                ApiResult r = new ApiResult();
                r.setStatus("0");
                r.setResult(aiInfo);
                if (callback != null) {
                    callback.onResult(r);
                }
            }

            if (aiInfo == null) {
                showProgressDialog(R.string.wait, true);
            }

            new FetchAiThread(aiId, new ResultCallback() {

                @Override
                public void onResult(ApiResult r) {
                    // Runs on every fetch outcome, including when no dialog was shown because a
                    // cached copy existed.
                    hideProgressDialogInUIThread();
                    if (r.isSuccess()
                            && r.getResult() instanceof AiInfo) {
                        if (callback != null) {
                            callback.onResult(r);
                        }
                    }
                }
            }).start();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Stores a welcome message through ImCoreManager.saveAiMessage only when the fetched AI has a
     * welcome title or welcome content, and then calls back. When both are empty, or the fetch
     * fails, the callback is never called.
     */
    public void createWelcomeMessage(final String aiId, final ResultCallback callback) {
        try {
            new FetchAiThread(aiId, new ResultCallback() {

                @Override
                public void onResult(ApiResult r) {
                    if (r.isSuccess()
                            && r.getResult() instanceof AiInfo) {
                        AiInfo info = (AiInfo) r.getResult();
                        if (TextUtils.isEmpty(info.welcomeContent)
                                && TextUtils.isEmpty(info.welcomeTitle)) {
                            Log.info("[" + aiId + "]的欢迎语标题、欢迎语内容均无内容，不构建开场白消息");
                        } else {
                            ImCoreManager.getInstance().saveAiMessage(info);
                            if (callback != null) {
                                callback.onResult(r);
                            }
                        }
                    }
                }
            }).start();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * The cache check runs on its own thread. A fetch starts only when the AI is not cached or
     * when its lastUsedTime is not today. For example, lastUsedTime 0 is not today, so that AI is
     * fetched.
     */
    public void prefetchAi(final String aiId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AiInfo aiInfo = getAiCache().getByImAccount(aiId);
                    if (aiInfo == null
                            || !DateUtils.isToday(aiInfo.lastUsedTime)) {
                        new FetchAiThread(aiId, null).start();
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();
    }


    /**
     * Works in two phases and needs a non-null callback. If nothing is cached, it fetches details
     * first and stops if that fails. If a copy is cached, it reports that copy at once. It then
     * queries the session tags. When settings, either type list or status differ from the cached
     * copy, it writes the new tags to the cache and calls back. A pending status is reported even
     * without an AiInfo result.
     */
    public void syncAi(final String aiId, final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AiInfo cachedAiInfo = getAiCache().getByImAccount(aiId);
                    if (cachedAiInfo == null) {
                        ApiResult r = apiClient.queryAiAidDetail(aiId);
                        if (r.isSuccess()
                                && r.getResult() instanceof AiInfo) {
                            cachedAiInfo = (AiInfo) r.getResult();
                            getAiCache().save(cachedAiInfo);
                        }

                        // Without a cached or fetched copy there is nothing to compare the tags
                        // against, so the sync ends with no callback.
                        if (cachedAiInfo == null) {
                            return;
                        }
                    } else {
                        ApiResult r = new ApiResult();
                        r.setStatus("0");
                        r.setResult(cachedAiInfo);
                        callback.onResult(r);
                    }

                    ApiResult r = apiClient.queryMsgSessionTag(aiId);
                    if ((r.isSuccess()
                            || STATUS_DELETED.equals(r.getStatus()))
                            && r.getResult() instanceof AiInfo) {
                        AiInfo fetchedAiInfo = (AiInfo) r.getResult();
                        // Any single difference triggers the update. For example, a cached status
                        // of "0" and a fetched status of "3" differ, so updateTags runs and the
                        // caller is told.
                        if (!(fetchedAiInfo.settings.equals(cachedAiInfo.settings))
                                || (!cachedAiInfo.isImageTypesEqual(fetchedAiInfo.imageTypes)
                                || !cachedAiInfo.isFileTypesEqual(fetchedAiInfo.fileTypes))
                                || !TextUtils.equals(cachedAiInfo.status, fetchedAiInfo.status)) {
                            getAiCache().updateTags(fetchedAiInfo);
                            callback.onResult(r);
                        }
                    } else if (STATUS_PENDING.equals(r.getStatus())) {
                        callback.onResult(r);
                    }

                } catch (Throwable e) {
                    Log.error(e);
                }

            }
        }.start();
    }

    /**
     * The callback may be null here. The worker always calls back, with an empty ApiResult if the
     * query threw.
     */
    public void queryAiList(final ResultCallback callback) {
        try {
            new QueryAiListThread(new ResultCallback() {

                @Override
                public void onResult(ApiResult r) {
                    if (callback != null) {
                        callback.onResult(r);
                    }
                }
            }).start();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Returns the cache contents; the first call also creates the cache for the current user.
     */
    public Map<String, AiInfo> getCachedAis() {
        return getAiCache().getAll();
    }

    /**
     * Removes the AI from the user's list on the server, deletes the local chat thread keyed by
     * aiId, and reloads the list before confirming. On success every open IMMessageListActivity is
     * closed, and dismissing the tip finishes the current screen. On failure the server's message
     * is shown, or a generic removal-failed text if that message is empty.
     */
    public void removeAi(final String aiId) {

        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiResult r = apiClient.removeMyAiAid(aiId);
                    if (r.isSuccess()) {
                        ImData.getInstance().deleteThread(aiId);
                        queryAiList(new ResultCallback() {

                            @Override
                            public void onResult(ApiResult r) {
                                hideProgressDialogInUIThread();
                                MyApplication.getInstance().activityStack.finishActivities(IMMessageListActivity.class);
                                String tip = mContext.getString(R.string.app_ai_remove) + mContext.getString(R.string.success);
                                showInfoDialogInUIThread(tip, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finishActivity();
                                    }
                                });
                            }
                        });
                    } else {
                        hideProgressDialogInUIThread();
                        String errMsg = r.getMessage();
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = mContext.getString(R.string.app_ai_remove) + mContext.getString(R.string.fail);
                        }

                        showInfoDialogInUIThread(errMsg);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                    hideProgressDialogInUIThread();
                }
            }
        }.start();
    }

    /**
     * Writes one session tag on the server and, on success, copies it into the cached AiInfo: key
     * deepthink goes to deepThinkStatus and onlineSearch goes to onlineSearchStatus. For example,
     * ("deepthink", "1") sets deepThinkStatus to "1". Other keys are sent but not copied, although
     * updateTags still runs. If the call succeeds and the AI is cached, the result's data holds
     * that AiInfo. The callback runs on success and on failure and must be non-null; a failure
     * also shows a toast.
     */
    public void updateSetting(final String aiId, final String key, final String value, final ResultCallback callback) {
        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiResult r = apiClient.setMsgSessionTag(aiId, key, value);
                    if (r.isSuccess()) {
                        AiInfo info = getAiCache().getByImAccount(aiId);
                        if (info != null) {
                            r.setData(info);
                            if ("deepthink".equals(key)) {
                                info.settings.deepThinkStatus = value;
                            } else if ("onlineSearch".equals(key)) {
                                info.settings.onlineSearchStatus = value;
                            }
                            getAiCache().updateTags(info);
                        }
                    }

                    hideProgressDialogInUIThread();
                    callback.onResult(r);
                    if (!r.isSuccess()) {
                        toastResultInUIThread(mContext.getString(R.string.settings), r);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                    hideProgressDialogInUIThread();
                }
            }
        }.start();
    }

    /**
     * Asks the server to stop the current answer. On failure it shows the server message or a
     * generic stop-failed text, and it calls back if a callback was given. An exception skips the
     * callback.
     */
    public void stopAnswer(final String aiId, final ResultCallback callback) {
        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiResult r = apiClient.stopAiAidAnswer(aiId);
                    hideProgressDialogInUIThread();
                    if (!r.isSuccess()) {
                        String errMsg = r.getMessage();
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = mContext.getString(R.string.app_ai_stop_answer) + mContext.getString(R.string.fail);
                        }

                        showInfoDialogInUIThread(errMsg);
                    }
                    if (callback != null) {
                        callback.onResult(r);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                    hideProgressDialogInUIThread();
                }
            }
        }.start();
    }

    /**
     * Lets only one create run at a time: compareAndSet passes the first call, and any later call
     * returns with no callback until submitting is cleared. logo is passed to UpdateAiThread as
     * its target id.
     */
    public void createAi(final String logo, final String type, final ResultCallback callback) {
        if (submitting.compareAndSet(false, true)) {
            showProgressDialog(R.string.wait, true);
            new UpdateAiThread(logo, type, new ResultCallback() {

                @Override
                public void onResult(ApiResult r) {
                    hideProgressDialogInUIThread();
                    if (callback != null) {
                        callback.onResult(r);
                    }
                    // UpdateAiThread calls back from its finally block, so a request that throws
                    // still reaches this line and releases the flag.
                    submitting.set(false);
                }
            }).start();
        }
    }

    /**
     * Follows the same flow as removeAi, but deletes the AI itself by aidId and removes the local
     * thread keyed by its imAccount.
     */
    public void deleteAi(final AiInfo ai) {
        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiResult r = apiClient.deleteAiAid(ai.aidId);
                    if (r.isSuccess()) {
                        ImData.getInstance().deleteThread(ai.imAccount);
                        queryAiList(new ResultCallback() {

                            @Override
                            public void onResult(ApiResult r) {
                                hideProgressDialogInUIThread();

                                MyApplication.getInstance().activityStack.finishActivities(IMMessageListActivity.class);

                                String tip = mContext.getString(R.string.app_ai_delete) + mContext.getString(R.string.success);
                                showInfoDialogInUIThread(tip, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finishActivity();
                                    }
                                });
                            }
                        });
                    } else {
                        hideProgressDialogInUIThread();
                        String errMsg = r.getMessage();
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = mContext.getString(R.string.app_ai_delete) + mContext.getString(R.string.fail);
                        }

                        showInfoDialogInUIThread(errMsg);
                    }
                } catch (Throwable e) {
                    Log.error(e);
                    hideProgressDialogInUIThread();
                }
            }
        }.start();
    }

    /**
     * Reuses an existing conversation whose session id equals the AI's imAccount. If none exists,
     * it asks the server for a session of type "1", and on success opens the chat after a
     * one-second pause on the worker thread. An AI that is not yet cached is first inserted and
     * announced to the detail listeners. openingSession is cleared on every path so later calls
     * work again.
     */
    public void openChat(final AiInfo ai) {
        if (openingSession.compareAndSet(false, true)) {
            ChatConversation cc = null;
            try {
                // Scans all threads linearly, and the first match wins.
                for (ChatConversation tmpCC : ImData.getInstance().getThreads().values()) {
                    if (TextUtils.equals(ai.imAccount, tmpCC.getSessionId())) {
                        cc = tmpCC;
                        break;
                    }
                }

                if (cc == null) {
                    showProgressDialog(R.string.wait, true);
                    new UpdateAiThread(ai.imAccount, "1", new ResultCallback() {

                        @Override
                        public void onResult(ApiResult r) {
                            if (r.isSuccess()) {
                                if (getAiCache().getByImAccount(ai.imAccount) == null) {
                                    getAiCache().insert(ai);
                                    ApiResult r2 = new ApiResult();
                                    r2.setStatus("0");
                                    r2.setResult(ai);
                                    notifyDetailListeners(r2);
                                }

                                try {
                                    // Blocks this worker thread, not the UI thread, before the
                                    // chat opens.
                                    Thread.sleep(1000);
                                } catch (Throwable e) {
                                    Log.error(e);
                                }

                                Intent intent = new Intent(mContext, IMMessageListActivity.class);
                                intent.putExtra("data", ai.imAccount);
                                mContext.startActivity(intent);

                                hideProgressDialogInUIThread();
                                finishActivity();
                            } else {
                                hideProgressDialogInUIThread();
                                String errMsg = r.getMessage();
                                if (TextUtils.isEmpty(errMsg)) {
                                    errMsg = mContext.getString(R.string.app_ai_create_ai_session_fail);
                                }

                                showInfoDialogInUIThread(errMsg);
                            }
                            openingSession.set(false);
                        }
                    }).start();
                } else {
                    Intent intent = new Intent(mContext, IMMessageListActivity.class);
                    intent.putExtra("data", cc.getSessionId());
                    mContext.startActivity(intent);
                    openingSession.set(false);
                    finishActivity();
                }
            } catch (Throwable e) {
                Log.error(e);
                openingSession.set(false);
            }
        }
    }

    /**
     * Fetches one AI's details by IM account. On success the result is saved to the cache.
     * Otherwise the cached copy, or a new AiInfo holding only imAccount, gets lastUsedTime set to
     * now and is saved with saveUpdateTime, which is the value prefetchAi later checks. Listeners
     * get the raw result after either branch, and the callback runs from finally.
     */
    class FetchAiThread extends Thread {
        String aiId;
        ResultCallback callback;

        public FetchAiThread(String aiId, ResultCallback callback) {
            this.aiId = aiId;
            this.callback = callback;
        }


        @Override
        public void run() {
            // Starts as an empty result, so the finally block never passes null even when the API
            // call throws.
            ApiResult r = new ApiResult();
            try {
                r = apiClient.queryAiAidDetail(aiId);
                if (r.isSuccess()
                        && r.getResult() instanceof AiInfo) {
                    getAiCache().save((AiInfo) r.getResult());
                } else {
                    AiInfo aiInfo = getAiCache().getByImAccount(aiId);
                    if (aiInfo == null) {
                        aiInfo = new AiInfo();
                        aiInfo.imAccount = aiId;
                    }
                    aiInfo.lastUsedTime = System.currentTimeMillis();
                    getAiCache().saveUpdateTime(aiInfo);
                }
                notifyDetailListeners(r);
            } catch (Throwable e) {
                Log.error(e);
            } finally {
                if (callback != null) {
                    callback.onResult(r);
                }
            }
        }
    }

    /**
     * Loads the current user's AI list. The callback runs from finally, with an empty result if
     * the query threw.
     */
    class QueryAiListThread extends Thread {
        ResultCallback callback;

        public QueryAiListThread(ResultCallback callback) {
            this.callback = callback;
        }


        @Override
        public void run() {
            ApiResult r = new ApiResult();
            try {
                r = apiClient.queryMyAiAidList(UserSession.getInstance().getUsername());
            } catch (Throwable e) {
                Log.error(e);
            } finally {
                if (callback != null) {
                    callback.onResult(r);
                }
            }
        }
    }

    /**
     * Calls createAiSession with the current username, a target id and a session type. openChat
     * passes the AI's imAccount with type "1", and createAi passes its own two arguments.
     */
    class UpdateAiThread extends Thread {
        String targetId;
        String type;
        ResultCallback callback;

        public UpdateAiThread(String targetId, String type, ResultCallback callback) {
            this.targetId = targetId;
            this.type = type;
            this.callback = callback;
        }


        @Override
        public void run() {
            ApiResult r = new ApiResult();
            try {
                r = apiClient.createAiSession(UserSession.getInstance().getUsername(), targetId, type);
            } catch (Throwable e) {
                Log.error(e);
            } finally {
                if (callback != null) {
                    callback.onResult(r);
                }
            }
        }
    }
}

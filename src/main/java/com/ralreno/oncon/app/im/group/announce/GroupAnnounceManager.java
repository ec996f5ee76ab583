/*
 * Coordinates group announcements between the remote AnnounceApi, the local AnnounceCache and the
 * view and edit screens. Save, delete and list queries run as AsyncTasks that show a cancelable
 * progress dialog and deliver their ApiResult to a callback on the UI thread. Unread queries and
 * read reports run on plain threads. Successful server results are mirrored into the cache, which
 * is created lazily for the current user and dropped in onDestroy, when pending tasks are also
 * cancelled. When the device is offline, opening an announcement falls back to the cached copy.
 */
package com.ralreno.oncon.app.im.group.announce;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.controller.BaseController;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AnnounceMessage;
import unnamed.ApiResult;
import unnamed.BaseMessage;
import unnamed.MessageParser;
import unnamed.NetworkUtil;
import unnamed.ResultCallback;
import unnamed.UserSession;

public class GroupAnnounceManager extends BaseController {

    /**
     * Request code used when the editor is started for a result from an Activity context.
     */
    public static final int REQUEST_CODE_EDIT = 1001;

    /**
     * Each field holds only the most recently started task of its kind so onDestroy can cancel it.
     * Starting another task of the same kind overwrites the reference.
     */
    DeleteTask deleteTask;
    SaveTask saveTask;
    QueryListTask queryTask;

    /**
     * volatile so the double-checked locking in getCache sees a fully built cache from other
     * threads; onDestroy resets it to null.
     */
    volatile AnnounceCache cache;
    private static final Object LOCK = new Object();

    private AnnounceCache getCache() {
        AnnounceCache c = cache;
        if(c == null){
            synchronized (LOCK){
                c = cache;
                if(c == null){
                    // The cache is keyed by the current username, so each user reads a separate
                    // database.
                    String key = UserSession.getInstance().getUsername();
                    c = new AnnounceCache(key);
                    cache = c;
                }
            }
        }
        return c;
    }

    /**
     * True while a QueryUnreadThread runs, which guards queryUnread against concurrent requests.
     */
    private AtomicBoolean querying = new AtomicBoolean(false);

    public GroupAnnounceManager(Context context) {
        super(context);
    }

    /**
     * Returns null unless MessageParser yields an AnnounceMessage. The sender becomes operator and
     * the message time is formatted into updateTime.
     */
    public static GroupAnnounce parse(String groupId, SIXmppMessage msg){
        BaseMessage iMessage = MessageParser.parse(msg);
        GroupAnnounce announce = null;
        if(iMessage instanceof AnnounceMessage){
            AnnounceMessage message = (AnnounceMessage) iMessage;
            announce = new GroupAnnounce();
            announce.content = message.content;
            announce.groupId = groupId;
            announce.pid = message.pid;
            announce.operator = msg.from;
            announce.updateTime = MessageUtils.formatDateTime(msg.time);
        }

        return announce;
    }

    public void deleteAnnouncement(GroupAnnounce re, ResultCallback callback) {
        deleteTask = new DeleteTask(callback);
        deleteTask.execute(re);
    }

    @Override
    public void initDatabase() {
    }

    @Override
    public void onDestroy() {
        // Cancelling with true interrupts a running doInBackground. Clearing cache makes the next
        // getCache open a new one for whoever is logged in then.
        if(null != saveTask && !saveTask.isCancelled())
            saveTask.cancel(true);
        if(null != deleteTask && !deleteTask.isCancelled())
            deleteTask.cancel(true);
        if(null != queryTask && !queryTask.isCancelled())
            queryTask.cancel(true);
        cache = null;
    }


    public void openEditor(GroupAnnounce re) {
        Intent intent = new Intent(mContext,AnnounceEditActivity.class);
        if(re != null) {
            intent.putExtra("data", re);
        }
        // Only an Activity can receive the edit result under REQUEST_CODE_EDIT; other contexts
        // just start the editor.
        if (mContext instanceof Activity)
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_EDIT);
        else
            mContext.startActivity(intent);
    }

    public void openViewer(GroupAnnounce result) {
        Intent intent = new Intent(mContext,AnnounceViewActivity.class);
        intent.putExtra("data", result);
        mContext.startActivity(intent);
    }

    public void queryAnnouncement(GroupAnnounce result, ResultCallback callback) {
        // Online, the server list replaces the passed announcement: its first element is cached
        // and shown. Offline, the passed object is shown unchanged. The callback runs only when
        // the query succeeds with List data, even for an empty list. On failure it is skipped and
        // a toast is shown instead.
        if(NetworkUtil.isNetworkConnected(mContext)) {
            queryTask = new QueryListTask(new ResultCallback() {
                @Override
                public void onResult(ApiResult getResult) {
                    if (getResult.isSuccess()) {
                        if(getResult.getData() instanceof List){
                            List<GroupAnnounce> rs = (List<GroupAnnounce>) getResult.getData();
                            if(rs.size() > 0){
                                getCache().save(rs.get(0));
                                openViewer(rs.get(0));
                            }
                            if(callback != null)
                                callback.onResult(getResult);
                        }

                    } else {
                        toastToMessage(R.string.app_im_group_announce_query_fail);
                    }
                }
            });
            queryTask.execute(result.groupId, UserSession.getInstance().getUsername());
        }else{
            openViewer(result);
        }
    }

    public void openGroupAnnouncement(final String groupId) {
        if(NetworkUtil.isNetworkConnected(mContext)) {
            queryTask = new QueryListTask(new ResultCallback() {
                @Override
                public void onResult(ApiResult result) {
                    if (result.isSuccess()) {
                        if(result.getData() instanceof List){
                            List<GroupAnnounce> rs = (List<GroupAnnounce>) result.getData();
                            // A non-empty list means the group has an announcement, so the first
                            // entry is cached and viewed. An empty list means none exists, so any
                            // stale cached row is deleted and the editor opens with only groupId
                            // set. The empty pid then makes SaveTask create rather than update.
                            if(rs.size() > 0){
                                getCache().save(rs.get(0));
                                openViewer(rs.get(0));
                            }else{
                                getCache().deleteByGroupId(groupId);
                                GroupAnnounce ann = new GroupAnnounce();
                                ann.groupId = groupId;
                                openEditor(ann);
                            }
                        }

                    } else {
                        toastToMessage(R.string.app_im_group_announce_query_fail);
                    }
                }
            });
            queryTask.execute(groupId, UserSession.getInstance().getUsername());
        }else{
            // Offline, the cached row decides: if present, the viewer opens; if absent, an editor
            // opens for a new announcement.
            GroupAnnounce re = getCache().findByGroupId(groupId);
            if(re == null){
                GroupAnnounce newAnnounce = new GroupAnnounce();
                newAnnounce.groupId = groupId;
                openEditor(newAnnounce);
            }else{
                openViewer(re);
            }
        }
    }

    public void queryUnread(String groupId, ResultCallback callback){
        // compareAndSet lets only one unread query run at a time. A call made while one is running
        // returns at once, and its callback is never invoked.
        if(this.querying.compareAndSet(false,true)){
            new QueryUnreadThread(callback,groupId).start();
        }
    }

    public void reportRead(GroupAnnounce re){
        // The read report is sent as the current user, overwriting whatever operator the
        // announcement carried.
        re.operator = UserSession.getInstance().getUsername();
        new ReportReadThread(re).start();
    }

    public void saveAnnouncement(GroupAnnounce re, ResultCallback callback) {
        saveTask = new SaveTask(callback);
        saveTask.execute(re);
    }

    class SaveTask extends AsyncTask<GroupAnnounce, Integer, ApiResult> {

        ResultCallback callback;

        SaveTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (callback != null)
                callback.onResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Cancelling the dialog cancels this task. AsyncTask then skips onPostExecute, so
            // neither the callback nor hideProgressDialog runs there. The delete and query tasks
            // below behave the same way.
            showProgressDialog(mContext, R.string.wait, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected ApiResult doInBackground(GroupAnnounce... res) {
            ApiResult result = null;
            try {
                GroupAnnounce re = res[0];
                // no pid yet means the announcement has not been created on the server
                if(TextUtils.isEmpty(re.pid)) {
                    result = new AnnounceApi(mContext).createAnnouncement(res[0]);
                }else{
                    result = new AnnounceApi(mContext).updateAnnouncement(res[0]);
                }
                // Example: a new announcement with pid "" is created, and the server returns pid
                // "p1" in the result data. re.pid becomes "p1" and the announcement is cached, so
                // a later save of the same object updates instead. On failure the cache is
                // untouched.
                if(result.isSuccess()){
                    if(TextUtils.isEmpty(re.pid))
                        re.pid = (String) result.getData();
                    getCache().save(re);
                }
            } catch (Exception e) {
                Log.error(e);
                // An exception yields a new default ApiResult, so onPostExecute always receives a
                // non-null result.
                result = new ApiResult();
            }

            return result;
        }

    }

    class DeleteTask extends AsyncTask<GroupAnnounce, Integer, ApiResult> {

        ResultCallback callback;

        DeleteTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (callback != null)
                callback.onResult(result);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(mContext, R.string.wait, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected ApiResult doInBackground(GroupAnnounce... params) {
            ApiResult result = null;
            try {
                result = new AnnounceApi(mContext).deleteAnnouncement(params[0]);
                if(result.isSuccess()){
                    // The cached row is removed only after the server confirms the deletion.
                    getCache().deleteByGroupId(params[0].groupId);
                }
            } catch (Exception e) {
                Log.error(e);
                result = new ApiResult();
            }

            return result;
        }
    }

    class QueryListTask extends AsyncTask<String, Integer, ApiResult> {

        ResultCallback callback;

        QueryListTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (callback != null)
                callback.onResult(result);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(mContext, R.string.wait, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                // params are groupId then username, in the order that queryAnnouncement and
                // openGroupAnnouncement pass them.
                result = new AnnounceApi(mContext).queryList(params[0],params[1]);
            } catch (Exception e) {
                Log.error(e);
                result = new ApiResult();
            }

            return result;
        }

    }

    class QueryUnreadThread extends Thread {
        ResultCallback callback;
        String groupId = "";
        QueryUnreadThread(ResultCallback callback, String groupId){
            this.callback = callback;
            this.groupId = groupId;
        }

        public void run(){
            ApiResult result = null;

            try {
                result = new AnnounceApi(mContext).getUnreadList(groupId,UserSession.getInstance().getUsername());
                if(result.isSuccess()){
                    List<GroupAnnounce> list = (List<GroupAnnounce>) result.getData();
                    // Only a first entry with non-empty content is cached. An empty list leaves
                    // any cached row as it is.
                    if(list.size() != 0 && !TextUtils.isEmpty(list.get(0).content)){
                        getCache().save(list.get(0));
                    }
                }
            } catch (Exception e) {
                Log.error(e);
            }
            // The callback runs on this worker thread, not the UI thread. It receives null only if
            // creating AnnounceApi or calling getUnreadList throws.
            try {
                if (callback != null)
                    callback.onResult(result);
            } catch (Throwable e) {
                Log.error(e);
            }

            // allow the next unread query
            querying.set(false);

        }
    }

    class ReportReadThread extends Thread{

        GroupAnnounce re;
        ReportReadThread(GroupAnnounce re){
            this.re = re;
        }

        @Override
        public void run() {
            try{
                ApiResult result = new AnnounceApi(mContext).reportReadStatus(re);
                if(result.isSuccess()){
                    // After the server records the read, the group's conversation entry in ImData
                    // drops its pending announcement.
                    ChatConversation groupChat = ImData.getInstance().getThreads().get(re.groupId);
                    groupChat.announcement = null;
                }
            }catch (Exception e){
                Log.error(e);
            }
        }
    }

}

/*
 * Keeps the signed-in user's friend list in step with the server, stores it locally through
 * FriendDao, and tells registered listeners about changes. The add, delete, remark and fetch
 * methods show a progress dialog and start an AsyncTask; its onPostExecute hides the dialog,
 * updates the DAO, notifies listeners and then calls the callback for that request. loadFriends
 * picks between a server sync thread and a local-read thread, based on the last sync time kept in
 * the application settings. initDatabase must run before any method that touches friendDao,
 * because the field stays null until then.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ApiClient;
import unnamed.FriendDao;
import unnamed.UserSession;

public class FriendController extends BaseController implements OnNotiReceiver.NotiListener {

    /**
     * onFriendsLoaded receives null when a server sync fails, so implementations must handle a
     * null list.
     */
    public interface FriendListener {
        void onFriendAdded(LinkManFriend friend);

        void onFriendDeleted(LinkManFriend friend);

        void onRemarkChanged(LinkManFriend friend);

        void onFriendsLoaded(List<LinkManFriend> friends);
    }

    /**
     * These per-request callbacks run on the UI thread from onPostExecute, after listeners are
     * notified; the boolean is result.isSuccess().
     */
    public interface AddCallback {
        void onResult(boolean success);
    }

    public interface DeleteCallback {
        void onResult(boolean success);
    }

    public interface RemarkCallback {
        void onResult(boolean success);
    }

    /**
     * The list is null when the query fails or when the server data is not a List.
     */
    public interface FriendsCallback {
        void onLoaded(List<LinkManFriend> friends);
    }

    /**
     * Holds one DAO per username, created in initDatabase; it is null until that call.
     */
    private FriendDao friendDao;

    /**
     * This list is static, so every FriendController instance shares the same listeners; the
     * notify methods iterate over a copy, so a listener can add or remove itself during a
     * callback.
     */
    private static List<FriendListener> listeners = Collections.synchronizedList(new ArrayList<FriendListener>());
    /**
     * 24*3600*1000 = 86,400,000 ms, which is one day; the product fits in an int before it is
     * widened to long.
     */
    private static final long cacheMillis = 24*3600*1000;

    /**
     * Runs the full server sync on a plain thread; every path, failures included, ends in
     * notifyFriendsLoaded, so listeners waiting on a load always hear back.
     */
    class SyncFriendsThread extends Thread {

        public void run() {
            try {
                ApiResult result = new ApiClient(mContext).fetchFriendList();
                // The instanceof check guards the unchecked casts below; a success whose data is
                // not a List takes the failure branch.
                if (result.isSuccess() && result.getData() instanceof List<?>) {
                    friendDao.saveFriends((List<LinkManFriend>) result.getData());
                    // The sync time is stored only after a successful save, so a failed sync keeps
                    // the old time and the next loadFriends tries again.
                    MyApplication.getInstance().settings.setFreshUserFriendTime(new Date());
                    notifyFriendsLoaded((List<LinkManFriend>) result.getData());
                } else {
                    notifyFriendsLoaded(null);
                    // The server's message is shown if present, otherwise the generic fail string;
                    // toastToMessageInUIThread is used because this runs off the UI thread.
                    toastToMessageInUIThread(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                }
            } catch (Exception e) {
                Log.logException(e);
                notifyFriendsLoaded(null);
                toastToMessageInUIThread(mContext.getString(R.string.fail));
            }
        }
    }

    /**
     * params[0] is the friend id; the friend is resolved from the DAO before the server is called,
     * and onPostExecute needs it to delete and notify.
     */
    class DeleteFriendTask extends AsyncTask<String, Integer, ApiResult> {

        DeleteCallback callback;

        LinkManFriend friend;

        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                friend = friendDao.findFriend(params[0]);
                if (friend == null) {
                    // unknown friend: report a failed result without calling the server
                    result = new ApiResult();
                    result.setStatus("1");
                } else {
                    result = new ApiClient(mContext).deleteFriend(friend.id);
                }
            } catch (Exception e) {
                Log.logException(e);
                result = new ApiResult();
                result.setStatus("1");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            // Balances the showProgressDialog in deleteFriend, on both the success and failure
            // paths.
            hideProgressDialog();
            if (result.isSuccess()) {
                // A success can only come from the server call, which is made only when friend was
                // found, so friend is non-null here.
                friendDao.deleteFriend(friend.id);
                notifyFriendDeleted(friend);
            } else {
                toastToMessage(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
            if (callback != null) {
                callback.onResult(result.isSuccess());
            }
        }

        public void setCallback(DeleteCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    /**
     * params[0] is the friend id and params[1] is the new remark; the remark is stored in a field
     * because onPostExecute applies it.
     */
    class UpdateRemarkTask extends AsyncTask<String, Integer, ApiResult> {

        LinkManFriend friend = null;
        String remark;

        RemarkCallback callback;

        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                friend = friendDao.findFriend(params[0]);
                if (friend == null) {
                    // unknown friend: report a failed result without calling the server
                    result = new ApiResult();
                    result.setStatus("1");
                } else {
                    remark = params[1];
                    result = new ApiClient(mContext).updateFriendRemark(friend.id, remark);
                }
            } catch (Exception e) {
                Log.logException(e);
                result = new ApiResult();
                result.setStatus("1");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result.isSuccess()) {
                // The local record changes only after the server accepts the remark; genPinyin
                // runs again on the new remark before the DAO is updated.
                friend.remark = remark;
                friend.genPinyin();
                friendDao.updateFriend(friend);
                notifyRemarkChanged(friend);
            } else {
                toastToMessage(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
            if (callback != null) {
                callback.onResult(result.isSuccess());
            }
        }

        public void setCallback(RemarkCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    /**
     * Queries the server with params[0] and passes the list only to the callback; neither the DAO
     * nor the listeners are touched.
     */
    class GetFriendsTask extends AsyncTask<String, Integer, ApiResult> {

        FriendsCallback callback;

        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                result = new ApiClient(mContext).queryFriends(params[0]);
            } catch (Exception e) {
                Log.logException(e);
                result = new ApiResult();
                result.setStatus("1");
            }
            return result;
        }
        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            // The list comes from getListData, not getData as in the sync thread.
            if (result.isSuccess() && result.getListData() instanceof List<?>) {
                if (callback != null) {
                    callback.onLoaded((List<LinkManFriend>) result.getListData());
                }
            } else {
                if (callback != null) {
                    callback.onLoaded(null);
                }
                toastToMessage(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
        }

        public void setCallback(FriendsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    /**
     * Reads the cached list on a worker thread. Unlike the sync thread, a failure here is only
     * logged and no null notification is sent.
     */
    class LoadFriendsThread extends Thread {

        public void run() {
            try {
                List<LinkManFriend> list = getAllFriends();
                notifyFriendsLoaded(list);
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Builds the new friend from params[0] (mobile) and params[1] (remark) before the request, so
     * onPostExecute can store it.
     */
    class AddFriendTask extends AsyncTask<String, Integer, ApiResult> {

        LinkManFriend friend = new LinkManFriend();

        AddCallback callback;

        @Override
        protected ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                friend.mobile = params[0];
                friend.remark = params[1];
                result = new ApiClient(mContext).addFriend(params[0], params[1]);
            } catch (Exception e) {
                Log.logException(e);
                result = new ApiResult();
                result.setStatus("1");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result.isSuccess()) {
                try {
                    // The server's data is read as a JSON object with a "primarykey" field; if
                    // reading it fails, the error is logged and the friend is still saved and
                    // notified, with its id unset.
                    JSONObject obj = (JSONObject) result.getData();
                    friend.id = obj.getString("primarykey");
                } catch (Throwable e) {
                    Log.logException(e);
                }
                friend.genPinyin();
                friendDao.addFriend(friend);
                notifyFriendAdded(friend);
            } else {
                toastToMessage(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
            if (callback != null) {
                callback.onResult(result.isSuccess());
            }
        }

        public void setCallback(AddCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    public FriendController(Context context) {
        super(context);
    }

    @Override
    public void initDatabase() {
        // The DAO is scoped to the username of the current session, so call this again after the
        // signed-in user changes.
        friendDao = new FriendDao(UserSession.getInstance().getUsername());
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Null is ignored and duplicates are kept, so a listener added twice is notified twice, and
     * removeListener removes one entry at a time.
     */
    public static void addListener(final FriendListener listener) {
        if (listener == null) return;
        listeners.add(listener);
    }

    public void addFriend(String mobile, String remark, AddCallback callback) {
        // The dialog shown here is hidden in AddFriendTask.onPostExecute; the same pairing holds
        // for deleteFriend, updateRemark and fetchFriends.
        showProgressDialog(R.string.wait, true);
        AddFriendTask addFriendTask = new AddFriendTask();
        addFriendTask.setCallback(callback);
        addFriendTask.execute(mobile, remark);
    }

    public void deleteFriend(String friendId, DeleteCallback callback) {
        showProgressDialog(R.string.wait, true);
        DeleteFriendTask deleteFriendTask = new DeleteFriendTask();
        deleteFriendTask.setCallback(callback);
        deleteFriendTask.execute(friendId);
    }

    public LinkManFriend getFriend(String friendId) {
        return friendDao.getFriend(friendId);
    }

    /**
     * Returns the distinct sections of the list, shorter strings first and then in String order;
     * for example {"B","#","AB","A"} gives ["#","A","B","AB"], since '#' sorts before letters. A
     * null list gives an empty list.
     */
    public List<String> getSections(List<LinkManFriend> list) {
        List<String> sections = new ArrayList<String>();
        if (list != null) {
            Set<String> set = new HashSet<String>();
            for (LinkManFriend friend : list) {
                if (TextUtils.isEmpty(friend.pinyin)) {
                    set.add(friend.getSection());
                } else {
                    set.add(friend.getSection());
                }
            }
            sections.addAll(set);
            Collections.sort(sections, new Comparator<String>() {

                @Override
                public int compare(String s_section, String t_section) {
                    // If either section is null the comparator returns -1, whatever the argument
                    // order.
                    if (s_section != null && t_section != null) {
                        if (s_section.length() > t_section.length())
                            return 1;
                        else if (s_section.length() < t_section.length())
                            return -1;
                        else {
                            if (s_section.compareTo(t_section) > 0)
                                return 1;
                            else if (s_section.compareTo(t_section) < 0)
                                return -1;
                            else if (s_section.compareTo(t_section) == 0)
                                return 0;
                        }
                    }
                    return -1;
                }

            });
        }
        return sections;
    }

    /**
     * With refresh set the server is always used. Otherwise a stored time of 0 (never synced) or
     * one older than cacheMillis triggers a sync; a sync two hours ago (7,200,000 ms) reads the
     * local list. Both paths report through onFriendsLoaded on a new thread.
     */
    public void loadFriends(boolean refresh) {
        if (refresh) {
            startSync();
            return;
        }
        // reuse the local list if the last sync is recent enough
        long lastSyncTime = MyApplication.getInstance().settings.getFreshUserFriendTime();
        if (lastSyncTime == 0 || System.currentTimeMillis() - lastSyncTime > cacheMillis) {
            startSync();
        } else {
            new LoadFriendsThread().start();
        }
    }

    private void startSync() {
        new SyncFriendsThread().start();
    }

    public List<LinkManFriend> getAllFriends() {
        return friendDao.getAllFriends();
    }

    /**
     * Results reach only the callback; listeners are not notified.
     */
    public void fetchFriends(String friendId, FriendsCallback callback) {
        showProgressDialog(R.string.wait, true);
        GetFriendsTask getFriendsTask = new GetFriendsTask();
        getFriendsTask.setCallback(callback);
        getFriendsTask.execute(friendId);
    }

    public List<LinkManFriend> getFriendsBySection(String section) {
        return friendDao.queryFriends(section);
    }

    /**
     * Sorts in place, putting section "#" first and the rest in String order; for example sections
     * C, #, A become #, A, C. Equal sections return 0, and Collections.sort is stable, so their
     * order is kept. A null or empty list is left unchanged.
     */
    public void sortFriends(List<LinkManFriend> list) {
        if (list != null && list.size() != 0) {
            Collections.sort(list, new Comparator<LinkManFriend>() {

                @Override
                public int compare(LinkManFriend lhs, LinkManFriend rhs) {
                    if (lhs.getSection().compareTo(rhs.getSection()) == 0) {
                        return 0;
                    } else {
                        if (lhs.getSection().equalsIgnoreCase("#")) {
                            return -1;
                        } else if (rhs.getSection().equalsIgnoreCase("#")) {
                            return 1;
                        } else {
                            return lhs.getSection().compareTo(rhs.getSection());
                        }
                    }
                }

            });
        }
    }

    public void updateRemark(String friendId, String remark, RemarkCallback callback) {
        showProgressDialog(R.string.wait, true);
        UpdateRemarkTask updateRemarkTask = new UpdateRemarkTask();
        updateRemarkTask.setCallback(callback);
        updateRemarkTask.execute(friendId, remark);
    }

    public static void removeListener(FriendListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    @Override
    public void finishNoti(String s) {

    }

    /**
     * Copies the listeners so the loop is not affected by concurrent add or remove, and wraps each
     * call so one throwing listener does not stop the rest. It runs on the UI thread from
     * onPostExecute.
     */
    private void notifyFriendAdded(LinkManFriend friend) {
        try {
            List<FriendListener> tmp = new ArrayList<FriendListener>();
            tmp.addAll(listeners);
            for (FriendListener listener : tmp) {
                if (listener == null) continue;
                try {
                    listener.onFriendAdded(friend);
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    /**
     * Uses the same copy and per-listener isolation as notifyFriendAdded.
     */
    private void notifyFriendDeleted(LinkManFriend friend) {
        try {
            List<FriendListener> tmp = new ArrayList<FriendListener>();
            tmp.addAll(listeners);
            for (FriendListener listener : tmp) {
                if (listener == null) continue;
                try {
                    listener.onFriendDeleted(friend);
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    /**
     * Uses the same copy and per-listener isolation as notifyFriendAdded.
     */
    private void notifyRemarkChanged(LinkManFriend friend) {
        try {
            List<FriendListener> tmp = new ArrayList<FriendListener>();
            tmp.addAll(listeners);
            for (FriendListener listener : tmp) {
                if (listener == null) continue;
                try {
                    listener.onRemarkChanged(friend);
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    /**
     * Called from the worker threads and possibly the main thread. On the main thread listeners
     * are called directly. Off it, calls are posted with runOnUiThread only when mContext is an
     * Activity; with any other context no listener is called.
     */
    private void notifyFriendsLoaded(final List<LinkManFriend> friends) {

        try {
            // The thread check is made once, before the loop, and applies to every listener.
            final boolean sync = AppUtil.isMainThread();
            List<FriendListener> tmp = new ArrayList<FriendListener>();
            tmp.addAll(listeners);
            for (final FriendListener listener : tmp) {
                if (listener != null) {
                    try {
                        if (sync) {
                            listener.onFriendsLoaded(friends);
                        } else {
                            if (mContext instanceof Activity) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            listener.onFriendsLoaded(friends);
                                        }catch (Throwable e){
                                            Log.logException(e);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Throwable e) {
                        Log.logException(e);
                    }
                }
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

}

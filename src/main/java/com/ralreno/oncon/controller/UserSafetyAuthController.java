/*
 * Manages safety-auth records along two paths. For the signed-in user, requestUserSafetyAuth
 * answers from an encoded SharedPreferences copy when that copy is valid. Otherwise it registers
 * the callback under AUTH_KEY and starts an AuthCheckThread, which queries the server by mobile,
 * rewrites or clears the stored copy and notifies those listeners. For any user id, getAuth and
 * its freshness wrappers return a cached or placeholder record and, when a network load is needed,
 * run one AuthLoadThread per user on a five-thread pool; that thread fills the in-memory AuthCache
 * and calls back. getInstance lazily builds one shared instance on the application context.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.EncodeUtils;
import com.ralreno.core.util.KeyEncoder;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AuthCache;
import unnamed.AuthCallback;
import unnamed.LocalAuthStore;
import unnamed.ResultCallback;
import unnamed.UserLoginApi;
import unnamed.UserSafetyAuth;
import unnamed.UserSession;

public class UserSafetyAuthController extends BaseController {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    public static volatile UserSafetyAuthController instance;// 单例对象
    /**
     * Also guards the lazy creation of userLoginApi in getAuthStore.
     */
    private static final Object lock = new Object();
    /**
     * Bound to the username current when the controller was constructed.
     */
    AuthCache authCache;
    UserLoginApi userLoginApi;
    /**
     * Static, so it is shared by all instances; the instance methods that touch it synchronize on
     * this.
     */
    private static Map<String, List<ResultCallback>> listenersByUser = new HashMap();
    public static final String AUTH_KEY = "op_user_safety_auth";
    AuthCheckThread authCheckThread;
    /**
     * At most one pending load per user id; it is read and changed only through
     * dispatchLoadThread.
     */
    public HashMap<String, AuthLoadThread> loadThreads = new HashMap<String, AuthLoadThread>();
    /**
     * Action codes for dispatchLoadThread; each selects one operation on loadThreads.
     */
    public final int ACTION_GET = 0;
    public final int ACTION_PUT = 1;
    public final int ACTION_REMOVE = 2;
    public final int ACTION_START = 3;
    public ExecutorService executor;
    public static final int THREAD_POOL_SIZE = 5;

    public UserSafetyAuthController(Context context) {
        super(context);
        authCache = new AuthCache(UserSession.getInstance().getUsername());
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    }

    /**
     * Flags the previous check as cancelled without waiting for it: its server call still runs and
     * still updates the stored copy, but it no longer notifies listeners.
     */
    private void restartAuthCheck() {
        stopAuthCheck();
        authCheckThread = new AuthCheckThread();
        authCheckThread.start();
    }

    private void stopAuthCheck() {
        if (authCheckThread != null && authCheckThread.getState() != Thread.State.TERMINATED) {
            authCheckThread.cancelled = true;
        }
    }

    /**
     * Synchronized on the controller, so it nests inside getAuth's synchronized(this) block.
     * ACTION_PUT returns the previous mapping and the other actions return null. ACTION_START
     * passes the Thread to the executor as a Runnable, so its run() executes on a pool thread and
     * start() is never called.
     */
    private synchronized AuthLoadThread dispatchLoadThread(String userId, int action, AuthLoadThread loadThread) {
        switch (action) {
            case ACTION_GET:
                return loadThreads.get(userId);
            case ACTION_PUT:
                return loadThreads.put(userId, loadThread);
            case ACTION_REMOVE:
                return loadThreads.remove(userId);
            case ACTION_START:
                if (loadThreads.containsKey(userId)) {
                    Thread thread = loadThreads.get(userId);
                    executor.execute(thread);
                }
                break;
        }
        return null;
    }

    public static UserSafetyAuthController getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserSafetyAuthController(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private String encodeKey(String key) {
        return KeyEncoder.encode(key);
    }

    private UserLoginApi getAuthStore() {
        if (userLoginApi == null) {
            synchronized (lock) {
                if (userLoginApi == null) {
                    userLoginApi = new UserLoginApi(mContext);
                }
            }
        }
        return userLoginApi;
    }

    private String getPrefsName() {
        // The preferences file name is the KeyEncoder form of a fixed string, so every user shares
        // one file and is kept apart by the key.
        return KeyEncoder.encode("individuationMyInfo");
    }

    private UserSafetyAuth getCachedAuth(String userId) {
        return authCache.get(userId);
    }

    /**
     * With userSafetyAuthByUserId set, the server is queried by id and phone stays "". Otherwise
     * the mobile is looked up locally first, and an empty mobile means no query at all. Any
     * failure ends at the uncached placeholder below.
     */
    private UserSafetyAuth loadAuth(String userId) {
        String phone = "";
        UserSafetyAuth auth = null;
        if (AppSettings.userSafetyAuthEnabled) {
            UserLoginApi authApi = new UserLoginApi(MyApplication.getInstance().getApplicationContext());
            ApiResult result = null;

            if (AppSettings.userSafetyAuthByUserId) {
                result = authApi.queryAuthByUserId(userId);
            } else {
                LocalAuthStore authStore = new LocalAuthStore(MyApplication.getInstance().getApplicationContext());
                ApiResult authResult = authStore.queryMobile(userId);
                if (authResult.isSuccess() && authResult.getData() instanceof String) {
                    phone = (String) authResult.getData();
                    if (!TextUtils.isEmpty(phone)) {
                        result = authApi.queryAuthByMobile(phone);
                    }
                }
            }

            if (result != null && result.isSuccess()) {
                // A success without a UserSafetyAuth payload still yields a blank record that is
                // marked updated and cached, so it counts as fresh for the next 24 hours.
                if (result.getResult() instanceof UserSafetyAuth) {
                    auth = (UserSafetyAuth) result.getResult();
                } else {
                    auth = new UserSafetyAuth();
                }
                auth.userId = userId;
                auth.mobile = phone;
                // Stamped before saving, so freshness checks on the cached copy see the new time.
                auth.markUpdated();
                saveCachedAuth(auth);
                return auth;
            }
        }

        // This placeholder is not cached, so the next getAuthByUser goes to the network again.
        auth = new UserSafetyAuth();
        auth.authState = "";
        auth.userId = userId;
        auth.mobile = "";
        return auth;
    }

    private void saveCachedAuth(UserSafetyAuth userAuth) {
        authCache.save(userAuth);
    }

    private void saveAuthToPrefs(JSONObject obj) {
        // The refresh time is written before the record and stays set even if the preferences
        // write below fails.
        String timeStr = DateUtils.formatNow("-", ":");
        MyApplication.getInstance().settings.setFreshUserSafetyAuthTime(timeStr);
        try {
            SharedPreferences p = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = p.edit();
            // The key is the username plus a fixed suffix, passed through KeyEncoder; the JSON
            // value is stored through EncodeUtils.encode and read back by readSavedAuth with
            // decode.
            editor.putString(encodeKey(UserSession.getInstance().getUsername() + "_UserSafetyAuth"), EncodeUtils.encode(obj.toString()));
            editor.commit();

        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    /**
     * Duplicates are kept, so a callback registered twice is notified twice.
     */
    public synchronized void addListener(String userId, ResultCallback listener) {
        List<ResultCallback> listeners = listenersByUser.get(userId);
        if (listeners == null) {
            listeners = new ArrayList<ResultCallback>();
            listenersByUser.put(userId, listeners);
        }
        listeners.add(listener);
    }

    public void clearAuthPrefs() {
        MyApplication.getInstance().settings.setFreshUserSafetyAuthTime("");
        try {
            SharedPreferences p = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = p.edit();
            editor.remove(encodeKey(UserSession.getInstance().getUsername() + "_UserSafetyAuth"));
            editor.commit();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    public void requestUserSafetyAuth(final ResultCallback callback) {
        // The dialog is shown before either branch; this method itself never hides it. Cancelling
        // it stops the pending check and reports status "1" with a localized cancel message.
        BaseController.showProgressDialog(mContext, R.string.wait, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopAuthCheck();
                if (callback != null) {
                    ApiResult result = new ApiResult();
                    result.setStatus("1");
                    result.setDescription(mContext.getString(R.string.if_getUserSafetyAuth_cancel));
                    callback.onResult(result);
                }
            }
        });
        UserSafetyAuth auth = readSavedAuth();

        // A valid stored copy is answered synchronously with status "0" and no server call.
        if (auth != null && auth.isValid()) {
            ApiResult result = new ApiResult();

            result.setStatus("0");
            result.setResult(auth);
            if (callback != null) {
                callback.onResult(result);
            }

        } else {
            if (callback != null) {
                // The callback stays registered after it is notified, so later checks call it
                // again until removeListener drops it.
                addListener(AUTH_KEY, callback);
            }
            restartAuthCheck();
        }
    }

    /**
     * Returns null when nothing is stored or when decoding or parsing fails; a failure is logged.
     */
    public UserSafetyAuth readSavedAuth() {
        UserSafetyAuth auth = null;
        try {
            SharedPreferences p = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
            String key = encodeKey(UserSession.getInstance().getUsername() + "_UserSafetyAuth");
            String json = EncodeUtils.decode(p.getString(key, ""));
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                auth = new UserSafetyAuth();
                auth.parseJson(jsonObject);
            }
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
        return auth;
    }

    public void notifyListeners(String userId, ApiResult result) {
        List<ResultCallback> listeners;
        synchronized (this) {
            List<ResultCallback> current = listenersByUser.get(userId);
            if (current == null) {
                return;
            }
            // Copies the list under the lock, then calls listeners outside it, so a listener can
            // add or remove listeners without disturbing the loop. A listener that throws stops
            // the remaining ones.
            listeners = new ArrayList<ResultCallback>(current);
        }
        try {
            for (ResultCallback listener : listeners) {
                listener.onResult(result);
            }
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    public synchronized void removeListener(String userId, ResultCallback listener) {
        List<ResultCallback> listeners = listenersByUser.get(userId);
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Starts a check when forced, when no refresh time is stored, or when the last one is over 24
     * hours (86,400,000 ms) old. Example: 25 hours ago is 90,000,000 ms, so a check runs. An
     * exception, including one from an unreadable time, is logged and no check starts.
     */
    public void refreshAuth(boolean force) {
        try {
            if (force) {
                restartAuthCheck();
            } else {
                String lastAuthTime = MyApplication.getInstance().settings.getFreshUserSafetyAuthTime();
                if (TextUtils.isEmpty(lastAuthTime)) {
                    restartAuthCheck();
                } else {
                    Date lastDate = DateUtils.parseDate(lastAuthTime, "-", ":");
                    long timeRange = System.currentTimeMillis() - lastDate.getTime();
                    if (timeRange > (long) 24 * 60 * 60 * 1000) {
                        restartAuthCheck();
                    }
                }
            }
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    /**
     * On success with a record, the stored copy is replaced; on success without one, it is
     * cleared; on failure, it is left as it was. An exception gives an empty ApiResult.
     */
    public ApiResult fetchAuthFromServer() {
        try {
            UserLoginApi authStore = getAuthStore();
            ApiResult result = null;

            result = authStore.queryAuthByMobile(UserSession.getInstance().getMobile());

            if (result.isSuccess()) {
                try {
                    if (result.getResult() instanceof UserSafetyAuth) {
                        saveAuthToPrefs(((UserSafetyAuth) result.getResult()).toJson());
                    } else {
                        clearAuthPrefs();
                    }
                } catch (Throwable e) {
                    Log.logThrowable(e);
                }
            }
            return result;
        } catch (Throwable e) {
            Log.logThrowable(e);
            return new ApiResult();
        }
    }

    /**
     * A null or empty id gets a placeholder with no load. Without isNetWork only the cache is
     * read, so the result, and the value passed to lcb, may be null.
     */
    public UserSafetyAuth getAuth(String userId, boolean isNetWork, AuthCallback lcb) {
        if (userId == null || userId.equals("")) {
            UserSafetyAuth auth = new UserSafetyAuth();
            auth.userId = "";
            auth.authState = "";
            return auth;
        } else {
            if (isNetWork) {
                AuthLoadThread loadThread;
                boolean isNewLoad = false;
                // Lookup, creation and callback registration share one lock, so concurrent callers
                // for the same user join one load. A load that is removing itself takes the same
                // lock, so no callback is attached after its callbacks are copied.
                synchronized (this) {
                    loadThread = dispatchLoadThread(userId, ACTION_GET, null);
                    if (loadThread == null) {
                        loadThread = new AuthLoadThread(userId);
                        dispatchLoadThread(userId, ACTION_PUT, loadThread);
                        isNewLoad = true;
                    }
                    if (lcb != null) {
                        loadThread.addCallback(lcb);
                    }
                }
                // Only the caller that created the load starts it; the caller gets a placeholder
                // at once, and the real record arrives through lcb.
                if (isNewLoad) {
                    dispatchLoadThread(userId, ACTION_START, null);
                }
                UserSafetyAuth auth = new UserSafetyAuth();
                auth.userId = userId;
                auth.authState = "";
                return auth;
            } else {
                UserSafetyAuth auth = getCachedAuth(userId);
                if (lcb != null) {
                    lcb.onAuthLoaded(auth);
                }
                return auth;
            }
        }
    }

    /**
     * Unregisters itself, so a later request creates a fresh load, then delivers the result to
     * its own callbacks first and to the app-wide "LISTENER_LoadUserSafetyAuth" listeners.
     */
    public class AuthLoadThread extends Thread {

        public String userId = null;
        public List<AuthCallback> callbacks;

        public AuthLoadThread(String userId) {
            super();
            this.userId = userId;
            callbacks = new ArrayList<AuthCallback>();
        }

        /**
         * Callers add callbacks while holding the controller lock, which run() also takes before
         * copying them.
         */
        public synchronized void addCallback(AuthCallback cb) {
            callbacks.add(cb);
        }

        @Override
        public void run() {
            UserSafetyAuth result = loadAuth(userId);
            List<AuthCallback> pending;
            synchronized (UserSafetyAuthController.this) {
                // 加载完成后，删除当前加载线程; a callback added after this goes to a new load
                dispatchLoadThread(userId, ACTION_REMOVE, null);
                pending = new ArrayList<AuthCallback>(callbacks);
            }
            // The thread's own callbacks are called before the app-wide listeners. An exception
            // from one of these callbacks ends run() and skips the app-wide listeners.
            for (AuthCallback cb : pending) {
                cb.onAuthLoaded(result);
            }
            try {
                Iterator listeners = MyApplication.getInstance().getListeners("LISTENER_LoadUserSafetyAuth").iterator();
                while (listeners.hasNext()) {
                    ((AuthCallback) listeners.next()).onAuthLoaded(result);
                }
            } catch (Throwable e) {
                Log.logThrowable(e);
            }
        }

    }

    public Map<String, UserSafetyAuth> getAllCachedAuth() {
        return authCache.getAll();
    }

    /**
     * Returns null for a missing record or id. A record with no or unparseable updateTime, or one
     * over 24 hours old, triggers a network getAuth and returns its placeholder. Example: updated
     * 2 hours ago returns auth unchanged.
     */
    public UserSafetyAuth checkAuthExpired(UserSafetyAuth auth, AuthCallback lcb) {
        if (auth == null || TextUtils.isEmpty(auth.userId)) {
            return null;
        }
        if (TextUtils.isEmpty(auth.updateTime)) {
            return getAuth(auth.userId, true, lcb);
        }
        Date lastDate = DateUtils.parseDate(auth.updateTime, "-", ":");
        if (null == lastDate) {
            return getAuth(auth.userId, true, lcb);
        }
        long timeRange = System.currentTimeMillis() - lastDate.getTime();
        if (timeRange > (long) 24 * 60 * 60 * 1000) {
            return getAuth(auth.userId, true, lcb);
        } else {
            return auth;
        }
    }

    /**
     * Like checkAuthExpired, but starts from the in-memory cache; a cache miss also triggers a
     * network load.
     */
    public UserSafetyAuth getAuthByUser(String userId, AuthCallback lcb) {
        UserSafetyAuth auth = getCachedAuth(userId);
        if (auth == null || TextUtils.isEmpty(auth.updateTime)) {
            return getAuth(userId, true, lcb);
        } else {
            Date lastDate = DateUtils.parseDate(auth.updateTime, "-", ":");
            if (null == lastDate) {
                return getAuth(userId, true, lcb);
            }
            long timeRange = System.currentTimeMillis() - lastDate.getTime();
            if (timeRange > (long) 24 * 60 * 60 * 1000) {
                return getAuth(userId, true, lcb);
            } else {
                return auth;
            }
        }
    }

    @Override
    public void initDatabase() {

    }

    @Override
    public void onDestroy() {

    }

    class AuthCheckThread extends Thread {

        /**
         * volatile so the flag set by stopAuthCheck on another thread is seen here.
         */
        volatile boolean cancelled = false;

        @Override
        public void run() {
            try {
                ApiResult result = fetchAuthFromServer();
                // Checked only after the server call, so a cancelled check still updates or clears
                // the stored copy.
                if (!cancelled) {
                    notifyListeners(AUTH_KEY, result);
                }
            } catch (Throwable e) {
                Log.logThrowable(e);
            }
        }
    }

}

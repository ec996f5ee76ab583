/*
 * Process-wide singleton for group live broadcasts. handleLiveMessage keeps the set of groups
 * currently live from type 59/60 messages and fans each message out to the app's
 * LISTENER_IM_LIVE_OP listeners and to registered RoomListeners. The live pages are
 * WebViewActivity instances opened on AppSettings.liveBroadcastUrl with an action query and a
 * "from" extra. The living and watching states are never stored; they are derived by scanning
 * ActivityStackManager's stack for unfinished pages whose "from" starts with "from_live_". A bound
 * chat screen gets onLiveStart when it binds to a group that is already live.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.ActivityStackManager;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群直播: 直播页(AppSettings.liveBroadcastUrl)的创建、观看、回放和数据页, 群内直播开始/结束的
 * 消息, 以及正在直播/观看/在直播间的状态. 直播页开着即在直播或观看.
 */
public class LiveRoomManager {

    /** 群聊界面: 本群直播开始, 或某群的直播变化(第二个参数为群id) */
    public interface RoomListener {
        void onLiveStart();

        void onLiveGroupChanged(String liveId, String groupId);

        void onLiveGroupRefresh(String liveId, String groupId);
    }

    /**
     * "from" extras. All three share the "from_live_" prefix that liveActivities filters on.
     */
    private static final String FROM_CREATE = "from_live_create";
    private static final String FROM_WATCH = "from_live_watch";
    private static final String FROM_PLAYBACK = "from_live_playback";

    private static LiveRoomManager instance;
    /**
     * Static and copy-on-write, so it survives across instances until release(), and it can be
     * iterated while listeners register or unregister.
     */
    private static final List<RoomListener> listeners = new CopyOnWriteArrayList<RoomListener>();

    /** 正在直播的群 */
    private final ArrayList<String> liveGroups = new ArrayList<String>();
    /**
     * The chat screen currently bound. It is compared by identity in unbind, removeListener and
     * leaveLiveRoom.
     */
    private RoomListener boundActivity;
    private String boundGroupId;
    private String createChatId;
    /**
     * Set only by enterLiveRoom and cleared by removeListener, leaveLiveRoom or stopAll.
     */
    private boolean inRoom;

    public static synchronized LiveRoomManager getInstance() {
        if (instance == null) {
            instance = new LiveRoomManager();
        }
        return instance;
    }

    /**
     * Closes the live pages, clears the state and drops every listener. The next getInstance then
     * builds a fresh manager.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stopAll();
            instance = null;
        }
        listeners.clear();
    }

    public static void registerListener(RoomListener listener) {
        // Skips duplicates, so each listener is told once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(RoomListener listener) {
        listeners.remove(listener);
    }

    public static boolean isLiveStartMsg(HashMap<String, String> data) {
        // A start is type "59" with subType "1".
        return "59".equals(data.get("type")) && "1".equals(data.get("subType"));
    }

    public static boolean isLiveEndMsg(HashMap<String, String> data) {
        // An end is type "59" with subType "2", or type "60" with opType "6".
        return ("59".equals(data.get("type")) && "2".equals(data.get("subType")))
                || ("60".equals(data.get("type")) && "6".equals(data.get("opType")));
    }

    /** 直播消息: 记下正在直播的群, 告诉直播消息的监听和各群聊界面 */
    public void handleLiveMessage(HashMap<String, String> data) {
        // Messages that are neither a start nor an end leave the set alone but are still forwarded
        // below.
        String groupId = data.get("groupId");
        // Guarded because isGroupLiving reads the same list, possibly from another thread.
        synchronized (liveGroups) {
            if (isLiveStartMsg(data)) {
                if (!liveGroups.contains(groupId)) {
                    liveGroups.add(groupId);
                }
            } else if (isLiveEndMsg(data)) {
                liveGroups.remove(groupId);
            }
        }
        // Iterates a copy, and each listener's error is logged so one failure does not stop the
        // rest.
        for (Object l : new ArrayList<Object>(MyApplication.getInstance().getListeners("LISTENER_IM_LIVE_OP"))) {
            try {
                ((LiveGroupListener) l).onLiveMessage(data);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
        // Every RoomListener hears every live message, whichever group it belongs to. Exceptions
        // here are not caught.
        for (RoomListener l : listeners) {
            l.onLiveGroupChanged(data.get("liveId"), groupId);
        }
    }

    private boolean isGroupLiving(String groupId) {
        synchronized (liveGroups) {
            return liveGroups.contains(groupId);
        }
    }

    /** 打开群聊时记下当前的群 */
    public void prepareRoom(String groupId) {
        boundGroupId = groupId;
    }

    public void bindActivity(RoomListener activity, String groupId) {
        // groupId must not be null. Rebinding the same screen to the same group is not a change,
        // so onLiveStart does not fire twice.
        boolean changed = activity != boundActivity || !groupId.equals(boundGroupId);
        boundActivity = activity;
        boundGroupId = groupId;
        if (changed && isGroupLiving(groupId)) {
            activity.onLiveStart();
        }
    }

    public void unbindActivity(RoomListener activity) {
        // Only the current screen can unbind itself; a stale screen's call is ignored.
        if (boundActivity == activity) {
            boundActivity = null;
        }
    }

    /** 本群直播结束 */
    public void removeListener(RoomListener activity) {
        if (boundActivity == activity) {
            boundActivity = null;
            // Unlike unbindActivity, this also leaves the live room.
            inRoom = false;
        }
    }

    public void enterLiveRoom(RoomListener activity) {
        // Entering takes over the binding from whatever screen held it.
        boundActivity = activity;
        inRoom = true;
    }

    public void leaveLiveRoom(RoomListener activity) {
        if (boundActivity == activity) {
            inRoom = false;
        }
    }

    public boolean isInRoom() {
        return inRoom;
    }

    /** 创建直播的页面开着 */
    public boolean isLiving() {
        // True while a create page is open and not finishing.
        return isPageOpen(FROM_CREATE);
    }

    /** 观看直播的页面开着 */
    public boolean isWatchingLive() {
        return isPageOpen(FROM_WATCH);
    }

    /** 观看直播或回放的页面开着 */
    public boolean isWatching() {
        return isPageOpen(FROM_WATCH) || isPageOpen(FROM_PLAYBACK);
    }

    /** 在会话中开直播 */
    public void openLiveRoom(Context context, LiveRoomParam param) {
        // Remembered so that onCreatePageFinished can tell the listeners which chat changed.
        createChatId = param.chatId;
        openPage(context, FROM_CREATE, "create", "chatId", param.chatId);
    }

    /** 创建直播的页面关闭: 该会话的直播有了变化 */
    public void onCreatePageFinished() {
        for (RoomListener l : listeners) {
            // A null liveId tells listeners only that this chat changed. createChatId is null if
            // no create page was opened first.
            l.onLiveGroupRefresh(null, createChatId);
        }
        createChatId = null;
    }

    public void join(String liveId) {
        openPage(MyApplication.getInstance(), FROM_WATCH, "watch", "liveId", liveId);
    }

    public void openLive(String liveId) {
        openPage(MyApplication.getInstance(), FROM_PLAYBACK, "playback", "liveId", liveId);
    }

    public void openLiveData(String liveId) {
        // The data page's "from" is "", so it never counts as living or watching and stopAll does
        // not close it.
        openPage(MyApplication.getInstance(), "", "data", "liveId", liveId);
    }

    /** 退出登录等: 关闭直播页, 清空状态 */
    public void stopAll() {
        // Finishing the pages comes first, so isLiving and isWatching turn false as well.
        for (Activity a : liveActivities()) {
            a.finish();
        }
        synchronized (liveGroups) {
            liveGroups.clear();
        }
        boundActivity = null;
        boundGroupId = null;
        inRoom = false;
    }

    private void openPage(Context context, String from, String action, String key, String value) {
        // For example, action "watch" with liveId "123" appends "?action=watch&liveId=123" to the
        // base URL. A null value is sent as empty.
        String url = Uri.parse(AppSettings.liveBroadcastUrl).buildUpon()
                .appendQueryParameter("action", action)
                .appendQueryParameter(key, value == null ? "" : value).build().toString();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        // Starting from a non-Activity context such as the application needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isPageOpen(String from) {
        for (Activity a : liveActivities()) {
            if (from.equals(a.getIntent().getStringExtra("from"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Iterates a copy of the shared stack. String.valueOf turns a missing extra into "null", which
     * fails the prefix test.
     */
    private static List<Activity> liveActivities() {
        List<Activity> list = new ArrayList<Activity>();
        if (ActivityStackManager.activityStack != null) {
            for (Activity a : new ArrayList<Activity>(ActivityStackManager.activityStack)) {
                if (a instanceof WebViewActivity && !a.isFinishing() && a.getIntent() != null
                        && String.valueOf(a.getIntent().getStringExtra("from")).startsWith("from_live_")) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    /**
     * 按 info.id 向服务器取直播的名称、开始时间、创建者等, 填入 info; 结果在主线程告知 callback.
     * 请求名 getLiveInfo 为推测.
     */
    public void loadLiveInfo(final LiveInfo info, final LiveInfoCallback callback) {
        // The request runs off the main thread; the callback is posted back below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    NetworkClient client = new NetworkClient(MyApplication.getInstance());
                    JSONObject body = client.buildBasicRequest("1.0", "getLiveInfo");
                    body.put("liveId", info.id);
                    ApiResult result = client.requestJson(ApiConstants.SERVICE_NAME, "getLiveInfo", "1.0", body);
                    // Success needs a successful result, an object body and a "data" object.
                    // Anything else leaves info untouched and reports false.
                    if (result.isSuccess() && result.getBody() instanceof JSONObject) {
                        JSONObject data = ((JSONObject) result.getBody()).optJSONObject("data");
                        if (data != null) {
                            // optString fills missing fields with "".
                            info.name = data.optString("liveName");
                            info.startTime = data.optString("liveStartTime");
                            info.lengthTime = data.optString("liveLengthTime");
                            info.creatorUsername = data.optString("liveCreatorUsername");
                            info.intro = data.optString("liveIntro");
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(AppSettings.TAG, e.getMessage(), e);
                }
                final boolean ok = success;
                // The callback always runs on the main thread, even after an exception, so
                // callback must not be null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(ok);
                    }
                });
            }
        }).start();
    }
}

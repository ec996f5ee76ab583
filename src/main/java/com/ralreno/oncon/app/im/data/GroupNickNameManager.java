/*
 * Fetches, stores and caches each member's nickname per group. The singleton owns a NickNameStore
 * for the current user name and a pool of five threads. getNickname either reads the stored record
 * or registers one NickNameLoader per member in pendingLoads through the synchronized
 * accessThreadMap and hands it to the pool. The loader calls requestNickname, which queries the
 * server and saves the first result, then notifies the LISTENER_LoadNickname listeners and removes
 * its own entry. getNicknameWithExpiry returns a stored nickname only when its record is at most
 * 24 hours old; otherwise it starts a load.
 */
package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.NickNameBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiResult;
import unnamed.ForwardRequest;
import unnamed.NickNameListener;
import unnamed.NickNameStore;
import unnamed.UserSession;

public class GroupNickNameManager {

    public static final int THREAD_POOL_SIZE = 5;

    public ExecutorService executor;//线程池对象

    public final int MODE_GET = 0;

    public final int MODE_PUT = 1;

    public final int MODE_REMOVE = 2; //从pendingLoads集合中删除

    public final int MODE_RUN = 3;

    /**
     * Extends Thread but is only handed to the pool's execute, so it runs as a Runnable on a pool
     * thread and is never started on its own.
     */
    public class NickNameLoader extends Thread {//继承Thread类的可运行对象，用于线程池

        public String memberId = null;

        public String groupId = null;

        public NickNameLoader(String userId, String groupId) {
            this.memberId = userId;
            this.groupId = groupId;
        }

        @Override
        public void run() {
            ApiResult result = null;
            result = requestNickname(memberId, groupId);
            try {
                if (result.isSuccess()) {
                    Object obj = result.getData();
                    if (obj instanceof List<?>) {
                        List<?> items = (List<?>) result.getData();
                        if (items.size() > 0) {
                            NickNameBean item = (NickNameBean) items.get(0);
                            // Listeners receive four fields joined with "@": name,
                            // enterAbbreviation, enterName and enterCode, for example
                            // "Tom@T@Team@01".
                            String nickName = item.name + "@" + item.enterAbbreviation + "@" + item.enterName + "@" + item.enterCode;
                            ArrayList<NickNameListener> listeners = (ArrayList<NickNameListener>) MyApplication.getInstance().getListeners(
                                    "LISTENER_LoadNickname");
                            for (NickNameListener listener : listeners) {
                                listener.onNicknameLoaded(groupId, memberId, nickName);
                                Log.debug("获取群组昵称，通知监听：" + listener);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
            // This sits outside the try, so a failed parse or a throwing listener still clears the
            // entry, and a later getNickname can create a new loader.
            accessThreadMap(memberId, MODE_REMOVE, null);
        }
    }

    /**
     * Keyed by member ID only: while a load is pending, a request for the same member in another
     * group reuses the pending loader and its group.
     */
    public HashMap<String, NickNameLoader> pendingLoads = new HashMap<String, NickNameLoader>();//存放正在加载昵称的成员ID及其线程对象

    NickNameStore store;

    private static final Object INSTANCE_LOCK = new Object();

    public static volatile GroupNickNameManager instance;

    public GroupNickNameManager() {
        store = new NickNameStore(UserSession.getInstance().getUsername());
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // Migrates the store once; afterwards the version setting reads 3.0 and this branch is
        // skipped.
        if (TextUtils.equals(MyApplication.getInstance().settings.getQueryChatroomMemberNicknameVersion(), "2.0")) {
            store.migrate();
            MyApplication.getInstance().settings.setQueryChatroomMemberNicknameVersion("3.0");
        }
    }

    /**
     * Double-checked locking; the volatile field lets the unlocked first check see a fully built
     * instance.
     */
    public static GroupNickNameManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new GroupNickNameManager();
            }
        }
        return instance;
    }

    /**
     * With needLoad the nickname arrives later through listeners and this returns an empty string;
     * without it, the stored record is read.
     */
    public String getNickname(String memberId, String groupId, boolean needLoad) {
        if (memberId == null || memberId.equals("")) {
            return "";
        }
        if (needLoad) {
            NickNameLoader loader = null;
            loader = accessThreadMap(memberId, MODE_GET, null);//查询该成员是否有正在请求加载昵称的线程
            if (loader == null) {//无线程
                loader = new NickNameLoader(memberId, groupId);
                accessThreadMap(memberId, MODE_PUT, loader);//存放该成员ID和其线程对象
            }
            // Runs even when a loader already existed, so repeated calls can hand the same loader
            // to the pool more than once.
            accessThreadMap(memberId, MODE_RUN, null);//提交该成员昵称请求的线程对象给线程池
        } else {
            return findNicknameInRecord(memberId, groupId);
        }
        return "";
    }

    public String getNicknameWithExpiry(String memberId, String groupId) {
        // Element 0 holds the comma-separated nickname list and element 1 its save time, which is
        // parsed below as yyyy-MM-dd HH:mm:ss.
        String[] nickNameWithTime = store.getRecord(memberId);
        if (StringUtils.isEmpty(nickNameWithTime[1])) {
            Log.debug("查询数据库失败");
            return getNickname(memberId, groupId, true);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatter.parse(nickNameWithTime[1]);
            long currentTime = System.currentTimeMillis();
            long oldTime = date.getTime();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. A record saved at 09:00 yesterday is still used
            // at 08:59 today and reloaded at 09:01.
            if (currentTime - oldTime <= 24 * 60 * 60 * 1000) {
                if (!TextUtils.isEmpty(nickNameWithTime[0])) {
                    // The list holds comma-separated "groupId_nickname" entries, and the first
                    // entry starting with groupId_ wins. For example, "g1_Tom,g2_Ann" with groupId
                    // "g2" gives "Ann".
                    String[] nickNames = nickNameWithTime[0].split(",");
                    if (nickNames != null) {
                        for (String item : nickNames) {
                            if (!TextUtils.isEmpty(item) && item.startsWith(groupId + "_")) {
                                return item.substring(groupId.length() + 1);
                            }
                        }
                    }
                }
            } else {
                return getNickname(memberId, groupId, true);
            }
        } catch (ParseException e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
        // Reached when a fresh record has no entry for this group or the time fails to parse; both
        // cases start a load and return an empty string.
        return getNickname(memberId, groupId, true);
    }

    /**
     * Same lookup as above but ignores the timestamp. A single space, not an empty string, means
     * no nickname was found.
     */
    public String findNicknameInRecord(String memberId, String groupId) {
        String[] nickNameWithTime = store.getRecord(memberId);
        String nickNameStr = nickNameWithTime[0];
        if (TextUtils.isEmpty(nickNameStr)) {
            return " ";
        }
        String[] nickNames = nickNameStr.split(",");
        if (nickNames == null || nickNames.length <= 0) {
            return " ";
        }
        for (String item : nickNames) {
            if (!TextUtils.isEmpty(item) && item.startsWith(groupId + "_")) {
                return item.substring(groupId.length() + 1);
            }
        }
        return " ";
    }

    /**
     * Blocks on the server query, which is why it runs on pool threads through NickNameLoader. The
     * member type comes from the cached group, with "2" used when the group or the type is
     * unknown. The first result is stamped with the current date-time and saved before the result
     * is returned.
     */
    public ApiResult requestNickname(String memberId, String groupId) {
        ForwardRequest request = new ForwardRequest(MyApplication.getInstance().getApplicationContext());
        SIXmppGroupInfo group = ImData.getInstance().getGroup(groupId);
        String memberType = group == null ? null : group.getMemberUserType(memberId);
        ApiResult result = request.queryGroupNickname(groupId, memberId, TextUtils.isEmpty(memberType) ? "2" : memberType);
        Log.debug("cccccccc" + result.getData());
        if (result.isSuccess() && result.getData() != null && result.getData() instanceof List
                && ((List) result.getData()).size() > 0) {
            //获取昵称成功，则保存到成员昵称数据库
            Object data = result.getData();
            NickNameBean mData = (NickNameBean) ((List) data).get(0);
            mData.updTime = DateUtils.getCurrentDateTime("-", ":");
            saveNickname(mData, groupId);
        }
        return result;
    }

    public void saveNickname(NickNameBean item, String groupId) {
        Log.debugWithTag("昵称数据库", "调用了添加到数据库" + item.mobile + " " + item.name + " " + groupId + " ");
        store.saveRecord(item, groupId);
    }

    /**
     * Synchronized on the manager, so callers and pool threads touch pendingLoads one at a time.
     * PUT returns the previous loader, RUN submits the stored loader only when one exists, and RUN
     * and unknown modes return null.
     */
    public synchronized NickNameLoader accessThreadMap(String userId, int mode, NickNameLoader loader) {
        switch (mode) {
            case MODE_GET:
                return pendingLoads.get(userId);
            case MODE_PUT:
                return pendingLoads.put(userId, loader);
            case MODE_REMOVE:
                return pendingLoads.remove(userId);
            case MODE_RUN:
                if (pendingLoads.containsKey(userId)) {
                    Thread thread = pendingLoads.get(userId);
                    executor.execute(thread);
                }
                break;
            default:
                break;
        }
        return null;
    }

}

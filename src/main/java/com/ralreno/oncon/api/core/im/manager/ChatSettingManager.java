/*
 * Keeps per-chat do-not-disturb and pinned-chat settings in step between the server and the local
 * IMDataDB store. The query methods fetch a list from the network and overwrite the stored list.
 * The set methods either push one change to the server first or, when the change comes from the
 * web side, skip the network; in both cases they write locally only on success. The find methods
 * read the store back into maps keyed per chat. The methods that touch the network are
 * synchronized on the shared singleton, so only one of them runs at a time.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiResult;

/**
 * 消息设置接口
 */
public class ChatSettingManager extends BaseManager {

    /**
     * Lazily created singleton; onDestroy clears it so the next getInstance builds a fresh
     * manager.
     */
    private static ChatSettingManager instance;
    private static final Object lock = new Object();

    public static ChatSettingManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ChatSettingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new map on every call, keyed by getKey4Map(). If two stored entries share a key,
     * the later one in the list wins, and a null list from the store yields an empty map.
     */
    public Map<String, ChatNodisturb> findChatNodisturb() {
        Map<String, ChatNodisturb> map = new HashMap<String, ChatNodisturb>();
        List<ChatNodisturb> cns = IMDataDB.getInstance().findChatNodisturb();
        if (cns != null) {
            for (ChatNodisturb cn : cns) {
                map.put(cn.getKey4Map(), cn);
            }
        }

        return map;
    }

    /**
     * Same as findChatNodisturb but keyed by relChatId.
     */
    public Map<String, ChatTop> findChatTop() {
        Map<String, ChatTop> map = new HashMap<String, ChatTop>();
        List<ChatTop> cts = IMDataDB.getInstance().findChatTop();
        if (cts != null) {
            for (ChatTop ct : cts) {
                map.put(ct.relChatId, ct);
            }
        }
        return map;
    }

    public void onDestroy() {
        instance = null;
    }

    public synchronized void queryChatNodisturb(String chatType, String chatId) {

        NetInterface ni = new NetInterface();
        ApiResult s = ni.queryChatNodisturb(chatType, chatId);
        if (s.isSuccess()) {
            // Only a list payload is stored; a failed call or any other payload leaves the stored
            // settings untouched.
            if (s.getData() instanceof java.util.List) {
                java.util.List<ChatNodisturb> cns = (java.util.List<ChatNodisturb>) s.getData();
                IMDataDB.getInstance().setChatNodisturb(cns);
            }
        }
    }

    public synchronized void queryChatTop(String chatType) {
        NetInterface ni = new NetInterface();
        ApiResult result = ni.get_chattop_list(chatType);

        if (result.isSuccess()) {
            if (result.getData() instanceof java.util.List) {
                List<ChatTop> cts = (List<ChatTop>) result.getData();
                IMDataDB.getInstance().setChatTop(cts);
            }
        }
    }

    public synchronized ApiResult setChatNodisturb(ChatNodisturb nodisturb, boolean syncToServer) {
        ApiResult result = new ApiResult();
        // When syncToServer is false, this preset status is what isSuccess judges below, so it
        // alone decides whether the local write happens. When true, it is replaced by the server's
        // result.
        result.setStatus(syncToServer ? "1" : "0");

        // 来自WEB端的设置，不需要调用接口
        if (syncToServer) {
            NetInterface ni = new NetInterface();
            result = ni.setChatNodisturb(nodisturb);
        }

        if (result.isSuccess()) {
            IMDataDB.getInstance().setChatNodisturb(nodisturb);
        }

        return result;
    }

    /**
     * Mirrors setChatNodisturb: the server call runs only when syncToServer is true, and the local
     * pin state is written only if the resulting status counts as success.
     */
    public synchronized ApiResult setChatTop(ChatTop top, boolean syncToServer) {
        ApiResult result = new ApiResult();
        result.setStatus(syncToServer ? "1" : "0");

        // 来自WEB端的设置，不需要调用接口
        if (syncToServer) {
            NetInterface ni = new NetInterface();
            result = ni.chat_top_opt(top);
        }
        if (result.isSuccess()) {
            IMDataDB.getInstance().setChatTop(top);
        }

        return result;
    }

}

/*
 * Reads conference records from a per-user local store and, when one is missing, loads it over the
 * network on a fixed pool of ten threads, saves it and reports it through OnLoadListener.
 * initDatabase creates the store that saveConf and getConfOrFetch use, and onDestroy shuts the
 * pool down.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.UserSession;

import com.ralreno.oncon.controller.BaseController;

public class ConfController extends BaseController {

    // 会议号中是否带有该标记
    public static boolean isMarked(String confId) {
        // Null or empty ids give false before contains is reached.
        if (TextUtils.isEmpty(confId)) {
            return false;
        }
        return confId.contains("##1b5764c3687efbde");
    }

    private final static int MAX_THREADS = 10;
    private ExecutorService executor = Executors.newFixedThreadPool(MAX_THREADS);

    public ConfController(Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        // Queued tasks still run, but any later getConfOrFetch that needs a fetch has its execute
        // rejected.
        executor.shutdown();
    }

    public void saveConf(ConfInfo conf, String operator) {
        dao.save(conf, operator);
    }

    public interface OnLoadListener {

        public void onLoaded(ConfInfo conf);
    }

    class FetchTask extends Thread {
        String confId;
        ConfInfo conf;
        OnLoadListener listener;

        public FetchTask(String confId, String confPass, OnLoadListener listener) {
            this.listener = listener;
            this.confId = confId;
            this.conf = new ConfInfo();
            conf.confId = confId;
            conf.confPass = confPass;
        }

        /**
         * Runs on a pool thread with its own store for the current user. The record is saved with
         * confId as the operator, and the listener is called on that thread only when loading
         * succeeds, so a failed load gives no callback.
         */
        public void run() {
            ConfService service = new ConfService(mContext);
            if (service.loadConf(conf).isSuccess()) {
                ChatThread dao = new ChatThread(UserSession.getInstance().getUsername());
                dao.save(conf, confId);
                if (listener != null) {
                    listener.onLoaded(conf);
                }
            }
        }
    }

    /**
     * 这个方法和其他的本地方法不一样，get返回的是 null 时，另外会启动一个线程执行网络请求，
     * 根据返回状态，回调OnLoadListener的实现
     */
    public ConfInfo getConfOrFetch(String confId, String confPass,
                                   OnLoadListener listener) {
        // A null return means a load was just queued; repeated calls made before that load saves
        // queue more loads.
        ConfInfo conf = dao.query(confId);
        if (null == conf) {
            // 会议信息不存在，进行加载
            FetchTask task = new FetchTask(confId, confPass, listener);
            executor.execute(task);
        }
        return conf;
    }

    @Override
    public void initDatabase() {
        dao = new ChatThread(UserSession.getInstance().getUsername());
    }

    ChatThread dao;
}

/*
 * Looks up video-conference data per room. getVideoConf returns the stored VideoConfData at once;
 * on a miss it queues a background load on a ten-thread pool that queries the server by URL, saves
 * the result for the room and hands it to the callback. videoConfStore is created in initDatabase
 * during the base constructor and is keyed to the username at that time. onDestroy shuts the pool
 * down, after which the executor rejects any new load.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.VideoConfData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.UserSession;
import unnamed.VideoConfStore;

public class VideoConfController extends BaseController {

    VideoConfStore videoConfStore;

    private ExecutorService executor;
    private static final int THREAD_POOL_SIZE = 10;

    public VideoConfController(Context context) {
        super(context);
        executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    }

    /**
     * Null or empty gives false; otherwise this only checks for a fixed marker substring.
     */
    public static boolean isVideoConfUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("1b5764c3687efbdf?roomid=");
    }

    public void saveVideoConf(VideoConfData videoConfData, String roomId) {
        videoConfStore.save(videoConfData, roomId);
    }

    /**
     * On a miss this returns null, and the callback later fires on a pool thread, only if the load
     * succeeds. Concurrent misses for the same room each start their own load.
     */
    public VideoConfData getVideoConf(String roomId, String url, VideoConfController.VideoConfCallback callback) {
        VideoConfData data = videoConfStore.get(roomId);
        if (null == data) {
            LoadVideoConfThread thread = new LoadVideoConfThread(roomId, url, callback);
            executor.execute(thread);
        }

        return data;
    }

    public interface VideoConfCallback {
        public void onVideoConfLoaded(VideoConfData videoConfData);
    }

    class LoadVideoConfThread extends Thread {
        VideoConfController.VideoConfCallback callback;
        String roomId;
        String url;

        public LoadVideoConfThread(String roomId, String url, VideoConfController.VideoConfCallback callback) {
            this.callback = callback;
            this.roomId = roomId;
            this.url = url;
        }

        @Override
        public void run() {
            ApiConstants constantsApi = new ApiConstants(mContext);
            ApiResult result = constantsApi.queryVideoConf(url);
            // instanceof is already false for null, so a success without VideoConfData is ignored
            // and the callback is not called.
            if (result.isSuccess() && result.getData() != null && result.getData() instanceof VideoConfData) {
                // Saves through a new store keyed to the current username, not through the
                // controller's own videoConfStore.
                VideoConfStore store = new VideoConfStore(UserSession.getInstance().getUsername());
                store.save((VideoConfData)result.getData(), roomId);
                if (callback != null) {
                    callback.onVideoConfLoaded((VideoConfData)result.getData());
                }
            }
        }
    }

    @Override
    public void initDatabase() {
        videoConfStore = new VideoConfStore(UserSession.getInstance().getUsername());
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
    }

}

package com.ralreno.oncon.service;

import com.ralreno.oncon.data.CacheInfoData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CacheInfoListener;

/**
 * Tells the CacheInfoListeners about the forms of the form cache (AppFormCache): a form added, and
 * a form that reached status "4", the finished state that AppFormCache.getNotFinished leaves out.
 * No server request that uploads the cached forms is known, so start() has nothing to send.
 */
public class CacheInfoService {

    private static final CacheInfoService instance = new CacheInfoService();
    private static final List<CacheInfoListener> listeners = new CopyOnWriteArrayList<CacheInfoListener>();

    public static CacheInfoService getInstance() {
        return instance;
    }

    public static void addListener(CacheInfoListener listener) {
        listeners.add(listener);
    }

    public static void onCacheInfoAdded(CacheInfoData data) {
        for (CacheInfoListener listener : listeners) {
            listener.onCacheAdded(data);
        }
    }

    public static void onCacheInfoUpdated(CacheInfoData data) {
        if ("4".equals(data.status)) {
            for (CacheInfoListener listener : listeners) {
                listener.onCacheRemoved(data);
            }
        }
    }

    public void start() {
    }
}

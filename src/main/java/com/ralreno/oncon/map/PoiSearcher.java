package com.ralreno.oncon.map;

/**
 * Poi 搜索的回调，由 PoiSearchHelper 转交地图 SDK 的结果。
 */
public interface PoiSearcher {

    interface PoiSearchCallback {
        void onGetPoiResult(PoiResultWrapper result);

        void onGetPoiDetailResult(SearchDetailResult result);
    }
}

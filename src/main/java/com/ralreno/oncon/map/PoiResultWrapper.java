/*
 * Pairs a POI search's raw SDK result with the app's error code.
 */
package com.ralreno.oncon.map;

import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Poi 搜索结果：地图 SDK 的结果及按名称转换的错误码。
 */
public class PoiResultWrapper {

    public SearchStatus.SearchErrorCode errorCode;

    public PoiResult result;
}

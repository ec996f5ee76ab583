/*
 * Pairs a transit route search's raw SDK result with the app's error code.
 */
package com.ralreno.oncon.map;

import com.baidu.mapapi.search.route.TransitRouteResult;

/**
 * 线路规划结果：地图 SDK 的结果及按名称转换的错误码。
 */
public class TransitRouteResultWrapper {

    public SearchStatus.SearchErrorCode errorCode;

    public TransitRouteResult result;
}

/*
 * Pairs a walking route search's raw SDK result with the app's error code.
 */
package com.ralreno.oncon.map;

import com.baidu.mapapi.search.route.WalkingRouteResult;

/**
 * 线路规划结果：地图 SDK 的结果及按名称转换的错误码。
 */
public class WalkingRouteResultWrapper {

    public SearchStatus.SearchErrorCode errorCode;

    public WalkingRouteResult result;
}

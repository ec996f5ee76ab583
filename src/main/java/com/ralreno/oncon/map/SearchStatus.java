/*
 * Defines the three search outcome codes that the result wrappers carry.
 */
package com.ralreno.oncon.map;

/**
 * 地图搜索（Poi、线路）结果的状态，与地图 SDK 的错误码同名，由搜索帮助类按名称转换。
 */
public class SearchStatus {

    public enum SearchErrorCode {
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }
}

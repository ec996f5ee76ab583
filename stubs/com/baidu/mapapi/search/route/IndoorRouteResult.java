// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.IndoorRouteResult: a route search result the app does not use.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.TransitRouteLine: one route found by a search.
package com.baidu.mapapi.search.route;

public class TransitRouteLine extends RouteLine {
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.WalkingRouteLine: one route found by a search.
package com.baidu.mapapi.search.route;

public class WalkingRouteLine extends RouteLine {
}

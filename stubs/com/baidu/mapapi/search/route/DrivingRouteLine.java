// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.DrivingRouteLine: one route found by a search.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine extends RouteLine {
}

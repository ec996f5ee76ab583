/*
 * Holds one place search result in map-neutral form. Instances order by distance ascending, so
 * sorting a list puts the nearest place first.
 */
package com.ralreno.oncon.map;

import unnamed.LocationData;

/**
 * 地图Poi搜索结果的通用信息。
 */

public class CustomPoiInfo implements Comparable<CustomPoiInfo> {


    /** 地址. */
    public String address;

    /** 位置. */
    public LocationData location;

    /** 名称. */
    public String name;

    /** id. */
    public String id;

    public String city;

    public double distance;

    @Override
    public int compareTo(CustomPoiInfo another) {
        // Double.compare gives a total order. For example, 80.0 compared with 120.5 yields a
        // negative result, so 80.0 sorts first.
        return Double.compare(this.distance, another.distance);
    }

    @Override
    public String toString() {
        return "CustomPoiInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", location=" + location +
                ", city='" + city + '\'' +
                ", distance=" + distance +
                '}';
    }
}

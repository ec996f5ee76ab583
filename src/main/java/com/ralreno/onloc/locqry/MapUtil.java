package com.ralreno.onloc.locqry;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * 地图工具
 */
public class MapUtil {

    /**
     * 缩放地图，使所有位置都在可视范围内
     */
    public static void fitZoom(BaiduMap baiduMap, List<LocInfo> locInfos) {
        if (locInfos == null || locInfos.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LocInfo info : locInfos) {
            builder.include(new LatLng(info.latitude, info.longitude));
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}

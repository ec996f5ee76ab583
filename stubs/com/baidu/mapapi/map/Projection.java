// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection: map points to screen pixels (Web Mercator, 256-px tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;

    Projection(MapStatus status) {
        this.status = status;
    }

    /** World pixel of a point at zoom 0. */
    static double[] world(LatLng p) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * 256, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256};
    }

    public Point toScreenLocation(LatLng p) {
        double scale = Math.pow(2, status.zoom);
        double[] w = world(p), c = world(status.target);
        return new Point((int) Math.round(status.targetScreen.x + (w[0] - c[0]) * scale),
                (int) Math.round(status.targetScreen.y + (w[1] - c[1]) * scale));
    }
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: an image at a point of the map.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map);
        position = options.position;
        icon = options.icon;
        anchorX = options.anchorX;
        anchorY = options.anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.invalidate();
    }

    /** Draws this marker above the others. */
    public void setToTop() {
        map.moveToTop(this);
    }

    Rect bounds(Projection projection) {
        Bitmap b = icon == null || position == null ? null : icon.getBitmap(map.context());
        if (b == null) {
            return null;
        }
        Point p = projection.toScreenLocation(position);
        int left = (int) (p.x - b.getWidth() * anchorX), top = (int) (p.y - b.getHeight() * anchorY);
        return new Rect(left, top, left + b.getWidth(), top + b.getHeight());
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Rect r = bounds(projection);
        if (r != null) {
            canvas.drawBitmap(icon.getBitmap(map.context()), r.left, r.top, null);
        }
    }
}

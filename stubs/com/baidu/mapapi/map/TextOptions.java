// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.TextOptions: a text to write at a point of the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private String text;
    private int fontSize = 12;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int size) {
        fontSize = size;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        return new Overlay(map) {
            @Override
            void draw(Canvas canvas, Projection projection) {
                if (text != null && position != null) {
                    Point p = projection.toScreenLocation(position);
                    canvas.drawText(text, p.x, p.y, paint);
                }
            }
        };
    }
}

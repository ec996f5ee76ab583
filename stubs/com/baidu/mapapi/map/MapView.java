// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: the view of one BaiduMap; draws its overlays, hands taps to it and places child views given MapViewLayoutParams at their map point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector taps;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return map.onTap((int) e.getX(), (int) e.getY());
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Does nothing here, and there are no zoom buttons; in Baidu's MapView this call shows or
     * hides the zoom controls.
     */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /**
     * Only single taps reach the map here, so drags and pinches neither pan nor zoom it as they do
     * in Baidu's MapView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return taps.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof MapViewLayoutParams) {
                MapViewLayoutParams p = (MapViewLayoutParams) child.getLayoutParams();
                if (p.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode && p.position != null) {
                    Point at = projection.toScreenLocation(p.position);
                    int l = at.x - child.getMeasuredWidth() / 2, b = at.y + p.yOffset;
                    child.layout(l, b - child.getMeasuredHeight(), l + child.getMeasuredWidth(), b);
                }
            }
        }
    }
}

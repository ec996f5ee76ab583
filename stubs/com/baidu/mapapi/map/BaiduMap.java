// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: keeps the status and overlays of one MapView, which draws them (no map tiles) and hands taps on markers, the info window and the user's position to the listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final Paint locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(0, 0);
    private float zoom = 12;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocation;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationClickListener myLocationClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
        locationPaint.setColor(0xFF2196F3);
    }

    Context context() {
        return view.getContext();
    }

    void invalidate() {
        view.postInvalidate();
        view.post(view::requestLayout);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public Projection getProjection() {
        return new Projection(getMapStatus());
    }

    public void setMapStatus(MapStatusUpdate update) {
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            l.onMapStatusChangeStart(getMapStatus());
        }
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            double[] ne = Projection.world(update.bounds.northeast), sw = Projection.world(update.bounds.southwest);
            double dx = Math.abs(ne[0] - sw[0]), dy = Math.abs(ne[1] - sw[1]);
            if (dx > 0 || dy > 0) {
                double w = view.getWidth() > 0 ? view.getWidth() : 256, h = view.getHeight() > 0 ? view.getHeight() : 256;
                double fit = Math.min(dx > 0 ? w * 0.8 / dx : Double.MAX_VALUE, dy > 0 ? h * 0.8 / dy : Double.MAX_VALUE);
                zoom = (float) Math.max(3, Math.min(21, Math.log(fit) / Math.log(2)));
            }
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(3, Math.min(21, update.zoom));
        }
        invalidate();
        if (l != null) {
            l.onMapStatusChange(getMapStatus());
            l.onMapStatusChangeFinish(getMapStatus());
        }
    }

    /**
     * In this stub the change applies at once through setMapStatus; the Baidu SDK animates it over
     * time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * Only stored in this stub, and no map tiles are drawn; the Baidu SDK switches the kind of map
     * it shows.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    void moveToTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
        }
        invalidate();
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
        invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        invalidate();
    }

    /**
     * Stored but never read in this stub: draw always paints a plain blue dot, while the Baidu SDK
     * draws the user's position with the configured mode and icon.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        invalidate();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    private Point myLocationPoint(Projection projection) {
        return myLocationEnabled && myLocation != null
                ? projection.toScreenLocation(new LatLng(myLocation.latitude, myLocation.longitude)) : null;
    }

    private Rect infoWindowBounds(Projection projection) {
        Bitmap b = infoWindow == null ? null : infoWindow.image.getBitmap(context());
        if (b == null) {
            return null;
        }
        Point p = projection.toScreenLocation(infoWindow.position);
        int left = p.x - b.getWidth() / 2, top = p.y + infoWindow.yOffset - b.getHeight();
        return new Rect(left, top, left + b.getWidth(), top + b.getHeight());
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (Overlay o : overlays) {
            o.draw(canvas, projection);
        }
        Point me = myLocationPoint(projection);
        if (me != null) {
            canvas.drawCircle(me.x, me.y, 12, locationPaint);
        }
        Rect r = infoWindowBounds(projection);
        if (r != null) {
            canvas.drawBitmap(infoWindow.image.getBitmap(context()), r.left, r.top, null);
        }
    }

    /** A tap goes to the info window, then the user's position, then the topmost marker under it. */
    boolean onTap(int x, int y) {
        Projection projection = getProjection();
        Rect r = infoWindowBounds(projection);
        if (r != null && r.contains(x, y)) {
            if (infoWindow.listener != null) {
                infoWindow.listener.onInfoWindowClick();
            }
            return true;
        }
        Point me = myLocationPoint(projection);
        if (me != null && myLocationClickListener != null && Math.hypot(me.x - x, me.y - y) <= 24) {
            return myLocationClickListener.onMyLocationClick();
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker) {
                Rect b = ((Marker) o).bounds(projection);
                if (b != null && b.contains(x, y)) {
                    return markerClickListener != null && markerClickListener.onMarkerClick((Marker) o);
                }
            }
        }
        return false;
    }
}

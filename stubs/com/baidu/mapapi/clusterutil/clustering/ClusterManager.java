// Stand-in for the Baidu map SDK's com.baidu.mapapi.clusterutil.clustering.ClusterManager: groups items lying within 80 px of each other (a grid at the current zoom) into one marker, re-groups when the zoom changes, and reports marker taps.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.MarkerManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
    private static final int CELL_PX = 80;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public int selectedInfoIdx = -1;
    public boolean needAnchor;

    private final Context context;
    private final BaiduMap map;
    private final List<T> items = new ArrayList<>();
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final Map<Marker, T> itemOfMarker = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<>();
    private float clusteredZoom = -1;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        this.context = context;
        this.map = map;
        MarkerManager markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public T getItemByIdx(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setClickIcon(T item) {
        setIcon(item, item.getBitmapDescriptorOnClick());
    }

    public void setUnClickIcon(T item) {
        setIcon(item, item.getBitmapDescriptor());
    }

    private void setIcon(T item, Object icon) {
        for (Map.Entry<Marker, T> e : itemOfMarker.entrySet()) {
            if (e.getValue() == item && icon instanceof BitmapDescriptor) {
                e.getKey().setIcon((BitmapDescriptor) icon);
                e.getKey().setToTop();
            }
        }
    }

    /**
     * In this stub, grouping by grid cell and redrawing happen at once on the calling thread; the
     * Baidu SDK's ClusterManager clusters in a background task with a distance-based algorithm and
     * leaves drawing to its renderer.
     */
    public void cluster() {
        MapStatus status = map.getMapStatus();
        clusteredZoom = status.zoom;
        double cell = CELL_PX / Math.pow(2, status.zoom);
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            if (item.getPosition() instanceof LatLng) {
                LatLng p = (LatLng) item.getPosition();
                double x = (p.longitude + 180) / 360 * 256;
                double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
                double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256;
                String key = (long) Math.floor(x / cell) + ":" + (long) Math.floor(y / cell);
                List<T> group = cells.get(key);
                if (group == null) {
                    cells.put(key, group = new ArrayList<>());
                }
                group.add(item);
            }
        }
        markers.clear();
        clusterMarkers.clear();
        itemOfMarker.clear();
        clusterOfMarker.clear();
        for (final List<T> group : cells.values()) {
            if (group.size() == 1) {
                T item = group.get(0);
                MarkerOptions o = new MarkerOptions().position((LatLng) item.getPosition());
                if (item.getBitmapDescriptor() instanceof BitmapDescriptor) {
                    o.icon((BitmapDescriptor) item.getBitmapDescriptor());
                }
                if (needAnchor) {
                    o.anchor(0.5f, 0.5f);
                }
                itemOfMarker.put(markers.addMarker(o), item);
            } else {
                double lat = 0, lng = 0;
                for (T item : group) {
                    lat += ((LatLng) item.getPosition()).latitude;
                    lng += ((LatLng) item.getPosition()).longitude;
                }
                final LatLng center = new LatLng(lat / group.size(), lng / group.size());
                Cluster<T> cluster = new Cluster<T>() {
                    public LatLng getPosition() {
                        return center;
                    }

                    public Collection<T> getItems() {
                        return group;
                    }

                    public int getSize() {
                        return group.size();
                    }
                };
                Marker m = clusterMarkers.addMarker(new MarkerOptions().position(center).anchor(0.5f, 0.5f)
                        .icon(clusterIcon(group.size())));
                clusterOfMarker.put(m, cluster);
            }
        }
    }

    private BitmapDescriptor clusterIcon(int size) {
        TextView view = new TextView(context);
        view.setText(String.valueOf(size));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int d = (int) (40 * context.getResources().getDisplayMetrics().density);
        view.setMinWidth(d);
        view.setMinHeight(d);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xCC1E88E5);
        view.setBackground(circle);
        return BitmapDescriptorFactory.fromView(view);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (clusteredZoom >= 0 && status.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = itemOfMarker.get(marker);
        if (item != null) {
            selectedInfoIdx = items.indexOf(item);
            return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = clusterOfMarker.get(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }
}

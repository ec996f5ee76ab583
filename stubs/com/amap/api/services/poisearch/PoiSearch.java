// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch: there is no place data, so a nearby search (one with a bound) finds only the point searched around, as an unnamed place titled by its coordinates, on its first page; a search with no bound finds no places. Results go to the listener on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.Locale;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum;
        boolean subPois;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void requireSubPois(boolean require) {
            subPois = require;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private static final int SUCCESS = 1000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        if (l == null) {
            return;
        }
        PoiResult result = new PoiResult();
        if (bound != null && bound.center != null && query.pageNum == 0) {
            LatLonPoint c = bound.center;
            result.getPois().add(new PoiItem(new LatLonPoint(c.getLatitude(), c.getLongitude()),
                    String.format(Locale.US, "%.6f,%.6f", c.getLatitude(), c.getLongitude()), "", query.city));
        }
        new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, SUCCESS));
    }
}

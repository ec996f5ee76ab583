/*
 * Sends nearby place searches through a search client and turns its answers into the app's wrapper
 * types. setSearchListener must be called before searching, since results come back only through
 * that listener; searchNearby just starts the request.
 */
package com.ralreno.oncon.map;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import unnamed.LocationData;

public class PoiSearchHelper {

    PoiSearch poiSearch;

    public PoiSearchHelper(PoiSearch poiSearch) {
        this.poiSearch = poiSearch;
    }

    public void searchNearby(LocationData location, String key, int searchRadius, int
            pageNumber) {
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        // An empty or null key leaves the keyword unset instead of sending an empty one.
        if (!TextUtils.isEmpty(key)) {
            option.keyword(key);
        }
        option.location(new LatLng(location.getLatitude(), location.getLongitude()));
        option.pageNum(pageNumber);
        option.radius(searchRadius);
        // Pages hold 20 results sorted from nearest to farthest, and pageNumber selects which page
        // is returned.
        option.mPageCapacity = 20;
        option.sortType(PoiSortType.distance_from_near_to_far);
        poiSearch.searchNearby(option);
    }


    public void setSearchListener(final PoiSearcher.PoiSearchCallback callback) {
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                PoiResultWrapper poiResultWrapper = new PoiResultWrapper();
                // The SDK error is mapped by constant name, so SearchErrorCode must define every
                // name the SDK can report. Otherwise valueOf throws IllegalArgumentException
                // inside this callback.
                poiResultWrapper.errorCode = SearchStatus.SearchErrorCode.valueOf
                        (poiResult.error.name());
                poiResultWrapper.result = poiResult;
                callback.onGetPoiResult(poiResultWrapper);
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {
                // Only the error code is carried over; uid and name stay unset.
                SearchDetailResult detailResult = new SearchDetailResult();
                detailResult.errorCode = SearchStatus.SearchErrorCode.valueOf(poiDetailResult
                        .error.name());
                callback.onGetPoiDetailResult(detailResult);
            }

            // Indoor results and the older detail callback are ignored.
            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
                
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }
        });
    }
}

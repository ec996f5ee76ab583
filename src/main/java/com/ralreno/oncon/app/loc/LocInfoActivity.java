/*
 * Lets the user pick a place on an AMap map and returns it to the caller together with a captured
 * map image. The first location fix sets the city and search center and starts a nearby POI
 * search. While the search bar is empty and followCenter is set, each finished camera move
 * re-centers a 2000 m bounded POI search on the map center. Typing runs an input-tips request and
 * a keyword POI search side by side, and refreshResults merges both into the one list the adapter
 * shows, POIs first. pageNum, poiSearchGeneration and followCenter are shared by these callbacks
 * and decide which replies are applied and how the map reacts. The right title button hands the
 * selected row to returnSelected, which sets result code 10087 and finishes only inside the
 * screenshot callback.
 */
package com.ralreno.oncon.app.loc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CoordConverter;

public class LocInfoActivity extends BaseActivity
        implements PoiSearch.OnPoiSearchListener, TextWatcher, Inputtips.InputtipsListener, AMapLocationListener {

    /**
     * Map controller taken from mapView in initMap; every marker and camera call in this screen
     * goes through it.
     */
    AMap aMap;

    AmapViewWrapper mapView = null;

    /**
     * Center of the bounded nearby search; updateSearchCenter creates it on first use and then
     * changes it in place.
     */
    LatLonPoint searchCenter;

    /**
     * Last reported device position, updated on each successful fix while the search bar is empty.
     */
    LatLonPoint myLocation;

    /**
     * Single marker reused for the selected or centered place; showMarker creates it once and
     * afterwards only moves it.
     */
    Marker centerMarker;

    /**
     * City passed to every POI query; empty until the first handled location fix fills it from the
     * location result.
     */
    private String city = "";

    /**
     * List backing the adapter, rebuilt by refreshResults as poiResults followed by tipResults, so
     * an index into it points at either a PoiItem or a Tip.
     */
    List searchResults = new ArrayList();

    List tipResults = new ArrayList();

    /**
     * Accumulated POI pages: a reply handled while pageNum is 0 replaces the contents, replies for
     * later pages append to them.
     */
    List poiResults = new ArrayList();

    /**
     * Page for the next POI request; set to 0 for a fresh search and pre-incremented when the list
     * is scrolled to its end.
     */
    private int pageNum = 1;

    private int pageSize = 10;

    /**
     * Counts page-0 searches; only replies belonging to the latest one are used.
     */
    private int poiSearchGeneration;

    /**
     * Width and height passed to captureScreenshot for the image returned with the result.
     */
    private int mapWidth = 636;

    private int mapHeight = 240;

    /**
     * True while the map center drives the marker and the nearby search; a list click clears it so
     * moving the camera to the clicked item does not start a new search, and touching the map sets
     * it again.
     */
    AtomicBoolean followCenter = new AtomicBoolean(true);

    /**
     * Coordinates of the first handled fix; centerLat equal to 0 means no fix has been used yet,
     * so resetSearchState zeroing it lets the next fix redo the initial search and camera move.
     */
    private double centerLat;
    private double centerLng;

    private ListView listView;
    private SearchAdapter adapter;
    private LocSearchBar searchBar;
    private RelativeLayout progressLayout;

    /**
     * POIs come first, so POI rows keep indexes 0 to n-1 and tips follow; with 10 POIs and 3 tips
     * the list has 13 rows and the first tip sits at index 10.
     */
    private void refreshResults() {
        searchResults.clear();
        searchResults.addAll(poiResults);
        searchResults.addAll(tipResults);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.common_title_TV_left) {
            finish();
        } else if (i == R.id.common_title_TV_right) {
            // selectedIndex is -1 after every reset, so confirming with no row chosen, or with no
            // results, only shows a toast.
            if (searchResults != null && searchResults.size() > 0 && adapter.selectedIndex != -1) {
                returnSelected(searchResults.get(adapter.selectedIndex));
            } else {
                Toast.makeText(this, getResources().getString(R.string.search_no_result), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void initView() {
        listView = findViewById(R.id.locInfo_addrs_list);
        searchBar = findViewById(R.id.search);
        // The activity itself is the text watcher, so every edit of the field reaches
        // onTextChanged and starts new searches.
        searchBar.editText.addTextChangedListener(this);
        progressLayout = findViewById(R.id.progress_layout);

        // The adapter keeps this same list instance, so refreshResults only has to change the list
        // and call notifyDataSetChanged.
        adapter = new SearchAdapter(searchResults, -1);
        listView.setAdapter(adapter);
    }

    private void setupListeners() {
        searchBar.listener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                hideKeyboard(LocInfoActivity.this, searchBar.editText);
                String keyword = searchBar.getSearchStr();
                // Reset before searching so the reply is handled as page 0 and replaces older POI
                // results instead of appending to them.
                resetSearchState();
                searchTips(keyword);
                searchPoi(keyword, pageNum);
            }

            @Override
            public void clear() {
                String keyword = searchBar.getSearchStr();
                resetSearchState();
                tipResults.clear();
                // Clearing turns center tracking back on so the next camera move again drives the
                // nearby search; markers are removed after the new search is started.
                followCenter.compareAndSet(false, true);
                searchPoi(keyword, pageNum);
                mapView.clearMarkers();
            }
        };
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads another page only when scrolling stops with the last row visible and the
                // search bar is empty; keyword results are not paged here.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (isSearchEmpty()) {
                        // Pre-increment: from pageNum 0 the request asks for page 1, and its reply
                        // is appended because the field is no longer 0.
                        searchPoi(getString(R.string.gaode_search_keyword), ++pageNum);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tracking stops before the camera moves, otherwise onCameraChangeFinish would
                // search again around the clicked item and clear the selection.
                followCenter.compareAndSet(true, false);
                adapter.setSelectedIndex(position);
                LatLonPoint point = null;
                if (searchResults.get(position) instanceof PoiItem) {
                    point = ((PoiItem) searchResults.get(position)).getLatLonPoint();
                } else if (searchResults.get(position) instanceof Tip) {
                    point = ((Tip) searchResults.get(position)).getPoint();
                }

                // Each branch above fills point for one of the two types refreshResults puts in
                // the list, PoiItem and Tip.
                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                showMarker(latLng);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        });
    }

    /**
     * Wires the map wrapper; the camera and touch listeners set here implement the follow-center
     * behaviour that followCenter switches on and off.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.loc_map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.aMap;
        mapView.activity = this;
        mapView.cameraListener = new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // While tracking, the marker follows the camera target during the move itself, not
                // only at its end.
                if (followCenter.get() && isSearchEmpty() && cameraPosition != null && centerMarker != null) {
                    centerMarker.setPosition(cameraPosition.target);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // After a move ends the search is re-centered and restarted at page 0 with an
                // empty keyword, which searchPoi replaces by the default keyword; the selection
                // stays cleared until the reply arrives.
                if (followCenter.get() && isSearchEmpty() && cameraPosition != null) {
                    updateSearchCenter(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    pageNum = 0;
                    adapter.selectedIndex = -1;
                    searchPoi("", pageNum);
                }
            }

        };
        mapView.touchListener = new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map resumes tracking, even after a list click had stopped it.
                followCenter.compareAndSet(false, true);
            }
        };
    }

    private boolean isSearchEmpty() {
        String searchStr = searchBar.getSearchStr();
        return TextUtils.isEmpty(searchStr);
    }

    /**
     * Starts an asynchronous POI query; the reply handler reads the pageNum field rather than this
     * argument, so every caller sets the field before calling.
     */
    private void searchPoi(String keyword, int pageNum) {
        progressLayout.setVisibility(View.VISIBLE);

        // An empty keyword falls back to the default keyword resource, so no query is sent without
        // a keyword.
        if (TextUtils.isEmpty(keyword)) {
            keyword = getString(R.string.gaode_search_keyword);
        }
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
        query.requireSubPois(false);
        query.setPageSize(pageSize);
        query.setPageNum(pageNum);
        // Only a page-0 request starts a new generation, so later pages of the same search share
        // its number and are still accepted.
        if (pageNum == 0) {
            poiSearchGeneration++;
        }
        final int generation = poiSearchGeneration;

        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rCode) {
                    // Drops replies from superseded searches: typing twice issues generations 1
                    // and 2, and a late reply tagged 1 is ignored because the field already holds
                    // 2.
                    if (generation == poiSearchGeneration) {
                        LocInfoActivity.this.onPoiSearched(poiResult, rCode);
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    LocInfoActivity.this.onPoiItemSearched(poiItem, i);
                }
            });

            // The 2000 m bound around searchCenter is applied only while the search bar is empty;
            // keyword searches are limited only by the city argument.
            if (isSearchEmpty()) {
                poiSearch.setBound(new PoiSearch.SearchBound(searchCenter, 2000));
            }
            poiSearch.searchPOIAsyn();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    /**
     * Prepares a fresh search: page 0, no selection, and centerLat cleared so the next location
     * fix runs the initial nearby search again.
     */
    private void resetSearchState() {
        pageNum = 0;
        centerLat = 0;
        centerLng = 0;
        adapter.selectedIndex = -1;
    }

    /**
     * Hides the my-location layer and captures the map around the place. The result is set and the
     * screen finished only in the capture callback. Coordinates are converted with
     * CoordConverter.fromGcj02 (AMap GCJ-02 to GPS) and sent as strings, index 0 latitude and index 1 longitude.
     */
    private void returnSelected(Object o) {
        if (o instanceof PoiItem) {
            final Intent intent = new Intent();
            final PoiItem item = (PoiItem) o;
            intent.putExtra("name", item.getTitle());
            intent.putExtra("city", item.getCityName());
            final LatLonPoint point = item.getLatLonPoint();
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());

            aMap.setMyLocationEnabled(false);

            mapView.captureScreenshot(latLng, mapWidth, mapHeight, new AmapViewWrapper.ScreenshotCallback() {
                @Override
                public void onCaptured(String filename) {
                    double[] gpsCoords = CoordConverter.fromGcj02(point.getLatitude(), point.getLongitude());
                    intent.putExtra("longitude", "" + gpsCoords[1]);
                    intent.putExtra("latitude", "" + gpsCoords[0]);
                    intent.putExtra("addr", ((PoiItem) o).getTitle());
                    intent.putExtra("address", ((PoiItem) o).getSnippet());
                    intent.putExtra("filePath", filename);
                    setResult(10087, intent);
                    finish();
                }
            });
        } else if (o instanceof Tip) {
            final Intent intent = new Intent();
            final Tip tip = (Tip) o;
            intent.putExtra("name", tip.getName());
            // For a Tip the "city" extra carries the tip's address, and the "address" extra below
            // carries the same value.
            intent.putExtra("city", tip.getAddress());
            final LatLonPoint point = tip.getPoint();

            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            aMap.setMyLocationEnabled(false);

            mapView.captureScreenshot(latLng, mapWidth, mapHeight, new AmapViewWrapper.ScreenshotCallback() {
                @Override
                public void onCaptured(String filename) {
                    double[] gpsCoords = CoordConverter.fromGcj02(point.getLatitude(), point.getLongitude());
                    intent.putExtra("longitude", "" + gpsCoords[1]);
                    intent.putExtra("latitude", "" + gpsCoords[0]);
                    intent.putExtra("addr", ((Tip) o).getName());
                    intent.putExtra("address", ((Tip) o).getAddress());
                    intent.putExtra("filePath", filename);
                    setResult(10087, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Keeps one LatLonPoint for the search center, creating it on the first call and changing its
     * fields afterwards.
     */
    private void updateSearchCenter(double lat, double lng) {
        if (searchCenter == null) {
            searchCenter = new LatLonPoint(lat, lng);
        } else {
            searchCenter.setLatitude(lat);
            searchCenter.setLongitude(lng);
        }
    }

    /**
     * Anchor 0.5, 0.5 centers the icon on the position instead of placing its bottom edge there.
     */
    private void showMarker(LatLng latLng) {
        if (centerMarker == null) {
            centerMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.app_loc_poi_marker_pressed))
                    .anchor(0.5f, 0.5f));
        } else {
            centerMarker.setPosition(latLng);
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int i) {
        // Only reply code 1000 is handled; any other code, or a null list, leaves the current tips
        // unchanged.
        if (i == 1000) {
            if (tipList != null) {
                tipResults.clear();
                for (Tip tip : tipList) {
                    // Tips without a POI id or a point are dropped, so the item click and
                    // returnSelected find a point for every Tip in the list.
                    if (tip.getPoiID() != null && tip.getPoint() != null) {
                        tipResults.add(tip);
                    }
                }
                refreshResults();
            }
        }
    }

    private void searchTips(String searchText) {
        // The empty city string leaves tips unrestricted to any city.
        InputtipsQuery inputquery = new InputtipsQuery(searchText, "");
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_loc_info);
        initView();
        // Privacy flags are set before initMap and before any search object is created.
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        initMap(savedInstanceState);
        setupListeners();
        checkLocSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Handles the reply of the latest accepted search; the pageNum field decides between replacing
     * and appending.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        progressLayout.setVisibility(View.GONE);

        if (rCode == 1000) {
            if (poiResult != null) {
                List poiItemList = poiResult.getPois();

                if (pageNum == 0) {
                    poiResults.clear();
                }
                poiResults.addAll(poiItemList);
                // Auto-selection only happens for a fresh nearby search while tracking: the first
                // POI of the page is selected, the marker jumps to it and the list scrolls to the
                // top; an empty page selects nothing.
                if (followCenter.get() && isSearchEmpty() && pageNum == 0) {
                    if (poiResults.size() == 0 || poiItemList.isEmpty()) {
                        adapter.selectedIndex = -1;
                    } else {
                        adapter.selectedIndex = 0;
                        LatLonPoint point = ((PoiItem) poiItemList.get(0)).getLatLonPoint();
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        showMarker(latLng);
                        listView.smoothScrollToPosition(0);
                    }
                }
                refreshResults();
            }
        } else {
            // Any code other than 1000 is shown to the user as the bare number.
            Toast.makeText(this, "" + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Every edit restarts both searches from page 0 with the trimmed text; an empty field still
     * searches POIs with the default keyword around searchCenter.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        resetSearchState();
        String keyword = s.toString().trim();
        searchTips(s.toString().trim());
        searchPoi(keyword, pageNum);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Acts only while the search bar is empty, so a typed keyword keeps location fixes from
     * changing the view.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && isSearchEmpty()) {
            if (aMapLocation.getErrorCode() == 0) {
                double lat = aMapLocation.getLatitude();
                double lng = aMapLocation.getLongitude();

                if (myLocation == null) {
                    myLocation = new LatLonPoint(lat, lng);
                } else {
                    myLocation.setLatitude(lat);
                    myLocation.setLongitude(lng);
                }

                LatLng latLng = new LatLng(lat, lng);

                // Runs once per reset: the first fix sets city, center and search center, starts a
                // page-0 nearby search and moves the camera to that point at zoom 16.
                if (centerLat == 0) {
                    city = aMapLocation.getCity();
                    centerLat = lat;
                    centerLng = lng;
                    pageNum = 0;
                    updateSearchCenter(lat, lng);
                    searchPoi(getString(R.string.gaode_search_keyword), pageNum);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            } else {
                // Failed fixes are only logged with their error code and info.
                Log.logTagged("AmapErr", getString(R.string.locError) + aMapLocation.getErrorCode() + ": "
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Shows PoiItem and Tip rows in one list with a check mark on selectedIndex; the activity also
     * writes selectedIndex directly, and those changes are drawn at the next notifyDataSetChanged.
     */
    class SearchAdapter extends BaseAdapter {
        private List<?> items;
        private int selectedIndex;

        public SearchAdapter(List<?> items, int selectedIndex) {
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        /**
         * Used for user clicks, so the check mark moves immediately.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Distinguishes the two row kinds: 1 for a PoiItem, 2 for a Tip.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof PoiItem) {
                return 1;
            } else if (items.get(position) instanceof Tip) {
                return 2;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored as the view's tag, skipping the findViewById
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(LocInfoActivity.this, R.layout.app_loc_info_search_item, null);
                holder.nameView = convertView.findViewById(R.id.group_loc_item_name);
                holder.addrView = convertView.findViewById(R.id.group_loc_item_addr);
                holder.checkView = convertView.findViewById(R.id.choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object obj = items.get(position);
            // Visibility is set in both branches because a recycled row may still show the check
            // from its previous position.
            if (selectedIndex == position) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }

            if (obj instanceof PoiItem) {
                holder.nameView.setText(((PoiItem) obj).getTitle());
                holder.addrView.setText(((PoiItem) obj).getSnippet());
            } else if (obj instanceof Tip) {
                // Highlights the first occurrence of the typed text in the tip name: for name
                // "City Library" and text "Lib", startIndex is 5 and endIndex 8, so only those
                // three characters are colored.
                String str = searchBar.getSearchStr();
                Tip tip = (Tip) obj;
                String name = tip.getName();
                int startIndex = name.indexOf(str);
                if (startIndex < 0) {
                    holder.nameView.setText(name);
                } else {
                    int endIndex = startIndex + str.length();
                    SpannableString spannableString = new SpannableString(name);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#19B665")), startIndex, endIndex,
                            (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
                    holder.nameView.setText(spannableString);
                }
                // Tip rows show the district on the second line, POI rows show the snippet.
                holder.addrView.setText(tip.getDistrict());
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView nameView;
            private TextView addrView;
            private ImageView checkView;
        }
    }
}

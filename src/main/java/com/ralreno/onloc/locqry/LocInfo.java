/*
 * Holds one employee's location record and turns it into marker images, a map position and display
 * text for the map. Marker images are built lazily from inflated text views and cached in bd and
 * bdBig. The type field chooses between a name head, a numbered trace marker and a fixed drawable.
 * Images and positions are produced only when LocationHelper.defaultMapType is "MAP_TYPE_BAIDU";
 * otherwise null is returned. The description methods map the code strings in locationType and
 * positionType to string resources and fill formatted templates.
 */
package com.ralreno.onloc.locqry;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.locqry.data.MemberData;

import java.io.Serializable;

import unnamed.LocationHelper;

// 展示在地图上的信息
public class LocInfo implements Serializable, ClusterItem {
    public String empId; // 员工id
    public String empName; // 员工姓名
    public String empMobileNo; // 手机号
    public String onlineStatus; // 手机在线状态
    public String locationTime; // 最后一次定位的时间
    public String locationNextTime; // 下一次定位的时间
    public String locationType; // 定位方式
    public String positionType; // 位置类型
    public String errorDesc; // 业务异常描述
    public String poiName; // 附近地标名
    public String formattedAddress; // 详细地址

    public double latitude; // 纬度
    public double longitude; // 经度
    /**
     * Selects the marker style; any value other than 0 or 1 falls through to the fixed
     * icon_gcoding drawable.
     */
    public int type = 0; // 0 定位的标记， 1 轨迹
    /**
     * Zero-based trace position; trace markers display index + 1, so index 0 shows "1".
     */
    public int index = 0; // 轨迹编号
    public int count = 0;

    // 缓存
    public Object bd;
    /**
     * Image cache for the clicked state, while bd above caches the normal state. Once set, each
     * cache is returned as-is, so later changes to type, index or empName are not shown until it
     * is reset to null.
     */
    public Object bdBig;

    public String stayMinute; // 在当前地点停留的时间

    @Override
    public Object getBitmapDescriptor() {
        // The cached image is returned first. When the map type is not Baidu the cache stays null,
        // so each call inflates a view again.
        if (bd != null)
            return bd;
        if (type == 0) {
            TextView view = createMarkerHead();
            return bd = createBitmapDescriptor(view);
        } else if (type == 1) {
            TextView view = createMarkerLog();
            // Trace markers replace the inflated name with a 1-based sequence number.
            view.setText((index + 1) + "");
            return bd = createBitmapDescriptor(view);
        } else {
            return bd = createBitmapDescriptor(R.drawable.icon_gcoding);
        }
    }

    @Override
    public Object getBitmapDescriptorOnClick() {
        if (bdBig != null)
            return bdBig;
        if (type == 0) {
            TextView view = createMarkerHead();
            // The head view is marked selected before it is captured, so the clicked image
            // reflects the view's selected state.
            view.setSelected(true);
            return bdBig = createBitmapDescriptor(view);
        } else if (type == 1) {
            // Trace markers have no separate clicked form: bdBig reuses the normal image, building
            // it first if bd is still empty.
            if (bd == null) {
                getBitmapDescriptor();
            }
            return bdBig = bd;
        } else {
            return bdBig = createBitmapDescriptor(R.drawable.icon_gcoding);
        }
    }

    /**
     * Fills the same bd cache as getBitmapDescriptor, so whichever of the two runs first decides
     * the image that both return later. For type 0 it builds from createMarkerHeadMove.
     */
    public Object getBitmapDescriptorOnMove() {
        if (bd != null)
            return bd;
        if (type == 0) {
            TextView view = createMarkerHeadMove();
            return bd = createBitmapDescriptor(view);
        } else if (type == 1) {
            TextView view = createMarkerLog();
            view.setText((index + 1) + "");
            return bd = createBitmapDescriptor(view);
        } else {
            return bd = createBitmapDescriptor(R.drawable.icon_gcoding);
        }
    }

    public TextView createMarkerHead() {
        TextView view = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.w_locqry_marker_head, null);
        view.setText(getShowName());
        return view;
    }

    public TextView createMarkerHeadMove() {
        TextView view = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.w_locqry_marker_head, null);
        view.setText(getShowName());
        return view;
    }

    public TextView createMarkerLog() {
        TextView view = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.w_locqry_marker_log, null);
        view.setText(getShowName());
        return view;
    }

    /**
     * Turns an inflated view into a Baidu bitmap descriptor; for any other map type there is no
     * image, and callers then cache null.
     */
    private Object createBitmapDescriptor(View view) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            return BitmapDescriptorFactory.fromView(view);
        } else {
            return null;
        }
    }

    private Object createBitmapDescriptor(int id) {
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            return BitmapDescriptorFactory.fromResource(id);
        } else {
            return null;
        }
    }

    /**
     * Builds the loc_info_desc text from locationTime and the labels for locationType and
     * positionType. Unknown codes give empty labels: locationType "2" with positionType "9" yields
     * the time, the location_type2 text and an empty position label. An empty or null locationTime
     * returns "" even when both codes are known.
     */
    public String getLocDesc() {
        String lt = "";
        if ("1".equals(locationType)) {
            lt = MyApplication.getInstance().getResources().getString(R.string.location_type1);
        } else if ("2".equals(locationType)) {
            lt = MyApplication.getInstance().getResources().getString(R.string.location_type2);
        }

        String pt = "";
        if ("1".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type1);
        } else if ("2".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type2);
        } else if ("3".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type3);
        } else if ("4".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type4);
        } else if ("5".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type5);
        } else if ("6".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type6);
        } else if ("7".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type7);
        }
        if (TextUtils.isEmpty(locationTime)) {
            return "";
        } else {
            return MyApplication.getInstance().getResources().getString(R.string.loc_info_desc, locationTime, lt, pt);
        }
    }

    /**
     * Short form that uses the address in place of the time and the location-type label. Unlike
     * getLocDesc, it always formats, whatever formattedAddress holds.
     */
    public String getLocSDesc() {
        String pt = "";
        if ("1".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type1);
        } else if ("2".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type2);
        } else if ("3".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type3);
        } else if ("4".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type4);
        } else if ("5".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type5);
        } else if ("6".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type6);
        } else if ("7".equals(positionType)) {
            pt = MyApplication.getInstance().getResources().getString(R.string.position_type7);
        }
        return MyApplication.getInstance().getResources().getString(R.string.loc_info_descs, formattedAddress, pt);
    }


    @Override
    public Object getPosition() {
        // A map position exists only for Baidu and is built fresh from latitude and longitude on
        // each call.
        if (LocationHelper.defaultMapType.equals("MAP_TYPE_BAIDU")) {
            return new LatLng(latitude, longitude);
        } else {
            return null;
        }
    }

    /**
     * Label shown on head and trace markers and in the menu head, derived from empName by
     * MemberData.
     */
    public String getShowName() {
        return MemberData.getShowName(empName);
    }
}

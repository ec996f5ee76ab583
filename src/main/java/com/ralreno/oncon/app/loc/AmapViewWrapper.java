/*
 * Wraps the map view so a screen can drive it through its lifecycle: onCreate takes the AMap and
 * installs forwarding listeners, onResume and onPause start and stop location updates, and
 * captureScreenshot renders the current map to a PNG. The forwarders read cameraListener and
 * touchListener on every event, so those fields can be set or cleared at any time. onCreate must
 * run before clearMarkers, captureScreenshot, or an onResume with a location-listening activity,
 * because they dereference aMap.
 */
package com.ralreno.oncon.app.loc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 高德地图控件：onCreate 后 aMap 可用；镜头变化与触摸转给 cameraListener、touchListener（可随时设置）；
 * activity 实现 AMapLocationListener 时，显示期间打开“我的位置”并把定位结果交给它；
 * 可把以某点为中心的地图截成指定大小的图片文件。
 */
public class AmapViewWrapper extends MapView {

    /**
     * Null until onCreate has run.
     */
    public AMap aMap;

    /**
     * Must be set before the first onResume; only an activity that implements AMapLocationListener
     * turns on location.
     */
    public Activity activity;

    public AMap.OnCameraChangeListener cameraListener;

    public AMap.OnMapTouchListener touchListener;

    /**
     * Created on the first qualifying onResume and reused afterwards, so the listener stays bound
     * to the activity set at that moment.
     */
    private AMapLocationClient locationClient;

    public interface ScreenshotCallback {
        /** filename 为截图文件路径，截图失败时为 null */
        void onCaptured(String filename);
    }

    public AmapViewWrapper(Context context) {
        super(context);
    }

    public AmapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aMap = getMap();
        // Each forwarder checks for null, so events that arrive before a listener is set are
        // dropped.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(position);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                if (cameraListener != null) {
                    cameraListener.onCameraChangeFinish(position);
                }
            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onTouch(event);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a location listener nothing is started, and onPause then finds locationClient
        // null and does nothing.
        if (activity instanceof AMapLocationListener) {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(getContext());
                locationClient.setLocationListener((AMapLocationListener) activity);
            }
            aMap.setMyLocationEnabled(true);
            locationClient.startLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /** 清除地图上的标注 */
    public void clearMarkers() {
        aMap.clear();
    }

    /**
     * 把镜头移到 latLng，再把地图画成 width x height 的 PNG（存在缓存目录），回调文件路径
     */
    public void captureScreenshot(LatLng latLng, int width, int height, ScreenshotCallback callback) {
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        String filename = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Scales the view's full size onto the requested bitmap size, e.g. a 1080x1920 view
            // into 540x960 gives 0.5 on both axes; a view not yet laid out is drawn unscaled from
            // its top-left corner.
            if (getWidth() > 0 && getHeight() > 0) {
                canvas.scale((float) width / getWidth(), (float) height / getHeight());
            }
            draw(canvas);
            // The millisecond timestamp keeps file names distinct between captures.
            File file = new File(getContext().getCacheDir(), "loc_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
            filename = file.getAbsolutePath();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
        // Called once per capture, on the calling thread, with either the absolute path or null.
        callback.onCaptured(filename);
    }
}

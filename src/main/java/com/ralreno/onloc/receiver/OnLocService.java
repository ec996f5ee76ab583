package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.busi.BusiDealService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 定位上报服务：每次被启动（闹钟、立即定位指令）时，若在定位规则的时段内或要求立即定位，
 * 取本机最近的位置上报易位服务端，并安排下一次闹钟。mDemoService 在服务存活期间不为 null；
 * 服务存活期间 LocFGService 在前台。
 */
public class OnLocService extends Service {

    public static final String ACTION_LOCATE_NOW = "com.ralreno.onloc.LOCATE_NOW";
    /** 最近一次上报的位置（JSON），保存在 "onloc_data" */
    public static final String KEY_LAST_LOCATION = "lastLocation";

    public static OnLocService mDemoService;

    @Override
    public void onCreate() {
        super.onCreate();
        mDemoService = this;
        Intent foreground = new Intent(this, LocFGService.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(foreground);
        } else {
            startService(foreground);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final boolean now = intent != null && ACTION_LOCATE_NOW.equals(intent.getAction());
        new Thread() {
            @Override
            public void run() {
                if (now || isInRuleTime()) {
                    report();
                }
                AppUtil.scheduleLocAlarm();
            }
        }.start();
        return START_STICKY;
    }

    /** 当前时间（HH:mm）在规则的每日时段内 */
    private boolean isInRuleTime() {
        LocationRule rule = MyApplication.getInstance().settings.getLocationRule();
        if (rule == null) {
            return false;
        }
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        return time.compareTo(rule.getDayStartTime()) >= 0 && time.compareTo(rule.getDayEndTime()) <= 0;
    }

    private void report() {
        try {
            Location location = lastKnownLocation();
            if (location == null) {
                return;
            }
            JSONObject params = new JSONObject();
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
            params.put("accuracy", location.getAccuracy());
            params.put("time", location.getTime());
            new BusiDealService(this).request("uploadLocation", params);
            getSharedPreferences("onloc_data", Context.MODE_PRIVATE).edit()
                    .putString(KEY_LAST_LOCATION, params.toString()).commit();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /** GPS 与网络定位中较新的一个；没有定位权限时为 null */
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            Log.error(e);
        }
        return best;
    }

    @Override
    public void onDestroy() {
        mDemoService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

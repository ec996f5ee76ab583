/*
 * Answers a page's location request. deal reads two optional flags and asks for fine location;
 * whether granted or denied it calls getLoc. getLoc returns status "2" without any location
 * permission, status "3" when both GPS and network providers are off, and otherwise the JSON that
 * GetPosition delivers. Thrown errors become a fail response with the message.
 */
package com.ralreno.core.util.js.handler;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.GetPosition;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionCallback;

public class GetPositionJSHandler extends BaseJSHandler {
	/**
	 * Defaults: no address lookup and cached location allowed; only "1" for reqLocAddrStr and "0"
	 * for useLocCacheInfo change them.
	 */
	boolean reqLocAddr = false;
	boolean useLocCacheInfo = true;
	
	@Override
	public void deal() throws JSONException {
		JSONObject params = req.optJSONObject("params");
		if (params!=null) {
			String reqLocAddrStr = JsonUtils.optString(params, "reqLocAddrStr");
			if ("1".equals(reqLocAddrStr)) {
				reqLocAddr = true;
			}
			String useLocCacheInfoStr = JsonUtils.optString(params, "useLocCacheInfo");
			if ("0".equals(useLocCacheInfoStr)) {
				useLocCacheInfo = false;
			}
		}
		// Both callbacks call getLoc because coarse permission alone is still enough, and getLoc
		// checks that.
		DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
			@Override
			public void onDenied(String[] permissions) {
				getLoc(reqLocAddr,useLocCacheInfo);
			}

			@Override
			public void onPermissionGranted(String[] permissions) {
				getLoc(reqLocAddr,useLocCacheInfo);
			}
		}, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private void getLoc(final boolean reqLocAddr, final boolean useLocCacheInfo) {
		try {
            boolean isHasLocPermission = RTUtils.hasPermission(webView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            // For example, fine denied but coarse granted still continues to the provider check.
            if (!(isHasLocPermission || RTUtils.hasPermission(webView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION))) {
                JSONObject j = new JSONObject();
                j.put("status", "2");
                returnRes(j);
                return;
            }
			LocationManager locationManager = (LocationManager) webView.getContext().getSystemService(Context.LOCATION_SERVICE);
			boolean isOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isOpenNetWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			// Both providers off gives status "3" without trying a fix.
			if (!isOpenGPS && !isOpenNetWork) {
				JSONObject j = new JSONObject();
	    		j.put("status","3");
	    		returnRes(j);
				return;
			}
	    	
            new GetPosition(reqLocAddr, useLocCacheInfo, new GetPosition.PositionListener() {
		    	@Override
		    	public void getCurrentPosition(String result) { //接收到定位回调
		    		try {
		    			// The result must be a JSON string; if it is not, the error is only logged
		    			// and no reply is sent.
		    			JSONObject resJObj = new JSONObject(result);
						returnRes(resJObj);
					} catch (Exception e) {
						Log.error(e);
					}
		    	}
	    	}).getCurrentPosition();
    	} catch (Throwable error) {
    		try {
				returnFailRes(error.getMessage());
			} catch (Throwable e) {
				Log.error(e);
			}
    		Log.error(error);
    	}
	}
}

/*
 * Checks a page request for a photo, turns its string parameters into a CallCameraRequest, asks
 * for the permissions that request needs, then starts GetPhoto2Activity and sends the activity's
 * JSON back to the page. A missing params object, a missing source, denied permissions or any
 * thrown error each produce a fail response instead.
 */
package com.ralreno.core.util.js.handler;

import android.Manifest;

import com.ralreno.camera.CallCameraRequest;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionCallback;

public class GetPhoto2JSHandler extends BaseJSHandler {
	@Override
	public void deal() throws JSONException {
		try {
    		JSONObject params = req.getJSONObject("params");
    		if(params==null){
    			returnFailRes("req params not exists");
    			return;
    		}
    		if(!params.has("source")){
				returnFailRes("req params must have source");
    			return;
    		}
    		final CallCameraRequest callCameraReq = new CallCameraRequest();
			callCameraReq.source = params.getString("source");
			// Without rate the request uses "1"; only "0" makes the activity load the original
			// size.
			callCameraReq.rate = params.has("rate")?params.getString("rate"):"1";
			// Each flag is true only for the exact string "1"; "0", "true" or a missing key give
			// false.
			callCameraReq.currTime = params.has("currTime")&&"1".equals(params.getString("currTime"))?true:false;
			callCameraReq.position = params.has("position")&&"1".equals(params.getString("position"))?true:false;
			callCameraReq.watermark = params.has("watermark")&&"1".equals(params.getString("watermark"))?true:false;
			callCameraReq.flags = 257;
			callCameraReq.flag = false;

			ArrayList<String> needPermission = new ArrayList<>();
			// Camera permission is needed only for source "2" and fine location only for position;
			// with neither, an empty array is requested.
			if ("2".equals(callCameraReq.source)) { //需要摄像权限
				needPermission.add(Manifest.permission.CAMERA);
			}
			if (callCameraReq.position) { //需要定位权限
				needPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			String[]permissions = new String[needPermission.size()];
			needPermission.toArray(permissions);
			DeviceUtils.requestPermissions(new PermissionCallback() {
				@Override
				public void onDenied(String[] permissions) {
					try {
						returnFailRes("permission denied");
					} catch (JSONException e) {
						Log.error(e);
					}
				}

				@Override
				public void onPermissionGranted(String[] permissions) {
					GetPhoto2Activity.startActivity(webView.getContext(),callCameraReq, new JSHandlerListener() {
						@Override
						public void dealed(JSONObject res) {
							try {
								returnRes(res);
							} catch (final Exception e) {
								// If returnRes throws, a generic failure is tried; if that also
								// fails only the first exception is logged.
								try {
									returnFailRes();
								} catch (Exception e1) {
									Log.error(e);
								}
							}
						}
					});
				}
			},permissions
			);
    	} catch (Throwable e) {
    		returnFailRes(e.getMessage());
		}	
	}

}

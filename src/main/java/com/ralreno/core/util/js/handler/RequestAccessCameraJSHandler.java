/*
 * Asks the app for the camera permission and reports the outcome to the page. The grant callback
 * replies status "1" and the deny callback replies status "0", each with a fixed description. If
 * the request itself throws, the reply is status "0" with the exception message.
 */
package com.ralreno.core.util.js.handler;

import android.Manifest;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionCallback;

public class RequestAccessCameraJSHandler extends BaseJSHandler{

	@Override
	public void deal() throws JSONException {
		// Shared by both callbacks and the outer catch; each path fills status and desc before
		// sending.
		final JSONObject err = new JSONObject();
		try {
			//请求访问摄像头的权限
			DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
				@Override
				public void onPermissionGranted(String[] permissions) {
					try {
						err.put("status", "1");
						err.put("desc", "camera permission granted");
						returnResNew(err);
					} catch (Throwable e) {
						Log.error(e);
					}
				}

				@Override
				public void onDenied(String[] permissions) {
					try {
						err.put("status", "0");
						err.put("desc", "camera permission denied");
						returnResNew(err);
					} catch (Throwable e) {
						Log.error(e);
					}
				}
			},Manifest.permission.CAMERA);
		} catch (Throwable error) {
			err.put("status", "0");
			err.put("desc",error.getMessage());
			returnResNew(err);
		}
	}

}

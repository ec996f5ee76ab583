/*
 * Decides whether the running app counts as "not common". It first matches the app's package name
 * against a resource array, and otherwise asks the server on a background thread. A non-empty
 * server map is applied to the app, cached, and sets matched to true. The outcome reaches the
 * caller's Handler as message 9, 10 or 12. matched is only ever set to true here and is never
 * reset.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.os.Handler;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.ResultCache;

public class NotCommonAppChecker {

	public boolean matched = false;

	private Context context;

	private String[] notCommonApps;

	private ResultCache cache;

	private Handler handler;

	public NotCommonAppChecker(Context c, Handler handler) {
		context = c;
		cache = new ResultCache();
		this.handler = handler;
	}
	/**
	 * A null or empty map changes nothing, so matched and the stored state stay as they were.
	 */
	private void saveAndApply(HashMap newMap) {
        if (newMap != null && newMap.size() > 0) {
            AppUtil.applyServerConfig(newMap);
            cache.save(newMap);
            matched = true;
            MyApplication.getInstance().settings.updateNotCommonState(matched);
        }
    }

	/**
	 * Issues a second server request on the worker thread started by refresh. Message 9 carries
	 * the ApiResult when the code is "0"; otherwise message 10 is sent with no payload.
	 */
	private void notifyResult() {
		ApiConstants api = new ApiConstants(MyApplication.getInstance());
		ApiResult result = api.fetchConfig();
		if ("0".equals(result.getCode())) {
			try {
				handler.obtainMessage(9, result).sendToTarget();
			} catch (Exception e) {
				Log.w(LogConfig.LOG_TAG, e.getMessage(), e);

			}
		} else {
			handler.obtainMessage(10).sendToTarget();
		}
	}
	
	public Map<String, String> getCachedMap(){
		if(cache != null){
			return cache.getAll();
		}
		return null;
	}

	/**
	 * A local package match returns at once, with no network call and no Handler message; only the
	 * server path posts messages.
	 */
	public void refresh(boolean forceRefresh) {
		notCommonApps = MyApplication.getInstance().getResources()
				.getStringArray(R.array.not_common_app);
		for (int i = 0; i < notCommonApps.length; i++) {
			if (AppUtil.getAppPackageName(context).equals(notCommonApps[i])) {
				matched = true;
				MyApplication.getInstance().settings.updateNotCommonState(matched);
				return;
			}
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				ApiConstants api = new ApiConstants(MyApplication
						.getInstance());
				ApiResult result = api.fetchNotCommonApps();
				if ("0".equals(result.getCode())) {
					try {
						// A forced refresh clears stored server config first, except in package
						// "com.ralreno.rhtx".
						if (forceRefresh) {
							if(!AppUtil.getAppPackageName(context).equals("com.ralreno.rhtx")){
								AppUtil.clearServerConfig();
							}
						}

						HashMap newMap = (HashMap) result.getData();
						saveAndApply(newMap);
						// Runs even when the returned map was empty and saveAndApply changed
						// nothing.
						notifyResult();
					} catch (Exception e) {
						// failures here are ignored
					}
				} else {
					// A failed fetch without forceRefresh posts no message at all.
					if (forceRefresh) {
						if(!AppUtil.getAppPackageName(context).equals("com.ralreno.rhtx")){
							AppUtil.clearServerConfig();
						}
						handler.obtainMessage(12).sendToTarget();
					}
				}
			}
		}).start();
	}

}

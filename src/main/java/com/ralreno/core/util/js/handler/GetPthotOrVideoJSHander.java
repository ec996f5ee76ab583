/*
 * Opens the album for a page upload request and sends the selector's result back to the page. An
 * absent maxNum or isSupportVideo is passed to openAlbum as an empty string.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.network.upfile.MediaSelector;
import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocationResult;

public class GetPthotOrVideoJSHander extends BaseJSHandler {

	@Override
	public void deal() throws JSONException {
		Log.print("js接口 上传文件GetPthotOrVideoJSHander params："+req);

		JSONObject params = req.getJSONObject("params");
		if(params==null){
			returnFailRes("req params not exists");
			return;
		}
		String maxNum = params.has("maxNum")?params.getString("maxNum"):"";
		String isSupportVideo = params.has("isSupportVideo")?params.getString("isSupportVideo"):"";
		if (params.has("isImageEdit")){
			params.getString("isImageEdit");

		}
		if (params.has("isWatermark")){
			params.getString("isWatermark");

		}

		MediaSelector mediaSelector = MediaSelector.create(webView.getContext(),new MediaSelector.ResultCallback() {
			@Override
			public void deal(final LocationResult res) throws JSONException {
				// Posted to the WebView's queue, so returnResNew runs on the UI thread.
				webView.post(new Runnable() {
					@Override
					public void run() {
						try {
							Log.debug("tag", "调用了GetPthotOrVideoJSHander ");
							returnResNew(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Runs right after posting, before the posted reply has run.
				MediaSelector.clear();
			}
		});

		mediaSelector.openAlbum(maxNum,isSupportVideo);
	}

}

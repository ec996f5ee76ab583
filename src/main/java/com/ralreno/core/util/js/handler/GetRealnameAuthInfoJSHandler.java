/*
 * Fetches a user's real-name authentication info off the UI thread and answers the page with
 * status, desc and, when present, info. userUUID defaults to the current session's uuid.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.UserLoginApi;
import unnamed.UserSession;

public class GetRealnameAuthInfoJSHandler extends BaseJSHandler{

	@Override
	public void deal() throws JSONException {
		JSONObject params = req.getJSONObject("params");
		if(params==null){
			returnFailResNew("req params not exists");
    		return;
    	}
		final String userUUID = params.has("userUUID")?params.getString("userUUID"):UserSession.getInstance().getUuid();
		
		
		// The API call runs on a new plain thread so the network request stays off the UI thread.
		new Thread(){
	    	@Override
	    	public void run() {   		
	    		JSONObject res = new JSONObject();
	    		try {
	    			ApiResult apiRes = new UserLoginApi(webView.getContext()).getUserSafetyAuth(userUUID);
					if(apiRes.isSuccess()){     					
						
						res.put("status", "1");
						res.put("desc", apiRes.getMessage());
						// info is added only when the data is a JSONObject holding a "data" key.
						if(apiRes.getData() instanceof JSONObject&&((JSONObject) apiRes.getData()).has("data")){
							res.put("info", ((JSONObject) apiRes.getData()).get("data"));
						}
					}else{
						res.put("status", "0");
						res.put("desc", apiRes.getMessage());
					}
					
					returnResNew(res);
	    		} catch (Throwable e) {  	
	    			// Any throwable gives status "0" with its message as desc.
	    			try {
	        			res.put("status", "0");
	        			res.put("desc", e.getMessage());
						returnResNew(res);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
	    		}
	    	}
		}.start();

	}

}

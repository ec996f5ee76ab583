/*
 * Opens the app center screen when a user is signed in. It replies status "1" on launch, "0" if
 * starting the activity throws, or a failure reading "unlogined" when no username is set.
 */
package com.ralreno.core.util.js.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserSession;

/**
 *  功能描述：跳转到应用中心界面
 **/
public class StartAppCenterPageJSHandler extends BaseJSHandler{
	@Override
	public void deal() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		// The login check comes first, so no activity starts for a session without a username.
		if(TextUtils.isEmpty(UserSession.getInstance().getUsername())){
			returnFailRes("unlogined");
			return;
		}
		try {
			Intent i = new Intent(webView.getContext(), AppCenterNewFragmentActivity.class);
			webView.getContext().startActivity(i);

			jsonObject.put("status", "1");//1：成功 0：失败
		}catch (Throwable tx) {
			jsonObject.put("status", "0");//1：成功 0：失败
		}
		returnRes(jsonObject);
	}
}

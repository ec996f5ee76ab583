/*
 * Holds a user's real-name details and enterprise verification details. Each parsed field is read
 * from the JSON key of the same name.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class UserDetailInfoData {
	public String userRealName;//用户真实姓名
	public String userAuthState;//用户实名认证状态
	public String userAuthLevel;//用户认证类型
	public String enterName;//企业名称
	public String enterCode;//组织机构代码
	public String enterAbbreviation;//企业简称
	public String enterAuthState;//企业认证状态
	public String enterAuthLevel;//企业认证级别
	public String enterHomepage;//企业网址
	public String mobile;//手机号码
	public void  parseFromJSON(JSONObject json) {
		try {
			// Missing keys become "". If json is null or a read throws, the error is logged;
			// fields already set keep their new values and the rest keep their old ones.
			userRealName=json.has("userRealName")?json.getString("userRealName"):"";
			userAuthState=json.has("userAuthState")?json.getString("userAuthState"):"";
			userAuthLevel=json.has("userAuthLevel")?json.getString("userAuthLevel"):"";
			enterName=json.has("enterName")?json.getString("enterName"):"";
			enterCode=json.has("enterCode")?json.getString("enterCode"):"";
			enterAbbreviation=json.has("enterAbbreviation")?json.getString("enterAbbreviation"):"";
			enterAuthState=json.has("enterAuthState")?json.getString("enterAuthState"):"";
			enterAuthLevel=json.has("enterAuthLevel")?json.getString("enterAuthLevel"):"";
			enterHomepage=json.has("enterHomepage")?json.getString("enterHomepage"):"";
		}catch(Throwable e){
			Log.error(e);
		}
	}
}

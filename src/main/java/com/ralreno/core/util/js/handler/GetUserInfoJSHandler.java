/*
 * Builds a JSON snapshot of the signed-in user and the device for the page. Status, mobile, device
 * identifier, version, userUUID and enterCode are filled first. The app's package name then
 * selects extra fields: community, role, name and avatar for one package, device and Bluetooth
 * names for another, nothing more for other packages. An exception sets status "0" but keeps the
 * fields already added.
 */
package com.ralreno.core.util.js.handler;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommunityIdentity;
import unnamed.PersonalIdentity;
import unnamed.PersonalRole;
import unnamed.Role;
import unnamed.UserSession;

public class GetUserInfoJSHandler extends BaseJSHandler {

	@Override
	public void deal() throws JSONException {
		returnRes(getUserInfo());
	}
	
	public JSONObject getUserInfo(){
    	JSONObject res = new JSONObject();
    	try {
    		
			res.put("status", "1");
			
			res.put("mobile", StringUtils.safeString(UserSession.getInstance().getMobile()));
			res.put("imei", StringUtils.safeString(DeviceUtils.getDeviceIdentifier()));
			res.put("version", StringUtils.safeString(AppSettings.VERSION));			
			res.put("userUUID", StringUtils.safeString(UserSession.getInstance().getUuid()));
			res.put("enterCode", StringUtils.safeString(MyApplication.getInstance().settings.getEnterCode()));	

            final String apkIdentifyName = MyApplication.getInstance().getPackageName();
			// The package name picks the extra block; any other package gets only the common
			// fields.
			if (TextUtils.equals(apkIdentifyName, "com.ralreno.guirenjiayuan")) {
				String roleKey = MyApplication.getInstance().settings.getMyIdentity();
            	CommunityIdentity community = null;
                // A role key starting with "community" loads a community identity; an empty or
                // other key means the personal role.
                if (!TextUtils.isEmpty(roleKey) && roleKey.startsWith("community")) {
                    community = new CommunityIdentity();
                    community.load(roleKey);
                    res.put("roleCode", "communityRole"); //社区角色
                } else {
                    res.put("roleCode", "personalRole"); //个人角色
                }
                // Without a community the three keys are still sent as empty strings, so the page
                // always finds them.
                if (community == null) {
                    res.put("communityID", "");//社区ID，个人角色可为空
					res.put("communityName", "");//所在社区名称
					res.put("communityLocation", "");//所在位置
                } else {
                    res.put("communityID", StringUtils.safeString(community.id));//社区ID，个人角色可为空
					res.put("communityName", StringUtils.safeString(community.name));//所在社区名称
					res.put("communityLocation", StringUtils.safeString(community.location));//所在位置
                }

                List<Role> roles = MyApplication.getInstance().settings.getMyRoles();
                PersonalIdentity identity = null;
                if (roles != null && roles.size() > 0) {
                    // The first PersonalRole in the list supplies the name; later ones are
                    // ignored.
                    for (Role r : roles) {
                        if (r instanceof PersonalRole) {
                            identity = ( (PersonalRole) r).identity;
                            break;
                        }
                    }
                }
                if (identity == null) {
                    res.put("userName", "");//人员姓名
                } else {
                    res.put("userName", StringUtils.safeString(identity.name));//人员姓名
                }
                //头像
                Bitmap bitmap = HeadBitmapData.loadRoundBitmapFromFile(HeadBitmapData.getBitmapLocalPath(UserSession.getInstance().getMobile()));
                if (bitmap == null) {
                    res.put("userHead", "");//人员头像
                } else {
                    // The avatar is sent as a Base64 JPEG string; no bitmap gives an empty string.
                    res.put("userHead", BitmapUtils.bitmapToBase64Jpeg(bitmap));//人员头像
                }
            } else if (TextUtils.equals(apkIdentifyName, "com.ralreno.yijianpiaoapp")) {
                res.put("deviceName", DeviceUtils.getDeviceMarketName());
                res.put("bluetoothName", DeviceUtils.getBluetoothName(MyApplication.getInstance()));
            }
		} catch (Exception e) {  
			// Overwrites status with "0"; fields added before the exception stay in the reply.
			try {
				res.put("status", "0" );
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.error(e); 
		}
		return res;
	}
}

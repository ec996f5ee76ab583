/*
 * Builds JSON strings describing the signed-in user and the device for web code. getUserInfo
 * starts from status "1" with common fields. For two specific package names it adds more: for one,
 * role, community and personal details plus a Base64 avatar; for the other, the device and
 * Bluetooth names. Any exception downgrades status to "0" but keeps the fields already written,
 * and the JSON is returned either way. get4ANumber follows the same pattern for a single value.
 */
package com.ralreno.core.util.js;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.LogConfig;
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

public class GetUserInfo {

    public String getUserInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "1");
            // Values pass through nullToEmpty before put; JSONObject.put with a null value would
            // remove the key rather than store it.
            json.put("mobile", StringUtils.nullToEmpty(UserSession.getInstance().getMobile()));
            json.put("imei",StringUtils.nullToEmpty(DeviceUtils.getImei()));
            json.put("version", StringUtils.nullToEmpty(LogConfig.APP_VERSION));
            json.put("userUUID", StringUtils.nullToEmpty(UserSession.getInstance().getUuid()));
            json.put("enterCode", StringUtils.nullToEmpty(MyApplication.getInstance().settings.getEnterCode()));
            String packageName =MyApplication.getInstance().getPackageName();
            if(TextUtils.equals(packageName,"com.ralreno.guirenjiayuan")){
                String identity = MyApplication.getInstance().settings.getMyIdentity();
                CommunityIdentity communityIdentity = null;
                PersonalIdentity personalIdentity = null;
                // An identity string starting with "community" is parsed as a community identity.
                // Anything else, including an empty string, is treated as a personal role, and the
                // community fields are then written empty.
                if(!TextUtils.isEmpty(identity) && identity.startsWith("community") ){
                    communityIdentity = new CommunityIdentity();
                    communityIdentity.parse(identity);
                    json.put("roleCode","communityRole");
                }else{
                    json.put("roleCode","personalRole");
                }

                if(communityIdentity == null){
                    json.put("communityID","");
                    json.put("communityName","");
                    json.put("communityLocation","");
                }else{
                    json.put("communityID",StringUtils.nullToEmpty(communityIdentity.id));
                    json.put("communityName",StringUtils.nullToEmpty(communityIdentity.name));
                    json.put("communityLocation",StringUtils.nullToEmpty(communityIdentity.location));
                }
                List<Role> identityList = MyApplication.getInstance().settings.getMyRoles();
                // Take the first personal role, if any
                if(identityList != null && identityList.size()>0){
                    // Roles of any other type are skipped; if there is no PersonalRole, userName
                    // is written empty.
                    for(Role role_ : identityList){
                        if(role_ instanceof PersonalRole){
                            personalIdentity = ((PersonalRole)role_).identity;
                            break;
                        }
                    }
                }
                if(personalIdentity == null){
                    json.put("userName","");
                }else{
                    json.put("userName",StringUtils.nullToEmpty(personalIdentity.name));
                }
                // The avatar is found through a local path derived from the mobile number; a null
                // bitmap gives an empty userHead.
                Bitmap bitmap = HeadBitmapData.loadRoundBitmapFromFile(HeadBitmapData.getBitmapLocalPath(UserSession.getInstance().getMobile()));
                if ( bitmap == null) {
                    json.put("userHead","");
                    } else {
                    json.put("userHead",BitmapUtils.toBase64(bitmap));
                }

            }else if(TextUtils.equals(packageName,"com.ralreno.yijianpiaoapp")){
                json.put("deviceName",DeviceUtils.getDeviceName());
                json.put("bluetoothName",DeviceUtils.getBluetoothName(MyApplication.getInstance()));
            }
        } catch (Exception e) {
            try {
                json.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.error(e);
        }
        return json.toString();
    }

    /**
     * Same shape as getUserInfo: status "1" plus retNo, or status "0" if anything throws.
     */
    public String get4ANumber(){
        JSONObject json = new JSONObject();
        try {
            json.put("status", "1");
            json.put("retNo", StringUtils.nullToEmpty(UserSession.getInstance().get4ANumber()));
        } catch (Exception e) {
            try {
                json.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.error(e);
        }
        return json.toString();
    }
}

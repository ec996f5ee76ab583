/*
 * Bridges a photo request from web code to a native picker screen and back again. getInstance
 * keeps one shared instance whose context and listener are fixed when it is first created; later
 * calls return that same instance unchanged until clear() drops it. getPhoto requests any
 * permission it needs, then starts GetPhotoFileActivity with the source and rate. The result comes
 * back through returnPhoto, which builds a JSON status object and passes it to the listener
 * together with the file name.
 */
package com.ralreno.core.util.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.app.getphoto.GetPhotoFileActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionCallback;

public class GetPhotoFile implements Serializable {

    /**
     * Static, so it outlives individual requests; clear() must run before a new context or
     * listener can take effect.
     */
    private static GetPhotoFile instance;
    private Context ctx;
    private GetPhotoListener mGetPhotoListener;

    private GetPhotoFile(Context context, GetPhotoListener listener) {
        ctx = context;
        mGetPhotoListener = listener;
    }

    public static void clear() {
        instance = null;
    }

    public static GetPhotoFile getInstance(Context context, GetPhotoListener listener) {
        if(instance == null) {
            instance = new GetPhotoFile(context, listener);
        }
        return instance;
    }

    private static final long serialVersionUID = 1L;

    public interface GetPhotoListener {
        public void getPhoto(String resultStr,String fileName);
    }

    /**
     * The parameters are captured in final locals so the anonymous callback can read them. For any
     * source other than "0" or "2", the permission array passed on is empty.
     */
    public void getPhoto(String source, String rate){
        final String source_ = source;
        final String rate_ = rate;
        List<String> permissionList = new ArrayList<>();
        // Camera permission is only needed when the source can involve taking a picture
        if("2".equals(source) || "0".equals(source)){
            permissionList.add(Manifest.permission.CAMERA);
        }
        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);
        DeviceUtils.requestPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permission) {
                Intent intent = new Intent(ctx, GetPhotoFileActivity.class);
                intent.putExtra("source", source_);
                intent.putExtra("rate", rate_);
                ctx.startActivity(intent);
            }

            @Override
            public void onDenied(String[] denied) {
                // A denial is reported the same way as a pick that returned no file: the empty
                // name produces status "0".
                returnPhoto("");
            }
        }, permissions);
    }

    /**
     * An empty or null fileName yields {"status":"0"}. Otherwise the path is reported with
     * imageType fixed to "png", whatever the file's real extension. Both catch blocks fall back to
     * status "0" on any exception or error.
     */
    public void returnPhoto(String fileName){
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(fileName)) {
                json.put("status", "0");
            } else {
                json.put("imagePath", fileName);
                json.put("imageType", "png");
                json.put("status", "1");
            }
        }catch(Exception e){
            try {
                json.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }catch(Error e){
            try {
                json.put("status", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }finally{
            // The listener is always notified, whatever happened above
            if (mGetPhotoListener != null) {
                mGetPhotoListener.getPhoto(json.toString(),fileName);
            }
        }
    }
}

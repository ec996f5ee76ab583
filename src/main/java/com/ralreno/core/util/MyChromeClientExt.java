/*
 * Extends the browser core's chrome client in two ways. A history jump inside a WebViewActivity
 * runs that activity's back handling. A page's video capture request is answered only after the
 * app asks for the Android camera permission.
 */
package com.ralreno.core.util;

import android.Manifest;
import android.content.Context;

import com.ralreno.oncon.activity.WebViewActivity;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback;

import unnamed.PermissionCallback;

public class MyChromeClientExt extends ProxyWebChromeClientExtension {

    Context context;

    public MyChromeClientExt(Context context) {
        this.context = context;
    }

    @Override
    public void onBackforwardFinished(int step) {
        super.onBackforwardFinished(step);
    }

    /**
     * Any offset, forward or back, is handled the same way when the context is a WebViewActivity.
     * Only then does it return true.
     */
    public boolean onGoToEntryOffset(int offset) {
        Log.logInt(offset);
        if(context instanceof WebViewActivity) {
            ((WebViewActivity) context).onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPermissionRequest(final String origin, long resources, final MediaAccessPermissionsCallback callback) {
        Log.logMessage(origin + ";" + resources);
        // 2 = video capture resource
        if((2L & resources) != 0L) {
            // Returning true keeps the request pending until one of these callbacks calls invoke.
            // A grant passes back only the video bit: resources 6 gives 6 & 2 = 2, so the camera
            // is requested and 2 is granted, while denial grants 0.
            DeviceUtils.requestPermissionFromApp(new PermissionCallback() {

                @Override
                public void onPermissionGranted(String[] grantedPermissions) {
                    Log.logMessage("------------------");
                    callback.invoke(origin, 2L, true);
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                    Log.logMessage("------------------");
                    callback.invoke(origin, 0L, false);
                }
            }, Manifest.permission.CAMERA);
            Log.logMessage("------------------");
            return true;
        }
        return super.onPermissionRequest(origin, resources, callback);
    }
}

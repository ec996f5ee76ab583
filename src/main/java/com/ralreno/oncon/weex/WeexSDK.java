package com.ralreno.oncon.weex;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;

/**
 * Opens the app center's Weex pages. This build has no Weex engine: a page with a web address
 * opens in the app's web view, while a Weex bundle (a .js file) is reported as not supported.
 */
public class WeexSDK {
    private static final WeexSDK INSTANCE = new WeexSDK();
    private Context context;

    public static WeexSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void openWeexActivity(String url) {
        openWeexActivity(url, "");
    }

    public void openWeexActivity(String url, String appId) {
        Context ctx = context == null ? MyApplication.getInstance() : context;
        String path = StringUtils.nullToEmpty(url);
        int query = path.indexOf('?');
        if (StringUtils.isEmpty(path) || (query < 0 ? path : path.substring(0, query)).endsWith(".js")) {
            Log.info("WeexSDK cannot open " + url + " of app " + appId);
            Toast.makeText(ctx, R.string.my_appcenter_weex_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}

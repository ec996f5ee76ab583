// Stand-in for Umeng share's entry point: no share platform is installed or signed in; requests are cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) { return false; }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) { return false; }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onCancel(platform, 0);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onCancel(platform, 1);
    }

    public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        if (listener != null) listener.onCancel(action.getPlatform());
    }

    /** No sign-in or share screen was opened, so no result is owed to a listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

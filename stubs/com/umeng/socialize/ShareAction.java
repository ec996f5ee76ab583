// Stand-in for Umeng share's share builder: no share platform is installed, so a share is cancelled.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareContent content = new ShareContent();

    public ShareAction(Activity activity) { this.activity = activity; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public SHARE_MEDIA getPlatform() { return platform; }

    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    public ShareAction setShareContent(ShareContent content) { this.content = content; return this; }

    public ShareAction withText(String text) { content.mText = text; return this; }

    public ShareAction withSubject(String subject) { content.mSubject = subject; return this; }

    public ShareAction withMedia(BaseMediaObject media) { content.mMedia = media; return this; }

    /**
     * The stub UMShareAPI answers straight away with onCancel. Umeng's share() opens the chosen
     * platform's share screen instead.
     */
    public void share() { UMShareAPI.get(activity).doShare(activity, this, callback); }
}

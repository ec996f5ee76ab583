/*
 * Shows a share screen for a CircleBlog post passed in the Intent and sends it to WeChat friends,
 * WeChat Moments or Sina Weibo through the Umeng social SDK. onCreate binds the views, loads the
 * fallback link from resources, hides rows for platforms without SDK configuration, then fills the
 * preview from the Intent extras. A tap on a share row builds a title, content, link and thumbnail
 * from the post, checks the platform and calls shareTo, which fills a UMWeb card and hands it to
 * ShareHelper. The Weibo path first checks authorisation and otherwise goes through authorizeSina.
 * Closing via back, the title button or comment_btn calls ShareHelper.notifyResult.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ShareHelper;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.friendcircle.CircleBlog;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.ImageLoader;

public class Fc_ShareActivity extends BaseActivity {
    /**
     * Set from the "imagePath" extra in setValue and read only by authorizeSina, which attaches
     * the file when it is readable.
     */
    private String imagePath;
    /**
     * Filled in setValue for the preview image only; the share path in onClick computes its own
     * image and link values.
     */
    private String imageUrl = "", linkUrl = "";
    private CircleBlog dynamic;
    /**
     * Holds -1 when the "IMGRESID" extra is absent; setValue applies it only when positive.
     */
    private int imageResId;


    private LinearLayout weixinFriendLayout, weixinFcLayout, weiboLayout;
    private ImageView shareIcon;
    private TextView shareContent;

    /**
     * Replaced in onCreate by the share_wx_link string. onClick uses it as the fallback image URL,
     * and shareTo treats it as "no real picture" and shows the bundled share_default_image
     * thumbnail instead.
     */
    private String defaultLink = "http://www.share.example/";

    /**
     * The which argument selects the target: "1" for WeChat chat, "2" for WeChat Moments, "3" for
     * Sina, compared without regard to case. The imageUrl parameter shadows the field of the same
     * name.
     */
    private void shareTo(Activity mActivity, String which, String shareTitle, String shareContent, String linkURL, String imageUrl) {
        UMWeb web = new UMWeb(linkURL);
        SHARE_MEDIA shareType = null;
        if (which.equalsIgnoreCase("1")) {
            shareType = SHARE_MEDIA.WEIXIN;
            //微信分享
            web.setTitle(shareTitle);
            if (!StringUtils.isBlank(shareContent))
                web.setDescription(shareContent);
            // A blank URL or one equal to defaultLink gives the bundled thumbnail. For example, a
            // post with no pictures reaches here with url set to defaultLink, so the default image
            // is used.
            if (StringUtils.isBlank(imageUrl) || defaultLink.equals(imageUrl)) {
                web.setThumb(new UMImage(mActivity, R.drawable.share_default_image));
            } else {
                web.setThumb(new UMImage(mActivity, imageUrl));
            }
        } else if (which.equalsIgnoreCase("2")) {
            shareType = SHARE_MEDIA.WEIXIN_CIRCLE;
            //微信分享
            web.setTitle(shareTitle);
            if (!StringUtils.isBlank(shareContent))
                web.setDescription(shareContent);
            if (StringUtils.isBlank(imageUrl) || defaultLink.equals(imageUrl)) {
                web.setThumb(new UMImage(mActivity, R.drawable.share_default_image));
            } else {
                web.setThumb(new UMImage(mActivity, imageUrl));
            }
        } else if (which.equalsIgnoreCase("3")) {
            //新浪微博分享
            try {
                // Sina needs an authorised session. When authorised, the card is built and shared
                // here. Otherwise the OAuth flow in authorizeSina runs, and it shares text rather
                // than this card.
                if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.SINA)) {
                    shareType = SHARE_MEDIA.SINA;
                    if (!TextUtils.isEmpty(shareTitle))
                        web.setTitle(shareTitle);
                    else {
                        // When the title is empty, the content is used as the title.
                        web.setTitle(shareContent);
                    }
                    if (StringUtils.isBlank(imageUrl) || defaultLink.equals(imageUrl)) {
                        web.setThumb(new UMImage(mActivity, R.drawable.share_default_image));
                    } else {
                        web.setThumb(new UMImage(mActivity, imageUrl));
                    }

                    // The description carries the content followed by the link, so "Nice day" with
                    // link L becomes "Nice day L ".
                    web.setDescription(shareContent + " " + linkURL + " ");
                    ShareHelper.shareWeb(mActivity, shareType, web);
                } else {
                    authorizeSina(SHARE_MEDIA.SINA, shareTitle, shareContent, linkURL);
                }
            } catch (Throwable e) {
                // Any Throwable from the SDK calls in this branch, including authorisation checks,
                // ends in the share_sina_f toast.
                toastToMessage(R.string.share_sina_f);
            }
            // Returns so that the shared shareWeb call below does not run again for Sina.
            return;
        }
        ShareHelper.shareWeb(mActivity, shareType, web);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initContentView();
        defaultLink = getString(R.string.share_wx_link);
        hideUnconfiguredPlatforms();
        this.setValue();
    }

    /**
     * Both WeChat rows depend on the single WEIXIN configuration, so they are hidden together.
     */
    public void hideUnconfiguredPlatforms() {
        if (!PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured()) {
            weixinFriendLayout.setVisibility(View.GONE);
            weixinFcLayout.setVisibility(View.GONE);
        }
        if (!PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
            weiboLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With no "source_Dynamic" extra nothing is shown, and a later tap on a share row fails and
     * closes the screen. The first picture's srcUrl is used as it is, even when blank, whereas
     * onClick skips blank entries.
     */
    private void setValue() {
        imagePath = getIntent().getStringExtra("imagePath");
        dynamic = (CircleBlog) getIntent().getSerializableExtra("source_Dynamic");
        imageResId = getIntent().getIntExtra("IMGRESID", -1);
        if (dynamic != null) {
            shareContent.setText(dynamic.title);
            if (imageResId > 0) {
                shareIcon.setImageResource(imageResId);
            }

            if (dynamic.pictures != null && dynamic.pictures.size() > 0) {
                imageUrl = AppSettings.h5Url + dynamic.pictures.get(0).srcUrl;
                linkUrl = ApiConfig.baseUrl + dynamic.pictures.get(0).srcUrl;
                // The first picture's path is passed twice, once prefixed with AppSettings.h5Url
                // and once with ApiConfig.baseUrl.
                ImageLoader.display(MyApplication.getInstance(), imageUrl, linkUrl,
                        R.drawable.icon_group_small, shareIcon);
            } else if (!TextUtils.isEmpty(dynamic.picUrl)) {
                // Used only when the post has no pictures list but has a picUrl; the group icon
                // shows while the image loads.
                Glide.with(MyApplication.getInstance())
                        .load(dynamic.picUrl)
                        .placeholder(R.drawable.icon_group_small)
                        .into(shareIcon);
            }
        }

    }


    /**
     * Used after a Sina share finds no authorisation. On success it shares plain text, plus the
     * picture file at imagePath if set and readable, not a web card. Only a successful share shows
     * a toast, and share errors or cancels are silent.
     */
    public void authorizeSina(SHARE_MEDIA which, String finalShareTitle, String shareContent, String finalLinkURL) {
        mShareAPI.doOauthVerify(this, which, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                // The text is the content plus the share_sina_s-independent sharefrom_sina suffix;
                // the title and link arguments are not used in this share.
                ShareAction mShareAction = new ShareAction(Fc_ShareActivity.this).setPlatform(share_media)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {

                                toastToMessage(R.string.share_sina_s);
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {

                            }
                        })
                        .withText(shareContent + getString(R.string.sharefrom_sina));
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).canRead()) {
                    // Passes the file itself, so the SDK loads and compresses it.
                    mShareAction.withMedia(new UMImage(Fc_ShareActivity.this, new File(imagePath))).share();
                } else {
                    mShareAction.share();
                }
            }

            // Authorisation failure and cancel each show a fixed English toast, unlike the share
            // callbacks, where only success gives feedback.
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Toast.makeText(Fc_ShareActivity.this, "Authorize fail", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Toast.makeText(Fc_ShareActivity.this, "Authorize cancel", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * setContentView must come before the findViewById calls, or they would find no views.
     */
    public void initContentView() {
        setContentView(R.layout.fc_activity_share);
        shareIcon = ((ImageView) this.findViewById(R.id.share_icon));
        shareContent = ((TextView) this.findViewById(R.id.share_content));

        weixinFriendLayout = ((LinearLayout) this.findViewById(R.id.weixin_friend_ll));
        weixinFcLayout = ((LinearLayout) this.findViewById(R.id.weixin_fc_ll));
        weiboLayout = ((LinearLayout) this.findViewById(R.id.weibo_ll));


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ShareHelper.notifyResult();
    }

    /**
     * Taps that are not on the title's left button, comment_btn or one of the three share rows do
     * nothing here beyond the base handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            ShareHelper.notifyResult();
            finish();
        } else if (v.getId() == R.id.comment_btn) {
            ShareHelper.notifyResult();
            finish();
        } else {
            String shareTitle = "";
            String shareContent;
            String linkURL;
            if (v.getId() == R.id.weixin_friend_tv || v.getId() == R.id.weixin_fc_tv
                    || v.getId() == R.id.weibo_tv) {
                if (dynamic != null) {
                    String url = "";
                    if (dynamic.pictures != null && dynamic.pictures.size() > 0) {
                        // Takes the first picture with a non-blank srcUrl. For example, srcUrls
                        // ["", "a.jpg"] give h5Url + "a.jpg".
                        for (int i = 0; i < dynamic.pictures.size(); i++) {
                            String ggurl = dynamic.pictures.get(i).srcUrl;
                            if (!StringUtils.isBlank(ggurl)) {
                                url = AppSettings.h5Url + ggurl;
                                break;
                            }
                        }
                    }
                    if (StringUtils.isBlank(url)) {
                        url = defaultLink;
                    }
                    String linkURLFinal = url;
                    // The post's shareLink wins. Without it, the link is the picture URL or
                    // defaultLink, so the image address itself is what gets shared.
                    if (!StringUtils.isBlank(dynamic.shareLink)) {
                        linkURL = dynamic.shareLink;
                    } else {
                        linkURL = linkURLFinal;
                    }
                    // The post's desc becomes the card title and its title becomes the
                    // description, each falling back to the fc_share_string text.
                    if (!TextUtils.isEmpty(dynamic.desc)) {
                        shareTitle = dynamic.desc;
                    } else {
                        shareTitle = getString(R.string.fc_share_string);
                    }
                    if (!TextUtils.isEmpty(dynamic.title)) {
                        shareContent = dynamic.title;
                    } else {
                        shareContent = getString(R.string.fc_share_string);
                    }
                    // the attached dynamic info, if any, overrides image, link, title and content
                    if (dynamic.dynamicInfo != null) {
                        url = dynamic.dynamicInfo.coverUrl;
                        linkURL = dynamic.dynamicInfo.dynamicWebUrl;
                        shareTitle = dynamic.dynamicInfo.dynamicTitle;
                        shareContent = dynamic.dynamicInfo.dynamicDesc;
                    } else if (!TextUtils.isEmpty(dynamic.picUrl)) {
                        url = dynamic.picUrl;
                    }

                    // The WeChat rows check SDK configuration first, then whether WeChat is
                    // installed, with a separate toast for each failure. The Weibo row goes
                    // straight to shareTo, since authorisation is handled there.
                    if (v.getId() == R.id.weixin_friend_tv) {
                        if (PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured()) {
                            if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                                shareTo(this, "1", shareTitle, shareContent, linkURL, url);
                            } else {
                                toastToMessage(R.string.app_not_install_wechat);
                            }
                        } else {
                            toastToMessage(R.string.app_not_config_wechat);
                        }
                    } else if (v.getId() == R.id.weixin_fc_tv) {
                        if (PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured()) {
                            if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                                shareTo(this, "2", shareTitle, shareContent, linkURL, url);
                            } else {
                                toastToMessage(R.string.app_not_install_wechat);
                            }
                        } else {
                            toastToMessage(R.string.app_not_config_wechat);
                        }
                    } else if (v.getId() == R.id.weibo_tv) {
                        shareTo(this, "3", shareTitle, shareContent, linkURL, url);
                    }
                } else {
                    // Without a post there is nothing to share; the screen closes without calling
                    // ShareHelper.notifyResult.
                    toastToMessage(R.string.more_weibo_sharefail);
                    finish();
                }
            }
        }
    }
}

/*
 * Shares an image file or a text through the sharing helper in com.ralreno.core.util. Both public
 * methods map a list position to a SHARE_MEDIA target, fill a ShareContent (mMedia for an image,
 * mText for text) and pass it to share2 with the context cast to BaseActivity. Any other context
 * type makes that cast throw. Unusable input makes them return without sharing.
 */
package com.ralreno.oncon.app.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareHelper {
    public static final int SHARE_CODE_1001 = 1001;
    public static final int SHARE_CODE_1002 = 1002;
    public static final int SHARE_CODE_1003 = 1003;
    public static final int SHARE_CODE_1004 = 1004;
    public static final int SHARE_CODE_1005 = 1005;
    public static final int SHARE_CODE_1006 = 1006;

    // 1 shares to the WeChat moments, everything else to a WeChat chat
    private static SHARE_MEDIA  getShareMedia(Context context, int position){
        // Default target, so every position other than 1, negatives included, ends up here.
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        switch (position)
        {
            case 0:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case 1:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            default:
        }

        return share_media;
    }

    // falls back to the thumbnail when the large image is missing
    public static void shareImage(Context context, int position, String pathLarge, String pathThumb){
        SHARE_MEDIA share_media = getShareMedia(context, position);
        Bitmap bitmap = null;
        // Order of choice: the large file if its path is non-empty and it exists, else the
        // thumbnail under the same tests, else return; e.g. a set but missing large path with an
        // existing thumbnail shares the thumbnail.
        if (StringUtils.isEmpty(pathLarge)){
            if (StringUtils.isEmpty(pathThumb)){
                return;
            } else {
                if (new File(pathThumb).exists()){
                    bitmap = BitmapFactory.decodeFile(pathThumb);
                } else {
                    return;
                }
            }
        } else {
            if (new File(pathLarge).exists()){
                bitmap = BitmapFactory.decodeFile(pathLarge);
            } else {
                if (StringUtils.isEmpty(pathThumb)){
                    return;
                } else {
                    if (new File(pathThumb).exists()){
                        bitmap = BitmapFactory.decodeFile(pathThumb);
                    } else {
                        return;
                    }
                }
            }
        }
        ShareContent content = new ShareContent();
        UMImage media = new UMImage(context, bitmap);
        content.mMedia = media;

        com.ralreno.core.util.ShareHelper.share2((BaseActivity) context, share_media, content);
    }

    public static void shareText(Context context, int position, String s){
        // Null or empty text shares nothing.
        if (s == null || s.length() == 0){
            return;
        }
        SHARE_MEDIA share_media = getShareMedia(context, position);
        ShareContent content = new ShareContent();
        content.mText = s;

        com.ralreno.core.util.ShareHelper.share2((BaseActivity) context, share_media, content);
    }
}

/*
 * Avatar view that shows either one user's head image or a group's composite image through Glide.
 * Loads are keyed by cache-key objects plus a signature, so cached bitmaps are replaced when a
 * head changes. setUser and setGroup switch mode by clearing the other mode's fields, then load at
 * once. While attached, the view listens for head-bitmap updates. A notice for the shown user or
 * any stored member sends a message to updateHandler, which reloads whichever mode is active.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.glide.CornerTransform;
import com.ralreno.oncon.glide.GroupCacheKey;
import com.ralreno.oncon.glide.HeadCacheKey;
import com.ralreno.oncon.glide.RoundTransform;
import com.ralreno.oncon.glide.SignatureCache;

import java.util.ArrayList;
import java.util.List;

import unnamed.BorderTransform;

@SuppressLint("AppCompatCustomView")
public class HeadImageView extends ImageView implements HeadBitmapData.LoadHeadBitmapCallback {

    /**
     * Whether the user image gets a border on top of its corner or round transform; setGroup
     * resets it to false.
     */
    private boolean circle;
    private String mobile;
    private String groupId;
    /**
     * A private copy of the group's members. setGroup refills it and setUser empties it, so the
     * caller's list is not held.
     */
    private List<String> memberIds = new ArrayList<>();
    private int defaultImageRes = AppSettings.defaultIconRes;
    public boolean useRound = false;
    private int placeholderRes = R.drawable.groupren;
    private static final int MSG_UPDATE = 0;

    /**
     * Created with the no-arg constructor, so it is bound to the looper of the thread that builds
     * the view. Reloads triggered by listener calls run there.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE:
                    // User mode wins when both fields are set. With neither set, nothing reloads.
                    if (!TextUtils.isEmpty(mobile)) {
                        loadUserBitmap();
                    } else if (!TextUtils.isEmpty(groupId)) {
                        loadGroupBitmap();
                    }
                    break;
            }
        }
    };

    public HeadImageView(Context context) {
        this(context, null);
    }

    private void loadGroupBitmap() {
        try {
            GroupCacheKey cacheKey = new GroupCacheKey(groupId, memberIds);
            StringBuilder builder = new StringBuilder();
            // The signature joins at most the first five members as id|signature| pairs, e.g.
            // "a|s1|b|s2|" for two members. An empty list gives an empty signature.
            if (null != memberIds && memberIds.size() > 0) {
                int count = 0;
                for (String userId : memberIds) {
                    builder.append(userId);
                    builder.append("|");
                    String signature = SignatureCache.getInstance().getSignature(userId);
                    builder.append(signature);
                    builder.append("|");
                    count++;
                    if (count >= 5) {
                        // 只要前5个就行，用于根据用户头像产生签名
                        break;
                    }
                }
            }
            // 指定Group占位图
            int imgResId = placeholderRes;
            RequestOptions builderOptions = new RequestOptions().fitCenter()
                    .placeholder(imgResId);
            RequestOptions options = builderOptions
                    .transform(new CornerTransform())
                    // 用户头像变化会导致群头像更新
                    .signature(new ObjectKey(builder.toString()));
            Glide.with(MyApplication.getInstance()).load(cacheKey).apply(options).into(this);
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    private void loadUserBitmap() {
        try {
            // 用户头像签名
            String signature = SignatureCache.getInstance().getSignature(mobile);
            HeadCacheKey cacheKey = new HeadCacheKey(mobile);
            // AI accounts get their own placeholder on the cache key, while the Glide placeholder
            // below still uses defaultImageRes.
            cacheKey.placeholderResId = StringUtils.isAiAccount(mobile) ? R.drawable.head_ai_default : defaultImageRes;
            Transformation cornerTransform;
            if (useRound) {
                cornerTransform = new RoundTransform();
            } else {
                cornerTransform = new CornerTransform();
            }
            Transformation transformation;
            // MultiTransformation applies the border transform first, then the round or corner
            // one.
            if (circle) {
                MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<Bitmap>(new BorderTransform(), cornerTransform);
                transformation = multiTransformation;
            } else {
                transformation = cornerTransform;
            }
            RequestOptions builderOptions = new RequestOptions().fitCenter()
                    .placeholder(defaultImageRes);
            RequestOptions options = builderOptions
                    .transform(transformation)
                    .signature(new ObjectKey(signature));
            Glide.with(MyApplication.getInstance()).load(cacheKey).apply(options).into(this);
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    public void setGroup(String groupId, List<String> memberIds) {
        mobile = "";
        circle = false;
        this.groupId = groupId;
        // Clearing before copying keeps old and new members from mixing. A null or empty list
        // leaves the group with no members.
        this.memberIds.clear();
        if (null != memberIds && memberIds.size() > 0) {
            this.memberIds.addAll(memberIds);
        }
        loadGroupBitmap();
    }

    public String getMobile() {
        return mobile;
    }

    public void setUser(String mobile, boolean circle) {
        this.mobile = mobile;
        this.circle = circle;
        this.groupId = "";
        memberIds.clear();
        loadUserBitmap();
    }

    @Override
    public void headBitmapLoaded(String userId, Bitmap bitmap) {
        // In user mode groupId is empty, so a notice for a different user does nothing.
        if (!TextUtils.isEmpty(mobile) && TextUtils.equals(mobile, userId)) {//显示的是普通头像
            updateHandler.sendEmptyMessage(MSG_UPDATE);
        } else if (!TextUtils.isEmpty(groupId)) {
            //显示的是群头像
            try {
                for (String tmpId : memberIds) {
                    if (TextUtils.equals(tmpId, userId)) {
                        // One matching member is enough; the break keeps a single notice from
                        // queuing several reloads.
                        updateHandler.sendEmptyMessage(MSG_UPDATE);
                        break;
                    }
                }
            } catch (Throwable e) {
                Log.logThrowable(e);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach under the same key, so updates follow the
        // view's window lifetime.
        MyApplication.getInstance().addListener("LISTENER_HeadBitmapUpd", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyApplication.getInstance().removeListener("LISTENER_HeadBitmapUpd", this);
    }

    public void setDefaultImgResId(int defaultImgResId) {
        // Only affects later loads, so call it before setUser or setMobile.
        this.defaultImageRes = defaultImgResId;
    }

    public void setMobile(String mobile) {
        // Shows a user without the border.
        setUser(mobile, false);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Screen that opens the share menu and closes itself once sharing ends. onCreate takes title,
 * description, link and image from intent extras, or from a MylVideoShareData extra that overrides
 * them, and hands them to the ShareMenu singleton. It registers share and video-channel listeners
 * with the application, then queues a message to show the popup. Share callbacks only post
 * messages to subHandler, which handles them on its looper and first checks that the activity is
 * not finishing. onDestroy unregisters both listeners and clears the ShareMenu singleton.
 */
package com.ralreno.core.util.js.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MylVideoShareData;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.ShareStateListener;
import unnamed.VideoChannelListener;

/**
 * 处理分享的流程
 * */
public class ShareActivity extends BaseActivity {
    /**
     * 准备弹窗
     **/
    private static final int ShowPopWindow = 1;
    /**
     * Message codes for subHandler, dispatched in handleMessage.
     */
    private static final int ShowProgressDialog = 2;
    private static final int ShareEnd = 3;

    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the thread
     * constructing the activity.
     */
    private Handler subHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ShowPopWindow:
                    // 展示分享窗口
                    try {
                        if (!isFinishing()) {
                            // Queued from onCreate, so the popup is shown only after onCreate has
                            // returned.
                            ShareMenu.getInstance(ShareActivity.this).showPopup();
                        }
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                    break;
                case ShowProgressDialog:
                    // 展示进度框
                    if (!isFinishing()) {
                        showProgressDialog(R.string.wait, true);
                    }
                    break;
                case ShareEnd:
                        // 关闭进度框
                    if (!isFinishing()) {
                        hideProgressDialog();
                        // Cancel, error and result all end the same way, hiding the dialog and
                        // closing the screen.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
     */
    public static void start(Context context, MylVideoShareData data){
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("data",data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_plugin_auth);
        // 0.调用分享的入参
        String title = this.getIntent().getStringExtra("title");
        String content = this.getIntent().getStringExtra("desc");
        String url = this.getIntent().getStringExtra("linkUrl");
        String img = this.getIntent().getStringExtra("imgUrl");
        HashMap<String, Object> extras = new HashMap<>();
        // flag starts at 18 and becomes 34 when a MylVideoShareData extra is present; it is passed
        // to showWebWithExtras as is.
        int flag = 18;
        if(getIntent().hasExtra("data")){
            Serializable ser = getIntent().getSerializableExtra("data");
            // Any other serializable type under "data" is ignored and the plain string extras stay
            // in use.
            if(ser instanceof MylVideoShareData) {
                flag = 34;
                MylVideoShareData data = (MylVideoShareData) ser;
                title = data.dynamicTitle;
                content = data.dynamicDesc;
                url = data.dynamicWebUrl;
                img = data.coverUrl;
                extras.put("data", data);
            }
        }
        ShareMenu.clearInstance();
        ShareMenu.getInstance(this).setIncludeLastItem(false);
        ShareMenu.getInstance(this).showWebWithExtras(findViewById(android.R.id.content), "", title, content, "", "", url, img, false,
                flag, extras);
        // 1.分享监听
        shareListener = new ShareStateListener() {
            @Override
            public void onStart() {
                // 展示进度框
                subHandler.sendEmptyMessage(ShowProgressDialog);
            }

            @Override
            public void onCancel() {
                subHandler.sendEmptyMessage(ShareEnd);
            }

            @Override
            public void onError() {
                subHandler.sendEmptyMessage(ShareEnd);
            }

            @Override
            public void onResult() {
                subHandler.sendEmptyMessage(ShareEnd);
            }
        };
        // The listener objects are kept in fields because the same instances must be passed to
        // removeListener in onDestroy.
        MyApplication.getInstance().addListener("LISTENER_Share", shareListener);
        // 2.视频号监听
        videoChannelListener = new VideoChannelListener() {
            @Override
            public void onDeleteVideo(String id) {
                super.onDeleteVideo(id);
                // 视频被删除时关闭页面
                finish();

            }
            @Override
            public void onShareItemClick(MylVideoShareData item) {
                super.onShareItemClick(item);
                // 分享
                ShareMenu.getInstance(ShareActivity.this).shareMylVideo(item);
            }
        };
        MyApplication.getInstance().addListener("LISTENER_VideoChannel", videoChannelListener);

        // 3.展示分享弹窗
        subHandler.sendEmptyMessage(ShowPopWindow);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 分享监听
        if (shareListener != null) {
            MyApplication.getInstance().removeListener("LISTENER_Share", shareListener);
        }
        // 视频号监听
        if (videoChannelListener != null) {
            MyApplication.getInstance().removeListener("LISTENER_VideoChannel", videoChannelListener);
        }
        ShareMenu.clearInstance();
    }

    ShareStateListener shareListener;
    VideoChannelListener videoChannelListener;
}

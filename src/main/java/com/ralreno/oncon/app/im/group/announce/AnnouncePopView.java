package com.ralreno.oncon.app.im.group.announce;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

import unnamed.ApiResult;
import unnamed.ResultCallback;

/**
 * 群公告弹出提醒组件
 */
public class AnnouncePopView extends LinearLayout implements ImData.MessageHandler {
    /**
     * Message codes handled by the handler below.
     */
    private static final int MSG_REFRESH = 1004;
    private static final int MSG_HIDE = 1005;

    private String onconId;
    private ChatConversation groupInfo;
    TextView contentView;
    GroupAnnounceManager controller;

    public AnnouncePopView(Context context) {
        super(context);
        initView();
    }

    private void hideView() {
        setVisibility(GONE);
    }

    /**
     * Only the first item of the unread list is used. An empty list or blank content clears the
     * announcement, so the view hides. A failed result changes nothing and triggers no refresh.
     */
    private void loadAnnounce() {
        controller.queryUnread(onconId, new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                if(result.isSuccess()) {
                    List<GroupAnnounce> list =
                            (List<GroupAnnounce>) result.getData();
                    if(list.size() == 0 || TextUtils.isEmpty(list.get(0).content)) {
                        // 公告内容为空，或者没有公告
                        groupInfo.announcement = null;
                    } else {
                        groupInfo.announcement = list.get(0);
                    }
                    // 通知界面进行更新
                    handler.obtainMessage(MSG_REFRESH).sendToTarget();
                }
            }
        });
    }

    /**
     * Any failure hides the view rather than crashing, for example groupInfo being null when the
     * conversation is not in the thread list.
     */
    private void updateView() {
        try {
            if(groupInfo.announcement ==null ) {
                hideView();
            }
            else {
                showView();
                contentView.setText(groupInfo.announcement.content);

            }
        }
        catch(Throwable e){
            hideView();
            Log.error(e);
        }
    }

    private void showView() {
        setVisibility(VISIBLE);
    }

    @Override
    public void handle(String onconId, SIXmppMessage message) {
        // Reacts only to messages for this conversation. The refresh re-renders the stored
        // announcement without reloading it.
        if(TextUtils.equals(onconId, this.onconId )) {
            handler.obtainMessage(MSG_REFRESH).sendToTarget();
        }
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_im_group_announce_pop, this);

        contentView = (TextView) findViewById(R.id.content);
        // Tapping re-queries the current announcement. An empty result clears it and shows a
        // toast.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.queryAnnouncement(groupInfo.announcement, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        List<GroupAnnounce> list =
                                (List<GroupAnnounce>) result.getData();
                        if(list.size() == 0 || TextUtils.isEmpty(list.get(0).content)) {
                            // 公告内容为空，或者没有公告
                            groupInfo.announcement = null;
                            controller.toastToMessageInUIThread(R.string.app_im_group_announce_empty);
                        } else {
                            groupInfo.announcement = list.get(0);
                        }
                        // 通知界面进行更新
                        handler.obtainMessage(MSG_REFRESH).sendToTarget();
                    }
                });
            }
        });
        // Registered in every constructor path. unregisterListener() is what removes this view
        // from ImData.
        ImData.getInstance().addMessageHandler(this);
        // 注册一个监听事件
    }

    public void unregisterListener() {
        ImData.getInstance().removeMessageHandler(this);
    }

    public void setController(GroupAnnounceManager controller) {
        this.controller = controller;
    }

    /**
     * Call setController() first, since loadAnnounce() uses the controller straight away.
     */
    public void setOnconId(String onconId) {
        this.onconId = onconId;
        // 这里groupInfo 也要同步设置，应该存在的会话的群
        groupInfo = ImData.getInstance().getThreads().get(onconId);

        // 加载异步数据
        loadAnnounce();
    }

    /**
     * Field initializers run before initView() in the constructor body, so the handler already
     * exists. It is bound to the creating thread's looper, and callbacks route view updates
     * through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_REFRESH:
                    updateView();
                    break;
                case MSG_HIDE:
                    hideView();
                    break;
            }
        }
    };

    public AnnouncePopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnnouncePopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnouncePopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}

/*
 * Shows a conference invite card, using the same layout as the 65 card, filled from conference
 * info that is looked up by an invite key found in the message text. setMessage extracts the key,
 * asks ConfController for the info, shows what is returned at once and shows again whatever the
 * callback later delivers, going through a Handler. inviteContent holds the key of the message
 * currently shown, and a callback whose key no longer matches is ignored, so a reused card is not
 * overwritten by an older request. The enter button starts a call only when a conference number is
 * known.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.conf.ConfController;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfUtils;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.sip.ui.AudioCallView;

public class MsgConfInviteView extends LinearLayout implements MessageConsumer {
    /**
     * 布局
     */
    public LinearLayout rootLayout;
    /**
     * 名称
     */
    public TextView nameView;
    /**
     * 密码
     */
    public TextView passView;
    /**
     * 创建者
     */
    public TextView creatorView;
    /**
     * 开始时间
     */
    public TextView startTimeView;
    /**
     * 进入会议
     */
    public TextView enterButton;
    /**
     * 状态图标
     */
    ImageView startTimeIcon;
    /**
     * 业务类
     */
    private ConfController conferenceInfoHelper;
    /**
     * Replaced both by getConfOrFetch's return value and by its callback.
     */
    private ConfInfo conferenceInfo;
    private AudioCallView callManager;
    /**
     * Key of the message currently bound. clearInfo sets it to null, so any pending callback fails
     * its equals check.
     */
    private String inviteContent;
    /**
     * Created during field initialisation, so it is bound to the thread that builds the view. The
     * callback's refresh then runs updateInfo on that thread rather than on the callback's own
     * thread.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();

    public MsgConfInviteView(Context context) {
        super(context);
        initView();
    }

    public MsgConfInviteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgConfInviteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgConfInviteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_conf65, this);
        this.nameView = (TextView) this.findViewById(R.id.name);
        this.passView = (TextView) this.findViewById(R.id.pass);
        this.creatorView = (TextView) this.findViewById(R.id.creator);
        this.startTimeView = (TextView) this.findViewById(R.id.starttime);
        this.enterButton = (TextView) this.findViewById(R.id.enter);
        this.rootLayout = (LinearLayout) findViewById(R.id.rootLL);
        this.startTimeIcon = (ImageView) findViewById(R.id.starttime_icon);

        this.conferenceInfo = new ConfInfo();
        this.conferenceInfoHelper = new ConfController(getContext());
    }

    private void updateInfo() {
        if (null != this.conferenceInfo) {
            this.nameView.setText(
                    getContext().getString(R.string.msg_conf_invite_confname, this.conferenceInfo.confName));
            this.passView.setText(ConfUtils.spaceGroups(this.conferenceInfo.confPass));
            this.creatorView.setText(
                    getContext().getString(R.string.msg_conf_invite_creator, this.conferenceInfo.creatorName));
            // Uses the state value: "1" shows startTime with the in-progress icon, "0" shows
            // endTime with the ended icon, and anything else, including null, hides both. Each
            // branch sets visibility explicitly because clearInfo and earlier bindings may have
            // hidden them.
            if ("1".equals(this.conferenceInfo.confState)) {
                this.startTimeView.setText(
                        getContext().getString(R.string.msg_conf_invite_state_ing, this.conferenceInfo.startTime));
                this.startTimeIcon.setImageResource(R.drawable.msg_65_state_ing_icon);
                this.startTimeView.setVisibility(VISIBLE);
                this.startTimeIcon.setVisibility(VISIBLE);
            } else if ("0".equals(this.conferenceInfo.confState)) {
                this.startTimeView.setText(
                        getContext().getString(R.string.msg_conf_invite_state_ed, this.conferenceInfo.endTime));
                this.startTimeIcon.setImageResource(R.drawable.msg_65_state_ed_icon);
                this.startTimeView.setVisibility(VISIBLE);
                this.startTimeIcon.setVisibility(VISIBLE);
            } else {
                this.startTimeView.setVisibility(GONE);
                this.startTimeIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        callManager = new AudioCallView(getContext());
        try {
            String temp = message.textContent;
            // The invite key is the text after this marker, minus the last two characters. For
            // example, with the marker at index 10 in a 40-character text, the key runs from 10
            // plus the marker length up to index 38. A text without the marker, or a bad index,
            // clears the card, so a reused card keeps nothing of its last message.
            String CONFID_MARK = "##1b5764c3687efbde";
            int confIndex = temp.indexOf(CONFID_MARK);
            if (confIndex < 0) {
                clearInfo();
                return;
            }
            this.inviteContent = temp.substring(confIndex + CONFID_MARK.length(), temp.length() - 2);
            // A fixed copy of the requested key for the callback to compare, because inviteContent
            // changes when the card is rebound.
            final String requestedContent = this.inviteContent;

            this.conferenceInfo = this.conferenceInfoHelper.getConfOrFetch(message.id,
                    this.inviteContent,
                    conferenceInfo1 -> {
                        // Only a result for the key still on display is applied; the refresh goes
                        // through the handler instead of calling updateInfo directly.
                        if (requestedContent.equals(this.inviteContent)) {
                            this.conferenceInfo = conferenceInfo1;
                            refreshHandler.sendEmptyMessage(RefreshHandler.MSG_REFRESH);
                        }
                    });
            // Shows whatever getConfOrFetch returned now; a matching callback refreshes the card
            // again later.
            updateInfo();
            // The conference number is passed as both of the first two arguments. If it is empty,
            // a tap does nothing.
            enterButton.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(this.conferenceInfo.confNo)) {
                    callManager.startConfCallDefault(
                            this.conferenceInfo.confNo,
                            this.conferenceInfo.confNo,
                            "4"
                    );
                }
            });
        } catch (Exception e) {
            Log.error(e);
            clearInfo();
        }
    }

    /**
     * Nulls inviteContent so outstanding lookups are dropped, blanks the texts, hides the state
     * row and detaches the enter handler.
     */
    private void clearInfo() {
        this.inviteContent = null;
        this.nameView.setText("");
        this.passView.setText("");
        this.creatorView.setText("");
        this.startTimeView.setVisibility(GONE);
        this.startTimeIcon.setVisibility(GONE);
        enterButton.setOnClickListener(null);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        this.rootLayout.setOnLongClickListener(l);
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        this.rootLayout.setTag(key, tag);
    }

    /**
     * An inner class, so updateInfo acts on the owning view. Only MSG_REFRESH is handled.
     */
    @SuppressLint("HandlerLeak")
    private class RefreshHandler extends Handler {

        private static final int MSG_REFRESH = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    updateInfo();
                    break;
            }

        }
    }
}

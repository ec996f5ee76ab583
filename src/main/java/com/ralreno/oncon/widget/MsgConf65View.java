/*
 * Shows a conference card with a name, a grouped password, the creator and the start time, plus a
 * button that starts a conference call. setMessage parses key-value extension fields from the
 * message text into one long-lived ConfInfo, Base64-decodes the name and creator in place, fills
 * the texts through updateInfo and then binds the enter button. If parsing fails, the texts are
 * blanked and the button loses its handler. Long clicks and keyed tags go to the inner root
 * layout.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Base64Utils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConfUtils;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.sip.ui.AudioCallView;

import java.util.HashMap;

public class MsgConf65View extends LinearLayout implements MessageConsumer {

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
    ImageView startTimeIcon;

    private ConfInfo conferenceInfo;
    private AudioCallView callManager;

    public MsgConf65View(Context context) {
        super(context);
        initView();
    }

    public MsgConf65View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgConf65View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgConf65View(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

        // One ConfInfo is kept for the view's life and refilled by applyConfInfo on every setMessage.
        this.conferenceInfo = new ConfInfo();
    }

    /**
     * The password goes through ConfUtils.spaceGroups, and the state line always shows the
     * in-progress text and icon with startTime.
     */
    private void updateInfo() {
        if (null != this.conferenceInfo) {
            this.nameView.setText(
                    getContext().getString(R.string.msg_conf_invite_confname,
                            this.conferenceInfo.confName));
            this.passView.setText(ConfUtils.spaceGroups(this.conferenceInfo.confPass));
            this.creatorView.setText(
                    getContext().getString(R.string.msg_conf_invite_creator, this.conferenceInfo.creatorName));
            this.startTimeView.setText(
                    getContext().getString(R.string.msg_conf_invite_state_ing, this.conferenceInfo.startTime));
            this.startTimeIcon.setImageResource(R.drawable.msg_65_state_ing_icon);
        }
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // A new AudioCallView is built on every setMessage; the click handler reads this field at
        // tap time, so it uses the latest one.
        callManager = new AudioCallView(getContext());
        try {
            HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
            this.conferenceInfo.applyConfInfo(map);
            // Each decode has its own try, so a name that fails to decode stays raw while the
            // creator is still decoded. new String decodes the bytes with the platform default
            // charset.
            try {
                this.conferenceInfo.confName = new String(
                        Base64Utils.decode(this.conferenceInfo.confName));
            } catch (Throwable th) {
                Log.error(th);
            }
            try {
                this.conferenceInfo.creatorName = new String(
                        Base64Utils.decode(this.conferenceInfo.creatorName));
            } catch (Throwable th) {
                Log.error(th);
            }
            updateInfo();
            // The handler reads conferenceInfo at tap time, so it uses whatever the last
            // successful setMessage filled in.
            enterButton.setOnClickListener(v -> {
                callManager.startConfCallChecked(
                        conferenceInfo.confName,
                        conferenceInfo.confPass,
                        conferenceInfo.meetingId,
                        "4"
                );
            });
        } catch (Exception e) {
            Log.error(e);
            this.nameView.setText("");
            this.passView.setText("");
            this.creatorView.setText("");
            this.startTimeView.setText("");
            enterButton.setOnClickListener(null);
        }
    }

    /**
     * The listener goes to the root layout, so a long press on the card reaches it.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        this.rootLayout.setOnLongClickListener(l);
    }

    /**
     * Tags are mirrored onto the root layout, so a listener that receives the root layout as its
     * view can read the same keyed tags as this view.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        this.rootLayout.setTag(key, tag);
    }
}

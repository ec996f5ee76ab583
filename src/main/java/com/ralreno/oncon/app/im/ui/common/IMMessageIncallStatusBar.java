/*
 * Shows a tappable bar for an ongoing conference or SIP voice call and opens the matching call
 * screen when tapped. refresh picks the text and icon from the current call state, and an active
 * conference takes priority over a SIP call. A tap checks that state again, so the bar hides
 * itself if neither is active anymore.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.ConfInfo;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.app.sip.ui.BaseCallView;
import com.ralreno.oncon.app.sip.ui.IncallActivity;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.application.MyApplication;

public class IMMessageIncallStatusBar extends LinearLayout {

    public TextView contentText;
    public ImageView iconView;

    public void refresh() {
        // When calls are disabled the visibility is left as it was; when neither state is active
        // the bar is shown with the text and icon it last had.
        if (AppSettings.callEnabled) {
            setVisibility(VISIBLE);
            if (ConferenceManager.hasActiveConf()) {
                contentText.setText(R.string.sipcal_conf_ing);
                iconView.setImageResource(R.drawable.ic_video_conf);
            } else if (SipCallManager.isInCall()) {
                contentText.setText(R.string.sipcal_voice_ing);
                iconView.setImageResource(R.drawable.ic_show_call);
            }
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_im_message_incallstatusbar, this);

        contentText = findViewById(R.id.content);
        iconView = findViewById(R.id.icon);

        // clickListener is a field initializer, which runs before any constructor body, so it is
        // already set when initView reads it.
        setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // State is read at tap time, not taken from the last refresh.
                if (ConferenceManager.hasActiveConf()) {
                    ConfInfo conf = ConferenceManager.getCurrentConf();
                    // Rejoins the current conference as a video call, using its name, conference
                    // id and meeting id.
                    new AudioCallView(MyApplication.getInstance()).startConfCallWithType(
                            conf.confName,
                            conf.confId,
                            conf.meetingId,
                            BaseCallView.CallType.VIDEO, "");
                } else if (SipCallManager.isInCall()) {
                    Intent intent = new Intent(getContext(), IncallActivity.class);
                    intent.putExtra("VideoEnabled", false);
                    // Needed because getContext may not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    hide();
                }
            } catch (Throwable e) {
                // Any failure while opening the call screen is only logged, so a tap does not
                // crash the host screen.
                Log.printStackTrace(e);
            }
        }
    };

    public IMMessageIncallStatusBar(Context context) {
        super(context);
        initView();
    }

    public IMMessageIncallStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("NewApi")
    public IMMessageIncallStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}

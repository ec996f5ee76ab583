/*
 * Shows a minimal in-call screen built in code, with the session name from the extras, a fixed
 * status line and an exit button that ends the current SIP call or conference.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.sip.util.SipCallManager;

/**
 * 对讲中页面（由对讲通知打开）："number" 会话 id，"name" 会话名称。显示正在对讲，可结束对讲。
 */
public class IMIntercomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView nameView = new TextView(this);
        nameView.setText(getIntent().getStringExtra("name"));
        layout.addView(nameView);
        TextView statusView = new TextView(this);
        statusView.setText(R.string.im_intercom_in_conf);
        layout.addView(statusView);
        Button hangup = new Button(this);
        hangup.setText(R.string.exit);
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the call only when the SIP core is ready, but closes the screen either way.
                if (SipCallManager.isCoreReady()) {
                    SipCallManager.getCallHelper().terminateCurrentCallOrConferenceOrAll();
                }
                finish();
            }
        });
        layout.addView(hangup);
        setContentView(layout);
        // Checked after the layout is set: if no call is in progress, the screen closes at once.
        if (!SipCallManager.isInCall()) {
            finish();
        }
    }
}

/*
 * Shows one quoted message with no title bar. It reads the serialized message from the "message"
 * intent extra, hands it to a MsgTextView, and closes when the text is tapped.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.widget.MsgTextView;

public class IMMessageQuotedTextShowActivity extends BaseActivity implements View.OnClickListener {
    MsgTextView messageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_message_quoted_text);
        SIXmppMessage msg = (SIXmppMessage) getIntent().getSerializableExtra("message");
        messageView = (MsgTextView) findViewById(R.id.text);
        messageView.setMessage(msg);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

/*
 * Shows the currently linked mobile number, and the button moves on to the screen that takes a new
 * number; the left title button closes this screen.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.UserSession;

public class ModifyBindMobileActivity extends BaseActivity {
    private TextView mobileText;

    private void initView() {
        mobileText = findViewById(R.id.mobile);
        // The mobile number from UserSession fills the placeholder in linked_mobile.
        mobileText.setText(getResources().getString(R.string.linked_mobile, UserSession.getInstance().getMobile()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.btn) {
            startActivity(new Intent(this, ModifyBindMobileStep2Activity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bind_mobile);

        initView();
    }
}

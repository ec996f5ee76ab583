/*
 * Shows a fixed help page from its layout, with the title set in code. Tapping either left part of
 * the title bar closes it, and other clicks go only to the base class handling.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/**
 * 后台锁定说明：告诉用户如何在最近任务里锁定本应用，使语音播报不被系统清理
 */
public class BackgroundLockTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_lock_tips);
        TitleView titleView = (TitleView) findViewById(R.id.background_lock_tips_title);
        titleView.setTitle(getString(R.string.background_lock_tips_title));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left || v.getId() == R.id.common_title_TV_left_ll) {
            finish();
        }
    }
}

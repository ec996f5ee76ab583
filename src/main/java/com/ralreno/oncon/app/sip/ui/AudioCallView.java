/*
 * Inherits BaseCallView unchanged except initLayout, which is overridden to do nothing.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.Context;

/**
 * 发起语音、视频呼叫和会议的入口，不带界面布局
 */
public class AudioCallView extends BaseCallView {

    public AudioCallView(Context context) {
        super(context);
    }

    @Override
    public void initLayout() {
    }
}

/*
 * Sends a packet or transfer in a one-to-one chat through a single PersonPacketView taken from the
 * layout, which receives the "data" extra. The title's left button closes the screen, the right
 * one opens help through LuckyPacketManager, and the view is released in onDestroy.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * 发红包/转账-单聊
 */
public class LuckyPacketPersonActivity extends BaseActivity {

    private TitleView titleView;//标题

    PersonPacketView packetView;//金额、信息等输入

    String data;
    LuckyPacketManager packetHelper;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        titleView.setRightImgVisible(false);
        packetView = (PersonPacketView) findViewById(R.id.packet);
        // Runs after setContentView in onCreate, so the layout's PersonPacketView already exists
        // to receive the extra.
        packetView.data = this.getIntent().getStringExtra("data");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            packetHelper.openHelp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;
        setContentView(R.layout.app_luckypacket_send_person);
        packetHelper = new LuckyPacketManager(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        packetView.release();
    }
}

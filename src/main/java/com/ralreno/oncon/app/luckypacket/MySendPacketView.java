/*
 * Packet list page for sent packets; it fixes type to SEND_TYPE before inflating the shared list
 * layout.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

/**
 * 我发出的红包
 */
public class MySendPacketView extends MyPacketView {

    public MySendPacketView(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        // initViews 读取 type，所以在这里先设置
        type = SEND_TYPE;
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_my_list, this);
    }
}

/*
 * Group packet screen for chosen receivers: tapping the receivers line opens the member picker
 * with the current selection, handleActivityResult takes the picked map back and lists the names,
 * and getReceivers sends the map's keys with the order.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BankCardInfo;
import com.ralreno.oncon.data.GroupMemberData;

/**
 * 专属红包：选定群成员领取
 */
public class SpecialPacketView extends PacketView {

    /**
     * Replaced, not merged, on each picker result; its initializer runs after initContent, which
     * only reads it later inside the click listener.
     */
    private HashMap<String, GroupMemberData> selected = new HashMap<>();
    private TextView receiversText;

    public SpecialPacketView(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_2, this);
        initAmountInput();
        initMessageInput();
        initHintText();
        couponType = BankCardInfo.COUPON_TYPE_SPECIAL;
        receiversText = (TextView) findViewById(R.id.receivers);
        receiversText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new LuckyPacketManager(getContext()).openGroupMemberList(data, selected);
            }
        });
    }

    /** 接收 GroupMemberListActivity 选中的成员 */
    @SuppressWarnings("unchecked")
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Ignores results from other requests, cancelled picks and missing intents, keeping the
        // previous selection.
        if (requestCode != LuckyPacketManager.REQUEST_SELECT_MEMBER || resultCode != Activity.RESULT_OK
                || intent == null) {
            return;
        }
        HashMap<String, GroupMemberData> result = (HashMap<String, GroupMemberData>) intent.getSerializableExtra("selected");
        // A result without the extra clears the selection.
        selected = result == null ? new HashMap<String, GroupMemberData>() : result;
        StringBuilder names = new StringBuilder();
        for (GroupMemberData member : selected.values()) {
            // Names are joined with "、", e.g. two members A and B give "A、B" with a count of 2.
            names.append(names.length() == 0 ? "" : "、").append(member.name);
        }
        receiversText.setText(getContext().getString(R.string.luckypacket_special_receivers, names, selected.size() + ""));
    }

    @Override
    protected List<String> getReceivers() {
        return new ArrayList<>(selected.keySet());
    }
}

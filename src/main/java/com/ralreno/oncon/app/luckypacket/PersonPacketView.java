/*
 * One-to-one packet screen: inflates its layout, wires amount, message and hint, and addresses the
 * order to the other party with a P2P receiver type; with no number input, each order holds one
 * packet.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

import unnamed.BankCardInfo;

/**
 * 单聊红包：发给会话对方
 */
public class PersonPacketView extends PacketView {

    public PersonPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_person_1, this);
        initAmountInput();
        initMessageInput();
        initHintText();
        recvType = BankCardInfo.RECV_TYPE_P2P;
    }
}

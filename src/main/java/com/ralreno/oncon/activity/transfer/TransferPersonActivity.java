/*
 * Reads an amount and a message, builds a transfer packet for a single recipient, and hands it to
 * LuckyPacketManager.showTransferDialog. Nothing is sent from this screen itself.
 */
package com.ralreno.oncon.activity.transfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;

import java.math.BigDecimal;

import unnamed.BankCardInfo;

/**
 * 发转账-单聊：金额与留言，发送时交给转账确认框。"data" 为对方帐号。
 */
public class TransferPersonActivity extends BaseActivity {

    private EditText amountInput;
    private EditText messageInput;
    /**
     * The recipient id, which goes into the packet's ntfyRecvId.
     */
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_transfer_send_person);
        data = getIntent().getStringExtra("data");
        amountInput = (EditText) findViewById(R.id.amount);
        messageInput = (EditText) findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    /** 金额为正数时生成转账信息，否则不发送；金额按两位小数向下取整 */
    private void send() {
        BigDecimal amount;
        try {
            // Empty or non-numeric text throws and leaves amount null; "12.349" becomes 12.34.
            amount = new BigDecimal(amountInput.getText().toString().trim()).setScale(2, BigDecimal.ROUND_DOWN);
        } catch (Exception e) {
            amount = null;
        }
        // Input is rejected silently: "0.009" truncates to 0.00, whose signum is 0, so nothing is
        // sent.
        if (amount == null || amount.signum() <= 0 || TextUtils.isEmpty(data)) {
            return;
        }
        BankCardInfo packet = new BankCardInfo();
        // The amount is stored as a plain decimal string with two places, for example "12.34".
        packet.totalAmount = amount.setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        // A single share, because a transfer goes to one recipient.
        packet.totalNum = "1";
        packet.couponType = BankCardInfo.COUPON_TYPE_TRANSFER;
        packet.bizType = BankCardInfo.BIZ_TYPE_TRANSFER;
        packet.platCode = BankCardInfo.PLAT_CODE_WALLET;
        packet.ntfyRecvType = BankCardInfo.RECV_TYPE_P2P;
        packet.ntfyRecvId = data;
        // The message, which may be empty, serves as both the wishing and the title.
        packet.wishing = messageInput.getText().toString();
        packet.title = packet.wishing;
        new LuckyPacketManager(this).showTransferDialog(packet);
    }
}

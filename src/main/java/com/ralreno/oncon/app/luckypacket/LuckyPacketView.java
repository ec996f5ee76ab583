/*
 * Group lucky packet form that inflates its layout into itself and takes the recipient-count
 * input. It leaves setup of the amount input, message input and hint text to the PacketView
 * helpers. It then tags the amount and count inputs with the lucky constants from BankCardInfo.
 * All four constructors pass straight through to PacketView.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.BankCardInfo;

/**
 * 拼手气红包/转账
 */
public class LuckyPacketView extends PacketView {

    EditText numberInput;//接收人数
    EditText amountInput;
    EditText messageInput;
    TextView hintText;

    @Override
    protected void initContent() {
        // Attaches the inflated children to this view, so the findViewById calls and helpers below
        // search them.
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_1, this);
        numberInput = (EditText) findViewById(R.id.number);
        initAmountInput();
        initMessageInput();
        initHintText();

        // Only the count field is bound here; it is watched through the same helper as other
        // inputs.
        bindInputWatcher(numberInput);

        // Set after the inputs are built; both values come from BankCardInfo's lucky constants.
        amountInputType = BankCardInfo.LUCKY_AMOUNT_TYPE;
        numberInputType = BankCardInfo.LUCKY_NUMBER_TYPE;
    }

    public LuckyPacketView(Context context) {
        super(context);
    }

    public LuckyPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LuckyPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LuckyPacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

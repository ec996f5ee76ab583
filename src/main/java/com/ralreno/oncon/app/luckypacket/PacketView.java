/*
 * Base for packet input screens: the constructor calls init, which lets the subclass inflate its
 * layout in initContent and then wires the send button. Amount and number inputs registered
 * through bindInputWatcher refresh the hint on every edit; send reads the inputs into a
 * BankCardInfo order and hands it to LuckyPacketManager's transfer dialog. release detaches every
 * watcher that was added.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.BankCardInfo;

/**
 * 发红包/转账输入页的基类：子类在 initContent 中加载布局，这里处理金额、个数、祝福语输入和发送。
 * 布局中需有 amount、message、hint、send；个数输入 number 可选。
 */
public abstract class PacketView extends LinearLayout {

    /** 会话 id：群号或对方帐号 */
    public String data;
    /** 金额、个数输入的类型，随订单提交 */
    protected String amountInputType;
    protected String numberInputType;
    /** 订单的红包类型与接收方类型 */
    protected String couponType = BankCardInfo.PACKET_TYPE_LUCKY;
    protected String recvType = BankCardInfo.RECV_TYPE_GROUP;
    /**
     * Shown as given at the start of the hint; empty means no count prefix.
     */
    protected String memberCount = "";

    protected EditText amountInput;
    protected EditText numberInput;
    protected EditText messageInput;
    protected TextView hintText;
    /**
     * Every input the watcher was added to, so release can remove it from each.
     */
    private final List<EditText> watched = new ArrayList<>();
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateHint();
        }
    };

    public PacketView(Context context) {
        super(context);
        init();
    }

    public PacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs inside the constructor, before any subclass field initializers; a subclass field with
     * an initializer is reset after initContent returns, so values set there belong in fields of
     * this class or in fields without initializers.
     */
    private void init() {
        setOrientation(VERTICAL);
        initContent();
        // The send view is optional; without one, send is never triggered from the layout.
        View send = findViewById(R.id.send);
        if (send != null) {
            send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
        }
    }

    /** 加载布局并初始化输入框 */
    protected abstract void initContent();

    protected void initAmountInput() {
        amountInput = (EditText) findViewById(R.id.amount);
        bindInputWatcher(amountInput);
    }

    protected void initMessageInput() {
        messageInput = (EditText) findViewById(R.id.message);
    }

    protected void initHintText() {
        hintText = (TextView) findViewById(R.id.hint);
    }

    /** 输入变化时刷新提示 */
    protected void bindInputWatcher(EditText input) {
        if (input != null) {
            // An input with the number id also becomes the count source read by send.
            if (input.getId() == R.id.number) {
                numberInput = input;
            }
            input.addTextChangedListener(watcher);
            watched.add(input);
        }
    }

    public void setMemberCount(String count) {
        memberCount = count;
        updateHint();
    }

    /** 提示群人数与当前合计金额 */
    protected void updateHint() {
        if (hintText == null) {
            return;
        }
        BigDecimal amount = getAmount();
        String text = TextUtils.isEmpty(memberCount) ? "" : memberCount;
        // E.g. memberCount "35" and amount 12.34 give "35  12.34" followed by the currency word;
        // an invalid amount shows only the count.
        hintText.setText(amount == null ? text : text + "  " + amount.toPlainString()
                + getContext().getString(R.string.luckypacket_yuan));
    }

    private BigDecimal getAmount() {
        try {
            // Truncates to two decimals, e.g. "12.349" becomes 12.34, while "0.004" truncates to
            // 0.00 and is rejected as not positive. Text that is not a number, or a missing amount
            // input, throws and is caught as no amount.
            BigDecimal amount = new BigDecimal(amountInput.getText().toString().trim()).setScale(2, BigDecimal.ROUND_DOWN);
            return amount.signum() > 0 ? amount : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** 接收人列表，专属红包由子类给出 */
    protected List<String> getReceivers() {
        return new ArrayList<>();
    }

    /** 金额有效时生成订单信息，交给转账确认框 */
    protected void send() {
        BigDecimal amount = getAmount();
        // Does nothing without a positive amount or a conversation id.
        if (amount == null || TextUtils.isEmpty(data)) {
            return;
        }
        BankCardInfo packet = new BankCardInfo();
        packet.totalAmount = amount.toPlainString();
        packet.amountType = amountInputType;
        // Defaults to one packet when the layout has no number input; otherwise the trimmed text
        // is used as entered.
        packet.totalNum = numberInput == null ? "1" : numberInput.getText().toString().trim();
        packet.couponType = couponType;
        // 红包从钱包支付（转账），领取时也发放到钱包
        packet.platCode = BankCardInfo.PLAT_CODE_WALLET;
        packet.couponRecv.addAll(getReceivers());
        packet.ntfyRecvType = recvType;
        packet.ntfyRecvId = data;
        packet.wishing = messageInput == null ? "" : messageInput.getText().toString();
        // The title repeats the wishing text.
        packet.title = packet.wishing;
        new LuckyPacketManager(getContext()).showTransferDialog(packet);
    }

    /** 页面销毁时解除输入监听 */
    public void release() {
        for (EditText input : watched) {
            input.removeTextChangedListener(watcher);
        }
        watched.clear();
    }
}

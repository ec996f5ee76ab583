/*
 * Renders a chat row for lucky-packet and transfer notices: a packet opened, a packet expired, or
 * an account-entry result. Every constructor runs initViews, which inflates the layout, binds the
 * icon and three text views, and creates the packet manager, message parser and contact
 * controller. setMessage picks a branch by the message's content type and parses its text into the
 * matching notice object. It then fills the texts and icon and binds a click on the packet label
 * that passes a BankCardInfo built from that notice to openPacket. Callers set isSpecial before
 * setMessage, because each branch reads it while binding.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.controller.ContactController;

import unnamed.BankCardInfo;
import unnamed.UserSession;

public class MsgLuckyPacketNotiView extends LinearLayout implements MessageConsumer {

    public ImageView iconView;
    public TextView msgText;
    public TextView packetText;
    public TextView moneyText;
    /**
     * Created once per view in initViews and reused for every message bound to it.
     */
    LuckyPacketManager luckyPacketManager;
    LuckyPacketMsgDealer msgDealer;
    ContactController contactController;
    /**
     * When false, every notice gets the group icon and transfers get their own wording; when true,
     * only coupon_type TYPE_SPECIAL gets the special icon and label, and everything else,
     * transfers included, shows as a plain lucky packet.
     */
    public boolean isSpecial;

    public MsgLuckyPacketNotiView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly, so the
     * findViewById calls below search inside it; all constructors call this, so the fields are set
     * once construction ends.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.message_luckypacket_noti, MsgLuckyPacketNotiView.this);
        iconView = findViewById(R.id.icon);
        msgText = findViewById(R.id.msg);
        packetText = findViewById(R.id.packet);
        moneyText = findViewById(R.id.money);
        luckyPacketManager = new LuckyPacketManager(getContext());
        msgDealer = new LuckyPacketMsgDealer();
        // Taken from the ImData singleton at construction time and used to turn account names into
        // display names.
        contactController = ImData.getInstance().getImController();
    }

    public MsgLuckyPacketNotiView(Context context,
                                  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLuckyPacketNotiView(Context context,
                                  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLuckyPacketNotiView(Context context,
                                  @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Compared with the notice's sender and payee below so the current user's own name can be
        // replaced by localized wording.
        String selfAccount = StringUtils.safeString(UserSession.getInstance().getUsername());
        // Comparing ordinals of the same enum matches the same constant; a content type that fits
        // none of the three branches leaves every view as it was.
        if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == message.contentType
                .ordinal()) {
            LuckyPackeDisburseMessage msg = msgDealer
                    .parseDisburseMessage(message.textContent);
            // Both names default to contact display names and are overridden only where the
            // current user is involved.
            String open = contactController.getDisplayName(msg.coupon_payto);
            String from = contactController.getDisplayName(msg.coupon_sender);
            // Example: if the user sent a packet to themself, the text reads "you" opened "self"'s
            // packet; if the user sent to someone else, only the sender becomes "you"; if someone
            // else sent to the user, only the opener becomes "you".
            if (selfAccount.equals(msg.coupon_sender)) {
                if (msg.coupon_sender.equals(msg.coupon_payto)) {
                    open = getResources().getString(R.string.you);
                    from = getResources().getString(R.string.self);
                } else {
                    from = getResources().getString(R.string.you);
                }
            } else {
                if (selfAccount.equals(msg.coupon_payto)) {
                    open = getResources().getString(R.string.you);
                }
            }
            msgText.setText(getResources().getString(R.string.luckypacket_received_msg, open, from));
            // Cleared on every bind so an amount from a previously bound message does not stay
            // visible; only the transfer case below fills it again.
            moneyText.setText("");
            if (!isSpecial){
                iconView.setImageResource(R.drawable.app_luckypacket_group);
                // In non-special mode a transfer overwrites the message set above with transfer
                // wording, and shows the amount with the currency suffix only when coupon_amount
                // is non-empty.
                if (BankCardInfo.TYPE_TRANSFER.equals(msg.coupon_type)) {
                    packetText.setText(R.string.transfer);
                    msgText.setText(getResources().getString(R.string.transfer_from_to_msg, open, from));
                    if (!TextUtils.isEmpty(msg.coupon_amount)) {
                        moneyText.setText(msg.coupon_amount + getResources().getString(R.string.transfer_yuan));
                    }
                }else {
                    packetText.setText(R.string.luckypacket);
                }
            }else {
                if (BankCardInfo.TYPE_SPECIAL.equals(msg.coupon_type)){
                    iconView.setImageResource(R.drawable.app_luckypacket_special);
                    packetText.setText(R.string.luckypacket_special);
                }else {
                    iconView.setImageResource(R.drawable.app_luckypacket_group);
                    packetText.setText(R.string.luckypacket);
                }
            }
            // Built at bind time and captured by the listener, so a click opens the packet
            // described by this message; each setMessage replaces the previous listener.
            final BankCardInfo packet = luckyPacketManager.toCouponFromDisburse(msg);
            packetText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    luckyPacketManager.openPacket(packet);
                }
            });
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE
                .ordinal() == message.contentType.ordinal()) {
            // Expiry notices show the parsed title in the message, and transfers are labelled with
            // transfer_detail, with no amount.
            LuckyPackeOvertimeMessage msg = msgDealer
                    .parseOvertimeMessage(message.textContent);
            msgText.setText(getResources().getString(R.string.luckypacket_overtime_msg, msg.title));
            moneyText.setText("");
            if (!isSpecial){
                iconView.setImageResource(R.drawable.app_luckypacket_group);
                if (BankCardInfo.TYPE_TRANSFER.equals(msg.coupon_type)) {
                    packetText.setText(R.string.transfer_detail);
                }else {
                    packetText.setText(R.string.luckypacket);
                }
            }else {
                if (BankCardInfo.TYPE_SPECIAL.equals(msg.coupon_type)){
                    iconView.setImageResource(R.drawable.app_luckypacket_special);
                    packetText.setText(R.string.luckypacket_special);
                }else {
                    iconView.setImageResource(R.drawable.app_luckypacket_group);
                    packetText.setText(R.string.luckypacket);
                }
            }
            final BankCardInfo packet = luckyPacketManager.toCouponFromOvertime(msg);
            packetText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    luckyPacketManager.openPacket(packet);
                }
            });
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT
                .ordinal() == message.contentType.ordinal()) {
            // Entry-result notices show the parsed alert_msg, and the packet to open is rebuilt
            // from couponid alone rather than from the whole notice.
            LuckyPackeEnterAccountMessage msg = msgDealer
                    .parseEnterAccountMessage(message.textContent);
            msgText.setText(getResources().getString(R.string.luckypacket_enteraccount_msg, msg.alert_msg));
            moneyText.setText("");
            if (!isSpecial){
                iconView.setImageResource(R.drawable.app_luckypacket_group);
                if (BankCardInfo.TYPE_TRANSFER.equals(msg.coupon_type)) {
                    packetText.setText(R.string.transfer_detail);
                }else {
                    packetText.setText(R.string.luckypacket);
                }
            }else {
                if (BankCardInfo.TYPE_SPECIAL.equals(msg.coupon_type)){
                    iconView.setImageResource(R.drawable.app_luckypacket_special);
                    packetText.setText(R.string.luckypacket_special);
                }else {
                    iconView.setImageResource(R.drawable.app_luckypacket_group);
                    packetText.setText(R.string.luckypacket);
                }
            }
            final BankCardInfo packet = luckyPacketManager.createCouponWithId(msg.couponid);
            packetText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    luckyPacketManager.openPacket(packet);
                }
            });
        }
    }
}

/*
 * Renders a sent lucky-packet or transfer bubble. initViews inflates the layout, binds the child
 * views, sizes the content column to five sevenths of BaseActivity.screenWidth, and creates the
 * parser, contact controller and packet manager. setMessage parses the text into a
 * LuckyPackeSendMessage and picks one of three styles: a compact style when ntfy_recv_type is "0",
 * an expanded style listing recipients when coupon_type is TYPE_SPECIAL, and a compact "lucky"
 * style otherwise. Results from LuckyPacketManager decide whether the bubble is labelled received
 * or expired and covered by coverView. The wishing text is set after every branch.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.common.MessageConsumer;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.controller.ContactController;

import unnamed.BankCardInfo;
import unnamed.UserSession;

public class MsgLuckyPacketView extends LinearLayout implements MessageConsumer {

    public HeadRoundImageView specialHead1, specialHead2, specialHead3;
    public TextView specialMsgText;
    public TextView pocketMsgText;
    public TextView pocketMoneyText;
    public TextView pocketTypeText;
    public LinearLayout pocketInfoLayout;
    public LinearLayout specialInfoLayout;
    public ImageView pocketHeadIcon;
    public LinearLayout contentLayout;
    public LinearLayout upLayout;
    public View dividerView;
    /**
     * Hidden at the start of every setMessage and shown only when a branch marks the packet
     * received or expired.
     */
    public View coverView;
    LuckyPacketMsgDealer msgDealer;
    ContactController contactController;
    LuckyPacketManager luckyPacketManager;

    public MsgLuckyPacketView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.message_luckypacket, MsgLuckyPacketView.this);
        contentLayout = findViewById(R.id.content);
        upLayout = findViewById(R.id.up_layout);
        specialInfoLayout = findViewById(R.id.special_info);
        specialHead1 = findViewById(R.id.special_head);
        specialHead2 = findViewById(R.id.special_head2);
        specialHead3 = findViewById(R.id.special_head3);
        specialMsgText = findViewById(R.id.special_msg);
        coverView = findViewById(R.id.cover);
        dividerView = findViewById(R.id.divider);
        pocketInfoLayout = findViewById(R.id.pocket_info);
        pocketHeadIcon = findViewById(R.id.pocket_head);
        pocketMsgText = findViewById(R.id.pocket_msg);
        pocketMoneyText = findViewById(R.id.pocket_money);
        pocketTypeText = findViewById(R.id.pocket_type);

        // The cast requires the content view's parent in this layout to be a RelativeLayout; the
        // width is changed on the existing params object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        // Integer arithmetic: with screenWidth 1080 the width is 1080 * 5 / 7 = 5400 / 7 = 771
        // pixels.
        params.width = BaseActivity.screenWidth * 5 / 7;
        msgDealer = new LuckyPacketMsgDealer();
        contactController = ImData.getInstance().getImController();
        luckyPacketManager = new LuckyPacketManager(getContext());
    }

    public MsgLuckyPacketView(Context context,
                              @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLuckyPacketView(Context context,
                              @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLuckyPacketView(Context context,
                              @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Reset first because the branches below only ever show the cover, so a rebound view would
        // otherwise keep it from a previous message.
        coverView.setVisibility(View.GONE);
        String selfAccount = StringUtils.safeString(UserSession.getInstance().getUsername());
        LuckyPackeSendMessage msg = msgDealer
                .parseSendMessage(message.textContent);
        // Selects the "_dragon" background variants for the compact and special styles.
        boolean isSpringFestival = DateUtils.isAvailable();
        // Checked before coupon_type, so even a TYPE_SPECIAL coupon uses the compact style when
        // ntfy_recv_type is "0".
        if ("0".equals(msg.ntfy_recv_type)) {
            specialInfoLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(
                            R.dimen.app_im_msg_luckypacket_up_h_min));
            upLayout.setLayoutParams(params);
            upLayout.setBackgroundResource(isSpringFestival?R.drawable.app_im_luckypocket_message_listitem_bg_up_dragon:R.drawable.app_im_luckypocket_message_listitem_bg_up);
            pocketHeadIcon.setImageResource(R.drawable.app_luckypacket_msg_icon);
            // For a transfer, the amount goes in the money text and the status in the type text.
            // For a packet it is the other way round: the status goes in the money text and the
            // type label is fixed. In both cases storeOvertimePacket is tried first; if it returns
            // true the received label shows, otherwise a true storePacket shows the expired label.
            // Example: a transfer for which storeOvertimePacket returns true shows
            // "<transfer_please_op_view2>-<transfer_has_received2>" with the cover visible.
            if (BankCardInfo.TYPE_TRANSFER.equals(msg.coupon_type)) {
                pocketMoneyText.setText(getResources().getString(R.string.transfer_unit,msg.coupon_amount));
                if (luckyPacketManager.storeOvertimePacket(msg.couponid)) {
                    pocketTypeText.setText(getContext().getString(R.string.transfer_please_op_view2) +
                            "-" + getContext().getString(R.string.transfer_has_received2));
                    coverView.setVisibility(View.VISIBLE);
                }else if (luckyPacketManager.storePacket(msg)){
                    pocketTypeText.setText(getContext().getString(R.string.transfer_overtime));
                    coverView.setVisibility(View.VISIBLE);
                }else {
                    pocketTypeText.setText(R.string.transfer_please_op_view2);
                }
            }else {
                if (luckyPacketManager.storeOvertimePacket(msg.couponid)) {
                    pocketMoneyText.setText(getContext()
                            .getString(R.string.luckypacket_please_op_view2) +
                            "-" + getContext().getString(R.string.luckypacket_has_received2));
                    coverView.setVisibility(View.VISIBLE);
                }else if (luckyPacketManager.storePacket(msg)){
                    pocketMoneyText.setText(getContext().getString(R.string.luckypacket_overtime));
                    coverView.setVisibility(View.VISIBLE);
                }else{
                    pocketMoneyText.setText(R.string.luckypacket_please_op_view2);
                }
                pocketTypeText.setText(R.string.luckypacket);
            }
        } else if (msg.coupon_type.equals(BankCardInfo.TYPE_SPECIAL)) {
            specialInfoLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(
                            R.dimen.app_im_msg_luckypacket_up_h_max));
            upLayout.setLayoutParams(params);
            upLayout.setBackgroundResource(isSpringFestival?R.drawable.app_im_luckypocket_message_listitem_bg_up2_dragon:R.drawable.app_im_luckypocket_message_listitem_bg_up);
            // Heads 2 and 3 are hidden first and shown again only when enough recipients exist.
            // coupon_recv must hold at least one entry, because get(0) runs unconditionally.
            // Example: with two recipients, heads 1 and 2 show and head 3 stays hidden.
            specialHead2.setVisibility(View.GONE);
            specialHead3.setVisibility(View.GONE);
            specialHead1.setMobile(msg.coupon_recv.get(0));
            if (msg.coupon_recv.size() > 1) {
                specialHead2.setMobile(msg.coupon_recv.get(1));
                specialHead2.setVisibility(View.VISIBLE);
            }
            if (msg.coupon_recv.size() > 2) {
                specialHead3.setMobile(msg.coupon_recv.get(2));
                specialHead3.setVisibility(View.VISIBLE);
            }
            StringBuffer sb = new StringBuffer();
            // Joins the display names of all recipients with commas and no trailing comma; for
            // example three recipients give "A,B,C", even though at most three avatars show.
            for (int i = 0; i < msg.coupon_recv.size(); i++) {
                String mobileCells = msg.coupon_recv.get(i);
                sb.append(contactController.getDisplayName(mobileCells));
                if (i != msg.coupon_recv.size() - 1) {
                    sb.append(",");
                }
            }
            specialMsgText.setText(getResources().getString(R.string.luckypacket_special_title,sb.toString()));
            pocketHeadIcon
                    .setImageResource(R.drawable.app_luckypacket_special2);
            // Packet state is checked only when the current user is among the recipients; for
            // anyone else the plain special label shows and the cover stays hidden.
            if (LuckyPacketManager.isCouponReceivedBy(msg, selfAccount)){
                if (luckyPacketManager.storeOvertimePacket(msg.couponid)) {
                    pocketTypeText.setText(getContext()
                            .getString(R.string.luckypacket_special) +
                            "-" + getContext().getString(R.string.luckypacket_has_received2));
                    coverView.setVisibility(View.VISIBLE);
                }else if (luckyPacketManager.storePacket(msg)){
                    pocketTypeText.setText(getContext().getString(R.string.luckypacket_special) +
                            "-" + getContext().getString(R.string.luckypacket_overtime));
                    coverView.setVisibility(View.VISIBLE);
                }else {
                    pocketTypeText.setText(R.string.luckypacket_special);
                }
            }else {
                pocketTypeText.setText(R.string.luckypacket_special);
            }
            // The suffix depends on the recipient count: one recipient gets luckypacket_yuan, more
            // get luckypacket_yuan_person.
            pocketMoneyText.setText(msg.coupon_amount
                    + (msg.coupon_recv.size() == 1 ? getResources().getString(
                    R.string.luckypacket_yuan) : getResources().getString(
                    R.string.luckypacket_yuan_person)));
        } else {
            // For all other coupon types the type label is always luckypacket_lucky, and the money
            // text carries the status title, worded for a transfer or a packet.
            specialInfoLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(
                            R.dimen.app_im_msg_luckypacket_up_h_min));
            upLayout.setLayoutParams(params);
            upLayout.setBackgroundResource(isSpringFestival?R.drawable.app_im_luckypocket_message_listitem_bg_up_dragon:R.drawable.app_im_luckypocket_message_listitem_bg_up);
            pocketHeadIcon.setImageResource(R.drawable.app_luckypacket_msg_icon);
            pocketTypeText.setText(R.string.luckypacket_lucky);
            String title;
            if (BankCardInfo.TYPE_TRANSFER.equals(msg.coupon_type)) {
                title = getContext().getString(R.string.transfer_please_op_view2);
            }else {
                title = getContext().getString(R.string.luckypacket_please_op_view2);
            }
            // Only the received state is checked here, with no storePacket call, so in this style
            // the cover shows only for a received packet.
            if (luckyPacketManager.storeOvertimePacket(msg.couponid)) {
                title += "-" + getContext().getString(BankCardInfo.TYPE_TRANSFER.equals(msg.coupon_type)
                        ? R.string.transfer_has_received2 : R.string.luckypacket_has_received2);
                coverView.setVisibility(View.VISIBLE);
            }
            pocketMoneyText.setText(title);
        }
        // Set for every branch, after the branch-specific texts.
        pocketMsgText.setText(msg.wishing);
    }
}

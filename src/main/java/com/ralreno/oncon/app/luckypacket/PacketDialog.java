/*
 * Popup offering two actions on one packet: the open button dismisses and asks LuckyPacketManager
 * to query the packet, and the detail link dismisses and opens its detail screen. setData must be
 * called before either is tapped, because both clicks pass the stored data as it is at click time.
 */
package com.ralreno.oncon.app.luckypacket;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImData;

import unnamed.BankCardInfo;

/**
 * 拆红包弹窗：显示发送人和祝福语，“开”领取红包（发放到自己名下），“详情”查看领取情况
 */
public class PacketDialog extends PopupWindow {

    private final BaseActivity activity;
    private final TextView senderView;
    private final TextView wishView;
    private BankCardInfo data;

    public PacketDialog(BaseActivity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.luckypacket_my_head_bg));
        // 24 dp in pixels, used for the outer padding and for the space above and below the
        // wishing text.
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        senderView = new TextView(activity);
        senderView.setTextColor(Color.WHITE);
        wishView = new TextView(activity);
        wishView.setTextColor(Color.WHITE);
        wishView.setPadding(0, pad, 0, pad);
        Button open = new Button(activity);
        open.setText(R.string.luckypacket_open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissed first so the popup does not stay over whatever the query shows next.
                new LuckyPacketManager(PacketDialog.this.activity).queryPacket(data);
            }
        });
        TextView detail = new TextView(activity);
        detail.setTextColor(Color.WHITE);
        detail.setText(R.string.look_for_more);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new LuckyPacketManager(PacketDialog.this.activity).showPacketDetailActivity(data);
            }
        });
        layout.addView(senderView);
        layout.addView(wishView);
        layout.addView(open);
        layout.addView(detail);
        setContentView(layout);
        // Focusable so the popup receives key events, letting back close it as well as outside
        // touches.
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background is what makes outside-touch dismissal take effect on a
        // PopupWindow.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Fills the sender line with the sender's display name and shows the wishing text as given.
     */
    public void setData(BankCardInfo data) {
        this.data = data;
        senderView.setText(activity.getString(R.string.luckypacket_sender,
                ImData.getInstance().getImController().getDisplayName(data.couponSender)));
        wishView.setText(data.wishing);
    }
}

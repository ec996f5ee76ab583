/*
 * Banner popup that names the sender of a packet and, when tapped, dismisses itself and opens that
 * packet through LuckyPacketManager. setPacket must be called before the banner is tapped, since
 * the click converts whatever packet is stored.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.data.ImData;

/**
 * 群聊中收到发给自己的专属红包时，在标题栏下方弹出的提示；点击打开红包
 */
public class LuckyPacketPopWindow extends PopupWindow {

    private final Activity activity;
    private final TextView textView;
    private LuckyPackeSendMessage packet;

    public LuckyPacketPopWindow(Activity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        textView = new TextView(activity);
        // 12 dp converted to pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(activity.getResources().getColor(R.color.luckypacket_my_head_bg));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                LuckyPacketManager manager = new LuckyPacketManager(LuckyPacketPopWindow.this.activity);
                // The message is converted into the packet record that the manager opens.
                manager.openPacket(manager.convertSendMessage(packet));
            }
        });
        setContentView(textView);
        setOutsideTouchable(true);
        // A background drawable lets PopupWindow handle outside touches, so a tap outside closes
        // the banner.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setPacket(LuckyPackeSendMessage packet) {
        this.packet = packet;
        textView.setText(activity.getString(R.string.luckypacket_special_title,
                ImData.getInstance().getImController().getDisplayName(packet.coupon_sender)));
    }
}

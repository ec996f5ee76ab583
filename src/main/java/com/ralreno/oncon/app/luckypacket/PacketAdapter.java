/*
 * List adapter for the user's sent or received packets, built on a reusable PacketRow. The type
 * given at construction decides the amount shown: payAmount for received, totalAmount plus a
 * claimed/total count for sent.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EntryListAdapter;

import java.util.List;

import unnamed.BankCardInfo;

/**
 * 我发出/收到的红包列表：标题、时间、金额；发出的另显示已领个数/总个数
 */
public class PacketAdapter extends EntryListAdapter<BankCardInfo> {

    /**
     * Compared with MyPacketView.RECEIVED_TYPE; any other value, null included, is treated as
     * sent.
     */
    private final String type;

    public PacketAdapter(Context context, List<BankCardInfo> items, String type) {
        super(context, items);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a PacketRow, otherwise builds a new one.
        PacketRow row = convertView instanceof PacketRow ? (PacketRow) convertView : new PacketRow(context);
        BankCardInfo item = list.get(position);
        row.title.setText(item.title);
        row.time.setText(item.sendTime);
        String yuan = context.getString(R.string.luckypacket_yuan);
        if (MyPacketView.RECEIVED_TYPE.equals(type)) {
            row.amount.setText(item.payAmount + yuan);
            // Cleared because a recycled row may still show a sent packet's count.
            row.status.setText("");
        } else {
            row.amount.setText(item.totalAmount + yuan);
            // E.g. payNum 3 and totalNum 10 show "3/10"; an empty or null totalNum shows nothing.
            row.status.setText(TextUtils.isEmpty(item.totalNum) ? "" : item.payNum + "/" + item.totalNum);
        }
        return row;
    }

    /** 一行：左侧标题和时间，右侧金额和领取进度 */
    static class PacketRow extends LinearLayout {
        /**
         * Also used by the detail and pool adapters, which fill these four views with their own
         * data.
         */
        final TextView title, time, amount, status;

        PacketRow(Context context) {
            super(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            LinearLayout left = new LinearLayout(context);
            left.setOrientation(VERTICAL);
            title = new TextView(context);
            time = new TextView(context);
            left.addView(title);
            left.addView(time);
            // Zero width with weight 1 lets the left column take all the space the amount column
            // leaves.
            addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(VERTICAL);
            amount = new TextView(context);
            status = new TextView(context);
            right.addView(amount);
            right.addView(status);
            addView(right);
        }
    }
}

/*
 * Fills reused PacketRow views with one claim each: the claimer's display name, claim time and
 * amount, with the best-luck amount in bold.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EntryListAdapter;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

import unnamed.PacketReceiver;

/**
 * 红包领取详情：领取人、领取时间、金额；手气最佳者加粗
 */
public class PacketDetailAdapter extends EntryListAdapter<PacketReceiver> {

    public PacketDetailAdapter(Context context, List<PacketReceiver> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PacketAdapter.PacketRow row = convertView instanceof PacketAdapter.PacketRow
                ? (PacketAdapter.PacketRow) convertView : new PacketAdapter.PacketRow(context);
        PacketReceiver item = list.get(position);
        row.title.setText(ImData.getInstance().getImController().getDisplayName(item.userId));
        row.time.setText(item.payTime);
        row.amount.setText(item.amount + context.getString(R.string.luckypacket_yuan));
        // Set on every bind, since a recycled row may still carry bold from a best-luck claim.
        row.amount.setTypeface(null, item.isBest ? Typeface.BOLD : Typeface.NORMAL);
        // Cleared because the same row type shows counts in other lists.
        row.status.setText("");
        return row;
    }
}

package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

import unnamed.PacketReceiver;

/**
 * 红包领取详情：领取人、领取时间、金额；手气最佳者加粗
 */
public class PacketDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<PacketReceiver> items;

    public PacketDetailAdapter(Context context, List<PacketReceiver> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PacketAdapter.PacketRow row = convertView instanceof PacketAdapter.PacketRow
                ? (PacketAdapter.PacketRow) convertView : new PacketAdapter.PacketRow(context);
        PacketReceiver item = items.get(position);
        row.title.setText(ImData.getInstance().getImController().getDisplayName(item.userId));
        row.time.setText(item.payTime);
        row.amount.setText(item.amount + context.getString(R.string.luckypacket_yuan));
        row.amount.setTypeface(null, item.isBest ? Typeface.BOLD : Typeface.NORMAL);
        row.status.setText("");
        return row;
    }
}

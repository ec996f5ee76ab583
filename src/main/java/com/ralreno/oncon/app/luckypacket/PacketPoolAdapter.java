/*
 * RecyclerView adapter that lists a conversation's claimable packets in PacketRow views, showing
 * title, send time and sender name, and hands a tapped packet to the shared LuckyPacketManager to
 * open.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.List;

import unnamed.BankCardInfo;

/**
 * 红包池：会话中尚可领取的红包，点击打开红包
 */
public class PacketPoolAdapter extends RecyclerView.Adapter<PacketPoolAdapter.Holder> {

    private final Context context;
    private final LuckyPacketManager packetController;
    /**
     * Kept by reference, not copied; a null list is shown as empty.
     */
    private final List<BankCardInfo> items;

    public PacketPoolAdapter(Context context, LuckyPacketManager packetController, List<BankCardInfo> items) {
        this.context = context;
        this.packetController = packetController;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        PacketAdapter.PacketRow row = new PacketAdapter.PacketRow(context);
        // RecyclerView layout params so each row spans the list width.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BankCardInfo item = items.get(position);
        holder.row.title.setText(item.title);
        holder.row.time.setText(item.sendTime);
        // The amount column shows the sender instead of a sum.
        holder.row.amount.setText(context.getString(R.string.luckypacket_sender,
                ImData.getInstance().getImController().getDisplayName(item.couponSender)));
        holder.row.status.setText("");
        // A fresh listener per bind captures this position's item, so recycled holders never open
        // a stale packet.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packetController.openPacket(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero for a null list.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PacketAdapter.PacketRow row;

        Holder(PacketAdapter.PacketRow row) {
            super(row);
            this.row = row;
        }
    }
}

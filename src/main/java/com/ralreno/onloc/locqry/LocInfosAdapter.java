package com.ralreno.onloc.locqry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * Horizontal list of the located members under the map; the item at selectedIdx is highlighted.
 */
public class LocInfosAdapter extends RecyclerView.Adapter<LocInfosAdapter.ViewHolder> {
    public interface LocInfosItemClickListener {
        void onItemClick(int position, LocInfo locInfo);
    }

    public int selectedIdx = 0;
    private Context context;
    private List<LocInfo> locInfos;
    private LocInfosItemClickListener listener;

    public LocInfosAdapter(Context context, List<LocInfo> locInfos) {
        this.context = context;
        this.locInfos = locInfos;
    }

    public void setLocInfosItemClickListener(LocInfosItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.w_locqry_contactlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LocInfo locInfo = locInfos.get(position);
        holder.head.setText(locInfo.getShowName());
        holder.name.setText(locInfo.empName);
        holder.itemView.setSelected(position == selectedIdx);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIdx = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, locInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return locInfos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView head;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            head = (TextView) itemView.findViewById(R.id.member_head);
            name = (TextView) itemView.findViewById(R.id.member_name);
            itemView.findViewById(R.id.checkbox).setVisibility(View.GONE);
        }
    }
}

/*
 * Adapter for a short menu of MenuItem2 entries, each shown as an optional icon and a title taken
 * from a string resource. Every row except the last has a divider below it. All rows reuse one
 * item layout. Each holder keeps its bound position, and its click handler hands that index to the
 * ItemClickListener so the caller can look the item up in the same list.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.List;

public class IMListPMAdapter extends RecyclerView.Adapter<IMListPMAdapter.ItemViewHolder> {

    private LayoutInflater inflater;
    private List<MenuItem2> items;

    public IMListPMAdapter(Context context, List<MenuItem2> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MenuItem2 item = items.get(position);
        // An iconResId of -1 marks an item with no icon; in that case the icon view is collapsed
        // rather than left blank.
        if (item.iconResId == -1) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.iconResId);
        }
        // titleResId is passed to the int overload of setText, so it must be a string resource id.
        holder.title.setText(item.titleResId);
        // The click handler reads this index, so the rows must be rebound after items move. The
        // divider step that follows hides the divider on the last row: with three items, rows 0
        // and 1 show it and row 2 does not.
        holder.position = position;

        //分割线处理
        holder.divider.setVisibility((items == null || items.size() == 0 || position == items.size() - 1) ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.app_im_thread_list_right_pw_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        ImageView icon;
        TextView title;
        View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    /**
     * No setter is declared here, so this field is assigned directly; while it is null, taps are
     * ignored.
     */
    ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}

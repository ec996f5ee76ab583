/*
 * Adapter that shows BizFuncData entries as rows with a logo and the app name, and reports the
 * index of a tapped row to an ItemClickListener. Each holder remembers the position it was last
 * bound to, and its click handler passes that index on. The caller maps the index back into the
 * same list that was given to the constructor.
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
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.glide.ImageLoader;

import java.util.List;

public class IMGroupMsgMoreAppPMAdapter extends RecyclerView.Adapter<IMGroupMsgMoreAppPMAdapter.AppViewHolder> {

    private LayoutInflater inflater;
    /**
     * Kept by reference; changes the caller makes to the list appear only after a notify call.
     */
    private List<BizFuncData> apps;

    public IMGroupMsgMoreAppPMAdapter(Context context, List<BizFuncData> apps) {
        inflater = LayoutInflater.from(context);
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, @SuppressLint("RecyclerView") int position) {
        BizFuncData fun = apps.get(position);
        // Visibility is reset on every bind because holders are recycled between rows.
        holder.icon.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(fun.app_logo, "", R.drawable.app_default, holder.icon);
        holder.label.setText(fun.app_name);
        // Clicks report this bound index rather than the holder's live adapter position, so the
        // rows must be rebound after items move.
        holder.position = position;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.app_im_thread_list_right_pw_item, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        ImageView icon;
        TextView label;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            label = itemView.findViewById(R.id.text);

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
     * No setter is declared here, so this field is assigned directly; while it is null, taps do
     * nothing.
     */
    ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}

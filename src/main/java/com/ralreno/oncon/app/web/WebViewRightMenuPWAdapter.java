/*
 * Binds WebViewRightMenuItem rows for the right-menu popup: each row shows an optional icon and
 * the item's text, in the colour set by setTextColor when that colour parses. The adapter keeps
 * the caller's list by reference, so the caller changes that list and then calls a notify method.
 * A row click reports the position stored at bind time to listener.
 */
package com.ralreno.oncon.app.web;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

public class WebViewRightMenuPWAdapter extends RecyclerView.Adapter<WebViewRightMenuPWAdapter.ViewHolder> {


    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    /**
     * Set directly by the owner; clicks are ignored while it is null.
     */
    OnItemClickListener listener;

    private List<WebViewRightMenuItem> items;
    private LayoutInflater inflater;
    String textColor;


    public WebViewRightMenuPWAdapter(Context context, List<WebViewRightMenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WebViewRightMenuItem item = items.get(position);
        if(TextUtils.isEmpty(item.iconUrl)) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            // Loads through the application context, so the request is tied to the application
            // lifecycle rather than to this view's screen.
            Glide.with(MyApplication.getInstance())
                    .load(item.iconUrl)
                    .fitCenter()
                    .into(holder.iconView);
        }
        holder.textView.setText(item.text);
        if(!TextUtils.isEmpty(textColor)) {
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names; an
                // unparseable string is logged and the view keeps its current colour.
                holder.textView.setTextColor(Color.parseColor(textColor));
            } catch (Throwable ignored) {
                Log.logException(ignored);
            }
        }
        // Kept for onClick; it is refreshed on every bind, so a recycled holder reports its
        // current row.
        holder.position = position;
    }

    @NonNull
    @Override
    public WebViewRightMenuPWAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.app_web_rightmenu_pw_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView textView;
        int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}

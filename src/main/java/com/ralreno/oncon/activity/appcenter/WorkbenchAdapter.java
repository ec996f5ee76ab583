/*
 * Lists workbench names in a RecyclerView with a single selected item. The starting selection is
 * read from the app settings and raised to 0 if it is negative. bind stores each item's position
 * in a tag and marks the selected one. A click reads that tag, updates selectedPosition, rebinds
 * every item and notifies the optional listener.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

public class WorkbenchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List items;
    /**
     * Shared by all view holders. It is not checked against the item count, so a stored position
     * past the end selects nothing.
     */
    public int selectedPosition = 0;

    public WorkbenchAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        selectedPosition = MyApplication.getInstance().settings.getWorkbenchPos();
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Every element of items must be a WorkbenchData, and every holder a WorkbenchViewHolder, or
     * the casts fail.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WorkbenchViewHolder) holder).bind((WorkbenchData) items.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_app_centre_item_workbench, parent, false);
        return new WorkbenchViewHolder(view);
    }

    class WorkbenchViewHolder extends BaseViewHolder2 {

        TextView titleView;
        WorkbenchData data;

        public WorkbenchViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag that bind set, so it reflects the position
                    // the item was last bound at.
                    int pos = (int) v.getTag(R.id.tag_position);
                    // Clicking the item that is already selected changes nothing and does not call
                    // the listener.
                    if (selectedPosition != pos) {
                        selectedPosition = pos;
                        // A full rebind is needed so the previously selected item loses its
                        // selected state.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onItemSelected(pos);
                        }
                    }
                }
            });
        }

        public void bind(WorkbenchData data, int position) {
            this.data = data;
            itemView.setTag(R.id.tag_position, position);
            // setSelected drives the item's selected drawable and text state.
            itemView.setSelected(selectedPosition == position);
            titleView.setText(StringUtils.nullToEmpty(this.data.workbenchName));
        }


    }

    /**
     * Base holder whose bindExtra is an empty hook.
     */
    class BaseViewHolder2 extends RecyclerView.ViewHolder {

        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
        }

        public void bindExtra() {

        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Optional, set by the owner; a null value is skipped on click.
     */
    public OnItemSelectedListener listener;
}

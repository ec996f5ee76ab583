/*
 * Lists the chosen contacts in a RecyclerView, with each row built in code as a head image, a name
 * and a delete text. Each row is created once with a click listener on the delete text. That
 * listener passes the clicked view to whatever listener is set at the moment of the click. Each
 * bind stores the current position in the view's tag, which tells the receiver which entry to
 * remove.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * The chosen contacts to confirm, one row each with a delete button (id del). The button reports
 * its click with the row's position as its tag.
 */
public class SelectConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * This is a raw list, and onBindViewHolder casts every entry to CurrentData, so it must hold
     * only that type.
     */
    private final List selectedData;
    private OrganRecycleAdapter.ItemClickListener listener;

    public SelectConfirmAdapter(Context context, List selectedData) {
        this.context = context;
        this.selectedData = selectedData;
    }

    public void setItemClickListener(OrganRecycleAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts dp to pixels with the screen density and truncates. At density 2.5, 14 dp gives
        // 35 px and 40 dp gives 100 px.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, 0, 0, 0);
        row.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setPadding(pad, pad, pad, pad);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView del = new TextView(context);
        del.setId(R.id.del);
        del.setPadding(pad, pad, pad, pad);
        del.setText(R.string.delete);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so a listener set after the
                // rows exist still gets clicks. With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        });
        row.addView(del);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The subclass is empty because RecyclerView.ViewHolder is abstract. The children are
        // found later by index.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CurrentData data = (CurrentData) selectedData.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        ((HeadImageView) row.getChildAt(0)).setMobile(data.mobile);
        ((TextView) row.getChildAt(1)).setText(data.name);
        // The tag is refreshed on every bind. After items shift, the delete button reports its
        // current position, not the one it was created with.
        row.getChildAt(2).setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return selectedData == null ? 0 : selectedData.size();
    }
}

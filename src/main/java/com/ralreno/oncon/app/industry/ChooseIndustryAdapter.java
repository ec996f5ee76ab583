/*
 * Shows Industry items in a RecyclerView, one row per item with its name, and reports a tapped
 * row's Industry to listener. The adapter keeps the list reference it was given, so the owner can
 * change that list and call notifyDataSetChanged, as IndustryController does.
 */
package com.ralreno.oncon.app.industry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.List;

public class ChooseIndustryAdapter extends RecyclerView.Adapter<ChooseIndustryAdapter.IndustryViewHolder> {

    /**
     * Receives taps; while it is null, taps are ignored.
     */
    public OnIndustrySelectedListener listener;
    private List<Industry> industries;

    private Context context;
    private LayoutInflater inflater;

    public ChooseIndustryAdapter(Context context, List<Industry> industries) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.industries = industries;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return industries == null ? 0 : industries.size();
    }

    @Override
    public void onBindViewHolder(IndustryViewHolder holder, int position) {
        holder.bind(industries.get(position));
    }

    @Override
    public IndustryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndustryViewHolder(inflater.inflate(R.layout.app_industry_choose_item, parent, false));

    }


    public interface OnIndustrySelectedListener {
        void onSelected(Industry industry);
    }


    class IndustryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        /**
         * Item last bound to this holder; the click handler reads it, so a recycled holder reports
         * the item it currently shows.
         */
        Industry industry;

        public void bind(Industry industry) {
            this.industry = industry;
            nameView.setText(StringUtil.repNull(industry.industryName));
        }

        public IndustryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);

            // Registered once per holder and reads the listener field at click time, so a listener
            // set later still works.
            itemView.setOnClickListener((View view) -> {
                if (listener != null) {
                    listener.onSelected(industry);
                }
            });
        }
    }

}

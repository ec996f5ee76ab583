/*
 * Fills a category bar with one TextView per category. onBindViewHolder marks the entry whose
 * categoryId equals selectedCategoryId as selected and gives it the highlight colour, and a tap
 * passes the entry's current adapter position to categoryClickListener. The selection is only read
 * when binding, so after changing selectedCategoryId the caller has to rebind the items.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.data.PersonAppCategoryData;

import java.util.List;

/**
 * The horizontal category bar: one name per category, the one with selectedCategoryId selected.
 * A tap reports the position.
 */
public class AppcenterAllCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    private final Context context;
    private final List<PersonAppCategoryData> categories;
    public String selectedCategoryId;
    public OnCategoryClickListener categoryClickListener;

    public AppcenterAllCatAdapter(Context context, List<PersonAppCategoryData> categories, String selectedCategoryId) {
        this.context = context;
        this.categories = categories;
        this.selectedCategoryId = selectedCategoryId;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // 12 dp horizontal and 6 dp vertical padding: at density 3 that is 36 px and 18 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        PersonAppCategoryData category = categories.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(category.categoryName);
        // A category with a null id is never selected, even when selectedCategoryId is also null.
        boolean selected = category.categoryId != null && category.categoryId.equals(selectedCategoryId);
        text.setSelected(selected);
        text.setTextColor(selected ? 0xff2196f3 : 0xff333333);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryClickListener != null) {
                    // Read at tap time rather than taken from the bound position, so moves made
                    // since binding are reflected; it can be RecyclerView.NO_POSITION (-1), which
                    // the listener receives as it is.
                    categoryClickListener.onCategoryClick(holder.getAdapterPosition());
                }
            }
        });
    }
}

/*
 * Backs a RecyclerView of message category tabs, each a plain padded TextView showing the filter
 * title, plus the unread count when it is above zero. The selection lives only in selectedKey. A
 * click sets it, rebinds every row so the tab whose key matches shows selected and blue, then
 * passes the chosen SessionFilter to the listener. Unread counts are read from each filter at bind
 * time, so the owner must update them and then notify the adapter.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.SessionFilter;

import java.util.List;

/**
 * 消息分类栏的适配器：每个分类显示标题和未读数，点击选中该分类并告知监听者。
 */
public class IMMsgCategoriesAdapter extends RecyclerView.Adapter<IMMsgCategoriesAdapter.CategoryHolder> {

    /**
     * Called after selectedKey has changed and the rows have been asked to rebind.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(SessionFilter filter);
    }

    private final Context context;
    private final List<SessionFilter> categories;
    /** 选中分类的key，开始时为第一个分类 */
    public String selectedKey;
    /**
     * May stay null, in which case a click only moves the highlight.
     */
    public OnCategorySelectedListener listener;

    public IMMsgCategoriesAdapter(Context context, List<SessionFilter> categories) {
        this.context = context;
        this.categories = categories;
        // With an empty list selectedKey stays null until a tab is clicked.
        if (categories.size() > 0) {
            selectedKey = categories.get(0).key;
        }
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int pad = context.getResources().getDimensionPixelSize(R.dimen.dp10);
        view.setPadding(pad, pad, pad, pad);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        final SessionFilter filter = categories.get(position);
        // A count of 0 shows the bare title. A count of 3 formats im_list_category_unread with the
        // title and 3.
        int unread = filter.unreadCount.get();
        holder.title.setText(unread > 0 ? context.getString(R.string.im_list_category_unread, filter.title, unread)
                : filter.title);
        // TextUtils.equals treats two nulls as equal, so a filter with a null key shows as
        // selected while selectedKey is null.
        boolean selected = TextUtils.equals(selectedKey, filter.key);
        holder.title.setSelected(selected);
        holder.title.setTextColor(selected ? context.getResources().getColor(R.color.yx_theme_blue) : Color.DKGRAY);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedKey = filter.key;
                // The whole list is rebound instead of two positions, so the old tab loses its
                // highlight without its position being tracked.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCategorySelected(filter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView title;

        CategoryHolder(TextView view) {
            super(view);
            title = view;
        }
    }
}

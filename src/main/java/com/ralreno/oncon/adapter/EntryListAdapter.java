/*
 * Base class for the list adapters. It holds the context and the backing list, and answers count,
 * item and id from that list. It also gives subclasses dp conversion and a reusable padded text
 * row, so subclasses only write getView.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器的共同部分：每行为 list 中的一项，由子类画出
 */
public abstract class EntryListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected List<T> list;

    protected EntryListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the new list and redraws; a null list counts as empty.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    protected int dp(int value) {
        // The result is truncated: at density 1.5, dp(14) is 21 pixels and dp(10) is 15.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /** A plain text row with padDp on every side; convertView is reused when it is a TextView. */
    protected TextView textRow(View convertView, int padDp) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = dp(padDp);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}

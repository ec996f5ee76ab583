package com.ralreno.onloc.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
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

    public void setList(ArrayList<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

package com.ralreno.onloc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralreno.oncon.adapter.EntryListAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;

import java.util.ArrayList;

/**
 * 信息列表的数据适配器：每行由其 entry 画出
 */
public class SelfControlInfoAdapter extends EntryListAdapter<BaseSelfControlInfoEntry> {

    public SelfControlInfoAdapter(Context context) {
        super(context, new ArrayList<BaseSelfControlInfoEntry>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return list.get(position).getView();
    }
}

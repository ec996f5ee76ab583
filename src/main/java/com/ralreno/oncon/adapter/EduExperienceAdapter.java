package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EduExperienceData;

import java.util.List;

/** The education entries of the profile: school, time and major per row. */
public class EduExperienceAdapter extends BaseAdapter {

    private final Context context;
    private List<EduExperienceData> list;

    public EduExperienceAdapter(Context context, List<EduExperienceData> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<EduExperienceData> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.experience_item_view, parent, false);
        EduExperienceData item = list.get(position);
        ((TextView) view.findViewById(R.id.form_item_view_label)).setText(item.school);
        ((TextView) view.findViewById(R.id.form_item_view_content)).setText(item.time);
        ((TextView) view.findViewById(R.id.form_item_view_label_detail_position)).setText(item.major);
        return view;
    }
}

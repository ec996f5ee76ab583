package com.ralreno.oncon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.data.DepartmentData;

import java.util.List;

/** The departments of one level, each row its name and head count. */
public class DepartmentListAdapter extends BaseAdapter {

    private final Context context;
    private final List<DepartmentData> departments;

    public DepartmentListAdapter(Context context, List<DepartmentData> departments) {
        this.context = context;
        this.departments = departments;
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        DepartmentData dept = departments.get(position);
        view.setText(TextUtils.isEmpty(dept.count) ? dept.deptname : dept.deptname + " (" + dept.count + ")");
        return view;
    }
}

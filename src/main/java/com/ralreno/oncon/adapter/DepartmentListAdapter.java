package com.ralreno.oncon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.DepartmentData;

import java.util.List;

/** The departments of one level, each row its name and head count. */
public class DepartmentListAdapter extends EntryListAdapter<DepartmentData> {

    public DepartmentListAdapter(Context context, List<DepartmentData> departments) {
        super(context, departments);
    }

    /** Hands over the departments to show (null shows none); the caller refreshes the list. */
    public void setDepartments(List<DepartmentData> departments) {
        list = departments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = textRow(convertView, 14);
        DepartmentData dept = list.get(position);
        String name = DepartmentData.Deptname_zs.equals(dept.deptname)
                ? context.getString(R.string.department_directly_person) : dept.deptname;
        view.setText(TextUtils.isEmpty(dept.count) ? name : name + " (" + dept.count + ")");
        return view;
    }
}

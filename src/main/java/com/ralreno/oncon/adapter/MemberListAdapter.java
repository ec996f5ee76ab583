package com.ralreno.oncon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/** The members of a department: head, name and position per row. */
public class MemberListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MemberData> members;

    public MemberListAdapter(Context context, List<MemberData> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setPadding(pad, 0, pad, 0);
            row.addView(text);
        }
        MemberData member = members.get(position);
        ((HeadImageView) row.getChildAt(0)).setMobile(member.mobile);
        ((TextView) row.getChildAt(1)).setText(TextUtils.isEmpty(member.position) ? member.name
                : member.name + "\n" + member.position);
        return row;
    }
}

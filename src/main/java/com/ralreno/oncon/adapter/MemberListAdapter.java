package com.ralreno.oncon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/** The members of a department: head, name and position per row. */
public class MemberListAdapter extends EntryListAdapter<MemberData> {

    public MemberListAdapter(Context context, List<MemberData> members) {
        super(context, members);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = dp(10);
            int size = dp(40);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setPadding(pad, 0, pad, 0);
            row.addView(text);
        }
        MemberData member = list.get(position);
        ((HeadImageView) row.getChildAt(0)).setMobile(member.mobile);
        ((TextView) row.getChildAt(1)).setText(TextUtils.isEmpty(member.position) ? member.name
                : member.name + "\n" + member.position);
        return row;
    }
}

/*
 * Shows a department's members on top of EntryListAdapter, reading its list, its context and its
 * dp helper. A row is built in code only when no recycled row is passed in: a head image, then a
 * vertical pair of texts for the name and the position. Each call then binds the member at that
 * position into the row, whether the row is new or reused.
 */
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
        // A non-null convertView is cast on the assumption that it is a row built here. Binding
        // relies on that row's layout: head at child 0, the text column at child 1, and the name
        // and position texts inside it.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = dp(10);
            int size = dp(40);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            texts.addView(new TextView(context));
            texts.addView(new TextView(context));
            row.addView(texts);
        }
        MemberData member = list.get(position);
        ((HeadImageView) row.getChildAt(0)).setMobile(member.mobile);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(member.name);
        ((TextView) texts.getChildAt(1)).setText(member.position);
        // A null or empty position hides the second line so the name stands alone. The visibility
        // is set on every bind, so a reused row shows the line again for a member who has a
        // position.
        texts.getChildAt(1).setVisibility(TextUtils.isEmpty(member.position) ? View.GONE : View.VISIBLE);
        return row;
    }
}

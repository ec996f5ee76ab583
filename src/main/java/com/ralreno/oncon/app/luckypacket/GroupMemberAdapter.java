/*
 * Adds a checkbox to each member row of the indexed member list and keeps the checked members in
 * remarkNames keyed by mobile number. Binding sets each box from the map, and a click toggles that
 * member in or out, refusing additions once maxSelectCount is reached, then notifies
 * countListener. Because the map is the only record of selection, it survives row recycling and is
 * public so callers can read or replace it.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.MemberIndexAdapter;
import com.ralreno.oncon.data.GroupMemberData;

import java.util.HashMap;

/**
 * 红包接收人选择：群成员按名称拼音索引，每行一个勾选框；勾选的成员以手机号为键放入 remarkNames，最多 maxSelectCount 个
 */
public class GroupMemberAdapter extends MemberIndexAdapter {

    /**
     * The default leaves the count unlimited.
     */
    public int maxSelectCount = Integer.MAX_VALUE;
    public GroupMemberListActivity.CountListener countListener;
    /** 已选成员，键为手机号 */
    public HashMap<String, GroupMemberData> remarkNames = new HashMap<>();

    public GroupMemberAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder holder = super.onCreateContentViewHolder(parent);
        ((LinearLayout) holder.itemView).addView(new CheckBox(context), 0);
        return holder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final GroupMemberData entity) {
        super.onBindContentViewHolder(holder, entity);
        final CheckBox check = (CheckBox) ((LinearLayout) holder.itemView).getChildAt(0);
        // Set on every bind because rows are reused for other members.
        check.setChecked(remarkNames.containsKey(entity.mobile));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remarkNames.containsKey(entity.mobile)) {
                    remarkNames.remove(entity.mobile);
                } else if (remarkNames.size() >= maxSelectCount) {
                    check.setChecked(false);
                    Toast.makeText(context, R.string.no_more_than_20_receivers_selected, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    remarkNames.put(entity.mobile, entity);
                }
                if (countListener != null) {
                    countListener.onCountChanged();
                }
            }
        });
    }
}

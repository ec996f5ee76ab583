package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.HashMap;

/**
 * 红包接收人选择：群成员按名称拼音索引，每行一个勾选框；勾选的成员以手机号为键放入 remarkNames，最多 maxSelectCount 个
 */
public class GroupMemberAdapter extends me.yokeyword.indexablerv.d<GroupMemberData> {

    private final Context context;
    public int maxSelectCount = Integer.MAX_VALUE;
    public GroupMemberListActivity.CountListener countListener;
    /** 已选成员，键为手机号 */
    public HashMap<String, GroupMemberData> remarkNames = new HashMap<>();

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String getIndexName(GroupMemberData entity) {
        return entity.getNick() == null ? entity.mobile : entity.getNick();
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        TextView title = new TextView(context);
        title.setPadding(dp(14), dp(4), dp(14), dp(4));
        title.setBackgroundColor(0xfff2f2f2);
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(14), dp(8), dp(14), dp(8));
        row.addView(new CheckBox(context));
        row.addView(new HeadImageView(context), new LinearLayout.LayoutParams(dp(36), dp(36)));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setPadding(dp(12), 0, 0, 0);
        row.addView(name);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextView) holder.itemView).setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final GroupMemberData entity) {
        LinearLayout row = (LinearLayout) holder.itemView;
        final CheckBox check = (CheckBox) row.getChildAt(0);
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
        ((HeadImageView) row.getChildAt(1)).setMobile(entity.mobile);
        ((TextView) row.getChildAt(2)).setText(getIndexName(entity));
    }
}

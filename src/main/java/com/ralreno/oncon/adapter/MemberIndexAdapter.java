/*
 * Builds the rows for a list of group members: plain TextView title rows, and content rows laid
 * out in code as a head image followed by a name. getIndexName picks the label, the nick or else
 * the mobile, and onBindContentViewHolder calls it again for the shown name, so the shown text and
 * the index key come from the same method. Binding finds the head and the name by counting back
 * from the last child, so views a subclass adds at the front leave it working.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * The members of a group chat, indexed by the pinyin of their shown names, each with head and name
 * as the last two views of the row (a subclass may put views before them).
 */
public class MemberIndexAdapter extends me.yokeyword.indexablerv.d<GroupMemberData> {

    /**
     * Used to build every view and to read the display density; protected so subclasses can build
     * their own views.
     */
    protected final Context context;

    public MemberIndexAdapter(Context context) {
        this.context = context;
    }

    /**
     * Multiplies by the screen density and truncates toward zero; for example 14 dp at density 2.5
     * gives 35 px, and 36 dp at 1.5 gives 54 px.
     */
    protected int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String getIndexName(GroupMemberData entity) {
        // Only a null nick falls back to the mobile; an empty nick is kept as it is. If both are
        // null the index name is null.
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
        // The head has to be added before the name, because binding takes the next-to-last child
        // as the head and the last child as the name.
        row.addView(new HeadImageView(context), new LinearLayout.LayoutParams(dp(36), dp(36)));
        TextView name = new TextView(context);
        name.setId(R.id.member_name);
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
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, GroupMemberData entity) {
        // Counting from the end keeps the head at count-2 and the name at count-1, wherever a
        // subclass inserts extra views.
        LinearLayout row = (LinearLayout) holder.itemView;
        ((HeadImageView) row.getChildAt(row.getChildCount() - 2)).setMobile(entity.mobile);
        ((TextView) row.getChildAt(row.getChildCount() - 1)).setText(getIndexName(entity));
    }
}

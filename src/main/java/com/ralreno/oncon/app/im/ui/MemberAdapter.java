/*
 * Feeds a grid of plain TextView tiles for group members. setMembers rebuilds the item list:
 * owners first, then members not already in it. When edit items are shown it appends "add", and
 * "remove" too if groupInfo says the current account owns the group. setGroupInfo and
 * setShowEditItems rerun it on the stored lists, so the lists given to the constructor must be
 * non-null.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.ArrayList;

import unnamed.AccountManager;

/**
 * The member grid of a group: one tile a member (owners first), then, while editing is shown, an
 * "add" tile and, for an owner of the group, a "remove" tile. getItem gives the member id or
 * "add" / "remove".
 */
public class MemberAdapter extends BaseAdapter {

    /**
     * The only mode, and the one getMode always returns.
     */
    public enum Mode { NORMAL }

    private final Context context;
    private final ArrayList<String> items = new ArrayList<String>();
    private ArrayList<String> members;
    private ArrayList<String> owners;
    private ExtendedGroupInfo groupInfo;
    /**
     * Defaults to true, so the build inside the constructor already appends "add".
     */
    private boolean showEditItems = true;

    public MemberAdapter(Context context, ArrayList<String> members, ArrayList<String> owners) {
        this.context = context;
        setMembers(members, owners);
    }

    /**
     * Whether "remove" is added depends on groupInfo, which is still null during the constructor,
     * so setting it rebuilds the list.
     */
    public void setGroupInfo(ExtendedGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        setMembers(members, owners);
    }

    public void setGridView(GridView gridView) {
        // Only sets the column count; the grid is not kept.
        gridView.setNumColumns(4);
    }

    public void setShowEditItems(boolean show) {
        showEditItems = show;
        setMembers(members, owners);
    }

    public Mode getMode() {
        return Mode.NORMAL;
    }

    public void setMembers(ArrayList<String> members, ArrayList<String> owners) {
        this.members = members;
        this.owners = owners;
        items.clear();
        // A member already listed as an owner appears once. Owners [a] and members [a, b] give [a,
        // b, add].
        items.addAll(owners);
        for (String member : members) {
            if (!items.contains(member)) {
                items.add(member);
            }
        }
        if (showEditItems) {
            items.add("add");
            if (groupInfo != null && groupInfo.isOwner(AccountManager.getInstance().getAccount())) {
                items.add("remove");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any TextView passed back is reused, and padding, gravity and single line are applied
        // again on every call.
        TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels, for example 24 at density 2.0, truncated by the int cast.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tile.setPadding(pad, pad, pad, pad);
        tile.setGravity(Gravity.CENTER);
        tile.setSingleLine(true);
        String item = items.get(position);
        if ("add".equals(item)) {
            tile.setText(R.string.leftout_group_add_member);
        } else if ("remove".equals(item)) {
            tile.setText(R.string.delete);
        } else {
            // Any item other than the two markers is a member id, shown by its display name.
            tile.setText(ImData.getInstance().getImController().getDisplayName(item));
        }
        return tile;
    }
}

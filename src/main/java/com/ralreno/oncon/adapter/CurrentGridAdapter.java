/*
 * Splits a shared list of current contacts and groups into grid pages of rowCount x columnCount
 * cells; each adapter shows the slice that starts at pageIndex * pageSize. A cell shows an avatar
 * above a name. Tapping a cell opens a group chat or a one-to-one chat, or, while editMode is set,
 * removes the entry from the shared list, which shifts the entries of every later page.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * One page (rowCount x columnCount cells) of the current contacts and groups. A tap opens the
 * chat; in edit mode it takes the entry off the list instead.
 */
public class CurrentGridAdapter extends BaseAdapter {

    /**
     * Public and read at tap time, so toggling it changes what the next tap does without
     * rebinding.
     */
    public boolean editMode;
    private final Context context;
    private final List<CurrentData> data;
    private final int pageIndex;
    private final int pageSize;

    public CurrentGridAdapter(Context context, List<CurrentData> data, int pageIndex, int rowCount, int columnCount) {
        this.context = context;
        this.data = data;
        this.pageIndex = pageIndex;
        this.pageSize = rowCount * columnCount;
    }

    @Override
    public int getCount() {
        // The entries left from this page's start, capped at one page. With 9 entries and a page
        // of 8, page 0 shows 8, page 1 shows 1, and page 2 gets -7, which is clamped to 0.
        return Math.max(0, Math.min(pageSize, data.size() - pageIndex * pageSize));
    }

    @Override
    public CurrentData getItem(int position) {
        return data.get(pageIndex * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the whole list, not the position on this page.
        return pageIndex * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(new HeadImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        final CurrentData item = getItem(position);
        ((HeadImageView) cell.getChildAt(0)).setMobile(item.mobile);
        ((TextView) cell.getChildAt(1)).setText(item.name);
        // Set on every bind so the listener captures the entry now in this cell, not the one a
        // recycled cell showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Removes from the list passed to the constructor, so the caller's list
                    // changes too; only this adapter is notified.
                    data.remove(item);
                    notifyDataSetChanged();
                } else if (item.mType == ChatConversation.ChatType.GROUP) {
                    Intent intent = new Intent(context, IMGroupMessageListActivity.class);
                    intent.putExtra("data", item.mobile);
                    context.startActivity(intent);
                } else {
                    ContactHelper.openChat(context, item.mobile);
                }
            }
        });
        return cell;
    }
}

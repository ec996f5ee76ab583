/*
 * Adapts two parallel lists, the names and the drawable ids, matched by position. getCount counts
 * names only, while getView reads both lists at the same index, so icons must have at least as
 * many entries as names. getItem returns the name, and the item id is the position.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The share channels of the share popup's grid: each an icon above its name. */
public class ShareItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;
    private final List<Integer> icons;

    public ShareItemAdapter(Context context, List<String> names, List<Integer> icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Every property is set again below,
        // because a recycled view still carries another row's text and icon.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // An 8 dp padding: 24 px at a density of 3, with half of it (12 px) between the icon and
        // the text.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setPadding(0, pad, 0, pad);
        view.setCompoundDrawablePadding(pad / 2);
        view.setText(names.get(position));
        // The icon goes in the top slot, so it stands above the name.
        view.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
        return view;
    }
}

package com.ralreno.onloc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EntryListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;

import java.util.ArrayList;

/**
 * 通用列表适配器：图标、标题、右侧文字、说明
 */
public class CommonListAdapter extends EntryListAdapter<CommonListItemEntry> {

    public CommonListAdapter(Context context) {
        super(context, new ArrayList<CommonListItemEntry>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.w_common_list_item, parent, false);
        }
        CommonListItemEntry entry = list.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.cli_icon_iv);
        if (entry.getIconResId() != 0) {
            icon.setImageResource(entry.getIconResId());
        } else {
            icon.setImageDrawable(null);
        }
        ((TextView) convertView.findViewById(R.id.cli_title_tv)).setText(entry.getTitle());
        ((TextView) convertView.findViewById(R.id.cli_right_tv)).setText(entry.getRightText());
        ((TextView) convertView.findViewById(R.id.cli_info_tv)).setText(entry.getInfo());
        return convertView;
    }
}
